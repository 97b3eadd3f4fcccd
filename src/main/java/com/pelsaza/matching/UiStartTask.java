package com.pelsaza.matching;

import android.widget.RelativeLayout;

import com.pelsaza.matching.overlay.BoardController;
import com.pelsaza.matching.overlay.PlayerStats;

// loading task
class UiStartTask implements Runnable {
	final BoardController board;
	final GameSetupTask outer;
	final GameContext gameContext;
	final RelativeLayout layout;
	
	UiStartTask(GameSetupTask outer, BoardController board, GameContext gameContext, RelativeLayout finalLayout) {
		this.outer = outer;
		this.board = board;
		this.gameContext = gameContext;
		this.layout = finalLayout;
	}
	
	@Override
    public void run() {
    	
    	// Checked again because the activity may have stopped while loading ran. In that case the
    	// board is never installed.
    	if(this.outer.context.stopped 
    			== 1) {
    		// no init
    		return;
    	}
    	
    	// check whether a forced update is needed
    	int minVersionCode = this.outer.prefs.loadInt("min_version_code");
    	this.outer.activity.tileGame = board;
    	// Example: a stored min_version_code of 30 forces an update, and 29 does not.
    	this.outer.activity.tileGame.needsForceUpdate = (29 < minVersionCode);
    	
    	// start the play counters
		this.outer.activity.playerStats = new PlayerStats(this.outer.prefs); 
		this.outer.activity.playerStats.recordActiveDay(); 
		this.outer.activity.playerStats.addSessionTime(0.0);
    	
		// adConfig must exist before initGame, because updateFrame reads bannerMinLevel from it.
		this.gameContext.adConfig = new AdConfig(this.outer.prefs, this.outer.activity.playerStats);
		
		this.gameContext.playerStats = this.outer.activity.playerStats;
		
		// generate hints here
		this.outer.activity.tileGame.startHint();
		
		// attach view
		this.outer.activity.setContentView(this.layout);
		this.outer.activity.gameLayout = this.layout;
		
		// disable progress bar
		this.outer.activity.setLoadingVisible(false);
		
		// load assets and start audio
		if(!this.outer.activity.tileGame.needsForceUpdate) {
			this.gameContext.analytics.reportStartUp();
			
			this.gameContext.audio.init();
		}
		
		// run init of the game, which restarts the update loop
		this.outer.activity.initGame();
	}
}
