/*
 * Holds shared references to the activity, root view and engine services that the other classes
 * reach through one object. It also forwards activity lifecycle events to the audio player and
 * frees resources. Every field is public and set from outside, so each one must be assigned before
 * the method that uses it runs.
 */
package com.pelsaza.matching;

import android.view.ViewGroup;

import com.pelsaza.matching.engine.AudioPlayer;
import com.pelsaza.matching.engine.PreferencesStore;
import com.pelsaza.matching.engine.ResourceLoader;
import com.pelsaza.matching.engine.ScreenScaler;
import com.pelsaza.matching.overlay.AnalyticsClient;
import com.pelsaza.matching.overlay.BoardController;
import com.pelsaza.matching.overlay.PlayerStats;
import com.pelsaza.matching.popup.PanelManager;

public class GameContext
{
    public MainActivity activity;
    public ViewGroup rootView;
    public ResourceLoader resources;
    public PreferencesStore prefs;
    public AudioPlayer audio;
    public AnalyticsClient analytics;
    public ScreenScaler scaler;
    public PanelManager renderer;
    public BoardController board;
    public AdConfig adConfig;
    public PlayerStats playerStats;

    public GameContext()
    {
    }

    /**
     * Stops and releases audio first, then recycles cached bitmaps and clears loaded data.
     */
    public void release()
    {
        audio.release();
        resources.release();
    }

    public void onPause()
    {
        audio.pauseAll();
    }

    public void onResume()
    {
        audio.resumeAll();
    }

    /**
     * audio.pause() does the same as pauseAll, so a stop silences sounds just as onPause does.
     */
    public void onStop()
    {
        audio.pause();
    }
}
