/*
 * Builds a shop panel for one booster type, offering it free for a rewarded ad, for 300 coins, or
 * in three paid packs. The constructor lays out every image and text node once, sized from the
 * panel's scale, and adds each to children2. Click listeners route to grantBooster,
 * buyBoosterWithCoins and purchaseBooster. Both single-booster paths raise the count saved under
 * "booster" plus boosterIndex and then refresh the HUD. The constructor reads boosterIndex while
 * it still holds its default 0, so open() swaps the two single-booster icons to the current index
 * before the coin badge and the base popup open.
 */
package com.pelsaza.matching.popup;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelsaza.matching.BillingManager;
import com.pelsaza.matching.GameContext;
import com.pelsaza.matching.R;
import com.pelsaza.matching.scene.ImageNode;
import com.pelsaza.matching.scene.TextNode;
import com.pelsaza.matching.scene.Vector2;

public class BoosterPopup extends BasePopup
{
    /**
     * Pack prices shown on the pack buttons, parallel by row index to boosterAmounts and
     * BillingManager.packSkus. The row loop runs over boosterAmounts.length, so both arrays need
     * the same length.
     */
    public static final String[] boosterPrices = {"1.9", "4.9", "9.9",};
    public static final int[] boosterAmounts = {3, 8, 20};

    ViewGroup container;

    /**
     * Holds the ad-row and coin-row booster icons so open() can swap their image after
     * setBoosterIndex.
     */
    private ImageNode[] boosterButtons = new ImageNode[2];
    /**
     * Booster type that the single-booster rows show and credit. It stays 0 until setBoosterIndex
     * is called.
     */
    private int boosterIndex;

