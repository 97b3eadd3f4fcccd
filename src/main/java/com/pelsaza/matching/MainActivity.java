/*
 * Hosts the game. onCreate shows a loading screen, copies remote config into preferences and
 * starts GameSetupTask on a new thread; UiStartTask then installs the board and calls initGame. A
 * Choreographer frame callback runs updateFrame on each frame, which advances the board while
 * gameState is 1 and creates the AdManager once. Lifecycle methods share the stopped flag with the
 * setup tasks and use frameCallbackPosted to keep at most one frame callback posted. Touch and
 * back events reach the board only while gameState is 1.
 */
package com.pelsaza.matching;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Choreographer;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.pelsaza.matching.engine.PreferencesStore;
import com.pelsaza.matching.overlay.BoardController;
import com.pelsaza.matching.overlay.PlayerStats;

public class MainActivity extends AppCompatActivity implements Choreographer.FrameCallback, View.OnTouchListener {
	
/**
 * Static, so it keeps counting across activity re-creation within one process; every create after
 * the first is logged as an analytics event.
 */
static int createCount = 0;
	
	BoardController tileGame;
	PlayerStats playerStats;
	public AdManager adsController;
	RelativeLayout rootLayout, gameLayout, loadingLayout;
	long lastFrameTime = 0l;
	private FirebaseAnalytics analytics;
	/**
	 * 1 after onPause, onStop or onDestroy and 0 after onResume; the setup tasks read it to
	 * abandon loading.
	 */
	int stopped = 0;

	public BillingManager billingManager;
	/**
	 * Blocks a second postFrameCallback from initGame or onResume; onPause and onStop reset it
	 * when they remove the callback.
	 */
	int frameCallbackPosted = 0;
	
