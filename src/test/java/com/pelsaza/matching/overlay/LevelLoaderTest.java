/*
 * Feeds LevelLoader.loadLevels JSON arrays of level cells and checks the graph it returns. Good
 * data gives the layer-0 cells as roots, with coordinates scaled and links made both ways. Broken
 * data gives back what had been built when the reading or linking stopped. A null array gives
 * null.
 */
package com.pelsaza.matching.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** LevelLoader on good and broken level data. */
@RunWith(RobolectricTestRunner.class)
public class LevelLoaderTest {

    /**
     * Builds one cell as a JSON object whose keys "0" to "4" hold serial, layer, x, y (always
     * -500) and order. Optional "p" and "n" keys hold pipe-separated serial lists, which the link
     * assertions treat as the tiles below and the tiles above. A null p or n omits the key, and ""
     * gives an empty list.
     */
    private static String cell(String serial, String layer, String x, String order, String p, String n) {
        return "{\"0\":\"" + serial + "\",\"1\":\"" + layer + "\",\"2\":\"" + x + "\",\"3\":\"-500\",\"4\":\""
                + order + "\"" + (p == null ? "" : ",\"p\":\"" + p + "\"") + (n == null ? "" : ",\"n\":\"" + n + "\"") + "}";
    }

    /**
     * Returns null when no node has the serial.
     */
    private static TileGraphNode bySerial(ArrayList<TileGraphNode> nodes, int serial) {
        for (TileGraphNode node : nodes) if (node.serial == serial) return node;
        return null;
    }

    @Test
    public void goodDataGivesTheRootsLinkedToTheTilesAbove() throws Exception {
        // Cell 13, on layer 1, lies over cells 11 and 12, which both list it in "n".
        ArrayList<TileGraphNode> roots = LevelLoader.loadLevels(new JSONArray("["
                + cell("11", "0", "1500", "4", "", "13") + ","
                + cell("13", "1", "2000", "5", "11|12", "") + ","
                + cell("12", "0", "2500", "4", "", "13") + "]"));

        assertEquals(2, roots.size());
        TileGraphNode a = bySerial(roots, 11), b = bySerial(roots, 12);
        // The stored values are divided by 1000, so x "1500" becomes 1.5 and y "-500" becomes
        // -0.5.
        assertEquals(1.5, a.x, 1e-6);
        assertEquals(-0.5, a.y, 1e-6);
        assertEquals(4, a.order);
        TileGraphNode top = a.successors.get(0);
        assertEquals(13, top.serial);
        assertEquals(1, top.level);
        assertEquals(5, top.order);
        assertEquals(Arrays.asList(top), b.successors);
        // Predecessors keep the order of the "11|12" list, and the top tile is free while the
        // tiles under it are not.
        assertEquals(Arrays.asList(a, b), top.predecessors);
        assertTrue(top.isFree() && !a.isFree());
    }

    @Test
    public void brokenDataGivesWhatWasReadBefore() throws Exception {
        assertNull(LevelLoader.loadLevels(null));

        // a number that does not parse stops the reading: the cells before it stay
        ArrayList<TileGraphNode> roots = LevelLoader.loadLevels(new JSONArray("["
                + cell("1", "0", "0", "0", "", "") + "," + cell("2", "0", "x", "0", "", "") + "]"));
        assertEquals(1, roots.size());
        assertEquals(1, roots.get(0).serial);

        // a missing link list stops the linking, with every cell already made
        roots = LevelLoader.loadLevels(new JSONArray("["
                + cell("1", "0", "0", "0", "", "3") + "," + cell("2", "0", "0", "0", null, "3") + ","
                + cell("3", "1", "0", "0", "1|2", "") + "]"));
        assertEquals(2, roots.size());
        assertEquals(1, bySerial(roots, 1).successors.size());
        assertEquals(0, bySerial(roots, 2).successors.size());

        // link entries that are not numbers are skipped
        roots = LevelLoader.loadLevels(new JSONArray("["
                + cell("1", "0", "0", "0", "", "|2|x") + "," + cell("2", "1", "0", "0", "1", "") + "]"));
        assertEquals(1, roots.get(0).successors.size());
    }
}
