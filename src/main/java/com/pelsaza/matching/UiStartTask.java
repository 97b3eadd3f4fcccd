package com.pelsaza.matching;

import android.widget.RelativeLayout;

import com.pelsaza.matching.overlay.BoardController;
import com.pelsaza.matching.overlay.PlayerStats;

// loading task
class UiStartTask implements Runnable {
	final BoardController board;
	final GameSetupTask setupTask;
	final GameContext gameContext;
	final RelativeLayout layout;
	
	UiStartTask(GameSetupTask setupTask, BoardController board, GameContext gameContext, RelativeLayout finalLayout) {
		this.setupTask = setupTask;
		this.board = board;
		this.gameContext = gameContext;
		this.layout = finalLayout;
	}
	
	@Override
    public void run() {
    	
    	// Checked again because the activity may have stopped while loading ran. In that case the
    	// board is never installed.
    	if(this.setupTask.context.stopped 
    			== 1) {
    		// no init
    		return;
    	}
    	
    	// check whether a forced update is needed
    	int minVersionCode = this.setupTask.prefs.loadInt("min_version_code");
    	this.setupTask.activity.tileGame = board;
    	// Example: a stored min_version_code of 30 forces an update, and 29 does not.
    	this.setupTask.activity.tileGame.needsForceUpdate = (29 < minVersionCode);
    	
    	// start the play counters
		this.setupTask.activity.playerStats = new PlayerStats(this.setupTask.prefs); 
		this.setupTask.activity.playerStats.recordActiveDay(); 
		this.setupTask.activity.playerStats.addSessionTime(0.0);
    	
		// adConfig must exist before initGame, because updateFrame reads bannerMinLevel from it.
		this.gameContext.adConfig = new AdConfig(this.setupTask.prefs, this.setupTask.activity.playerStats);
		
		this.gameContext.playerStats = this.setupTask.activity.playerStats;
		
		// generate hints here
		this.setupTask.activity.tileGame.startHint();
		
		// attach view
		this.setupTask.activity.setContentView(this.layout);
		this.setupTask.activity.gameLayout = this.layout;
		
		// disable progress bar
		this.setupTask.activity.setLoadingVisible(false);
		
		// load assets and start audio
		if(!this.setupTask.activity.tileGame.needsForceUpdate) {
			this.gameContext.analytics.reportStartUp();
			
			this.gameContext.audio.init();
		}
		
		// run init of the game, which restarts the update loop
		this.setupTask.activity.initGame();
	}
}
