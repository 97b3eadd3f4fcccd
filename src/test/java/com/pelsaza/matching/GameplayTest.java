/*
 * Plays the game through MainActivity and GameHost and checks the tray, wins, losses, the menu and
 * the boosters against the stored progress. The static helpers read the board, tap a tile at its
 * screen point and click a shown pack image, which must be shown exactly once. fillTray builds a
 * tap order with plan(), a backtracking search that never lets three tiles of one kind meet in the
 * tray, so the tray fills without clearing. Each test sets its preferences before building the
 * host, because the game reads them when it starts.
 */
package com.pelsaza.matching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelsaza.matching.engine.ScreenScaler;
import com.pelsaza.matching.overlay.BoardController;
import com.pelsaza.matching.overlay.TileGraphNode;
import com.pelsaza.matching.popup.PanelManager;
import com.pelsaza.matching.scene.Vector2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Play, each case from the start through MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GameplayTest {

    /**
     * The same preferences file the game reads at start, mode 0 being private.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PersistentData", 0);
    }

    /**
     * collectSorted with a filter that is always true gathers every tile on the board in its
     * sorted order.
     */
    static List<TileGraphNode> boardTiles(GameHost host) {
        ArrayList<TileGraphNode> all = new ArrayList<>();
        TileGraphNode.collectSorted(host.board().tileBoard.tiles, all, tile -> true);
        return all;
    }

    /** A free tile of another kind than notKind where there is one. */
    static TileGraphNode freeTile(GameHost host, int notKind) {
        // Returns the first free tile of another kind. Failing that, it returns the last free tile
        // of notKind, or null when nothing is free; a notKind of -1 takes the first free tile.
        TileGraphNode any = null;
        for (TileGraphNode t : boardTiles(host)) {
            if (!t.isFree()) continue;
            if (t.order != notKind) return t;
            any = t;
        }
        return any;
    }

    static void tapTile(GameHost host, TileGraphNode tile) {
        // Converts the tile's world position to screen pixels, so the tap goes through the window
        // like a finger's.
        ScreenScaler s = host.board().context.scaler;
        Vector2 p = tile.tile.getWorldPosition();
        host.tap((float) s.xToScreen(p.x), (float) s.yToScreen(p.y));
    }

    static void click(GameHost host, String image) {
        List<android.widget.ImageView> shown = host.shownImages(image);
        // Fails with a message when the image is missing or shown more than once, so the click
        // cannot hit the wrong copy.
        assertEquals(image + " shown once", 1, shown.size());
        shown.get(0).performClick();
        host.frames(20);
    }

    /** Quick taps on free tiles until the tray holds n with no three alike. */
    static void fillTray(GameHost host, int n) {
        BoardController game = host.board();
        // Counts the tray by kind, so orders must be below 21.
        int[] tray = new int[21];
        for (TileGraphNode t : game.placedTiles) tray[t.order]++;
        // Plans only the taps still needed: n minus the tiles already in the tray.
        List<TileGraphNode> taps = plan(boardTiles(host), tray, new ArrayList<>(), n - game.placedTiles.size(), new java.util.HashSet<>());
        for (TileGraphNode t : taps) {
            tapTile(host, t);
            // Each planned tap must put its tile in the tray; a refused tap fails the test.
            assertTrue(game.placedTiles.contains(t));
        }
        host.frames(60);
    }

    /** A search for count taps, each on a tile free once the ones before it are gone. */
    private static List<TileGraphNode> plan(List<TileGraphNode> board, int[] tray, List<TileGraphNode> taken,
                                            int count, java.util.Set<java.util.Set<TileGraphNode>> tried) {
        // The list grows in place, so the list returned on success is the same taken list.
        if (taken.size() == count) return taken;
        // Because a success returns at once, a set of tiles seen again has already failed,
        // whatever order it was taken in.
        if (!tried.add(new java.util.HashSet<>(taken))) return null;
        for (TileGraphNode t : board) {
            // A tile is skipped when it is already taken, when the tray already holds two of its
            // kind (a third would clear them), or when some tile in its successors is still on the
            // board.
            if (taken.contains(t) || tray[t.order] >= 2 || !taken.containsAll(t.successors)) continue;
            taken.add(t);
            tray[t.order]++;
            if (plan(board, tray, taken, count, tried) != null) return taken;
            taken.remove(taken.size() - 1);
            tray[t.order]--;
        }
        return null;
    }

    @Test
    public void tilesGoToTheTray() {
        GameHost host = new GameHost();
        host.frames(30);
        BoardController game = host.board();
        int onBoard = boardTiles(host).size();

        TileGraphNode blocked = null;
        // Keeps the last blocked tile in sorted order; a board with none would leave null and make
        // tapTile throw.
        for (TileGraphNode t : boardTiles(host)) if (!t.isFree()) blocked = t;
        tapTile(host, blocked);
        // Tapping a blocked tile takes nothing, so both the tray and the board stay unchanged.
        assertEquals(0, game.placedTiles.size());
        assertEquals(onBoard, boardTiles(host).size());

        // quick taps, each of another kind than the last where one is free
        int last = -1;
        for (int i = 0; i < 7; i++) {
            TileGraphNode tile = freeTile(host, last);
            tapTile(host, tile);
            assertTrue(game.placedTiles.contains(tile));
            last = tile.order;
        }
        assertEquals(onBoard - 7, boardTiles(host).size());
        ArrayList<Integer> kinds = new ArrayList<>();
        for (TileGraphNode t : game.placedTiles) {
            // Checks that each kind forms one run in the tray: for example, kinds 3, 3, 5 pass,
            // but 3, 5, 3 fails because 3 comes back after its run ended.
            if (kinds.isEmpty() || kinds.get(kinds.size() - 1) != t.order) {
                assertFalse("kinds kept together", kinds.contains(t.order));
                kinds.add(t.order);
            }
        }

        // An eighth tap with seven in the tray is refused and the tile stays on the board.
        TileGraphNode eighth = freeTile(host, -1);
        tapTile(host, eighth);
        assertEquals(7, game.placedTiles.size());
        assertTrue(boardTiles(host).contains(eighth));
    }

    @Test
    public void winsRaiseTheLevel() {
        FirebaseAnalytics.EVENTS.clear();
        GameHost host = new GameHost();
        host.frames(30);
        // At most 30 taps, and the loop stops once the level is no longer 1. The win moves
        // straight to level 2 with no Level Won panel, as the next checks show.
        for (int i = 0; i < 30 && host.board().levelNumber == 1 && host.tapFreeTile(true); i++) { }
        host.frames(60);
        assertEquals(1, prefs().getInt("mlc", 0));
        assertEquals(2, host.board().levelNumber);
        assertFalse(host.shownTexts().contains("Level Won"));

        for (int i = 0; i < 30 && host.tapFreeTile(true); i++) { }
        host.frames(60);
        assertEquals(2, prefs().getInt("mlc", 0));
        // Winning level 2 raises mlc to 2 and shows the Level Won panel. Only level_win_1 is
        // logged, not level_win_2.
        assertTrue(host.shownTexts().contains("Level Won"));
        ArrayList<String> events = new ArrayList<>();
        for (FirebaseAnalytics.Event e : FirebaseAnalytics.EVENTS) events.add(e.name);
        assertTrue(events.contains("level_win_1"));
        assertFalse(events.contains("level_win_2"));

        click(host, "btn_green"); // Next
        assertEquals(3, host.board().levelNumber);
        assertFalse(host.shownTexts().contains("Level Won"));
        assertTrue(host.shownTexts().contains("Level 3"));
        // The board of level 3 is dealt with 12 tiles.
        assertEquals(12, boardTiles(host).size());
    }

    @Test
    public void fullTrayLoses() {
        // mlc 2 makes the menu's play start level 3.
        prefs().edit().putInt("mlc", 2).commit();
        GameHost host = new GameHost();
        host.frames(30);
        click(host, "btn_green"); // the menu's play: level 3
        fillTray(host, 7);
        assertTrue(host.shownTexts().contains("Nice Try"));
        click(host, "btn_green"); // Replay
        assertEquals(3, host.board().levelNumber);
        assertEquals(0, host.board().placedTiles.size());
        assertEquals(12, boardTiles(host).size());
        fillTray(host, 7);
        // Going back from the loss panel returns to the menu: the board is empty, the logo is
        // shown and the level stays 3.
        host.activity.onBackPressed(); // the exit
        host.frames(20);
        assertFalse(host.shownTexts().contains("Nice Try"));
        assertTrue(host.shownTexts().contains("Level 3"));
        assertEquals(0, boardTiles(host).size());
        assertEquals(1, host.shownImages("logo").size());

        // no lucky wheel in the way: it was shown a moment ago
        int now = (int) (System.currentTimeMillis() / 1000);
        // mlc 6 gives level 7, and 300 coins cover the first Out of Space offer.
        prefs().edit().putInt("mlc", 6).putInt("coins", 300).putInt("showWheelPanelTime", now).commit();
        host = new GameHost();
        host.frames(30);
        click(host, "btn_green"); // level 7
        PanelManager panels = host.board().context.renderer;
        fillTray(host, 7);
        assertTrue(host.shownTexts().contains("Out of Space"));
        // Paying 300 coins sends three tiles back to the board: the tray drops from 7 to 4 and the
        // board goes from 5 to 8 tiles, with no panel left open.
        click(host, "btn_green"); // 300 coins
        assertEquals(0, prefs().getInt("coins", -1));
        assertEquals(4, host.board().placedTiles.size());
        assertEquals(12 - 7 + 3, boardTiles(host).size());
        assertEquals(null, panels.currentPanel);
        fillTray(host, 7);
        // The second offer costs 600, more than the 0 coins left, so the green button opens the
        // coin shop instead.
        assertTrue(host.shownTexts().contains("600"));
        click(host, "btn_green"); // too few coins
        assertEquals(PanelManager.PanelType.buyCoinsPanel, panels.currentPanel.popupType);
        // The first exit goes back from the coin shop to Out of Space; the second gives up and
        // restarts level 7 with an empty tray and all 12 tiles.
        click(host, "btn_exit"); // the coin shop's exit, back to Out of Space
        click(host, "btn_exit");
        assertEquals(7, host.board().levelNumber);
        assertEquals(0, host.board().placedTiles.size());
        assertEquals(12, boardTiles(host).size());
    }

    @Test
    public void menuPlaysTheNextLevel() {
        // mlc 3 makes the menu offer Level 4; the settings panel opens and closes before play.
        prefs().edit().putInt("mlc", 3).commit();
        GameHost host = new GameHost();
        host.frames(30);
        assertTrue(host.shownTexts().contains("Level 4"));
        click(host, "btn_settings");
        assertEquals(PanelManager.PanelType.settingsPanel, host.board().context.renderer.currentPanel.popupType);
        click(host, "btn_exit");
        click(host, "btn_green");
        assertEquals(4, host.board().levelNumber);
        assertTrue(boardTiles(host).size() > 0);
        assertEquals(0, host.shownImages("logo").size());
    }

    @Test
    public void boostersWorkAndRunOut() {
        // Booster counts of 1, 2 and 1 before start; the shown texts hold "2" five times with
        // these counts.
        prefs().edit().putInt("booster0", 1).putInt("booster1", 2).putInt("booster2", 1).commit();
        GameHost host = new GameHost();
        host.frames(30);
        BoardController game = host.board();
        assertEquals(5, Collections.frequency(host.shownTexts(), "2"));
        fillTray(host, 4);
        int onBoard = boardTiles(host).size();

        // booster_0 sends three tray tiles back to the board, leaving one, and uses up that
        // booster. A used-up booster's count gives way to "+" texts.
        click(host, "booster_0");
        assertEquals(1, game.placedTiles.size());
        assertEquals(onBoard + 3, boardTiles(host).size());
        assertEquals(0, prefs().getInt("booster0", -1));
        assertEquals(5, Collections.frequency(host.shownTexts(), "+"));

        // booster_1 must put the last tray tile back on the board of its kind, within 0.03 of its
        // old x and y.
        TileGraphNode last = game.placedTiles.get(0);
        click(host, "booster_1");
        assertEquals(0, game.placedTiles.size());
        boolean inPlace = false;
        for (TileGraphNode t : boardTiles(host)) {
            inPlace |= t.order == last.order && Math.abs(t.x - last.x) < 0.03 && Math.abs(t.y - last.y) < 0.03;
        }
        assertTrue(inPlace);
        assertEquals(10, Collections.frequency(host.shownTexts(), "1"));

        List<Integer> kinds = new ArrayList<>();
        for (TileGraphNode t : boardTiles(host)) kinds.add(t.order);
        // booster_2 must change the order of kinds on the board while keeping the same kinds, so
        // after sorting both lists are equal.
        click(host, "booster_2");
        List<Integer> shuffled = new ArrayList<>();
        for (TileGraphNode t : boardTiles(host)) shuffled.add(t.order);
        assertFalse(kinds.equals(shuffled));
        Collections.sort(kinds);
        Collections.sort(shuffled);
        assertEquals(kinds, shuffled);
        assertEquals(10, Collections.frequency(host.shownTexts(), "+"));

        // With booster 2 used up, tapping it opens the buy booster panel instead.
        click(host, "booster_2");
        assertEquals(PanelManager.PanelType.buyBoosterPanel, game.context.renderer.currentPanel.popupType);
        // the shop's own two pictures show booster 2, besides its packs' and the HUD's
        assertEquals(host.shownImages("booster_0").size() + 2, host.shownImages("booster_2").size());
    }
}
