/*
 * Builds and drives the in-level HUD as a scene node: a settings button, three booster buttons
 * each with a count badge, a gift box and a no-ads button sharing the slot after the boosters, and
 * a top bar with level and score labels. The first hide() or show() calls buildUi() once. The
 * nodes list then holds every built node for visibility toggling and also marks the UI as built.
 * show() calls refreshBoosters(), which reads booster counts from prefs, rescales the HUD around
 * the banner height and calls refreshOffers(). While the HUD is shown, update() repeats
 * refreshOffers() about every two seconds.
 */
package com.pelsaza.matching.overlay;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelsaza.matching.R;
import com.pelsaza.matching.scene.ImageNode;
import com.pelsaza.matching.scene.SceneNode;
import com.pelsaza.matching.scene.TextNode;
import com.pelsaza.matching.scene.Vector2;
import com.pelsaza.matching.popup.BoosterPopup;
import com.pelsaza.matching.popup.PanelManager;

import java.util.ArrayList;

/**
 * HUD for a level: a settings button, three boosters with count badges, a gift box or no-ads
 * button sharing one slot, and a top bar with the level and score. All of it is built lazily on
 * the first hide() or show().
 */
public class GameHud extends SceneNode {
    /**
     * Board that supplies input permission, banner height and the booster actions; its context
     * gives prefs, audio, panels and the screen scaler.
     */
    private BoardController game;

    public GameHud(BoardController game) {
        this.game = game;
    }

    /**
     * Full-screen RelativeLayout created at the end of buildUi() and added to the activity root
     * view; null until the UI is built.
     */
    public ViewGroup layer;
    private SceneNode root;
    private ImageNode noAdsButton;
    private ImageNode topBar;
    private TextNode scoreLabel;
    private ImageNode giftBox;
    /**
     * Spacer covering the gap between the top bar and the booster row; it is not added to nodes,
     * so hide() and show() do not toggle it.
     */
    public SceneNode bottomPanel;
    private TextNode levelLabel;

