/*
 * Plays the real game through taps and frames and checks the AudioPlayer's rules. A second tap
 * sound within the gap is dropped, and soundmute silences taps. Paused music starts again after
 * enough frames unless musicmute is set. The SoundPool and MediaPlayer are inspected through
 * Robolectric shadows.
 */
package com.pelsaza.matching.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.pelsaza.matching.GameHost;
import com.pelsaza.matching.R;
import com.pelsaza.matching.overlay.BoardController;
import com.pelsaza.matching.overlay.TileGraphNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AudioTest {

    /**
     * Taps the first free tile in collectSorted order at its on-screen position. The ScreenScaler
     * turns the tile's world coordinates into the screen coordinates that host.tap expects.
     */
    private static void tapFreeTile(GameHost host) {
        BoardController board = host.board();
        ArrayList<TileGraphNode> tiles = new ArrayList<>();
        TileGraphNode.collectSorted(board.tileBoard.tiles, tiles, tile -> tile.node.isFree());
        ScreenScaler scaler = board.context.scaler;
        host.tap((float) scaler.xToScreen(tiles.get(0).tile.getWorldPosition().x),
                (float) scaler.yToScreen(tiles.get(0).tile.getWorldPosition().y));
    }

    /** A sound plays at most once in 0.1 s and not while muted; stopped music restarts. */
    @Test
    public void soundGapMuteAndMusicRestart() {
        GameHost host = new GameHost();
        host.frames(5);
        AudioPlayer audio = host.board().context.audio;
        PreferencesStore prefs = host.board().context.prefs;
        shadowOf(audio.musicPlayer).getMediaInfo().duration = 600000; // a track as long as a real one

        // The two taps come with no frame between them. Both tiles reach the tray, but only one
        // tiletap playback is recorded, because the second falls inside the gap.
        tapFreeTile(host);
        tapFreeTile(host);
        assertEquals(2, host.board().placedTiles.size());
        assertEquals(1, shadowOf(audio.soundPool).getResourcePlaybacks(R.raw.tiletap).size());
        // Seven frames pass before the next tap, which is enough for its sound to be played again,
        // as the count of 2 shows.
        host.frames(7);
        tapFreeTile(host);
        assertEquals(2, shadowOf(audio.soundPool).getResourcePlaybacks(R.raw.tiletap).size());

        // With soundmute saved as 1, a tap after the gap adds no playback, so the count stays at
        // 2.
        prefs.saveInt("soundmute", 1);
        host.frames(7);
        tapFreeTile(host);
        assertEquals(2, shadowOf(audio.soundPool).getResourcePlaybacks(R.raw.tiletap).size());

        // With music not muted, 65 frames after a pause are enough for the music to be playing
        // again.
        audio.musicPlayer.pause();
        host.frames(65);
        assertTrue(audio.musicPlayer.isPlaying());

        // After musicmute is set, the same pause and 65 frames leave the music stopped.
        prefs.saveInt("musicmute", 1);
        audio.musicPlayer.pause();
        host.frames(65);
        assertFalse(audio.musicPlayer.isPlaying());
    }
}
