/*
 * Moves the activity through its lifecycle with host.controller and checks how the AudioPlayer
 * follows each step. That covers its elapsed clock, its running flag, whether the music is
 * playing, and the release of both players on destroy. Frames run between the steps to show
 * whether the clock moves.
 */
package com.pelsaza.matching.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.pelsaza.matching.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class LifecycleTest {

    /** Pause and stop halt frames and audio, resume restarts both, destroy releases. */
    @Test
    public void pauseStopResumeDestroy() {
        GameHost host = new GameHost();
        host.frames(5);
        AudioPlayer audio = host.board().context.audio;
        // a track as long as a real one, which, stopped, restarts within a second
        shadowOf(audio.musicPlayer).getMediaInfo().duration = 600000;
        // This first confirms that paused music restarts after 65 frames. The stopped music seen
        // after pause and stop below therefore comes from the lifecycle, not from a restart that
        // never works.
        audio.musicPlayer.pause();
        host.frames(65);
        assertTrue(audio.musicPlayer.isPlaying());

        host.controller.pause();
        // elapsed is read after the pause, and the exact comparison (delta 0) shows that ten
        // frames do not advance it at all.
        double elapsed = audio.elapsed;
        host.frames(10);
        assertEquals(elapsed, audio.elapsed, 0.0);
        assertEquals(0, audio.running);
        assertFalse(audio.musicPlayer.isPlaying());

        // Resuming restarts the music and sets running back to 1 immediately, before any frame.
        // The frames that follow advance elapsed again.
        host.controller.resume();
        assertTrue(audio.musicPlayer.isPlaying());
        assertEquals(1, audio.running);
        host.frames(10);
        assertTrue(audio.elapsed > elapsed);

        host.controller.stop();
        elapsed = audio.elapsed;
        host.frames(10);
        assertEquals(elapsed, audio.elapsed, 0.0);
        assertEquals(0, audio.running);
        assertFalse(audio.musicPlayer.isPlaying());

        // After stop, the activity goes through restart before resume, as Android's lifecycle
        // order requires.
        host.controller.restart().resume();
        assertTrue(audio.musicPlayer.isPlaying());
        host.frames(10);
        assertTrue(audio.elapsed > elapsed);

        // Pause, stop and destroy, in that order. Destroy leaves both the SoundPool and the
        // MediaPlayer null.
        host.controller.pause().stop().destroy();
        assertNull(audio.soundPool);
        assertNull(audio.musicPlayer);
    }
}