	private RelativeLayout createLoadingLayout() {
		RelativeLayout content = new RelativeLayout(this);
		content.setBackgroundColor(Color.BLACK);
		// 123 out of 255 gives a translucent black overlay over the game; onCreate makes its own
		// copy opaque.
		content.getBackground().setAlpha(123);
		content.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		ProgressBar mProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyle);
		mProgressBar.setIndeterminate(true);
		mProgressBar.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(200, 200);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		content.addView(mProgressBar, params);
		return content;
	}
	
	void initGame() {
		Log.i("activity", "onInit");
		// UiStartTask sets tileGame before calling this, so a null board means setup never
		// finished.
		if(tileGame == null) { return; }
		
		tileGame.gameState = 1;
		tileGame.resumeGame();
		
		if(frameCallbackPosted == 0) {
			frameCallbackPosted = 1;
			Choreographer.getInstance().postFrameCallback(this);
			tileGame.context.rootView.setOnTouchListener(this);
		}
		
		// Billing is skipped when UiStartTask has flagged a forced update, meaning the stored
		// min_version_code is above 29.
		if(!tileGame.needsForceUpdate) {
			this.billingManager.start(this);
		}
		
		// mark for update
		tileGame.update(0.03);
	}
	
	public void requestReview() {
		
		final ReviewManager manager = ReviewManagerFactory.create(this);
		manager.requestReviewFlow().addOnCompleteListener(
				task -> {
					if(task.isSuccessful()) {
						// The review flow is launched only if the request succeeded; failures are
						// dropped silently.
						manager.launchReviewFlow(this, task.getResult());
					}
				}
		);
	}
	
	void updateFrame(long deltaTime) {
		// Converts nanoseconds to seconds and caps the step at 0.5 s. For example, 16,666,667 ns
		// gives about 0.0167 s. The first frame after launch measures from lastFrameTime 0, so it
		// is capped to 0.5.
		double delta = Math.min(deltaTime/1000000000.0, 0.5);
		
		if(tileGame!= null && tileGame.gameState == 1) {
			tileGame.update(delta);
			
			// check creation
			if(stopped != 1 && !tileGame.needsForceUpdate && adsController == null && gameLayout != null) {				
				int level = tileGame.context.prefs.loadInt("mlc");
				// Compares the stored "mlc" value with one less than the threshold, so with
				// bannerMinLevel 5 the banner appears from a value of 4.
				if(level >= tileGame.context.adConfig.bannerMinLevel -1) {
					adsController = new AdManager(this, gameLayout, tileGame.context.adConfig, tileGame.context.prefs);
					adsController.resume();
				}
			}
		}
		
		// Ads keep ticking even when the board is not in gameState 1.
		if(adsController != null) {
			adsController.tick(delta);
		}
	}
	
	// needed fo choreographer
	@Override
    public void doFrame(long frameTimeNanos) {
        long timeDiff = (frameTimeNanos - lastFrameTime);
        updateFrame(timeDiff);
        lastFrameTime = frameTimeNanos;

        // Re-posting on every frame keeps the loop running; it ends when tileGame is null or when
        // onPause or onStop removes the callback.
        if(tileGame != null) {
        	Choreographer.getInstance().postFrameCallback(this);
        }
    }
	
	@Override
	public void onBackPressed() {
		
		// super is never called, so Back never closes the activity; during play it only opens
		// settings.
		if(tileGame != null && tileGame.gameState == 1) {
			tileGame.openSettings();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("activity", "onCreate");
		
		super.onCreate(savedInstanceState);

		// set fullscreen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// keep the screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// init firebase
		this.analytics = FirebaseAnalytics.getInstance(this);
		
		FirebaseCrashlytics.getInstance().setCustomKey("lifecycle", "onCreate "+createCount);
		
		createCount++;
		
		if(createCount >= 2) {
			
			this.logEvent("on_create_called_"+createCount+"_tileGameNull_"+(this.tileGame == null));
		}
		
		// Clean up a game left over from a previous create
        if (tileGame != null) {
        	FirebaseCrashlytics.getInstance().setCustomKey("lifecycle", "onCreate "+createCount + " tileGame not null");
            tileGame.pauseGame();
            
            // Remove touch listener
            tileGame.context.rootView.setOnTouchListener(null);
            tileGame.releaseGame();
            tileGame = null;
        }

		
        RelativeLayout content = this.createLoadingLayout();
	    
	    // The loading screen is fully opaque here, unlike the translucent overlay.
	    content.getBackground().setAlpha(255);
	    
	    setContentView(content);
	    
	    // Preference store is needed to access settings in the loader thread
 		PreferencesStore prefs = new PreferencesStore(this);

 		final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
		 
		// set remote params
		 
		FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();
		// Remote values are fetched at most once an hour.
		configSettings.setMinimumFetchIntervalInSeconds(60 * 60L);
		
		remoteConfig.setConfigSettingsAsync(configSettings.build());
		
		// fetch them and store the received values in the preferences
		remoteConfig.fetchAndActivate().addOnCompleteListener(this, 
			new OnCompleteListener<Boolean>() {

		    	@Override
		        public void onComplete(Task<Boolean> task) {
		            if (task.isSuccessful()) {
		            	try {
			            	// Casting the double to int drops any fraction.
			            	int minVersion = (int)remoteConfig.getDouble("min_version_code") ;
			        		int rateUsLevel = (int)remoteConfig.getDouble("rate_us_level");
			        		int rateUsGap = (int)remoteConfig.getDouble("rate_us_gap");
			        		String adsConfig = remoteConfig.getString("ads_config_3");
		            	
			        		if(minVersion > 0) {
			            		
			            		prefs.saveInt("min_version_code", minVersion);
			            	}
			            	
			            	// rate_us_level is written only if no positive value is stored yet, so
			            	// the first value received sticks; rate_us_gap is overwritten on every
			            	// fetch.
			            	if(rateUsLevel > 0 && prefs.loadInt("rate_us_level") <= 0) {
			            		
			            		prefs.saveInt("rate_us_level", rateUsLevel);
			            	}
			            	
			            	if(rateUsGap > 0) {
			            		
			            		prefs.saveInt("rate_us_gap", rateUsGap);
			            	}
		            	
		            		if(adsConfig != null && !adsConfig.isEmpty()) {
		            			// Saved under "ads_config", not under the remote key name.
		            			prefs.saveString("ads_config", adsConfig);
		            		}
		            	} catch(Exception ex) {
		            		// Values saved before the exception stay in preferences.
		            		Log.e("engine", " exception: "+ex.getMessage());
		            	}
		            }
		        }
		    });
		
		// setup payments
		this.billingManager = new BillingManager();
		
		// initialize in separated thread
		new Thread(new GameSetupTask(this, this, prefs)).start();
	}
	
	@Override
	protected void onDestroy() {
		Log.i("activity", "onDestroy");

		// Set first, so a setup task that is still running abandons the game being released here.
		stopped = 1;
		
        // Exceptions are swallowed so that super.onDestroy always runs.
        try {
        	if(tileGame != null) {
        		tileGame.releaseGame();
        	}
        } catch(Exception ex) {}
        tileGame = null;
        
        try {
        	if(adsController != null) {
        		adsController.destroy();
        	}
        } catch(Exception ex) {}
        adsController = null;
        
        super.onDestroy();
	}

	@Override
	protected void onPause() {
		Log.i("activity", "onPause");

		stopped = 1;
		
        if (tileGame != null) {
            tileGame.pauseGame();
            
            // Remove touch listener
            tileGame.context.rootView.setOnTouchListener(null);
        }
        
		// Stops doFrame. The reset flag lets onResume post a new callback.
		Choreographer.getInstance().removeFrameCallback(this);
		frameCallbackPosted = 0;
		
        // pause ads
		if (adsController != null) {
			adsController.pause();
		}
        
        super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		stopped = 0;
		
		Log.i("activity", "onResume");
		
        // Resume the BoardController
        if (tileGame != null) {
        	
        	// The frame callback and touch listener are restored even when the board is not in
        	// gameState 1.
        	if(tileGame.gameState == 1) { 
        		tileGame.resumeGame();
        	}
        	
    		if(frameCallbackPosted == 0) {
    			frameCallbackPosted = 1;
    			Choreographer.getInstance().postFrameCallback(this);
    			tileGame.context.rootView.setOnTouchListener(this);
    		}
        }
        
        // count today as an active day
        if(playerStats != null) {
        	// playerStats stays null until UiStartTask has run, so both calls are skipped during
        	// loading.
        	playerStats.recordActiveDay();
        }
        
        // start a new session when the last one has lapsed
        if(playerStats != null) {
        	playerStats.addSessionTime(0.0);
        }
        
        // resume ads
		if (adsController != null) {
			adsController.resume();
		}
        
	}

	@Override
	protected void onStop() {
		Log.i("activity", "onStop");
		
		stopped = 1;
		
        // Pause ui animation
        if(tileGame != null) {
        	// onStop calls stopGame, while onPause calls pauseGame.
        	tileGame.stopGame();
            
            // Remove touch listener
            tileGame.context.rootView.setOnTouchListener(null);
        }
        
		Choreographer.getInstance().removeFrameCallback(this);
		frameCallbackPosted = 0;
        
        // stop ads
		if (adsController != null) {
			adsController.stop();
		}
        
        super.onStop();
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {

		if(this.tileGame != null && this.tileGame.gameState == 1) {
			
			this.tileGame.onTouch(event);
		}
		// Every touch is consumed, even when it is not passed to the board.
		return true;
	}

	public void setLoadingVisible(boolean showLoading) {
		// The overlay is built once and reused; the getParent checks stop it from being added
		// twice or removed when absent. rootLayout must already have been set by GameSetupTask.
		if (loadingLayout == null) {
			loadingLayout = createLoadingLayout();
		}

		if (showLoading) {
			if (loadingLayout.getParent() == null) {
				rootLayout.addView(loadingLayout);
			}
		} else {
			if (loadingLayout.getParent() != null) {
				rootLayout.removeView(loadingLayout);
			}
		}
	}

	public void logEvent(String event) {
		
		// The event is sent with no parameters, and nothing is logged while analytics is null.
		Bundle bundle = new Bundle();
	
		if(analytics != null) {
			analytics.logEvent(event, bundle);
		}
	}

	// Ad analytics
	public void logAdImpression(Bundle extras) {
		
		if(analytics != null) {
			analytics.logEvent("ad_imp_1", extras);
		}
	}
}