    public BoosterPopup(GameContext gameContext)
    {
        super(gameContext);

        container = gameContext.scaler.getContainer();
        // Width is the smaller of 90% of screen width and half the screen height, and height is
        // 1.1 times that. For example, on 1080x1920, min(972, 960) = 960, so the panel is 960 by
        // 1056.
        double size = Math.min(0.9 * gameContext.scaler.getScreenSize().x, 0.5 * gameContext.scaler.getScreenSize().y);
        Vector2 scale = new Vector2(size, 1.1 * size);
        setScale(scale);
        // Vertical offset is 40% of screen height minus half the panel height: with the example
        // above, 768 - 528 = 240.
        setPosition(new Vector2(0, 0.4 * gameContext.scaler.getScreenSize().y - 0.5 * getScale().y));

        ImageNode image = new ImageNode(gameContext, "boosters_popup", container);
        image.image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setPosition(new Vector2(0, 0));
        image.setScale(getScale());
        // The background gets Z of baseZ, and the other nodes get translationZ of baseZ+1 or more,
        // so they draw above it.
        image.image.setZ(gameContext.renderer.baseZ);
        image.setParent(this);
        children2.add(image);

        image = new ImageNode(gameContext, "btn_exit", container);
        image.image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setScale(new Vector2(scale.x * 0.13, scale.x * 0.13));
        image.setPosition(new Vector2(scale.x * 0.53 - 0.5 * image.getScale().x, scale.y * 0.5 - 0.5 * image.getScale().y));
        image.image.setTranslationZ(gameContext.renderer.baseZ + 1);
        image.setParent(this);
        image.image.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                close();
            }
        });
        children2.add(image);

        TextNode title = new TextNode(gameContext, container);
        title.setParent(this);
        title.setScale(new Vector2(0.6 * scale.x, 0.12 * scale.x));
        title.setPosition(new Vector2(0, scale.y * 0.45));
        title.setText("Shop");
        title.label.setTranslationZ(gameContext.renderer.baseZ + 1);
        children2.add(title);

        // The ad-row offer sits at 6.5% of panel height. The coin-row offer below reuses y at
        // 26.5%.
        double y = scale.y * 0.065;

        // boosterIndex is still 0 here, so this icon starts as booster_0 until open() resets it.
        image = new ImageNode(gameContext, "booster_" + boosterIndex, container);
        image.image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setScale(new Vector2(scale.x * 0.2, scale.x * 0.2));
        image.setPosition(new Vector2(scale.x * -0.26, y));
        image.image.setTranslationZ(gameContext.renderer.baseZ + 1);
        image.setParent(this);
        children2.add(image);
        boosterButtons[0] = image;

        title = new TextNode(gameContext, container);
        title.setParent(this);
        title.setScale(new Vector2(0.4 * scale.x, 0.08 * scale.x));
        title.setPosition(new Vector2(scale.x * -0.06, y));
        title.setText("x 1");
        title.label.setTranslationZ(gameContext.renderer.baseZ + 1);
        children2.add(title);

        image = new ImageNode(gameContext, "btn_blue", container);
        image.image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setScale(new Vector2(getScale().x * 0.3, getScale().x * 0.13));
        image.setPosition(new Vector2(scale.x * 0.2, y));
        image.image.setTranslationZ(gameContext.renderer.baseZ + 1);
        image.setParent(this);
        image.image.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                grantBooster();
            }
        });
        children2.add(image);

        title = new TextNode(gameContext, container);
        title.setParent(this);
        // The label is 70% of the button size and shifted left by a tenth of the button width,
        // leaving room for the ad icon added next.
        title.setScale(new Vector2(image.getScale().x * 0.7, image.getScale().y * 0.7));
        title.setPosition(new Vector2(image.getPosition().x - 0.1 * image.getScale().x, image.getPosition().y + 0.05 * image.getScale().y));
        title.setText("Free");
        title.label.setTranslationZ(gameContext.renderer.baseZ + 2);
        children2.add(title);

        // Parented to the button rather than the panel, and sized and placed from the button's
        // dimensions.
        ImageNode child = new ImageNode(gameContext, "ad", container);
        child.setParent(image);
        child.setScale(new Vector2(image.getScale().y * 0.5, image.getScale().y * 0.5));
        child.setPosition(new Vector2(image.getScale().x * 0.3, 0));
        child.image.setTranslationZ(gameContext.renderer.baseZ + 3);
        children2.add(child);

        y = scale.y * 0.265;

        image = new ImageNode(gameContext, "booster_" + boosterIndex, container);
        image.image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setScale(new Vector2(scale.x * 0.2, scale.x * 0.2));
        image.setPosition(new Vector2(scale.x * -0.26, y));
        image.image.setTranslationZ(gameContext.renderer.baseZ + 1);
        image.setParent(this);
        children2.add(image);
        boosterButtons[1] = image;

        title = new TextNode(gameContext, container);
        title.setParent(this);
        title.setScale(new Vector2(0.4 * scale.x, 0.08 * scale.x));
        title.setPosition(new Vector2(scale.x * -0.06, y));
        title.setText("x 1");
        title.label.setTranslationZ(gameContext.renderer.baseZ + 1);
        children2.add(title);

        // The coin-price row mirrors the ad row, with its click routed to buyBoosterWithCoins.
        image = new ImageNode(gameContext, "btn_green", container);
        image.image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setScale(new Vector2(getScale().x * 0.3, getScale().x * 0.13));
        image.setPosition(new Vector2(scale.x * 0.2, y));
        image.image.setTranslationZ(gameContext.renderer.baseZ + 1);
        image.setParent(this);
        image.image.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                buyBoosterWithCoins();
            }
        });
        children2.add(image);

        title = new TextNode(gameContext, container);
        title.setParent(this);
        title.setScale(new Vector2(image.getScale().x * 0.7, image.getScale().y * 0.7));
        title.setPosition(new Vector2(image.getPosition().x - 0.1 * image.getScale().x, image.getPosition().y + 0.05 * image.getScale().y));
        title.setText("300");
        title.label.setTranslationZ(gameContext.renderer.baseZ + 2);
        children2.add(title);

        child = new ImageNode(gameContext, "coin", container);
        child.image.setScaleType(ImageView.ScaleType.FIT_XY);
        child.setScale(new Vector2(image.getScale().y * 0.6, image.getScale().y * 0.6));
        child.setPosition(new Vector2(image.getScale().x * 0.3, image.getScale().y * 0.05));
        child.image.setTranslationZ(gameContext.renderer.baseZ + 2);
        child.setParent(image);
        children2.add(child);

        //Add pack. 
        for (int i = 0; i < boosterAmounts.length; i++) addBoosterRow(i);

        image = new ImageNode(gameContext, "pink_stripe", container);
        image.image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setScale(new Vector2(scale.x * 0.9, scale.x * 0.1));
        image.setPosition(new Vector2(0, scale.y * -0.55));
        image.image.setTranslationZ(gameContext.renderer.baseZ + 1);
        image.setParent(this);
        children2.add(image);

        title = new TextNode(gameContext, container);
        title.setParent(image);
        title.setScale(new Vector2(image.getScale().x * 0.9, image.getScale().y * 0.75));
        title.setPosition(new Vector2(image.getScale().x * 0.05, image.getScale().y * 0.05));
        title.setText("any purchase remove Ads");
        title.label.setTranslationZ(gameContext.renderer.baseZ + 2);
        children2.add(title);

        child = new ImageNode(gameContext, "no_ads", container);
        child.setScale(new Vector2(image.getScale().y * 1, image.getScale().y * 1));
        child.setPosition(new Vector2(image.getScale().x * -0.43, image.getScale().y * 0.05));
        child.image.setTranslationZ(gameContext.renderer.baseZ + 1);
        child.setParent(image);
        children2.add(child);
    }

    /**
     * Does nothing while the popup is inactive. Otherwise the credit is deferred into the Runnable
     * given to showRewardedThen.
     */
    private void grantBooster()
    {
        if (!isActive()) return;

        // The prefs update, HUD refresh and sound run once the rewarded ad's reward is earned,
        // rather than inside the click.
        game.board.showRewardedThen(new Runnable()
        {
            @Override
            public void run()
            {
                // If game is null when the callback runs, no booster is credited.
                if (game == null) return;

                // boosterIndex is read when the reward arrives, not at click time, so a
                // setBoosterIndex call in between changes which booster is credited. The count
                // rises by one, for example stored 2 becomes 3.
                String key = "booster" + boosterIndex;
                int value = game.prefs.loadInt(key);
                game.prefs.saveInt(key, value + 1);

                game.board.hud.refreshBoosters();
                game.audio.playSound(R.raw.coins_add);
            }
        });
    }

    private void buyBoosterWithCoins()
    {
        // Costs a flat 300 coins for one booster of the current type.
        if (!isActive()) return;

        game.audio.playSound(R.raw.click);

        // With fewer than 300 coins (for example 299) no coins are spent. Instead buyBoosterPanel,
        // then buyCoinsPanel, are pushed and one panel is popped, in that order. Exactly 300
        // passes.
        if (game.renderer.coinBadge.getCoins() < 300)
        {
            game.renderer.pushPanel(PanelManager.PanelType.buyBoosterPanel);
            game.renderer.pushPanel(PanelManager.PanelType.buyCoinsPanel);
            game.renderer.popPanel();

            game.audio.playSound(R.raw.click);
            return;
        }

        // The deduction is done as a negative addCoins, and it must stay paired with the balance
        // check above.
        game.renderer.coinBadge.addCoins(-300);

        // Uses the same key scheme as grantBooster, so both paths add to one stored count.
        String key = "booster" + boosterIndex;
        int value = game.prefs.loadInt(key);
        game.prefs.saveInt(key, value + 1);

        game.board.hud.refreshBoosters();
        game.audio.playSound(R.raw.coins_add);
    }

    @Override
    public void close()
    {
        // The coin badge closes before the base close runs.
        game.renderer.coinBadge.startCloseAnimation();
        super.close();
    }


    @Override
    public void open()
    {
        for (ImageNode button : boosterButtons)
            button.setImage("booster_" + boosterIndex);

        game.renderer.coinBadge.open();

        super.open();
    }

    /**
     * Only launches the store purchase for the pack at this row index. No booster count is changed
     * here.
     */
    private void purchaseBooster(int index)
    {
        if (!isActive()) return;

        game.audio.playSound(R.raw.click);
        game.activity.billingManager.launchPurchase(BillingManager.packSkus[index]);
    }

    /**
     * Only stores the index. The single-booster icons change on the next open().
     */
    public void setBoosterIndex(int index)
    {
        boosterIndex = index;
    }


    /**
     * Builds one pack column: three overlapping booster icons, an "x N" count, a buy button and
     * its price label.
     */
    void addBoosterRow(final int index)
    {
        Vector2 scale = getScale();

        double x, y;
        x = 0.28 * scale.x;
        y = -0.14 * super.getScale().y;
        // Columns step by 0.28 panel widths. Index 0 gives -0.285, index 1 gives -0.005 and index
        // 2 gives 0.275 times the width.
        x = -x + x * index - 0.005 * scale.x;

        // Always draws booster_0 to booster_2, whatever boosterIndex is. Each icon is shifted by
        // 45% of an icon width (0.0585 panel widths), so they overlap.
        for (int i = 0; i < 3; i++)
        {
            ImageNode booster = new ImageNode(game, "booster_" + (i), container);
            booster.image.setScaleType(ImageView.ScaleType.FIT_XY);
            booster.setScale(new Vector2(scale.x * 0.13, scale.x * 0.13));
            booster.setPosition(new Vector2(x - 0.45 * booster.getScale().x + 0.45 * booster.getScale().x * i, y));
            // Z of baseZ+4-i puts the first icon on top of the later ones.
            booster.image.setTranslationZ(game.renderer.baseZ + 1 + 3 - i);
            booster.setParent(this);
            children2.add(booster);
        }

        TextNode quantity = new TextNode(game, container);
        quantity.setParent(this);
        quantity.setScale(new Vector2(0.4 * scale.x, 0.08 * scale.x));
        quantity.setPosition(new Vector2(x - 0.01 * scale.x, y - 0.09 * scale.y));
        quantity.setText("x " + boosterAmounts[index]);
        quantity.label.setTranslationZ(game.renderer.baseZ + 1);
        children2.add(quantity);

        ImageNode button = new ImageNode(game, "btn_green", container);
        button.image.setScaleType(ImageView.ScaleType.FIT_XY);
        button.setScale(new Vector2(getScale().x * 0.21, getScale().x * 0.1));
        button.setPosition(new Vector2(x, y - 0.19 * scale.y));
        button.image.setTranslationZ(game.renderer.baseZ + 1);
        button.setParent(this);
        button.image.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // index is final, so each listener keeps the row it was built for.
                purchaseBooster(index);
            }
        });
        children2.add(button);

        TextNode title = new TextNode(game, container);
        title.setParent(this);
        title.setScale(new Vector2(button.getScale().x * 0.7, button.getScale().y * 0.7));
        title.setPosition(new Vector2(button.getPosition().x, button.getPosition().y + 0.05 * button.getScale().y));
        title.setText(boosterPrices[index]);
        title.label.setTranslationZ(game.renderer.baseZ + 2);
        children2.add(title);
    }
}
