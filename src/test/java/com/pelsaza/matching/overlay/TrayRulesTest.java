/*
 * Tests BoardController's tray rules on a live board. Each test runs a GameHost for a few frames,
 * fills the tray through tray(), calls sortTray or resolveMatches, and reads the result from
 * placedTiles, the tiles' animating flags and comboCount.
 */
package com.pelsaza.matching.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pelsaza.matching.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** Tray sorting and matching: BoardController.sortTray and resolveMatches. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class TrayRulesTest {

    /**
     * Each tile is made by the real tile board, with orders[i] as its kind, then taken off the
     * board and put straight into the tray. The copy that is returned keeps the first order for
     * comparing after a sort.
     */
    private static ArrayList<TileGraphNode> tray(BoardController board, int... orders) {
        board.placedTiles.clear();
        for (int i = 0; i < orders.length; i++) {
            TileGraphNode node = board.tileBoard.addTile(20 + 3 * i, 20, orders[i], 0.05);
            board.tileBoard.removeTile(node);
            board.placedTiles.add(node);
        }
        return new ArrayList<>(board.placedTiles);
    }

    /**
     * One character per tray tile, P where it is animating, so a whole tray is checked in one
     * assert.
     */
    private static String pulsing(BoardController board) {
        StringBuilder s = new StringBuilder();
        for (TileGraphNode node : board.placedTiles) s.append(node.tile.animating ? 'P' : '-');
        return s.toString();
    }

    @Test
    public void sortKeepsKindsTogetherInFirstSeenOrder() {
        GameHost host = new GameHost();
        host.frames(5);
        BoardController board = host.board();
        // Kinds 7,3,7,5,3 sort to 7,7,3,3,5: kinds in the order first seen, and tiles of one kind
        // in their old order (t0 before t2).
        ArrayList<TileGraphNode> t = tray(board, 7, 3, 7, 5, 3);
        board.sortTray();
        assertEquals(java.util.Arrays.asList(t.get(0), t.get(2), t.get(1), t.get(4), t.get(3)), board.placedTiles);
    }

    @Test
    public void threeAdjacentOfAKindMatchAndCombosCount() {
        GameHost host = new GameHost();
        host.frames(5);
        BoardController board = host.board();

        // Two of a kind are not a match, so nothing pulses.
        tray(board, 7, 7, 3);
        board.resolveMatches();
        assertEquals("---", pulsing(board));

        ArrayList<TileGraphNode> t = tray(board, 4, 4, 4);
        t.get(1).tile.animating = true; // a tile still moving breaks the run
        board.resolveMatches();
        assertFalse(t.get(0).tile.animating || t.get(2).tile.animating);

        // Three in a row match while the 3 after them stays, and a first match sets comboCount to
        // 1.
        tray(board, 7, 7, 7, 3);
        board.resolveMatches();
        assertEquals("PPP-", pulsing(board));
        assertEquals(1, board.comboCount);

        // Two triples in one call both pulse and add one each to the running combo, 1 + 2 = 3.
        tray(board, 1, 1, 1, 2, 2, 2);
        board.resolveMatches();
        assertEquals("PPPPPP", pulsing(board));
        assertEquals(3, board.comboCount);

        host.frames(190); // more than 3 s later a match starts a new combo
        tray(board, 9, 9, 9);
        board.resolveMatches();
        // The combo restarts at 1 instead of reaching 4.
        assertEquals(1, board.comboCount);
        assertTrue(board.placedTiles.get(0).tile.animating);
    }
}
