/*
 * Runs a "Lucky Chests" bonus round: nine chests in a 3 by 3 grid, each opened once for a random
 * coin reward. open() resets every chest, grants three opens and locks the coin badge's own taps
 * while keeping it shown; each openChest() call spends one open, credits coins to the badge and
 * refreshes the visuals. When opens run out while chests remain closed, the blue button offers
 * three more opens after a rewarded ad. close() unlocks and hides the badge, then pops the panel.
 * The shared state is opensLeft, each slot's amount and the active flag, and updateButtons() must
 * run after any change to them.
 */
package com.pelsaza.matching.popup;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.pelsaza.matching.GameContext;
import com.pelsaza.matching.R;
import com.pelsaza.matching.scene.ImageNode;
import com.pelsaza.matching.scene.SceneNode;
import com.pelsaza.matching.scene.TextNode;
import com.pelsaza.matching.scene.Vector2;

import java.util.ArrayList;

public class WheelPopup extends BasePopup {

	/**
	 * One chest in the grid; amount 0 means still closed, and any positive amount is the coins it
	 * gave.
	 */
	public class ChestSlot {
		public int amount = 0;
		public ImageNode sprite;
		public TextNode label;
		public ArrayList<SceneNode> attachedNodes = new ArrayList<SceneNode>();
		
		/**
		 * A closed chest shows only its closed sprite; an opened one hides it and shows the open
		 * sprite, the label background, the coin text and the icon.
		 */
		public void refresh() {
			this.sprite.setVisible(amount == 0);
			this.label.setText(Integer.toString(amount));					
			for (SceneNode node : attachedNodes) {
				node.setVisible(amount > 0);
			}
		}
	}
	
	ViewGroup container;
	private ArrayList<ChestSlot> slots = new ArrayList<ChestSlot>();	
	/**
	 * Set to 3 in open(), lowered by one per chest, raised by 3 per watched ad; the shown code
	 * keeps it from going below zero.
	 */
	private int opensLeft;
	private ArrayList<ImageNode> keys = new ArrayList<ImageNode>();
	/**
	 * The blue group is the ad button and its decorations; the green group is the free-open button
	 * and its three keys.
	 */
	private ArrayList<SceneNode> blueNodes = new ArrayList<SceneNode>();
	private ArrayList<SceneNode> greenNodes = new ArrayList<SceneNode>();
	
