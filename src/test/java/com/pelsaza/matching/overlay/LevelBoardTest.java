/*
 * Checks LevelBoard's layout and the free/blocked graph held in TileGraphNode. One test places
 * tiles by hand on a cleared board: overlapping tiles get linked, only uncovered tiles are free,
 * touches find the top tile, and removing a tile frees the one below. The other test lays out
 * small grids and checks how kinds are dealt, that the board is centred, and that a tile count not
 * divisible by three is refused. Both build a running game only to get a board with its scale and
 * context set.
 */
package com.pelsaza.matching.overlay;

import static org.junit.Assert.assertArrayEquals;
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
import java.util.Arrays;
import java.util.HashMap;

/** The level layout and the free/blocked graph: LevelBoard and TileGraphNode. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LevelBoardTest {

    /**
     * Three nodes per row, 1.5 apart. For example, i = 4 gives x 1.5 and y 1.5, and nine nodes
     * fill a 3 × 3 grid.
     */
    private static ArrayList<TileGraphNode> grid(int count) {
        ArrayList<TileGraphNode> nodes = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            TileGraphNode node = new TileGraphNode();
            node.x = (i % 3) * 1.5;
            node.y = (i / 3) * 1.5;
            nodes.add(node);
        }
        return nodes;
    }

    private static ArrayList<TileGraphNode> all(LevelBoard board) {
        ArrayList<TileGraphNode> placed = new ArrayList<>();
        TileGraphNode.collectSorted(board.tiles, placed, tile -> true);
        return placed;
    }

    /**
     * Counts tiles per order and sorts the counts in ascending order. The result can then be
     * compared whichever order numbers the layout dealt.
     */
    private static int[] kindCounts(LevelBoard board) {
        HashMap<Integer, Integer> counts = new HashMap<>();
        for (TileGraphNode node : all(board)) counts.merge(node.order, 1, Integer::sum);
        return counts.values().stream().mapToInt(Integer::intValue).sorted().toArray();
    }

    @Test
    public void overlappingTilesBlockTheOnesBelow() {
        GameHost host = new GameHost();
        host.frames(5);
        LevelBoard board = host.board().tileBoard;
        // The level's own tiles are cleared, so only the three tiles added below are on the board.
        board.clearTiles();
        double s = board.scale;

        TileGraphNode low = board.addTile(0, 0, 0, 0.05);
        TileGraphNode apart = board.addTile(3 * s, 0, 2, 0.05);
        // high is added last, 0.3 scale from low, so it overlaps low. apart, 3 scale away, touches
        // neither tile.
        TileGraphNode high = board.addTile(0.3 * s, 0, 1, 0.05);

        // Only the tiles with nothing below them stay in tiles. high is reachable only as low's
        // successor, one level up.
        assertEquals(Arrays.asList(low, apart), board.tiles);
        assertEquals(1, high.level);
        assertEquals(Arrays.asList(low), high.predecessors);
        assertEquals(Arrays.asList(high), low.successors);
        assertFalse(low.isFree());
        assertTrue(high.isFree() && apart.isFree());
        // level first, then top to bottom
        assertSame(high, all(board).get(2));
        // a touch where both lie finds the one on top
        assertSame(high, board.findTileAt(low.tile.getWorldPosition()));

        // Removing high makes low free, and a touch on low's position now finds low.
        board.removeTile(high);
        assertTrue(low.isFree());
        assertSame(low, board.findTileAt(low.tile.getWorldPosition()));
        assertEquals(2, all(board).size());
    }

    @Test
    public void layoutDealsKindsInTriplesAndCentresTheBoard() {
        GameHost host = new GameHost();
        host.frames(5);
        LevelBoard board = host.board().tileBoard;

        // Nine tiles are dealt in triples of two kinds, one kind given twice, so the counts are 3
        // and 6.
        board.layoutLevel(grid(9), 20, 0, 2);
        assertArrayEquals(new int[] {3, 6}, kindCounts(board));
        double minX = 1000, maxX = -1000;
        for (TileGraphNode node : all(board)) {
            minX = Math.min(minX, node.x);
            maxX = Math.max(maxX, node.x);
        }
        // A centred board has its leftmost and rightmost x equally far from 0. For example, -1.5
        // and 1.5 sum to 0, and a tolerance of 0.06 is allowed.
        assertEquals(0, minX + maxX, 0.06);

        // a wrapped level (wrapCount above 0) gets one kind more
        board.layoutLevel(grid(9), 20, 1, 2);
        assertArrayEquals(new int[] {3, 3, 3}, kindCounts(board));

        // a tile count that is not a multiple of three places nothing
        board.layoutLevel(grid(8), 20, 0, 2);
        // The board is empty afterwards, which also shows that the earlier nine-tile layout was
        // cleared first.
        assertEquals(0, board.tiles.size());
    }
}
