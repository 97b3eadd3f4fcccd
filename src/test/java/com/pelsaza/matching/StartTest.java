/*
 * Starts the game and checks that level 1 is loaded with every tile from its level text on the
 * board, and that the level title and the hint text are shown.
 */
package com.pelsaza.matching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelsaza.matching.overlay.TileGraphNode;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartTest {

    @Test
    public void startReachesLevelOne() throws Exception {
        GameHost host = new GameHost();
        host.frames(30);

        MainActivity activity = host.activity;
        assertEquals(1, activity.tileGame.levelNumber);
        // Resource text 1 is level 1's JSON. The length of its tiles array is the number of tiles
        // the board must hold.
        int levelTiles = new JSONObject(activity.tileGame.context.resources.getText(1))
                .getJSONArray("tiles").length();
        ArrayList<TileGraphNode> onBoard = new ArrayList<>();
        // collectSorted walks from the root tiles in tileBoard.tiles up through the tiles above
        // them. With a predicate that accepts everything, it gathers the whole board, not only the
        // free tiles.
        TileGraphNode.collectSorted(activity.tileGame.tileBoard.tiles, onBoard, tile -> true);
        assertEquals(levelTiles, onBoard.size());
        assertTrue(host.shownTexts().contains("Level 1"));
        assertTrue(host.shownTexts().contains("Tap 3 tiles of the same kind"));
    }
}
