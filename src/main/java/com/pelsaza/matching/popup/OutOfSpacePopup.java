/*
 * Popup that sells a booster that removes the top three tiles. The green button pays boosterCost
 * coins through buyBooster. The blue button, offered only on round 0, plays a rewarded ad through
 * grantCoins, which credits boosterCost coins and then buys the booster with them. open() picks
 * the cost and layout from board.roundCounter, and buyBooster raises that counter after each paid
 * purchase, so later openings cost 600 and show only the green button. Closing goes through an
 * interstitial and then loads the level after the last completed one.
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

public class OutOfSpacePopup extends BasePopup {

	/**
	 * Set in open() and cleared in close(); isActive() needs it.
	 */
	private boolean isOpen = false;
	private int boosterCost;
	private ViewGroup container;
	public ImageNode blueButton;
	/**
	 * Holds the blue button, its Free label and its ad icon, which open() shows or hides together.
	 */
	protected ArrayList<SceneNode> buttons = new ArrayList<SceneNode>();
	private ImageNode greenButton;
	private TextNode costLabel;
	/**
	 * Seconds counted in update() while active; update() resets it to 0 only once it passes 5 with
	 * the blue button hidden.
	 */
	double elapsed = 0;


	public OutOfSpacePopup(GameContext app) {
		super(app);
		this.container = game.scaler.getContainer();
		double min = Math.min((game.scaler.getScreenSize().x * 0.9), (game.scaler.getScreenSize().y * 0.5));

		Vector2 scale = new Vector2(min, min * 0.8);
		this.setScale(scale);
		setPosition(new Vector2(0, (game.scaler.getScreenSize().y * 0.4) - (getScale().y * 0.5)));

		ImageNode gray_panel = new ImageNode(game, "outofmoves_popup", container);
		gray_panel.image.setScaleType(ImageView.ScaleType.FIT_XY);
		gray_panel.setPosition(new Vector2(0, 0));
		gray_panel.setScale(getScale());
		gray_panel.image.setZ(game.renderer.baseZ);
		gray_panel.setParent(this);
		children2.add(gray_panel);


		ImageNode exitPopup = new ImageNode(game, "btn_exit", container);
		exitPopup.image.setScaleType(ImageView.ScaleType.FIT_XY);
		exitPopup.setScale(new Vector2(scale.x * 0.13, scale.x * 0.13));
		exitPopup.setPosition(new Vector2(
				(scale.x * 0.53) - exitPopup.getScale().x * 0.5,
				(scale.y * 0.5) - (exitPopup.getScale().y * 0.5)
		));
		exitPopup.image.setTranslationZ(game.renderer.baseZ + 1);
		exitPopup.setParent(this);
		exitPopup.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				close();
			}
		});
		children2.add(exitPopup);


		TextNode title = new TextNode(game, container);
		title.setParent(this);
		title.setScale(new Vector2(scale.x * 0.6, scale.x * 0.12));
		title.setPosition(new Vector2(0, scale.y * 0.43));
		title.setText("Out of Space");
		title.label.setTranslationZ(game.renderer.baseZ + 1);
		children2.add(title);

		TextNode describe = new TextNode(game, container);
		describe.setParent(this);
		describe.setScale(new Vector2(scale.x * 0.7, scale.x * 0.15));
		describe.setPosition(new Vector2(0, scale.y * 0.2));
		describe.setText("Clear the bar and\nPlay On");
		describe.label.setTranslationZ(game.renderer.baseZ + 1);
		children2.add(describe);


		double x = scale.x * 0.225;
		ImageNode booster3 = new ImageNode(game, "booster_0", container);
		booster3.image.setScaleType(ImageView.ScaleType.FIT_XY);
		booster3.setScale(new Vector2(x, x));
		booster3.setPosition(new Vector2(0, scale.y * -0.05));
		booster3.image.setTranslationZ(game.renderer.baseZ + 1);
		booster3.setParent(this);
		children2.add(booster3);




		greenButton = new ImageNode(game, "btn_green", container);
		greenButton.image.setScaleType(ImageView.ScaleType.FIT_XY);
		// The green button's height is 13% of panel width and its width is three times that; its x
		// of 21% of width is recomputed in open().
		greenButton.setScale(new Vector2((scale.x * 0.13) * 3, scale.x * 0.13));
		greenButton.setPosition(new Vector2(
				(scale.x * 0.21),
				(scale.y * -0.46 + (greenButton.getScale().y * 0.7))
		));
		greenButton.image.setTranslationZ(game.renderer.baseZ + 1);
		greenButton.setParent(this);

		greenButton.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				buyBooster();
			}
		});
		children2.add(greenButton);


		costLabel = new TextNode(game, container);
		costLabel.setParent(greenButton);
		costLabel.setScale(new Vector2(greenButton.getScale().x * 0.6, greenButton.getScale().y * 0.6));
		costLabel.setPosition(new Vector2((greenButton.getScale().x * 0.1), (greenButton.getScale().y * 0.05)));
		// Placeholder; open() replaces it with the current boosterCost.
		costLabel.setText("300");
		costLabel.label.setTranslationZ(game.renderer.baseZ + 2);
		children2.add(costLabel);


		ImageNode coins = new ImageNode(game, "coin", container);
		coins.image.setScaleType(ImageView.ScaleType.FIT_XY);
		coins.setScale(new Vector2(greenButton.getScale().y * 0.7, greenButton.getScale().y * 0.7));
		coins.setPosition(new Vector2(greenButton.getScale().x * -0.2, costLabel.getPosition().y));
		coins.image.setTranslationZ(game.renderer.baseZ + 2);
		coins.setParent(greenButton);
		children2.add(coins);



		blueButton = new ImageNode(game, "btn_blue", container);
		blueButton.image.setScaleType(ImageView.ScaleType.FIT_XY);
		blueButton.setScale(greenButton.getScale());
		// Mirrors the green button across x = 0, at the same height.
		blueButton.setPosition(new Vector2((greenButton.getPosition().x * -1),greenButton.getPosition().y));
		blueButton.image.setTranslationZ(game.renderer.baseZ + 1);
		blueButton.setParent(this);

		blueButton.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				grantCoins();
			}
		});
		children2.add(blueButton);
		buttons.add(blueButton);



		TextNode free = new TextNode(game, container);
		free.setParent(blueButton);
		free.setScale(new Vector2(blueButton.getScale().x * 0.6, blueButton.getScale().y * 0.6));
		free.setPosition(new Vector2((blueButton.getScale().x * -0.1),(blueButton.getScale().y * 0.05)));
		free.setText("Free");
		free.label.setTranslationZ(game.renderer.baseZ + 2);
		children2.add(free);
		buttons.add(free);


		ImageNode ad = new ImageNode(game, "ad", container);
		ad.setParent(blueButton);
		ad.setScale(new Vector2(blueButton.getScale().y * 0.5, blueButton.getScale().y * 0.5));
		ad.setPosition(new Vector2(blueButton.getScale().x * 0.3, blueButton.getScale().y * 0.05));
		ad.image.setTranslationZ(game.renderer.baseZ + 3);
		children2.add(ad);
		buttons.add(ad);



	}

	private void grantCoins() {
		if (!isActive()) return;
		game.board.showRewardedThen(new Runnable() {
			@Override
			public void run() {
				if (game != null) {
					// The cost is credited first so buyBooster can charge it back: 100 coins and a
					// cost of 300 give 400, then 100 again after the purchase. If the popup is no
					// longer active by then, buyBooster returns early and the credited coins stay.
					game.renderer.coinBadge.addCoins(boosterCost);
					buyBooster();
				}
			}
		});
	}


	private void buyBooster() {
		if (!isActive()) return;
		int coins = game.renderer.coinBadge.getCoins();
		int cost = boosterCost;
		// Short on coins: the panel stack gets outOfSpacePanel and buyCoinsPanel pushed and one
		// pop, the game resumes, and nothing is charged or removed.
		if (coins < cost) {
			game.renderer.pushPanel(PanelManager.PanelType.outOfSpacePanel);
			game.renderer.pushPanel(PanelManager.PanelType.buyCoinsPanel);
			game.renderer.popPanel();
			game.audio.playSound(R.raw.click);
			game.board.resumeGame();
			return;
		}

		game.renderer.coinBadge.addCoins(-cost);
		game.board.removeTopTiles(3, true);
		game.audio.playSound(R.raw.boost);
		game.renderer.popPanel();
		game.board.resumeGame();
		game.renderer.coinBadge.hideChildren();
		// Raising roundCounter makes the next open() price the booster at 600 and hide the free
		// option.
		game.board.roundCounter++;
	}


	@Override
	public boolean isActive() {
		return isOpen && super.isActive();
	}

	@Override
	public void close() {
		if (!isActive()) return;
		game.audio.playSound(R.raw.click);
		// Cleared before the interstitial so further taps return at isActive() while it runs.
		isOpen = false;
		game.board.tryInterstitial(new Runnable() {
			@Override
			public void run() {
				game.renderer.popPanel();
				int lastLevelComplete = game.prefs.loadInt("mlc");
				int currentLevel = lastLevelComplete + 1;
				game.board.loadLevel(currentLevel);
			}
		});
		// This runs right away, not inside the callback.
		game.renderer.coinBadge.hideChildren();
	}

	@Override
	public void open() {
		super.open();
		isOpen =  true;
		// The first round costs 300 and every later round 600.
		boosterCost = game.board.roundCounter == 0 ? 300 : 600;
		costLabel.setText(Integer.toString(boosterCost));
		game.renderer.coinBadge.open();

		Vector2 scale = getScale();

		// super.open() made every child visible, so this branch must come after it. Round 0 places
		// the buttons at x = ±21% of width with the free group shown; later rounds centre the
		// green button and hide the group.
		if (game.board.roundCounter == 0) {
			greenButton.setPosition(new Vector2((scale.x * 0.21), (scale.y * -0.46 + (greenButton.getScale().y * 0.7))));
			blueButton .setPosition(new Vector2((greenButton.getPosition().x * -1),greenButton.getPosition().y));
			for (SceneNode n : buttons) n.setVisible(true);
		} else {
			greenButton.setPosition(new Vector2(0, (scale.y * -0.46 + (greenButton.getScale().y * 0.7))));
			for (SceneNode n : buttons) n.setVisible(false);
		}
	}

	@Override
	public void update(double dt) {
		super.update(dt);
		if (isActive()) {
			elapsed += dt;
			if (elapsed > 5) {
				if (!blueButton.visible) {
					elapsed = 0;
				}
			}
		}
	}


}