    private void buildUi() {
        // The HUD takes the full screen size as its scale, so every offset below is a fraction of
        // screen width or height.
        super.setScale(game.context.scaler.getScreenSize());
        Vector2 size = getScale();
        ViewGroup container = game.context.scaler.getContainer();
        double topMargin = -0.5;

        root = new SceneNode();
        root.setParent(this);
        // root sits half a screen height from the centre, on the side opposite the top bar, and
        // the settings, booster, gift and no-ads nodes hang from it.
        root.setPosition(new Vector2(0, topMargin * getScale().y));

        // Button size is the smaller of a fifth of the width and a tenth of the height; a 10 by 30
        // screen gives min(2, 3) = 2.
        double boosterSize = Math.min(getScale().x * 0.2, getScale().y * 0.1);
        {
            ImageNode settings = new ImageNode(game.context, "btn_settings", container);
            settings.image.setScaleType(ImageView.ScaleType.FIT_XY);
            settings.setScale(new Vector2(boosterSize * 0.8, boosterSize * 0.8));
            // Settings sits at the left edge, inset by 0.55 of its own width; with width 10 and
            // boosterSize 2 it is 1.6 wide at x = -5 + 0.88 = -4.12.
            settings.setPosition(new Vector2(-0.5 * size.x + 0.55 * settings.getScale().x, boosterSize * 0.6));
            // Buttons use z -5, badges -4 and badge text -3, so in the shared container each badge
            // draws over its booster and the count draws over the badge.
            settings.image.setTranslationZ(-5);
            settings.setParent(root);

            settings.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored while the board disallows input.
                    if (!game.isInputAllowed()) return;
                    game.context.audio.playSound(R.raw.click);
                    game.context.renderer.pushPanel(PanelManager.PanelType.settingsPanel);
                    game.context.renderer.popPanel();
                }
            });

            nodes.add(settings);
        }

        ArrayList<ImageNode> boosters = new ArrayList<>();
        // Each pass adds one booster, one badge and one label, so index i in boosters,
        // greenCircles and labels refers to the same booster.
        for (int i = 0; i < 3; i++) {
            {
                final ImageNode booster = new ImageNode(game.context, "booster_" + i, container);
                booster.image.setScaleType(ImageView.ScaleType.FIT_XY);
                // With width 10 and boosterSize 2 the x formula gives -5 + 1 + 2.2i + 1.7, so the
                // boosters land at -2.3, -0.1 and 2.1, and y is 0.7 * 2 = 1.4.
                booster.setScale(new Vector2(boosterSize, boosterSize));
                // boosters are laid out in a centered row
                booster.setPosition(
                        new Vector2(
                                -0.5 * size.x
                                + boosterSize * 0.5
                                + i * boosterSize
                                + i * (0.1 * boosterSize)
                                + 0.5 * (size.x - 3 * boosterSize - 3 * (0.1 * boosterSize)),
                                0.7 * booster.getScale().y));
                booster.image.setTranslationZ(-5);
                booster.setParent(root);

                final int boosterIndex = i;
                // A view keeps one click listener, so this toast handler is replaced when each
                // booster gets its own handler further down.
                booster.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(game.context.activity, "booster " + boosterIndex + " clicked", Toast.LENGTH_SHORT).show();
                    }
                });

                boosters.add(booster);
                nodes.add(booster);
            }
            {
                ImageNode number = new ImageNode(game.context, "green_circle", container);
                number.setScale(new Vector2(boosterSize * 0.4, boosterSize * 0.4));
                // The offset comes from the booster and badge sizes; with boosterSize 2 the badge
                // is 0.8 wide and sits at (1.2 - 0.4, -0.7 + 0.4) = (0.8, -0.3).
                number.setPosition(new Vector2(
                        0.6 * boosters.get(i).getScale().x - 0.5 * number.getScale().y,
                        -0.35 * boosters.get(i).getScale().y + 0.5 * number.getScale().y));
                number.image.setTranslationZ(-4);
                number.setParent(boosters.get(i));
                greenCircles.add(number);
                nodes.add(number);
            }
            {
                TextNode label = new TextNode(game.context, container);
                label.setParent(greenCircles.get(i));
                label.setScale(new Vector2(greenCircles.get(i).getScale().x * 0.9, greenCircles.get(i).getScale().y * 0.9));
                label.setPosition(new Vector2(0, 0.05 * greenCircles.get(i).getScale().y));
                // Initial text; refreshBoosters() replaces it with the stored count or a plus
                // sign.
                label.setText("1");
                label.label.setTranslationZ(-3);
                labels.add(label);
                nodes.add(label);
            }
        }

        // Booster 0 opens the buy popup set to this index when no charges are stored; otherwise it
        // calls removeTopTiles(3, false) and spends one charge only if that returns true.
        boosters.get(0).image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!game.isInputAllowed()) return;

                // Counts are stored in prefs under "booster" plus the index, the same keys
                // refreshBoosters() reads for the badges.
                int value = game.context.prefs.loadInt("booster0");
                if (value <= 0) {
                    BoosterPopup popup = (BoosterPopup) game.context.renderer.getPanel(PanelManager.PanelType.buyBoosterPanel);
                    popup.setBoosterIndex(0);
                    game.context.renderer.pushPanel(PanelManager.PanelType.buyBoosterPanel);
                    game.context.renderer.popPanel();
                    game.context.audio.playSound(R.raw.click);
                    return;
                }

                // A failed action returns before the sound and the decrement, so the charge is
                // kept.
                if (!game.removeTopTiles(3, false)) {
                    return;
                }
                game.context.audio.playSound(R.raw.boost);
                value--;
                game.context.prefs.saveInt("booster0", value);
                refreshBoosters();
            }
        });

        // Booster 1 follows the same flow, with undoLastTile() as its action.
        boosters.get(1).image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!game.isInputAllowed()) return;

                int value = game.context.prefs.loadInt("booster1");
                if (value <= 0) {
                    BoosterPopup popup = (BoosterPopup) game.context.renderer.getPanel(PanelManager.PanelType.buyBoosterPanel);
                    popup.setBoosterIndex(1);
                    game.context.renderer.pushPanel(PanelManager.PanelType.buyBoosterPanel);
                    game.context.renderer.popPanel();
                    game.context.audio.playSound(R.raw.click);
                    return;
                }

                if (!game.undoLastTile()) {
                    return;
                }
                game.context.audio.playSound(R.raw.boost);
                value--;
                game.context.prefs.saveInt("booster1", value);
                refreshBoosters();
            }
        });

        // Booster 2 follows the same flow, with shuffleTiles() as its action.
        boosters.get(2).image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!game.isInputAllowed()) return;

                int value = game.context.prefs.loadInt("booster2");
                if (value <= 0) {
                    BoosterPopup popup = (BoosterPopup) game.context.renderer.getPanel(PanelManager.PanelType.buyBoosterPanel);
                    popup.setBoosterIndex(2);
                    game.context.renderer.pushPanel(PanelManager.PanelType.buyBoosterPanel);
                    game.context.renderer.popPanel();
                    game.context.audio.playSound(R.raw.click);
                    return;
                }

                if (!game.shuffleTiles()) {
                    return;
                }
                game.context.audio.playSound(R.raw.boost);
                value--;
                game.context.prefs.saveInt("booster2", value);
                refreshBoosters();
            }
        });

        giftBox = new ImageNode(game.context, "gift_box", container);
        giftBox.image.setScaleType(ImageView.ScaleType.FIT_XY);
        // The gift box takes a fourth slot in the booster row, using the same formula with i = 3;
        // with width 10 and boosterSize 2 its x is 4.3.
        giftBox.setScale(new Vector2(boosterSize * 0.9, boosterSize * 0.9));
        giftBox.setPosition(
                new Vector2(
                        -0.5 * size.x
                        + boosterSize * 0.5
                        + boosterSize * 3
                        + boosterSize * 0.1 * 3
                        + 0.5 * (size.x - 3 * boosterSize - 3 * (0.1 * boosterSize)),
                        0.85 * giftBox.getScale().y));
        giftBox.image.setTranslationZ(-5);
        giftBox.setParent(root);

        giftBox.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGiftPanel();
            }
        });

        boosters.add(giftBox);
        nodes.add(giftBox);

        noAdsButton = new ImageNode(game.context, "no_ads", container);
        noAdsButton.setScale(new Vector2(boosterSize * 0.8, boosterSize * 0.8));
        // No-ads reuses the gift box position; after refreshOffers() at most one of the two is
        // visible.
        noAdsButton.setPosition(giftBox.getPosition());
        noAdsButton.image.setTranslationZ(-5);
        noAdsButton.setParent(root);

        noAdsButton.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBuyCoinsPanel();
            }
        });

        boosters.add(noAdsButton);
        nodes.add(noAdsButton);

        topBar = new ImageNode(game.context, "top_bar", container);
        topBar.image.setScaleType(ImageView.ScaleType.FIT_XY);
        // The top bar is 95% of the width wide and a quarter of the width tall, and its outer edge
        // sits 5% of its height inside the screen edge; with width 10 and height 20 it is 9.5 by
        // 2.5 at y = 8.625.
        topBar.setScale(new Vector2(0.95 * getScale().x, 0.25 * getScale().x));
        topBar.setPosition(new Vector2(0, 0.5 * getScale().y - 0.55 * topBar.getScale().y));
        topBar.image.setTranslationZ(-5);
        // Parented to the HUD itself rather than root, so the root offset does not move it.
        topBar.setParent(this);
        nodes.add(topBar);

        // Must run after topBar exists, because the labels are sized from it and parented to it.
        buildLevelLabels(container);

        {
            // area between the top bar and the booster row
            bottomPanel = new SceneNode();
            // The height is the distance from the top bar's lower edge to the first booster's
            // upper edge, and y is their midpoint; edges at 7 and -7 give height 14 centred at 0.
            bottomPanel.setScale(new Vector2(
                    getScale().x,
                    (topBar.getPosition().y - boosters.get(0).getWorldPosition().y)
                            - 0.5 * topBar.getScale().y - 0.5 * boosters.get(0).getScale().y));
            bottomPanel.setPosition(new Vector2(0,
                    0.5 * (topBar.getPosition().y - 0.5 * topBar.getScale().y + boosters.get(0).getWorldPosition().y + 0.5 * boosters.get(0).getScale().y)));
            bottomPanel.setParent(this);
        }

        layer = new RelativeLayout(game.context.activity);
        layer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // This happens once per HUD, because buildUi() runs only while nodes is empty and fills
        // it.
        game.context.rootView.addView(layer);
    }

    /**
     * Needs the UI to be built by hide() or show() first.
     */
    public void setScore(int value) {
        scoreLabel.setText(Integer.toString(value));
    }

    public void hide() {
        // State 0 stops the periodic offer checks in update().
        state = 0;
        // An empty nodes list means the UI has not been built yet.
        if (nodes.size() == 0)
            buildUi();
        for (SceneNode n : nodes)
            n.setVisible(false);
    }

    void openGiftPanel() {
        if (!game.isInputAllowed()) return;
        game.context.audio.playSound(R.raw.click);
        game.context.renderer.pushPanel(PanelManager.PanelType.giftPrizePanel);
        game.context.renderer.popPanel();
    }

    void openBuyCoinsPanel() {
        if (!game.isInputAllowed()) return;
        game.context.audio.playSound(R.raw.click);
        game.context.renderer.pushPanel(PanelManager.PanelType.buyCoinsPanel);
        game.context.renderer.popPanel();
    }

    public void show() {
        // State 1 is set only here, after the build check, so update() calls refreshOffers() only
        // once the UI exists.
        state = 1;
        if (nodes.size() == 0)
            buildUi();
        for (SceneNode n : nodes)
            n.setVisible(true);
        // This must run after the nodes are made visible, because refreshBoosters() does nothing
        // while the top bar is hidden.
        refreshBoosters();
    }

    /**
     * Holds every node that hide() and show() toggle; while it is empty, the UI is treated as
     * unbuilt.
     */
    private ArrayList<SceneNode> nodes = new ArrayList<>();
    /**
     * Badge texts and badge circles, indexed by booster number 0 to 2.
     */
    private ArrayList<TextNode> labels = new ArrayList<>();
    private ArrayList<ImageNode> greenCircles = new ArrayList<>();

    public void refreshBoosters() {
        // Calls made before the first hide() or show() are ignored, so topBar is never read before
        // it is built.
        if (nodes.size() == 0)
            return;

        // While the HUD is hidden nothing is updated, so show() makes the nodes visible before
        // calling this.
        if (!topBar.visible)
            return;

        for (int i = 0; i < 3; i++) {
            String key = "booster" + i;
            int value = game.context.prefs.loadInt(key);

            // A count above zero is shown as a number; zero or less shows a plus, which matches
            // the taps that open the buy popup.
            if (value > 0) {
                labels.get(i).setText(Integer.toString(value));
            } else {
                labels.get(i).setText("+");
            }
        }

        // The available height shrinks by how far the scene y of bannerHeight lies below 5. The HUD
        // is scaled to fit and raised by half of it; for example, an offset of 1 raises it by 0.5.
        double offset = 5 - game.context.scaler.screenToWorld(0, game.bannerHeight).y;
        Vector2 size = game.context.scaler.getScreenSize();
        size.y -= offset;

        // Both axes get the same factor, so the HUD keeps its shape; with size 1, world height 20
        // and available height 19 the factor is 0.95.
        double scale = getSize().y * (size.y / getWorldSize().y);
        super.setSize(new Vector2(scale, scale));
        super.setPosition(new Vector2(0, offset * 0.5));

        refreshOffers();
    }

    public void refreshOffers() {
        // Times are whole seconds; a gift taken at 1000 becomes ready at 1301, because the check
        // is strictly greater than 1000 + 300.
        long nowSeconds = System.currentTimeMillis() / 1000L;
        // the gift can be claimed again five minutes after the last one
        boolean giftReady = game.context.prefs.loadInt("lastGift1Watched") + 60 * 5 < nowSeconds;

        // The gift box also needs a loaded ad; when it is hidden, the no-ads button takes the slot
        // unless the noads pref equals 1.
        giftBox.setVisible(giftReady && game.hasAdLoaded());
        noAdsButton.setVisible(!giftBox.visible && game.context.prefs.loadInt("noads") != 1);
    }

    private void buildLevelLabels(ViewGroup container) {
        // All three labels are children of the top bar and are sized and placed as fractions of
        // its scale: the level at the left, and the Score caption above the score value right of
        // centre.
        Vector2 tb_scale = topBar.getScale();
        {
            TextNode label = new TextNode(game.context, container);
            label.setParent(topBar);
            label.setScale(new Vector2(tb_scale.x * 0.2, tb_scale.y * 0.5));
            label.setPosition(new Vector2(-0.36 * tb_scale.x, 0));
            label.setText("Level 1");
            label.label.setTranslationZ(-4);
            nodes.add(label);
            levelLabel = label;
        }
        {
            TextNode label = new TextNode(game.context, container);
            label.setParent(topBar);
            label.setScale(new Vector2(tb_scale.x * 0.16, tb_scale.y * 0.5));
            label.setPosition(new Vector2(0.095 * tb_scale.x, 0.35 * tb_scale.y));
            label.setText("Score");
            label.label.setTranslationZ(-4);
            nodes.add(label);
        }
        {
            // Only this value and the level label are kept in fields; the caption text never
            // changes.
            TextNode label = new TextNode(game.context, container);
            label.setParent(topBar);
            label.setScale(new Vector2(tb_scale.x * 0.5, tb_scale.y * 0.3));
            label.setPosition(new Vector2(0.095 * tb_scale.x, 0));
            label.setText("123456789");
            label.label.setTranslationZ(-4);
            nodes.add(label);
            scoreLabel = label;
        }
    }

    private int state = 0;
    /**
     * Seconds accumulated since the last offer check while the HUD is shown.
     */
    double elapsed = 0;

    @Override
    public void update(double dt) {
        super.update(dt);

        if (state == 1) {
            elapsed += dt;
            // Resetting to zero drops the overshoot, so with 0.5 s frames the check runs on every
            // fifth frame, at 2.5 s.
            if (elapsed > 2) {
                elapsed = 0;
                refreshOffers();
            }
        }
    }

    /**
     * Like setScore, this needs the UI built first, because levelLabel is created in buildUi().
     */
    public void setLevel(int value) {
        levelLabel.setText("Level " + value);
    }
}
