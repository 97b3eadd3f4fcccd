/*
 * Shows the player's stored coin count as a tappable badge, read from and written back to the
 * integer preference "coins". The constructor builds a background image with the count label and a
 * coin icon as its children. open() refreshes the label and marks the badge as showing; a tap on
 * the background goes through openCoinsPanel, which acts only while isActive() holds. addCoins()
 * updates the stored total and the label together, so callers never need to refresh the label
 * themselves.
 */
package com.pelsaza.matching.popup;

import android.view.View;
import android.view.ViewGroup;

import com.pelsaza.matching.GameContext;
import com.pelsaza.matching.R;
import com.pelsaza.matching.scene.ImageNode;
import com.pelsaza.matching.scene.TextNode;
import com.pelsaza.matching.scene.Vector2;

public class BuyCoinsPopup extends BasePopup {
	ViewGroup container;
	TextNode amountLabel;
	
	public BuyCoinsPopup(final GameContext game) {
		super(game);
		container = game.scaler.getContainer();		
		// Example: a screen 1000 wide gives a 400 by about 133 badge, placed 0.6 of its height
		// below the vertical midpoint.
		double side = game.scaler.getScreenSize().x * 0.4;
		Vector2 scale = new Vector2(side, side / 3);		
        setScale(scale);
        setPosition(new Vector2(0, (game.scaler.getScreenSize().y * 0.5) - getScale().y * 0.6));
        ImageNode image = new ImageNode(game, "coins_back", container);
        image.image.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
        image.setPosition(new Vector2(0, 0));
        image.setScale(getScale());
        image.image.setZ(game.renderer.baseZ);
        image.setParent(this);
        // Taps land on the background image, so the whole badge area is the tap target.
        image.image.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View view) {
        		openCoinsPanel();
        	}
        });
        this.children2.add(image);
        
        amountLabel = new TextNode(game, container);
        amountLabel.setParent(image);
        amountLabel.setScale(new Vector2(image.getScale().x * 0.6, image.getScale().y * 0.6));
        amountLabel.setPosition(new Vector2(image.getScale().x * 0.1, image.getScale().y * 0.05));
        // open() and addCoins() overwrite this text with the stored count.
        amountLabel.setText("3000");
        amountLabel.label.setTranslationZ(game.renderer.baseZ + 2);
        this.children2.add(amountLabel);
        
        ImageNode icon = new ImageNode(game, "coin", container);
        icon.image.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
        icon.setScale(new Vector2(image.getScale().y * 0.55, image.getScale().y * 0.55));
        // The icon shares the label's vertical offset so the two sit on one line, left of centre.
        icon.setPosition(new Vector2(image.getScale().x * -0.3, amountLabel.getPosition().y));
        icon.image.setTranslationZ(game.renderer.baseZ + 2);
        icon.setParent(image);
        this.children2.add(icon);
        
    }
	
	private void openCoinsPanel() {
		if 	(!isActive()) return;
		this.game.audio.playSound(R.raw.click);
		// Clearing showing makes isActive() false, so later taps are ignored until open() runs
		// again.
		showing = false;
		// The current panel's type is pushed before the coin panel, then popPanel() is called; the
		// result depends on the renderer's panel stack handling this push, push, pop order.
		if (this.game.renderer.currentPanel != null) {
			this.game.renderer.pushPanel(this.game.renderer.currentPanel.popupType);
		}
		this.game.renderer.pushPanel(PanelManager.PanelType.buyCoinsPanel);
		this.game.renderer.popPanel();
	}
	
	private boolean showing = false;
	public boolean tapsLocked = false;
	
	@Override
	public boolean isActive() {
		// The badge is tappable only while shown, with taps not locked, and while the coin
		// panel is not already the current panel.
		if (this.showing && !this.tapsLocked && 
				(this.game.renderer.currentPanel == null 
				|| this.game.renderer.currentPanel.popupType != PanelManager.PanelType.buyCoinsPanel)) return true;
		else return false;		
	}	
	
	@Override
	public void open() {
		this.refreshLabel();
		this.showing = true;
		// If the first child is already visible, the popup is assumed to be on screen and is not
		// resized or opened again.
		if (children2.get(0).visible) return;	
		this.setSize(new Vector2(0.7, 0.7));
		super.open();
		
	}
	
	public int getCoins() {
		return this.game.prefs.loadInt("coins");
	}
	
	public void refreshLabel() {
		this.amountLabel.setText(Integer.toString(this.getCoins()));
	}
	
	public void addCoins(int coins) {
		// Example: a stored 3000 plus 120 saves 3120 and shows "3120".
		int newSumm = this.game.prefs.loadInt("coins") + coins;
		this.game.prefs.saveInt("coins", newSumm);
		this.refreshLabel();
	}
}
