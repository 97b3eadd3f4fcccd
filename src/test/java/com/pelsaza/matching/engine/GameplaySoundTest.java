/*
 * Drives matches through real taps and checks what the player sees and hears. That covers the tile
 * pulse, the tray clearing, the score text, and which match sound plays for single and chained
 * matches. It also covers the settings panel's music and sound toggles, its privacy link and its
 * Remove Ads button. Sounds are counted from the SoundPool shadow, and panels are read from the
 * PanelManager.
 */
package com.pelsaza.matching.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.pelsaza.matching.GameHost;
import com.pelsaza.matching.R;
import com.pelsaza.matching.overlay.BoardController;
import com.pelsaza.matching.overlay.TileGraphNode;
import com.pelsaza.matching.popup.PanelManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** What is heard: matches with their sounds, and the settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GameplaySoundTest {

    /** Quick taps, toward a kind that can reach three, until three alike are in the tray. */
    private static void tapTriple(GameHost host) {
        // Taps again and again until some kind has three tiles in the tray. It picks the next tile
        // by a score, and the assert fails the test if the tray reaches seven tiles first.
        BoardController game = host.board();
        while (true) {
            // Arrays are indexed by tile order, so every order in the level must be below 21.
            int[] tray = new int[21];
            int[] free = new int[21];
            // Returns as soon as a tray count reaches 3, before the game has cleared the triple,
            // so the caller runs the frames that clear it.
            for (TileGraphNode t : game.placedTiles) if (++tray[t.order] == 3) return;
            assertTrue(game.placedTiles.size() < 7);
            ArrayList<TileGraphNode> tiles = new ArrayList<>();
            TileGraphNode.collectSorted(game.tileBoard.tiles, tiles, tile -> tile.node.isFree());
            for (TileGraphNode t : tiles) free[t.order]++;
            TileGraphNode best = null;
            int bestScore = -1;
            for (TileGraphNode t : tiles) {
                // A kind is preferred when its tray count plus its free count reaches 3, then by
                // tray count, then by free count. For example, 2 in the tray and 1 free scores
                // 1000 + 20 + 1 = 1021, while 0 in the tray and 2 free scores 2. Because the
                // comparison is strict, ties keep the earliest tile in collectSorted order.
                int score = (tray[t.order] + free[t.order] >= 3 ? 1000 : 0) + 10 * tray[t.order] + free[t.order];
                if (score > bestScore) {
                    best = t;
                    bestScore = score;
                }
            }
            ScreenScaler s = game.context.scaler;
            host.tap((float) s.xToScreen(best.tile.getWorldPosition().x), (float) s.yToScreen(best.tile.getWorldPosition().y));
        }
    }

    /**
     * Counts how often the resource has played through the SoundPool so far.
     */
    private static int played(GameHost host, int sound) {
        return shadowOf(host.board().context.audio.soundPool).getResourcePlaybacks(sound).size();
    }

    @Test
    public void matchesClearScoreAndCombo() {
        GameHost host = new GameHost();
        host.frames(30);
        BoardController game = host.board();

        tapTriple(host);
        boolean pulsed = false;
        // Over 40 frames, any tray tile whose width grows past 1.05 counts as the match pulse.
        // Tiles with no view are skipped.
        for (int i = 0; i < 40; i++) {
            host.frames(1);
            for (TileGraphNode t : game.placedTiles) pulsed |= t.tile != null && t.tile.getSize().x > 1.05;
        }
        assertTrue(pulsed);
        int[] count = new int[21];
        // No kind may be left three times in the tray, so the triple was removed.
        for (TileGraphNode t : game.placedTiles) assertTrue(++count[t.order] < 3);
        // One match shows a score of 30 and plays match1.
        assertTrue(host.shownTexts().contains("30"));
        assertEquals(1, played(host, R.raw.match1));
        assertEquals(0, played(host, R.raw.match2));

        // A second triple soon after the first plays match2 and takes the score to 60.
        tapTriple(host);
        host.frames(40);
        assertTrue(host.shownTexts().contains("60"));
        assertEquals(1, played(host, R.raw.match2));

        // Two hundred frames between matches let the chain lapse, so the third match plays match1
        // again and match3 never plays.
        host.frames(200);
        tapTriple(host);
        host.frames(40);
        assertTrue(host.shownTexts().contains("90"));
        assertEquals(2, played(host, R.raw.match1));
        assertEquals(0, played(host, R.raw.match3));
    }

    @Test
    public void settingsToggleAndOpen() {
        GameHost host = new GameHost();
        host.frames(70);
        PanelManager panels = host.board().context.renderer;
        AudioPlayer audio = host.board().context.audio;
        PreferencesStore prefs = host.board().context.prefs;

        // With no panel open, back opens the settings panel.
        host.activity.onBackPressed();
        host.frames(20);
        assertEquals(PanelManager.PanelType.settingsPanel, panels.currentPanel.popupType);

        // Muting music saves musicmute as 1 and stops the player at once. The button gets a colour
        // filter as its off state.
        host.shownImages("btn_music").get(0).performClick();
        assertEquals(1, prefs.loadInt("musicmute"));
        assertFalse(audio.musicPlayer.isPlaying());
        assertNotNull(host.shownImages("btn_music").get(0).getColorFilter());
        host.shownImages("btn_sound").get(0).performClick();
        assertEquals(1, prefs.loadInt("soundmute"));
        assertNotNull(host.shownImages("btn_sound").get(0).getColorFilter());
        // Seventy frames do not restart muted music. Unmuting then restarts it at once and clears
        // the filter.
        host.frames(70);
        assertFalse(audio.musicPlayer.isPlaying());
        host.shownImages("btn_music").get(0).performClick();
        assertEquals(0, prefs.loadInt("musicmute"));
        assertTrue(audio.musicPlayer.isPlaying());
        assertNull(host.shownImages("btn_music").get(0).getColorFilter());

        // While no app can handle the view intent, tapping the link starts nothing.
        host.tapText("Privacy Policy");
        assertNull(shadowOf(host.activity).getNextStartedActivity());
        // Registers a browser for a view intent on this address, after which the same tap starts
        // an ACTION_VIEW activity.
        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://policy.example/pp"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "a.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(host.activity.getPackageManager()).addResolveInfoForIntent(view, browser);
        host.tapText("Privacy Policy");
        Intent started = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());

        // Remove Ads switches to the buy-coins panel, and back then closes it, leaving no panel
        // open.
        host.tapText("Remove Ads");
        host.frames(20);
        assertEquals(PanelManager.PanelType.buyCoinsPanel, panels.currentPanel.popupType);
        host.activity.onBackPressed();
        host.frames(20);
        assertNull(panels.currentPanel);
    }
}
