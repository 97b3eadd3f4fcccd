/*
 * Runs a prize wheel popup: the first spin after opening uses the green button, and later spins go
 * through the blue button, which waits on a rewarded ad before spinning. startSpin sets the target
 * and flags, update eases the wheel over spinDuration, and on landing maps the final angle to one
 * of eight sectors and adds that sector's amount to the matching saved preference. isActive is
 * false while spinning, which blocks spin taps and close until the wheel stops. Opening locks coin
 * badge taps and closing unlocks them.
 */
package com.pelsaza.matching.popup;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelsaza.matching.GameContext;
import com.pelsaza.matching.R;
import com.pelsaza.matching.scene.ImageNode;
import com.pelsaza.matching.scene.SceneNode;
import com.pelsaza.matching.scene.TextNode;
import com.pelsaza.matching.scene.Vector2;

import java.util.ArrayList;

public class LuckySpinPopup extends BasePopup {
	ViewGroup cont;
	private ArrayList<SceneNode> greenButtons = new ArrayList<>();
	private ArrayList<SceneNode> blueButtons = new ArrayList<>();
	private int spinCount = 0;
	private boolean spinReady = false;
	private boolean spinning = false;
	private double spinElapsed = 0;
	private double spinDuration = 0;
	private double spinTargetAngle = 0;
	private double spinStartAngle = 0;
	// one entry per 45 degree wheel sector
	private String[] prizeNames = { "booster0", "coins", "booster2", "booster1", "booster0", "coins", "booster2", "booster1" };
	/**
	 * Read with the same index as prizeNames, so both arrays must keep eight entries in step.
	 */
	private int[] prizeAmounts = { 2, 300, 1, 1, 1, 150, 2, 2 };
	
	ImageNode sprWheel;
	
