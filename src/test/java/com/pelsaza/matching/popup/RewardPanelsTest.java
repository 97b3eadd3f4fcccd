/*
 * Tests the reward panels that appear when a level is loaded from the menu. playFromMenu stores
 * the number in "mlc", starts the game, presses the first btn_green and checks that level mlc + 1
 * is loaded. Each test then presses panel children by index through ShopsTest.click and reads the
 * coin and booster counts from the shared preferences.
 */
package com.pelsaza.matching.popup;

import static com.pelsaza.matching.popup.ShopsTest.click;
import static com.pelsaza.matching.popup.ShopsTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelsaza.matching.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class RewardPanelsTest {

    /**
     * Sets "insnt" to 1, as ShopsTest.playWithAds does, before the game starts and reads it.
     */
    private static GameHost playFromMenu(int mlc) {
        prefs().edit().putInt("insnt", 1).putInt("mlc", mlc).commit();
        GameHost host = new GameHost();
        host.frames(5);
        host.shownImages("btn_green").get(0).performClick();
        host.frames(5);
        assertEquals(mlc + 1, host.board().levelNumber);
        return host;
    }

    /** Loading level 5 shows the chests; three free opens each add 50..249 coins. */
    @Test
    public void chestPanelGivesThreeFreeOpens() {
        // mlc 4 loads level 5, whose panel is a WheelPopup.
        GameHost host = playFromMenu(4);
        PanelManager panels = host.board().context.renderer;
        assertTrue(panels.currentPanel instanceof WheelPopup);

        for (int chest = 0; chest < 4; chest++) {
            int before = prefs().getInt("coins", 0);
            // Chests are children 4, 10, 16 and 22. The fourth press finds no free open left and
            // must add nothing.
            click(panels.currentPanel, 4 + 6 * chest);
            host.frames(1);
            int gained = prefs().getInt("coins", 0) - before;
            if (chest < 3) {
                assertTrue("chest " + chest + " gave " + gained, gained >= 50 && gained <= 249);
            } else {
                assertEquals(0, gained);
            }
        }
        // The coin badge must show the stored total after the chests.
        assertEquals(Integer.toString(prefs().getInt("coins", 0)), panels.coinBadge.amountLabel.label.getText().toString());
    }

    /** A later level load shows the lucky wheel; its free spin pays its sector's prize. */
    @Test
    public void luckyWheelFreeSpinPaysItsSector() {
        // mlc 5 loads level 6, whose panel is the lucky wheel.
        GameHost host = playFromMenu(5);
        PanelManager panels = host.board().context.renderer;
        assertTrue(panels.currentPanel instanceof LuckySpinPopup);
        LuckySpinPopup wheel = (LuckySpinPopup) panels.currentPanel;
        // names are in sector order modulo 4, so sector s pays names[s % 4].
        String[] names = {"booster0", "coins", "booster2", "booster1"};
        int[] before = new int[4];
        for (int i = 0; i < 4; i++) before[i] = prefs().getInt(names[i], 0);

        click(wheel, 5); // Free Spin
        // 260 frames are given for the spin to end before its angle is read.
        host.frames(260);

        // Eight sectors of 45 degrees. For example, a rotation of 1000 gives 1000 % 360 = 280 and
        // 280 / 45 = 6, so prizes[6] = 2 goes to names[2], booster2.
        int sector = ((int) wheel.sprWheel.getRotation()) % 360 / 45;
        int[] prizes = {2, 300, 1, 1, 1, 150, 2, 2};
        for (int i = 0; i < 4; i++) {
            int expected = before[i] + (i == sector % 4 ? prizes[sector] : 0);
            assertEquals(names[i], expected, prefs().getInt(names[i], 0));
        }
        assertEquals(Integer.toString(prefs().getInt("coins", 0)), panels.coinBadge.amountLabel.label.getText().toString());
    }
}
