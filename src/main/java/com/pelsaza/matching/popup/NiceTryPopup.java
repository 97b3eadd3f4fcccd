/*
 * Popup offering a retry, built from a backdrop, a title, a message, a broken-heart icon and a
 * replay button, all added to children2. The replay button calls retry(), which loads the level
 * after the last completed one; close() resets the board instead. Both pass their follow-up to
 * board.tryInterstitial as a Runnable, and both first clear canRetry so later taps are ignored.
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

public class NiceTryPopup extends BasePopup {

    /**
     * Set by open() and cleared by the first retry() or close(); isActive() needs it.
     */
    private boolean canRetry = false;


    ViewGroup container;



    public NiceTryPopup(GameContext c) {
        super(c);
        this.container = game.scaler.getContainer();
        // Same sizing as the other popups: the smaller of 90% of screen width and 50% of screen
        // height, with the height 80% of that width.
        double min = Math.min((c.scaler.getScreenSize().x * 0.9), (c.scaler.getScreenSize().y * 0.5));
        Vector2 scale = new Vector2(min, min * 0.8);
        this.setScale(scale);
        this.setPosition(new Vector2(0, (c.scaler.getScreenSize().y * 0.4) - (getScale().y * 0.5)));


        ImageNode gray_panel = new ImageNode(c, "popup_2", container);
        gray_panel.image.setScaleType(ImageView.ScaleType.FIT_XY);
        gray_panel.setPosition(new Vector2(0, 0));
        gray_panel.setScale(this.getScale());
        gray_panel.image.setZ(game.renderer.baseZ);
        gray_panel.setParent(this);
        children2.add(gray_panel);




        TextNode title = new TextNode(c, container);
        title.setParent(this);
        title.setScale(new Vector2(scale.x * 0.6, scale.x * 0.12));
        title.setPosition(new Vector2(0, scale.y * 0.43));
        title.setText("Nice Try");
        title.label.setTranslationZ(game.renderer.baseZ + 1);
        children2.add(title);

        TextNode describe = new TextNode(c, container);
        describe.setParent(this);
        describe.setScale(new Vector2(scale.x * 0.7, scale.x * 0.15));
        describe.setPosition(new Vector2(0, scale.y * 0.2));
        describe.setText("Bar is Full\nDont give up!");
        describe.label.setTranslationZ(game.renderer.baseZ + 1);
        children2.add(describe);

        double x = scale.x * 0.225; // Icon size
        ImageNode HeartBroken = new ImageNode(c, "heart_broken", container);
        HeartBroken.setScale(new Vector2(x, x));
        HeartBroken.setPosition(new Vector2(0, scale.y * -0.05));
        HeartBroken.image.setTranslationZ(game.renderer.baseZ + 1);
        HeartBroken.setParent(this);
        children2.add(HeartBroken);



        ImageNode RetryBtn = new ImageNode(c, "btn_green", container);
        RetryBtn.image.setScaleType(ImageView.ScaleType.FIT_XY);
        RetryBtn.setScale(new Vector2((scale.x * 0.155) * 3, scale.x * 0.155));
        RetryBtn.setPosition(new Vector2(
                0,
                (scale.y * -0.46 + (RetryBtn.getScale().y * 0.7))
        ));
        RetryBtn.image.setTranslationZ(game.renderer.baseZ + 1);
        RetryBtn.setParent(this);
        RetryBtn.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                retry();
            }
        });
        children2.add(RetryBtn);

        TextNode cost = new TextNode(c, container);
        // This label is parented to the popup, not the button, so it copies the button's position
        // and adds 5% of the button's height to y to sit over it.
        cost.setParent(this);
        cost.setScale(new Vector2(RetryBtn.getScale().x * 0.6, RetryBtn.getScale().y * 0.6));
        cost.setPosition(new Vector2(RetryBtn.getPosition().x, (RetryBtn.getPosition().y + RetryBtn.getScale().y * 0.05)));
        cost.setText("Replay");
        cost.label.setTranslationZ(game.renderer.baseZ + 2);
        children2.add(cost);



    }

    private void retry() {
        if (!isActive()) return;
        game.audio.playSound(R.raw.click);
        canRetry = false;
        // canRetry is already false, so taps that arrive before the callback runs return at the
        // isActive() check.
        game.board.tryInterstitial(new Runnable() {
            @Override
            public void run() {
                game.renderer.popPanel();
                // mlc holds the last completed level; with 4 stored, level 5 is loaded.
                int lastLevelComplete = game.prefs.loadInt("mlc");
                int currentLevel = lastLevelComplete + 1;
                game.board.loadLevel(currentLevel);

            }
        });
    }


    @Override
    public boolean isActive() {
        return canRetry && super.isActive();
    }
    @Override
    public void close() {
        if (!isActive()) return;
        game.audio.playSound(R.raw.click);
        canRetry = false;
        game.board.tryInterstitial(new Runnable() {
            @Override
            public void run() {
                // Unlike retry(), this path resets the board before popping the panel rather than
                // loading a level.
                game.board.resetBoard();
                game.renderer.popPanel();
            }
        });
    }
    @Override
    public void open() {
        canRetry = true;
        super.open();
    }

}