	public WheelPopup(final GameContext game) {
		super(game);
		container = game.scaler.getContainer();
		// Same size rule as the other popups, but 1.25 times as tall as wide.
		double side = Math.min(game.scaler.getScreenSize().x * 0.9, game.scaler.getScreenSize().y * 0.5);
		Vector2 scale = new Vector2(side, side * 1.25);		
        setScale(scale);
        setPosition(new Vector2(0, (game.scaler.getScreenSize().y * 0.4) - getScale().y * 0.5));
        ImageNode image = new ImageNode(game, "wheel_popup", container);
        image.image.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
        image.setPosition(new Vector2(0, 0));
        image.setScale(getScale());
        image.image.setZ(game.renderer.baseZ);
        image.setParent(this);
        this.children2.add(image);
        
        ImageNode btnClose = new ImageNode(game, "btn_exit", container);
        btnClose.image.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
        btnClose.setScale(new Vector2(scale.x * 0.13, scale.x * 0.13));
        // The close button sits at the top-right corner, pushed slightly past the right edge.
        btnClose.setPosition(new Vector2(scale.x * 0.53 - btnClose.getScale().x * 0.5, scale.y * 0.5 - btnClose.getScale().y * 0.5));
        btnClose.image.setTranslationZ(game.renderer.baseZ + 1);
        btnClose.setParent(this);
        btnClose.image.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View view) {
        		close();
        	}
        });
        this.children2.add(btnClose);
        
        TextNode title = new TextNode(game, container);
        title.setParent(this);
        title.setScale(new Vector2(scale.x * 0.6, scale.x * 0.12));
        title.setPosition(new Vector2(0, scale.y * 0.46));
        title.setText("Lucky Chests");
        title.label.setTranslationZ(game.renderer.baseZ + 1);
        this.children2.add(title);
        
        TextNode comment = new TextNode(game, container);
        comment.setParent(this);
        comment.setScale(new Vector2(scale.x * 0.7, scale.x * 0.06));
        comment.setPosition(new Vector2(0, scale.y * 0.375));
        comment.setText("pick your chests");
        comment.label.setTranslationZ(game.renderer.baseZ + 1);
        this.children2.add(comment);

        // 3x3 grid of chests
        for(int i = 0; i < 3; i++) {    	
        	for(int j = 0; j < 3; j++) {    		
        		final ChestSlot slot = new ChestSlot();
        		slots.add(slot);

        		// i picks the column and j the row; with the width at 1, columns sit at x -0.275,
        		// -0.005 and 0.265, and rows at y 0.30, 0.03 and -0.24. Slots are added column by
        		// column.
        		double xx = -scale.x * 0.27 + scale.x * 0.27 * i - (scale.x * 0.005);
        		double yy = scale.x * 0.27 - scale.x * 0.27 * j + (scale.x * 0.03);
        		double sz = scale.x * 0.26;
        		
        		ImageNode chestBack = new ImageNode(game, "ui_square", container);
        		chestBack.setScale(new Vector2(sz, sz));        		
        		chestBack.setPosition(new Vector2(xx, yy));
        		// Layering: background at baseZ, square at +1, chests at +2, label background at
        		// +3, coin text and icon at +4.
        		chestBack.image.setTranslationZ(game.renderer.baseZ + 1);
        		chestBack.setParent(this);
        		this.children2.add(chestBack);
        	    // The tap target is the square behind the chest, which calls openChest(slot).
        	    chestBack.image.setOnClickListener(new View.OnClickListener() {
                	@Override
                	public void onClick(View view) {
                		openChest(slot);
                	}
                });
        		        		
        		ImageNode chest1 = new ImageNode(game, "chest_close", container);
        		double sz2 = sz * 0.9;
        		chest1.setScale(new Vector2(sz2, sz2));        		
        		chest1.setPosition(new Vector2(xx, yy));
        		chest1.image.setTranslationZ(game.renderer.baseZ + 2);
        		chest1.setParent(this);
        		this.children2.add(chest1);
        		// The closed chest is the sprite that refresh() shows only while amount is 0.
        		slot.sprite = chest1;
        		
        		ImageNode chest2 = new ImageNode(game, "chest_open", container);        		
        		chest2.setScale(new Vector2(sz2, sz2));        		
        		chest2.setPosition(new Vector2(xx, yy));
        		chest2.image.setTranslationZ(game.renderer.baseZ + 2);
        		// The grey multiply darkens the open chest slightly compared with the closed one.
        		chest2.image.setColorFilter(Color.argb(255, 200, 200, 200), android.graphics.PorterDuff.Mode.MULTIPLY);
        		chest2.setParent(this);
        		this.children2.add(chest2);
        		slot.attachedNodes.add(chest2);
        		
        		ImageNode labelBack = new ImageNode(game, "violet_rect", container);
        		labelBack.image.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
        		labelBack.setScale(new Vector2(sz2, sz * 0.4));
        		labelBack.setPosition(new Vector2(xx, yy - sz * 0.25));
        		labelBack.image.setTranslationZ(game.renderer.baseZ + 3);
        		labelBack.setParent(this);
        		this.children2.add(labelBack);
        		slot.attachedNodes.add(labelBack);
        		
        		TextNode coins = new TextNode(game, container);
                coins.setParent(labelBack);
                coins.setScale(new Vector2(labelBack.getScale().x * 0.6, labelBack.getScale().y * 0.6));
                coins.setPosition(new Vector2(labelBack.getScale().x * 0.1, labelBack.getScale().y * 0.05));
                // refresh() replaces this text with the slot's amount.
                coins.setText("300");
                coins.label.setTranslationZ(game.renderer.baseZ + 4);
                this.children2.add(coins);
                slot.attachedNodes.add(coins);
                slot.label = coins;
                
                ImageNode icon = new ImageNode(game, "coin", container);
                icon.image.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
                icon.setScale(new Vector2(labelBack.getScale().y * 0.6, labelBack.getScale().y * 0.6));
                icon.setPosition(new Vector2(labelBack.getScale().x * -0.25, coins.getPosition().y));
                icon.image.setTranslationZ(game.renderer.baseZ + 4);
                icon.setParent(labelBack);
                this.children2.add(icon);
                slot.attachedNodes.add(icon);

        	}
        }
        
        ImageNode getFree = new ImageNode(game, "btn_green", container);
        getFree.image.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
        getFree.setScale(new Vector2(scale.x * 0.155 * 3, scale.x * 0.155));
        getFree.setPosition(new Vector2(0, (scale.y * -0.48) + getFree.getScale().y * 0.7));
        getFree.image.setTranslationZ(game.renderer.baseZ + 1);
        getFree.setParent(this);
        this.children2.add(getFree);
        // The free button has no click listener; chests are opened by tapping them directly.
        greenNodes.add(getFree);
        
        // Key i stays lit while i < opensLeft. updateButtons() indexes exactly these three keys.
        for (int i = 0; i < 3; i++) {
        	ImageNode key = new ImageNode(game, "key", container);
            key.setScale(new Vector2(getFree.getScale().y * 0.8, getFree.getScale().y * 0.8));
            key.setPosition(new Vector2(getFree.getScale().x * -0.25 + getFree.getScale().x * 0.25 * i, getFree.getScale().y * 0.05));
            key.image.setTranslationZ(game.renderer.baseZ + 2);
            key.setParent(getFree);
            this.children2.add(key);
            greenNodes.add(key);
            keys.add(key);            
        }   
                
        ImageNode buy = new ImageNode(game, "btn_blue", container);
        buy.image.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
        buy.setScale(new Vector2(scale.x * 0.155 * 3, scale.x * 0.155));
        buy.setPosition(new Vector2(0, (scale.y * -0.48) + buy.getScale().y * 0.7));
        buy.image.setTranslationZ(game.renderer.baseZ + 1);
        buy.setParent(this);
        // watchAdForOpens() proceeds only when no opens are left and at least one chest is still
        // closed.
        buy.image.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View view) {
        		watchAdForOpens();			}
        });
        this.children2.add(buy);
        blueNodes.add(buy);
        
        TextNode buyText = new TextNode(game, container);
        buyText.setParent(buy);        
        buyText.setScale(new Vector2(buy.getScale().x * 0.45, buy.getScale().y * 0.45));
        buyText.setPosition(new Vector2(buy.getScale().x * -0.15, buy.getScale().y * 0.05));
        buyText.setText("Free +3");
        buyText.label.setTranslationZ(game.renderer.baseZ + 2);
        this.children2.add(buyText);
        blueNodes.add(buyText);
    	
        ImageNode key = new ImageNode(game, "key", container);
        key.setScale(new Vector2(buy.getScale().y * 0.8, buy.getScale().y * 0.8));
        key.setPosition(new Vector2(buy.getScale().x * 0.16, buy.getScale().y * 0.05));
        key.image.setTranslationZ(game.renderer.baseZ + 2);
        key.setParent(buy);
        this.children2.add(key); 
        blueNodes.add(key);
                
        ImageNode ad = new ImageNode(game, "ad", container);
        ad.setParent(buy);
        ad.setScale(new Vector2(buy.getScale().y * 0.5, buy.getScale().y * 0.5));
        ad.setPosition(new Vector2(buy.getScale().x * 0.38, buy.getScale().y * 0.05));
        ad.image.setTranslationZ(game.renderer.baseZ + 3);
        this.children2.add(ad);
        blueNodes.add(ad);
    }
	
	private void refreshSlots() {
		for(ChestSlot slot : slots) {
			slot.refresh();
		}
	}
	
	private void updateButtons() {
		
		// A chest still at 0 makes allOpened false, so all nine must be opened for it to stay
		// true.
		boolean allOpened = true;
		for(ChestSlot slot : slots) {
			if (slot.amount == 0) {
				allOpened = false;
			}
		}
		
		for (SceneNode node : blueNodes) {
			// The two visibility rules are exact opposites while opensLeft is not negative, so
			// only one button group is shown at a time; once every chest is opened, the green
			// group stays shown even with no opens left.
			node.setVisible(opensLeft == 0 && !allOpened);
		}
		for (SceneNode node : greenNodes) {
			node.setVisible(opensLeft > 0 || allOpened);
		}

		// Keys beyond the remaining count are dimmed
		for(int i = 0; i < keys.size(); i ++) {
			// Example: with opensLeft 1, key 0 is full colour and keys 1 and 2 are dimmed. A white
			// multiply restores the original colours.
			if (i >= opensLeft) {
				this.keys.get(i).image.setColorFilter(
						Color.argb(255, 50, 50, 50), android.graphics.PorterDuff.Mode.MULTIPLY);
			} else {
				this.keys.get(i).image.setColorFilter(
						Color.argb(255, 255, 255, 255), android.graphics.PorterDuff.Mode.MULTIPLY);
			}
		}
	}
	
	private void watchAdForOpens() {
		if (!isActive()) return;
		// The ad is offered only after the free opens are used up.
		if (opensLeft > 0) return;
		boolean allOpened = true;
		for(ChestSlot slot : slots) {
			if (slot.amount == 0) {
				allOpened = false;
			}
		}
		if (allOpened) return;
		
		this.game.audio.playSound(R.raw.click);
		
		// The three extra opens are granted in the callback, after the rewarded ad finishes, not
		// when the button is tapped.
		this.game.board.showRewardedThen(new Runnable() {
        	@Override
        	public void run() {
        		opensLeft += 3;
        		updateButtons();
        	}
        });
	}
	
	@Override
	public boolean isActive() {
		// Both this popup's own flag and the base popup's condition must hold.
		return active && super.isActive();		
	}
	
	private boolean active = false;
	
	@Override
	public void close() {
		if 	(!isActive()) return;
		this.game.audio.playSound(R.raw.click);
		
		// Clearing active first makes any repeated close() or chest tap return early.
		active = false;
		// Hides the badge and releases the tap lock that open() set.
		this.game.renderer.coinBadge.hideChildren();
		this.game.renderer.coinBadge.tapsLocked = false;
		this.game.renderer.popPanel();
	}
	
	@Override
	public void open() {
		// active must be true before any chest tap or ad tap is accepted.
		active = true;
		super.open();	
		this.game.renderer.coinBadge.open();	
		// Locking the badge keeps its tap from switching panels while chests are being opened.
		this.game.renderer.coinBadge.tapsLocked = true;
		for(ChestSlot slot : slots) {
			slot.amount = 0;
		}
		refreshSlots();
		// opensLeft is set after the slots are reset, then updateButtons() shows the green group
		// with all three keys lit.
		opensLeft = 3;
		updateButtons();
	}
	
	private void openChest(ChestSlot slot) {
		// Opened chests and taps with no opens left are ignored, so each chest pays out at most
		// once per round.
		if (slot.amount != 0 || opensLeft == 0) return;
		if (!active) return;
		
		// The reward runs from 50 up to 249; for example, a random value of 0.5 gives floor(150) =
		// 150 coins.
		int coins = (int)Math.floor(Math.random() * 200 + 50);
		slot.amount = coins;
		// The coins are saved through the badge, which also updates its displayed total.
		this.game.renderer.coinBadge.addCoins(coins);
		refreshSlots();
		opensLeft -= 1;
		updateButtons();
		this.game.audio.playSound(R.raw.coins_add);
	}
	
}
