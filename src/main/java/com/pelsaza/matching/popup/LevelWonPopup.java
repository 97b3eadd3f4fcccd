/*
 * Builds the level-won dialog, a sized panel with two captions, a star and a Next button, all laid
 * out relative to the popup's own scale, and then handles the Next tap. The active flag is raised
 * by open and dropped on the first accepted tap, so isActive gates the click handler and further
 * taps are ignored while the deferred step is pending. That step pops this panel and loads the
 * level one past the value stored under "mlc".
 */
package com.pelsaza.matching.popup;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelsaza.matching.GameContext;
import com.pelsaza.matching.R;
import com.pelsaza.matching.scene.ImageNode;
import com.pelsaza.matching.scene.TextNode;
import com.pelsaza.matching.scene.Vector2;

public class LevelWonPopup extends BasePopup {
	ViewGroup cont;
	private boolean active = false;

	public LevelWonPopup(final GameContext g) {
		super(g);
		cont = g.scaler.getContainer();

        // The side length fits both axes: on a 1080x1920 screen, 0.9*1080=972 and 0.5*1920=960, so
        // s=960 and the popup is 960x768, placed at y = 768-384 = 384.
        double s = Math.min(0.9 * g.scaler.getScreenSize().x, 0.5 * g.scaler.getScreenSize().y);
        Vector2 sc = new Vector2(s, 0.8*s);
        setScale(sc);
        Vector2 pos = new Vector2(0, g.scaler.getScreenSize().y*0.4-getScale().y*0.5);
        setPosition(pos);

        ImageNode sBackground = new ImageNode(g, "popup_2", cont);
        sBackground.image.setScaleType(ImageView.ScaleType.FIT_XY);
        sBackground.setPosition(new Vector2(0, 0));
        sBackground.setScale(getScale());
        sBackground.image.setZ(g.renderer.baseZ);
        sBackground.setParent(this);
        children2.add(sBackground);

        TextNode caption1 = new TextNode(g, cont);
        caption1.setParent(this);
        caption1.setScale(new Vector2(sc.x*0.6, sc.x*0.12));
        caption1.setPosition(new Vector2(0, sc.y*0.43));
        caption1.setText("Level Won");
        caption1.label.setTranslationZ(g.renderer.baseZ + 1);
        children2.add(caption1);
        
        TextNode caption2 = new TextNode(g, cont);
        caption2.setParent(this);
        caption2.setScale(new Vector2(sc.x*0.7, sc.x*0.085));
        caption2.setPosition(new Vector2(0, sc.y*0.25));
        caption2.setText("Well played");
        caption2.label.setTranslationZ(g.renderer.baseZ + 1);
        children2.add(caption2);

        double sStar = sc.x * 0.25;
        ImageNode sStarImage = new ImageNode(g, "star", cont);
        sStarImage.setPosition(new Vector2(0, sc.y*0));
        sStarImage.setScale(new Vector2(sStar, sStar));
        sStarImage.image.setZ(g.renderer.baseZ + 1);
        sStarImage.setParent(this);
        children2.add(sStarImage);

        ImageNode btnGreen = new ImageNode(g, "btn_green", cont);
        btnGreen.image.setScaleType(ImageView.ScaleType.FIT_XY);
        btnGreen.setScale(new Vector2(s*0.155*3, s*0.155));
        // Offsets the button's centre by 0.70 of its own height back from -0.46 of the popup
        // height, keeping it inside the panel edge.
        btnGreen.setPosition(new Vector2(0, sc.y*-0.46+btnGreen.getScale().y*0.70));
        btnGreen.image.setTranslationZ(g.renderer.baseZ + 1);
        btnGreen.setParent(this);
        btnGreen.image.setOnClickListener(new View.OnClickListener(){
        	@Override public void onClick(View v) { onNextClick(); }});
        children2.add(btnGreen);

        TextNode caption3 = new TextNode(g, cont);
        caption3.setParent(this);
        caption3.setScale(new Vector2(btnGreen.getScale().x*0.6, btnGreen.getScale().y*0.6));
        // Parented to the popup rather than the button, so the button's position is copied in and
        // nudged by 5% of the button height.
        caption3.setPosition(new Vector2(btnGreen.getPosition().x, btnGreen.getPosition().y+btnGreen.getScale().y*0.05));
        caption3.setText("Next");
        caption3.label.setTranslationZ(g.renderer.baseZ + 2);
        children2.add(caption3);
	}

	private void onNextClick() {
		if (!isActive()) return;
		game.audio.playSound(R.raw.click);
		
		// Cleared before the interstitial is requested, so repeat taps fail the isActive check
		// until open runs again.
		active = false;
		
		game.board.tryInterstitial(new Runnable() {
			@Override
			public void run() {
				game.renderer.popPanel();
				// The next level is one past the stored value, e.g. a stored 4 loads level index
				// 5.
				int levelIdx = game.prefs.loadInt("mlc") + 1;
				game.board.loadLevel(levelIdx);
			}
		});
	}

	@Override
	public boolean isActive() {
		return active && super.isActive();
	}
	
	@Override
	public void open() {
		super.open();
		active = true;
	}
}
