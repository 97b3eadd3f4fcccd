/*
 * Plays short sound effects through a SoundPool and one background track through a MediaPlayer. It
 * works as a scene node, so update advances its own clock. That clock rate-limits repeated sounds
 * and, about once a second, restarts music that is not playing. Mute flags live in
 * PreferencesStore, so they survive restarts. The running flag, cleared by pauseAll and set by
 * resumeAll, blocks both sounds and music while the game is paused. init must run before
 * playSound, because the pool is created there.
 */
package com.pelsaza.matching.engine;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import com.pelsaza.matching.GameContext;
import com.pelsaza.matching.R;
import com.pelsaza.matching.scene.SceneNode;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

public class AudioPlayer extends SceneNode
{
    GameContext game;
    SoundPool soundPool;
    MediaPlayer musicPlayer;
    /**
     * Game time in seconds, summed from update; it is not wall-clock time.
     */
    double elapsed;
    HashMap<Integer, Integer> soundIds =
        new HashMap<Integer, Integer>();
    /**
     * The earliest elapsed time at which each resource may play again.
     */
    HashMap<Integer, Double> nextAllowedTime =
        new HashMap<Integer, Double>();
    HashMap<Integer, Float> volumes =
            new HashMap<Integer, Float>();
    /**
     * Stream IDs of the sounds started, oldest first, so the oldest can be stopped when too many
     * are playing.
     */
    Queue<Integer> streamQueue =
        new LinkedList<Integer>();
    int running =
            1;
    double musicTimer = 0;

    public AudioPlayer(GameContext _game)
    {
        game = _game;
    }

    /**
     * Loads the sound on first use. It drops the call if the same sound played less than 0.1 s of
     * game time ago: a play at 2.00 sets the next allowed time to 2.10, so a call at 2.05 is
     * ignored.
     */
    public void playSound(int _id)
    {
        if ( running == 0 ||
                isSoundMuted() ||
                soundPool == null )
        {
            return;
        }
        loadSound(_id);
        // loadSound seeds this entry with 0.0, so the lookup never returns null here.
        if (nextAllowedTime.get(_id) > elapsed )
        {
            return;
        }
        nextAllowedTime.remove( _id );
        nextAllowedTime.put(
            _id,
            elapsed + 0.1
        );
        float volume =
                1.0f;
        if ( volumes.containsKey(_id) )
        {
            volume = volumes.get(_id);
        }

        // Stops the oldest streams until at most 10 are tracked, which keeps the count near the
        // pool's 10-stream limit from init.
        while(streamQueue.size() > 10)
        {
            int oldestStream = 0;
            try
            {
                oldestStream =
                    streamQueue.poll
                ().intValue ();
            }
            catch(Exception exc)
            {
            }

            soundPool.stop(
                oldestStream
            );
        }
        int streamId =
                soundPool.play(
                        soundIds.get(_id),
                        volume,
                        volume,
                        1,
                        0,
                        1
                );
        if(!streamQueue.contains(streamId))
        {
            streamQueue.add(streamId);
        }
    }

    @Override
    public void update(double _dt)
    {
        super.update(_dt);

        // Both timers count only while update is being called, so sound throttling and music
        // checks pause along with the scene.
        elapsed += _dt;
        musicTimer += _dt;
        // With looping off, the track stops at its end; this check calls start again within about
        // a second.
        if(musicPlayer != null &&
                running == 1 &&
                musicTimer > 1.0f
        )
        {
            musicTimer = 0;
            if (!musicPlayer.isPlaying())
            {
                playMusic();
            }
        }
    }

    public void playMusic()
    {
        // Checked first, so an unmuted state alone never starts music while paused.
        if(isMusicMuted()) return;
        if(musicPlayer != null &&
                running == 1)
        {
            musicPlayer.start();
        }
    }

    /**
     * A missing key reads as 0, so music and sound start unmuted.
     */
    public boolean isMusicMuted()
    {
        return game.prefs.loadInt(
            "musicmute"
        ) == 1;
    }

    public boolean isSoundMuted()
    {
        return game.prefs.loadInt(
                "soundmute"
        ) == 1;
    }

    public void init()
    {
        soundPool =
            new SoundPool(
                10,
                AudioManager.STREAM_MUSIC,
                0
            );
        soundPool.setOnLoadCompleteListener(
            new SoundPool.OnLoadCompleteListener()
            {
                @Override
                public void onLoadComplete(
                    SoundPool soundPool,
                    int
                        sampleId,
                    int status
                )
                {
                    return;
                }
            }
        );

        musicPlayer =
            MediaPlayer.create(
                game.activity,
                R.raw.music
            );
        musicPlayer .setVolume(
                1.0f,
                1.0f
        );
        try
        {
            musicPlayer.prepareAsync();
        }
        catch ( Exception ex )
        {
            android.util.Log.e(
                "engine",
                " exception: " +
                    ex.getMessage()
            );
        }
        musicPlayer.setLooping(false);

        loadSound(R.raw.match1);
        loadSound(R.raw.match2);
        loadSound(R.raw.match3);
        loadSound(R.raw.match4);
        loadSound(R.raw.match5);
        loadSound(R.raw.tiletap);
        loadSound(R.raw.boost);
        loadSound(R.raw.click);
        loadSound(R.raw.win);
        loadSound(R.raw.coins_add);
        loadSound(R.raw.wheelspin);

        // Any sound without a volume entry plays at full volume 1.0.
        volumes.put(
                R.raw.tiletap,
                0.5f
        );
        volumes.put(
                R.raw.click,
                0.5f
        );
        volumes.put(
                R.raw.win,
                0.3f
        );
    }

    /**
     * Stops everything before freeing the players and setting them to null. After this, playSound
     * returns early because soundPool is null.
     */
    public void release()
    {
        pauseAll();
        if ( soundPool != null )
        {
            soundPool.release ();
            soundPool = null;
        }
        if ( musicPlayer != null )
        {
            musicPlayer.release ()
            ;
            musicPlayer = null;
        }
    }

    public void pauseAll()
    {
        running = 0;
        if ( musicPlayer != null )
        {
            musicPlayer.pause();
        }
        if ( soundPool != null )
        {
            // Empties the queue entirely, so every tracked stream is stopped and none is stopped
            // twice later.
            while(streamQueue.size() > 0)
            {
                int oldestStream = 0;
                try
                {
                    oldestStream =
                            streamQueue.poll
                                    ().intValue ();
                }
                catch(Exception exc)
                {
                }
                soundPool.stop( oldestStream );
            }
        }
    }

    public void resumeAll()
    {
        running = 1;
        playMusic();
    }

    public void pause()
    {
        pauseAll();
    }

    public void toggleMusicMute()
    {
        // Writes the inverse of the stored flag, then reads it back to decide whether to pause or
        // start the music.
        game.prefs.saveInt(
            "musicmute",
            !isMusicMuted() ? 1 : 0
        );
        if (isMusicMuted())
        {
            if(musicPlayer != null)
            {
                musicPlayer.pause();
            }
        }
        else
        {
            playMusic();
        }
    }

    public void toggleSoundMute()
    {
        game.prefs.saveInt(
            "soundmute",
            !isSoundMuted() ?
            1 : 0
        );
    }

    /**
     * Loads each resource ID once and keeps the ID SoundPool returns. The load priority is 1.
     */
    public void loadSound(int _id)
    {
        if( soundIds.containsKey(_id) == false )
        {
            int id =
                soundPool.load(
                    game.activity,
                    _id,
                    1
                );
            soundIds.put ( _id, id );
            nextAllowedTime.put(_id, 0.0);
        }
    }
}
