/*
 * Plays a pointing-finger hint: two finger images slide from an offset point toward a target and
 * back over one second while fading in and out. At the midpoint the pressed image shows for a 0.2
 * s hold. After a cycle the animation either repeats after a 2 s pause or hides itself. start sets
 * the target and resets the timers, and the images are created on first use by start or update.
 * setVisible is forwarded to both images so they hide with the node.
 */
package com.pelsaza.matching.overlay;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.ViewGroup;

import java.util.ArrayList;

import com.pelsaza.matching.GameContext;
import com.pelsaza.matching.scene.ImageNode;
import com.pelsaza.matching.scene.SceneNode;
import com.pelsaza.matching.scene.Vector2;

public class FingerTutorial extends SceneNode
{

	ArrayList<ImageNode> fingers = new ArrayList<>();
	GameContext game;

	Vector2 target = new Vector2(0, 0);
	boolean looping = false;

	double timer = 0;
	double pause = 0;

	public FingerTutorial(GameContext g)
	{
		game = g;
	}

	private void createFingers()
	{
		// A quarter of the screen height serves both as this node's scale and as the finger image
		// size.
		double scale = game.scaler.getScreenSize().y * 0.25;
		super.setScale(new Vector2(scale, scale));

		ViewGroup container = game.scaler.getContainer();
		Vector2 size = super.getScale();

		Vector2 pos = new Vector2(scale * 0.2, scale * -0.35);

		ImageNode i1 = new ImageNode(game, "finger_a_1", container);
		i1.setScale(size);
		i1.setPosition(pos);
		i1.setParent(this);
		fingers.add(i1);

		ImageNode i2 = new ImageNode(game, "finger_a_2", container);
		i2.setScale(size);
		i2.setPosition(pos);
		i2.setParent(this);
		fingers.add(i2);
	}


	public void start(Vector2 target, boolean loop)
	{
		if (fingers.size() == 0)
		{
			createFingers();
		}

		this.target = target;
		this.looping = loop;
		// Any value above 1 is clamped to the one-second delay on the next update, so each cycle
		// starts at progress 0.
		timer = 100;
		pause = 0;

		setVisible(true);
		fingers.get(0).setVisible(true);
		fingers.get(1).setVisible(false);
	}

	@Override
	public void update(double dt)
	{
		super.update(dt);

		// A hidden tutorial keeps its timers untouched until start is called again.
		if (!visible)
		{
			return;
		}

		// During a pause the early return keeps the pressed image and the position frozen.
		if (pause > 0)
		{
			pause -= dt;
			return;
		}

		if (fingers.size() == 0)
		{
			createFingers();
		}

		double delay = 1;
		double previous = timer;

		timer -= dt;
		timer = Math.min(timer, delay);

		// Runs from 0 to 1 over one second; e.g. timer 0.75 gives progress 0.25.
		double progress = 1 - timer / delay;
		progress = Math.min(1, Math.max(0, progress));

		// A triangle peaking at the midpoint: progress 0.25 or 0.75 gives 0.5, and progress 0.5
		// gives 1.
		double alpha = 1 - Math.abs(progress - 0.5) / 0.5;

		Vector2 size = super.getScale();
		Vector2 start = new Vector2(target.x + size.x * 0.3, target.y - size.y * 0.5);

		// show the pressed finger once, in the frame that crosses the midpoint
		if (progress >= 0.5 && 1.0 - previous / delay < 0.5)
		{
			pause = 0.2;
			fingers.get(0).setVisible(false);
			fingers.get(1).setVisible(true);
			alpha = 1.0;
		}
		else
		{
			fingers.get(0).setVisible(true);
			fingers.get(1).setVisible(false);
		}


		// Interpolates from start to target by alpha, so the finger touches the target at the
		// midpoint and moves back out.
		setPosition(new Vector2(start.x + (target.x - start.x) * alpha, start.y + (target.y - start.y) * alpha));

		for (int i = 0; i < fingers.size(); i++)
		{
			// Fully opaque while alpha is at least 0.5; e.g. alpha 0.25 gives 127.
			int opacity = (int) (Math.min(1, alpha / 0.5) * 255);
			fingers.get(i).image.setColorFilter(Color.argb(opacity, 255, 255, 255), PorterDuff.Mode.MULTIPLY);
		}

		// Looping resets the cycle and waits 2 s before the next one; otherwise the hint hides
		// after one cycle.
		if (progress >= 1)
		{
			if (looping)
			{
				timer = 100;
				pause = 2;
			}
			else
			{
				stop();
			}
		}
	}

	public void stop()
	{
		setVisible(false);
		timer = -1;
	}

	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		for (int i = 0; i < fingers.size(); i++)
		{
			fingers.get(i).setVisible(visible);
		}
	}


}
