/*
 * Scene-node base for popup panels: open() shows every node in children2 and starts a grow
 * animation, and startCloseAnimation() starts the reverse. update() sets the size from the timer
 * each frame and hides children2 when a close animation runs out. Subclasses fill children2 and
 * narrow what counts as active.
 */
package com.pelsaza.matching.popup;

import com.pelsaza.matching.GameContext;
import com.pelsaza.matching.R;
import com.pelsaza.matching.scene.SceneNode;
import com.pelsaza.matching.scene.Vector2;

import java.util.ArrayList;

public class BasePopup extends SceneNode {
	public  PanelManager.PanelType popupType;
	private double timer = -1;
	private boolean isOpening = false;
	GameContext game;
	protected ArrayList<SceneNode> children2 = new ArrayList<SceneNode>();

	public BasePopup(GameContext app) {
		this.game = app;
	}

	public void startCloseAnimation() {
		timer = 1.0;
		isOpening = false;
	}

	@Override
	public void update(double dt) {
		super.update(dt);
		// Any timer above 0.1 acts as 0.1, so open()'s 0.2 and startCloseAnimation()'s 1.0 both give
		// a 0.1-second animation.
		double previous = Math.min(timer, 0.1);
		timer = previous;
		// t rises from 0 to 1 as timer falls from 0.1 to 0; after open(), timer 0.1 and dt 0.05
		// give t 0.5 and scale 0.9. Once timer is below zero t stays 1, holding scale at 1.0 while
		// opening and at 0.8 otherwise.
		double t = Math.min(1.0, Math.max(0.0, 0.1 - (timer -= dt)) / 0.1);
		double scale = 0.8 + (isOpening ? t : (1 - t)) * 0.2;
		setSize(new Vector2(scale, scale));

		// Hide the children once the timer has just run out
		if (previous >= 0 && timer <= 0 && previous > 0 && !isOpening) {
			hideChildren();
		}
	}

	public boolean isActive() {
		// Only the panel the renderer currently shows counts as active.
		return game.renderer.currentPanel == this;
	}

	public void hideChildren() {
		for (SceneNode child : children2) {
			child.setVisible(false);
		}
	}

	public void close() {
		game.audio.playSound(R.raw.click);
		game.renderer.popPanel();
	}

	public void open() {
		this.timer = 0.2;
		isOpening = true;
		for (SceneNode child : children2) {
			child.setVisible(true);
		}
		setSize(new Vector2(0.7, 0.7));
	}


}