	public LuckySpinPopup(final GameContext g) {
		super(g);
		cont = g.scaler.getContainer();

        double s = Math.min(0.9 * g.scaler.getScreenSize().x, 0.5 * g.scaler.getScreenSize().y);
        Vector2 sc = new Vector2(s, 1.25*s);
        setScale(sc);
        Vector2 pos = new Vector2(0, g.scaler.getScreenSize().y*0.4-getScale().y*0.5);
        setPosition(pos);

        ImageNode sBackground = new ImageNode(g, "wheel_popup", cont);
        sBackground.image.setScaleType(ImageView.ScaleType.FIT_XY);
        sBackground.setPosition(new Vector2(0, 0));
        sBackground.setScale(getScale());
        sBackground.image.setZ(g.renderer.baseZ);
        sBackground.setParent(this);
        children2.add(sBackground);

        ImageNode btnTop = new ImageNode(g, "btn_exit", cont);
        btnTop.image.setScaleType(ImageView.ScaleType.FIT_XY);
        btnTop.setScale(new Vector2(s*0.13, s*0.13));
        // Puts the exit button in the corner: its outer edge ends 0.53 of the popup width from
        // centre, a little past the 0.5 edge, and flush with the 0.5 height edge.
        btnTop.setPosition(new Vector2(sc.x*0.53-btnTop.getScale().x*0.5, sc.y*0.5-btnTop.getScale().y*0.5));
        btnTop.image.setTranslationZ(g.renderer.baseZ + 1);
        btnTop.setParent(this);
        btnTop.image.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				close();
			}
		});
        children2.add(btnTop);

        TextNode caption = new TextNode(g, cont);
        caption.setParent(this);
        caption.setScale(new Vector2(sc.x*0.6, sc.x*0.12));
        caption.setPosition(new Vector2(0, sc.y*0.46));
        caption.setText("Lucky Spin");
        caption.label.setTranslationZ(g.renderer.baseZ + 1);
        children2.add(caption);
        
		sprWheel = new ImageNode(g, "wheel_spin", cont);
		// The spinning disc is 90% of the wheel_top overlay's size, and the overlay sits one Z
		// step higher so it draws over the disc.
		sprWheel.setScale(new Vector2(s*0.86*0.9, s*0.86*0.9));
		sprWheel.setPosition(new Vector2(0, sc.y*0.04));
		sprWheel.image.setTranslationZ(g.renderer.baseZ + 1);
		sprWheel.setParent(this);
		children2.add(sprWheel);
		
		ImageNode sWheelTop = new ImageNode(g, "wheel_top", cont);
		sWheelTop.setScale(new Vector2(s*0.86, s*0.86));
		sWheelTop.setPosition(new Vector2(0, sc.y*0.04));
		sWheelTop.image.setTranslationZ(g.renderer.baseZ + 2);
		sWheelTop.setParent(this);
		children2.add(sWheelTop);

        ImageNode btnGreen = new ImageNode(g, "btn_green", cont);
        btnGreen.image.setScaleType(ImageView.ScaleType.FIT_XY);
        btnGreen.setScale(new Vector2(s*0.155*3, s*0.155));
        btnGreen.setPosition(new Vector2(0, sc.y*-0.48+btnGreen.getScale().y*0.70));
        btnGreen.image.setTranslationZ(g.renderer.baseZ + 1);
        btnGreen.setParent(this);
        btnGreen.image.setOnClickListener(new View.OnClickListener(){
        	@Override public void onClick(View v) { onGreenSpinClick(); }});
        children2.add(btnGreen);
        greenButtons.add(btnGreen);

        TextNode caption2 = new TextNode(g, cont);
        caption2.setParent(this);
        caption2.setScale(new Vector2(btnGreen.getScale().x*0.6, btnGreen.getScale().y*0.6));
        caption2.setPosition(new Vector2(btnGreen.getPosition().x, btnGreen.getPosition().y+btnGreen.getScale().y*0.05));
        caption2.setText("Free Spin");
        caption2.label.setTranslationZ(g.renderer.baseZ + 2);
        children2.add(caption2);
        greenButtons.add(caption2);
        
        ImageNode btnBlue = new ImageNode(g, "btn_blue", cont);
        btnBlue.image.setScaleType(ImageView.ScaleType.FIT_XY);
        btnBlue.setScale(btnGreen.getScale());
        // Shares the green button's place; updateButtons shows only one of the two sets at a time.
        btnBlue.setPosition(btnGreen.getPosition());
        btnBlue.image.setTranslationZ(g.renderer.baseZ + 1);
        btnBlue.setParent(this);
        btnBlue.image.setOnClickListener(new View.OnClickListener(){
        	@Override public void onClick(View v) { onBlueSpinClick(); }});
        children2.add(btnBlue);
        blueButtons.add(btnBlue);

        TextNode caption3 = new TextNode(g, cont);
        // Parented to the blue button, so this offset is in the button's own terms: the label sits
        // left of centre while the ad icon sits right of it.
        caption3.setParent(btnBlue);
        caption3.setScale(new Vector2(btnBlue.getScale().x*0.6, btnBlue.getScale().y*0.6));
        caption3.setPosition(new Vector2(btnBlue.getScale().x*-0.1, btnBlue.getScale().y*0.05));
        caption3.setText("Free Spin");
        caption3.label.setTranslationZ(g.renderer.baseZ + 2);
        children2.add(caption3);
        blueButtons.add(caption3);
        
        ImageNode sAdSymbol = new ImageNode(g, "ad", cont);
        sAdSymbol.setParent(btnBlue);
        sAdSymbol.setScale(new Vector2(btnBlue.getScale().y*0.5, btnBlue.getScale().y*0.5));
        sAdSymbol.setPosition(new Vector2(btnBlue.getScale().x*0.3, btnBlue.getScale().y*0.05));
        sAdSymbol.image.setTranslationZ(g.renderer.baseZ + 3);
        children2.add(sAdSymbol);
        blueButtons.add(sAdSymbol);
	}

	private void onGreenSpinClick() {
		if (!isActive()) return;
		game.audio.playSound(R.raw.click);
		startSpin();
	}

	private void onBlueSpinClick() {
		if (!isActive()) return;
		game.audio.playSound(R.raw.click);
		game.board.showRewardedThen(new Runnable() {
			@Override
			public void run() {
				if (game != null) startSpin();
			}
		});
	}

	private void startSpin() {
		spinReady = false;
		spinCount++;
		spinning = true;
		// Three full turns plus a random offset of 0 to 7 sectors of 45 degrees, e.g. a roll of 3
		// gives 1080+135=1215.
		spinTargetAngle = 1080 + 45*Math.floor(Math.random() * prizeNames.length);
		spinDuration = 4;
		spinElapsed = 0;
		// The target is added to the current angle, so consecutive spins accumulate; since open
		// resets rotation to 0, each landing angle stays a multiple of 45.
		spinStartAngle = sprWheel.getRotation();
		game.audio.playSound(R.raw.wheelspin);
	}

	@Override
	public boolean isActive() {
		// spinReady drops when a spin starts and rises when it lands, so spin taps and close are
		// refused for the whole spin.
		return spinReady && super.isActive() && !spinning;
	}

	@Override
	public void close() {
		if (!isActive()) return;
		game.audio.playSound(R.raw.click);
		spinReady = false;
		game.renderer.coinBadge.hideChildren();
		game.renderer.coinBadge.tapsLocked = false;
		game.renderer.popPanel();
	}
	
	@Override
	public void open() {
		game.renderer.coinBadge.open();
		spinReady = true;
		super.open();
		// Each opening starts from angle 0 with spin count 0, so the green button shows and sector
		// sums begin from a clean base.
		sprWheel.setRotation(0);
		game.renderer.coinBadge.tapsLocked = true;
		spinCount = 0;
		updateButtons();
	}

	void updateButtons() {
		for (SceneNode i : greenButtons) {
			// The green set shows only before the first spin of this opening; after any spin the
			// blue ad set replaces it.
			i.setVisible(spinCount == 0);
		}
		
		for (SceneNode i : blueButtons) {
			i.setVisible(spinCount != 0);
		}
		
	}
	
	@Override
	public void update(double dt) {
		super.update(dt);
		if (spinning && spinElapsed < spinDuration) {
			spinElapsed += dt;
			// quadratic ease-out toward the target angle
			double interp = 1 - spinElapsed / spinDuration;
			interp = interp*interp;
			double rotation = spinStartAngle + (spinTargetAngle - spinTargetAngle*interp);
			sprWheel.setRotation(rotation);
			if (spinElapsed >= spinDuration) {
				// Snaps to the exact end angle because elapsed can overshoot duration, e.g. 4.1
				// gives interp 0.000625 and leaves the eased value just short of the sector
				// boundary.
				sprWheel.setRotation(spinStartAngle + spinTargetAngle);
				spinReady = true;
				spinning = false;
				// Whole degrees modulo one turn, divided by sector width: 1215 % 360 = 135, /45 =
				// 3, which selects booster1 with amount 1.
				int idx = ((int) sprWheel.getRotation()) % 360 / 45;
				String prizeName = prizeNames[idx];
				int amount = prizeAmounts[idx];
				int old = game.prefs.loadInt(prizeName);
				// Adds to the stored count; the badge and booster refreshes then show the new
				// totals, and updateButtons switches to the ad button since spinCount is now
				// nonzero.
				game.prefs.saveInt(prizeName, old + amount);
				game.renderer.coinBadge.refreshLabel();
				game.board.hud.refreshBoosters();
				updateButtons();
				game.audio.playSound(R.raw.coins_add);
			}
		}
	}
}
