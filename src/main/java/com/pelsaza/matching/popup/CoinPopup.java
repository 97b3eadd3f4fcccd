/*
 * Builds a square coin shop with four rows driven by the parallel coinPrices and coinAmounts
 * arrays: three paid packs and one rewarded-ad offer. The constructor lays out the background,
 * exit button, title and rows, then the ad-removal stripe, adding each node to children2. Each
 * row's button calls onPackButtonClick with its row number. That call either starts a store
 * purchase or shows a rewarded ad and adds coins when its callback runs.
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

public class CoinPopup extends BasePopup
{
    /**
     * Index 3 is the rewarded-ad row. addPackRow and onPackButtonClick single it out by index, so
     * the entries must stay in this order.
     */
    public static final String[] coinPrices = {"1.9", "4.9", "9.9", "Free"};
    /**
     * Only entry 3 (300) is added here, by the ad reward. Entries 0 to 2 are only displayed as row
     * labels.
     */
    public static final int[] coinAmounts = {2000, 6000, 15000, 300};

    ViewGroup container;

    public CoinPopup(GameContext gameContext)
    {
        super(gameContext);

        container = gameContext.scaler.getContainer();
        double size = Math.min(0.9 * gameContext.scaler.getScreenSize().x, 0.5 * gameContext.scaler.getScreenSize().y);
        // Unlike the booster shop, the panel is square, with side min(0.9 width, 0.5 height).
        Vector2 scale = new Vector2(size, size);
        setScale(scale);
        setPosition(new Vector2(0, 0.4 * gameContext.scaler.getScreenSize().y - 0.5 * getScale().y));

        ImageNode image = new ImageNode(gameContext, "popup", container);
        image.image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setPosition(new Vector2(0, 0));
        image.setScale(getScale());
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
        title.setPosition(new Vector2(0, scale.y * 0.43));
        title.setText("Shop");
        title.label.setTranslationZ(gameContext.renderer.baseZ + 1);
        children2.add(title);

        //Add pack. 
        for (int i = 0; i < coinAmounts.length; i++) addPackRow(i);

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

        ImageNode child = new ImageNode(gameContext, "no_ads", container);
        child.setScale(new Vector2(image.getScale().y * 1, image.getScale().y * 1));
        child.setPosition(new Vector2(image.getScale().x * -0.43, image.getScale().y * 0.05));
        child.image.setTranslationZ(gameContext.renderer.baseZ + 1);
        child.setParent(image);
        children2.add(child);
    }

    /**
     * Rows 0..2 start a store purchase. Row 3 adds coinAmounts[3] coins once the rewarded ad's
     * reward is earned.
     */
    private void onPackButtonClick(final int position)
    {
        if (!isActive()) return;

        game.audio.playSound(R.raw.click);
        if (position != 3)
        {
            // Positions 0 to 2 map directly onto BillingManager.coinSkus.
            game.activity.billingManager.launchPurchase(BillingManager.coinSkus[position]);
        }
        else
        {
            game.board.showRewardedThen(new Runnable()
            {
                @Override
                public void run()
                {
                    // Reads game again at callback time. If it has become null, no coins are
                    // added.
                    GameContext game = CoinPopup.this.game;
                    if (game != null)
                    {
                        game.renderer.coinBadge.addCoins(coinAmounts[position]);

                        game.audio.playSound(R.raw.coins_add);
                    }
                }
            });
        }
    }


    void addPackRow(final int n)
    {
        Vector2 scale = getScale();

        double x, y;
        x = 0.2 * scale.x;
        // With a square panel of side s, x = 0.2 s and y = 0.5 s - 0.26 s - 0.18 s*n. That gives
        // 0.24 s, 0.06 s, -0.12 s and -0.30 s for rows 0 to 3.
        y = 0.5 * super.getScale().y - 1.3 * x - 0.9 * x * n;

        ImageNode coins;

        if (n != 3)
        {
            // Paid rows show pile_1 to pile_3. The ad row shows a single coin, which is shrunk
            // further down.
            coins = new ImageNode(game, "pile_" + (n + 1), container);
        }
        else
        {
            coins = new ImageNode(game, "coin", container);
        }

        coins.setScale(new Vector2(x, x));
        // Every row's icon shares x = -0.5 s + 0.16 s = -0.34 s.
        coins.setPosition(new Vector2(-0.5 * super.getScale().x + 0.8 * x, y));
        coins.image.setTranslationZ(game.renderer.baseZ + 1);
        coins.setParent(this);
        children2.add(coins);

        TextNode quantity = new TextNode(game, container);
        quantity.setParent(this);
        quantity.setScale(new Vector2(0.6 * scale.x, 0.1 * scale.x));
        quantity.setPosition(new Vector2(scale.x * -0.075, y));
        quantity.setText("x " + coinAmounts[n]);
        quantity.label.setTranslationZ(game.renderer.baseZ + 1);
        children2.add(quantity);


        ImageNode button;

        if (n != 3)
        {
            button = new ImageNode(game, "btn_green", container);
        }
        else
        {
            button = new ImageNode(game, "btn_blue", container);
        }
        button.image.setScaleType(ImageView.ScaleType.FIT_XY);
        // Each button is 0.3 s by 0.13 s, placed at 0.26 s across.
        button.setScale(new Vector2(x * 1.5, x * 0.65));
        button.setPosition(new Vector2(scale.x * 0.26, y));
        button.image.setTranslationZ(game.renderer.baseZ + 1);
        button.setParent(this);
        button.image.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onPackButtonClick(n);
            }
        });
        children2.add(button);

        TextNode title = new TextNode(game, container);
        title.setParent(this);
        title.setScale(new Vector2(button.getScale().x * 0.7, button.getScale().y * 0.7));
        title.setPosition(new Vector2(button.getPosition().x, button.getPosition().y + 0.05 * button.getScale().y));
        title.setText(coinPrices[n]);
        title.label.setTranslationZ(game.renderer.baseZ + 2);
        children2.add(title);

        ImageNode child;

        // The ad row adjusts the shared layout afterwards. The coin shrinks to 0.12 s, the label
        // moves left by a tenth of the button width, and an ad icon is parented to the button.
        if (n == 3)
        {
            coins.setScale(new Vector2(x * 0.6, x * 0.6));

            title.setPosition(new Vector2(button.getPosition().x - 0.1 * button.getScale().x, button.getPosition().y + 0.05 * button.getScale().y));

            child = new ImageNode(game, "ad", container);
            child.setParent(button);
            child.setScale(new Vector2(button.getScale().y * 0.5, button.getScale().y * 0.5));
            child.setPosition(new Vector2(button.getScale().x * 0.3, button.getScale().y * 0.05));
            child.image.setTranslationZ(game.renderer.baseZ + 3);
            children2.add(child);
        }
    }
}
