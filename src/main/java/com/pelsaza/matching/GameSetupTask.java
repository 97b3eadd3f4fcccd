/*
 * Builds the game's layouts and engine objects on a background thread started by
 * MainActivity.onCreate, then hands them to UiStartTask on the UI thread. Every engine object
 * shares one GameContext, which is filled with the root view, activity and preferences before any
 * of them is constructed. Packed resources are loaded before the BoardController is built, and the
 * board is linked to the renderer and audio before initBoard runs.
 */
package com.pelsaza.matching;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelsaza.matching.engine.AudioPlayer;
import com.pelsaza.matching.engine.PreferencesStore;
import com.pelsaza.matching.engine.ResourceLoader;
import com.pelsaza.matching.engine.ScreenScaler;
import com.pelsaza.matching.overlay.AnalyticsClient;
import com.pelsaza.matching.overlay.BoardController;
import com.pelsaza.matching.popup.PanelManager;

// loading task
class GameSetupTask implements Runnable {
	/**
	 * onCreate passes the same MainActivity instance as both activity and context.
	 */
	final MainActivity activity;
	final PreferencesStore prefs;
	final MainActivity context;
	
	GameSetupTask(MainActivity activity, MainActivity context, PreferencesStore prefs) {
		this.activity = activity;
		this.context = context;
		this.prefs = prefs;
	}
	
	@Override
    public void run() {
    	
		// Gives up if onPause, onStop or onDestroy has already set stopped to 1, so an activity
		// that is going away gets no game; UiStartTask repeats this check.
		if(
			this.context.stopped == 1) {
			return;
		}
		
    	// create root layout
    	RelativeLayout finalLayout = new RelativeLayout(this.context);
    	finalLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
    	RelativeLayout gameLayout = new RelativeLayout(this.context);
		gameLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		// rootLayout is the inner game layout, so the loading overlay that setLoadingVisible adds
		// sits inside it, while finalLayout later becomes the content view.
		this.activity.rootLayout = gameLayout;
		
		finalLayout.addView(gameLayout);
		
		// new game context
		GameContext gameCtx = new GameContext();
		gameCtx.rootView = gameLayout; 
		gameCtx.activity = this.context;
		gameCtx.prefs = this.prefs;
		
		gameCtx.analytics = new AnalyticsClient(gameCtx); 
		gameCtx.scaler = new ScreenScaler(gameCtx);
		
		gameCtx.resources = new ResourceLoader(gameCtx);
		gameCtx.audio = new AudioPlayer(gameCtx);
		gameCtx.renderer = new PanelManager(gameCtx);
		
		// now begin loading packed resources
		gameCtx.resources.loadPackedResources();
		
		BoardController tileGame = new BoardController(gameCtx); 
		
		tileGame.adsSdk = com.google.android.gms.ads.g_2.o.a(this.context); 
		
		gameCtx.board = tileGame;
		
		// attach the board to renderer and audio
		gameCtx.renderer.setParent(tileGame);
		gameCtx.audio.setParent(tileGame);
		
		tileGame.initBoard();
		
		// Views can only be attached on the UI thread, so the built layout, board and context are
		// handed over there.
		this.activity.runOnUiThread(new UiStartTask(this, tileGame, gameCtx, finalLayout));
    }
}
