/*
 * Popup that gives two free boosters in return for watching a rewarded ad. The constructor lays
 * out a backdrop, an exit button, texts, two booster icons with count badges and a watch button,
 * adding each to children2 so BasePopup can show and hide them. A tap on watch goes through
 * watchAd, which hands claimGift to the board's rewarded-ad call. claimGift adds one to each
 * booster count in prefs, stores the claim time and pops the panel. canClaim, set in open() and
 * cleared in close(), gates both taps through isActive().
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

public class GiftPopup extends BasePopup {
    private ViewGroup container;
    /**
     * True from open() until close(); while it is false, isActive() is false, so watchAd and close
     * do nothing.
     */
    private boolean canClaim = false;

    public GiftPopup(GameContext game) {
        super(game);
        this.container = game.scaler.getContainer();


        // Panel width is the smaller of 90% of screen width and 50% of screen height, and its
        // height is 80% of that; a 1000 x 2000 screen gives min(900, 1000) = 900, so 900 x 720.
        double min = Math.min((game.scaler.getScreenSize().x * 0.9), (game.scaler.getScreenSize().y * 0.5));

        Vector2 scale = new Vector2(min, min * 0.8);
        setScale(scale);

        // On that 2000-high screen, y is 800 - 360 = 440.
        setPosition(new Vector2(0, (game.scaler.getScreenSize().y * 0.4) - (getScale().y * 0.5)));

        ImageNode gray_panel = new ImageNode(game, "popup_2", container);
        gray_panel.image.setScaleType(ImageView.ScaleType.FIT_XY);
        gray_panel.setPosition(new Vector2(0, 0));
        gray_panel.setScale(getScale());
        // The backdrop sits at baseZ and every other child at baseZ plus 1 to 3, so nested badges
        // and labels draw above their parents.
        gray_panel.image.setZ(game.renderer.baseZ);
        gray_panel.setParent(this);
        children2.add(gray_panel);

        ImageNode exitPopup = new ImageNode(game, "btn_exit", container);
        exitPopup.image.setScaleType(ImageView.ScaleType.FIT_XY);
        exitPopup.setScale(new Vector2(scale.x * 0.13, scale.x * 0.13));
        // For a 900-wide panel, the 117-wide button gets x = 477 - 58.5 = 418.5 and y = 360 - 58.5
        // = 301.5.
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
        title.setText("Free Prize");
        title.label.setTranslationZ(game.renderer.baseZ + 1);
        children2.add(title);

        TextNode describe = new TextNode(game, container);
        describe.setParent(this);
        describe.setScale(new Vector2(scale.x * 0.7, scale.x * 0.085));
        describe.setPosition(new Vector2(0, scale.y * 0.25));
        describe.setText("Collect free Gifts!");
        describe.label.setTranslationZ(game.renderer.baseZ + 1);
        children2.add(describe);

        // Two icons of size x are placed spacing apart and centred on 0; for a 900-wide panel x is
        // 202.5, spacing is 243, and posX takes -121.5 and then 121.5.
        double x = scale.x * 0.225;
        double spacing = x * 1.2;
        double posX = -(spacing) * 0.5;
        for (int i = 0; i < 2; i++, posX += spacing) {
            ImageNode giftline = new ImageNode(game, "booster_" + (i + 1), container);
            giftline.image.setScaleType(ImageView.ScaleType.FIT_XY);
            giftline.setScale(new Vector2(x, x));
            giftline.setPosition(new Vector2(posX, 0));
            giftline.image.setTranslationZ(game.renderer.baseZ + 1);
            giftline.setParent(this);
            children2.add(giftline);

            ImageNode green_circle = new ImageNode(game, "green_circle", container);
            green_circle.setScale(new Vector2(x * 0.4, x * 0.4));
            // The badge is parented to its icon. Its x offset is half the icon size minus half the
            // badge size, and its y offset is the negative of that; a 202.5 icon with an 81 badge
            // gives 60.75 and -60.75.
            green_circle.setPosition(new Vector2(
                    (giftline.getScale().x * 0.5) - (green_circle.getScale().y * 0.5),
                    (giftline.getScale().y * -0.5) + (green_circle.getScale().y * 0.5)
            ));
            green_circle.image.setTranslationZ(game.renderer.baseZ + 2);
            green_circle.setParent(giftline);
            children2.add(green_circle);

            TextNode numberLabel = new TextNode(game, container);
            numberLabel.setParent(green_circle);
            numberLabel.setScale(new Vector2(green_circle.getScale().x * 0.9, green_circle.getScale().y * 0.9));
            numberLabel.setPosition(new Vector2(0, green_circle.getScale().y * 0.05));
            // Each badge reads 1, the amount claimGift adds to each of the two booster counts.
            numberLabel.setText("1");
            numberLabel.label.setTranslationZ(game.renderer.baseZ + 3);
            children2.add(numberLabel);
        }

        ImageNode watchbtn = new ImageNode(game, "btn_blue", container);
        watchbtn.image.setScaleType(ImageView.ScaleType.FIT_XY);
        // Button height is 15.5% of panel width, and its width is three times that.
        watchbtn.setScale(new Vector2((scale.x * 0.155) * 3, scale.x * 0.155));
        watchbtn.setPosition(new Vector2(
                0,
                (scale.y * -0.46 + (watchbtn.getScale().y * 0.7))
        ));
        watchbtn.image.setTranslationZ(game.renderer.baseZ + 1);
        watchbtn.setParent(this);
        watchbtn.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                watchAd();
            }
        });
        children2.add(watchbtn);

        TextNode watchText = new TextNode(game, container);
        watchText.setParent(watchbtn);
        watchText.setScale(new Vector2(watchbtn.getScale().x * 0.6, watchbtn.getScale().y * 0.85));
        watchText.setPosition(new Vector2(0, watchbtn.getScale().y * 0.05));
        watchText.setText("Watch AD\nto Collect");
        watchText.label.setTranslationZ(game.renderer.baseZ + 2);
        children2.add(watchText);

        ImageNode ad = new ImageNode(game, "ad", container);
        ad.setParent(watchbtn);
        ad.setScale(new Vector2(watchbtn.getScale().y * 0.5, watchbtn.getScale().y * 0.5));
        ad.setPosition(new Vector2(watchbtn.getScale().x * 0.4, watchbtn.getScale().y * 0.05));
        ad.image.setTranslationZ(game.renderer.baseZ + 3);
        children2.add(ad);


    }

    /**
     * Called only from the rewarded-ad callback set up in watchAd. The keys are booster1 and
     * booster2, and each stored count goes up by one. The claim time is saved as whole seconds
     * since the epoch, narrowed to int.
     */
    private void claimGift() {
        if (game != null) {
            for (int i = 1; i <= 2; i++) {
                String key = "booster" + i;
                int count = game.prefs.loadInt(key);
                game.prefs.saveInt(key, count + 1);
            }
            long currentTimeInSeconds = System.currentTimeMillis() / 1000;
            game.prefs.saveInt("lastGift1Watched", (int) currentTimeInSeconds);
            game.board.hud.refreshOffers();
            game.renderer.popPanel();
            game.audio.playSound(R.raw.coins_add);
        }
    }




    private void watchAd() {
        // Both checks return silently, so a tap while another panel is on top, after close(), or
        // before an ad has loaded does nothing.
        if (!isActive()) return;
        if (!game.board.hasAdLoaded()) return;

        game.audio.playSound(R.raw.click);
        game.board.showRewardedThen(new Runnable() {
            @Override
            public void run() {
                claimGift();
            }
        });
    }

    @Override
    public boolean isActive() {
        // Requires that open() has run with no close() since, and that this popup is the
        // renderer's current panel.
        return canClaim && super.isActive();
    }

    @Override
    public void close() {
        // Repeat taps are no-ops. canClaim drops before popPanel, so this popup stops counting as
        // active.
        if (!isActive()) return;
        game.audio.playSound(R.raw.click);
        canClaim = false;
        game.renderer.popPanel();
    }

    @Override
    public void open() {
        super.open();
        canClaim = true;
    }
}
