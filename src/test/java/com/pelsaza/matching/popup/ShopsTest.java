/*
 * Tests the booster and coin shops reached in play. prefs() and click() are shared with
 * RewardPanelsTest: the first opens the preferences the game stores counts in, the second presses
 * a popup child by index. Each test sets the coins, opens a shop from a booster button, presses
 * rows and checks the stored counts and the coin badge after the game runs frames.
 */
package com.pelsaza.matching.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.pelsaza.matching.AdsTest;
import com.pelsaza.matching.GameHost;
import com.pelsaza.matching.scene.ImageNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ShopsTest {

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PersistentData", 0);
    }

    /**
     * The child at that index must be an ImageNode, or the cast throws ClassCastException.
     */
    static void click(BasePopup popup, int child) {
        ((ImageNode) popup.children2.get(child)).image.performClick();
    }

    /** Level 9 with rewarded ads, the install report already sent and the coins given. */
    static GameHost playWithAds(int coins) {
        prefs().edit().putInt("insnt", 1).putInt("coins", coins).commit();
        return AdsTest.playLevel9WithAds();
    }

    /** The booster shop, opened by a booster with none left. */
    @Test
    public void boosterShopGivesFreeAndBoughtBoosters() {
        GameHost host = playWithAds(400);
        PanelManager panels = host.board().context.renderer;

        // Pressing booster_0 with none left opens its shop instead of using a booster.
        host.shownImages("booster_0").get(0).performClick();
        host.frames(3);
        assertTrue(panels.currentPanel instanceof BoosterPopup);
        BasePopup shop = panels.currentPanel;
        assertTrue(panels.coinBadge.children2.get(0).visible);
        assertEquals("400", panels.coinBadge.amountLabel.label.getText().toString());

        click(shop, 5); // Free, through the rewarded ad
        // The rewarded ad's booster is not given on the press itself, only after frames run.
        assertEquals(0, prefs().getInt("booster0", 0));
        host.frames(2);
        assertEquals(1, prefs().getInt("booster0", 0));

        // 400 - 300 leaves 100 coins and adds a second booster.
        click(shop, 10); // 300 coins
        host.frames(2);
        assertEquals(2, prefs().getInt("booster0", 0));
        assertEquals(100, prefs().getInt("coins", 0));
        assertEquals("100", panels.coinBadge.amountLabel.label.getText().toString());

        // With 100 coins the 300-coin row opens the buy-coins panel and changes neither count.
        click(shop, 10); // too few coins
        host.frames(3);
        assertEquals(PanelManager.PanelType.buyCoinsPanel, panels.currentPanel.popupType);
        assertEquals(2, prefs().getInt("booster0", 0));
        assertEquals(100, prefs().getInt("coins", 0));
    }

    /** The coin shop's free row, reached through the coin badge of the booster shop. */
    @Test
    public void coinShopFreeRowAddsCoinsOnceTheRewardIsEarned() {
        // 50 coins plus the free row's reward should give 50 + 300 = 350.
        GameHost host = playWithAds(50);
        PanelManager panels = host.board().context.renderer;
        host.shownImages("booster_1").get(0).performClick();
        host.frames(3);

        // Child 0 of the coin badge opens the coin shop even from inside the booster shop.
        click(panels.coinBadge, 0); // the coin badge
        host.frames(3);
        assertTrue(panels.currentPanel instanceof CoinPopup);
        click(panels.currentPanel, 17); // the free row's button, through the rewarded ad
        // The coins arrive only after frames run.
        assertEquals(50, prefs().getInt("coins", 0));
        host.frames(2);
        assertEquals(350, prefs().getInt("coins", 0));
        click(panels.currentPanel, 17); // the next rewarded ad is not loaded yet
        host.frames(120);
        assertEquals(350, prefs().getInt("coins", 0));
        assertEquals("350", panels.coinBadge.amountLabel.label.getText().toString());
        // The coin badge stays shown over the coin shop.
        assertTrue(panels.coinBadge.children2.get(0).visible);
    }
}
