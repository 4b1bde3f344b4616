/*
 * Runs a match-three level inside an Activity whose GameView is redrawn every 25 ms by a Handler
 * loop. onResume starts that loop one second later and onPause stops it. initLevel builds the
 * boards from a level_N.json asset via Gson. It then overlays any saved mid-level state, a
 * '#'-separated string in SharedPreferences that onDestroy writes back while the move-memory flag
 * is set. Progress, XP and the last update time share those preferences; that time decides whether
 * the bonus wheel appears, and spinning the wheel adds XP. showAdvertisment_GameStart shows an
 * interstitial ad or a rate prompt above a minimum level.
 */
package com.ralsavo.android.eggformula;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.gson.Gson;
import com.ralsavo.android.eggformula.entities.Achievement;
import com.ralsavo.android.eggformula.entities.Level;
import com.ralsavo.android.util.ParticleDirection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Random;

/**
 * Implements AnimationListener so that the wheel's RotateAnimation reports its start and end back
 * here; those callbacks drive isWheelRotating and the prize award.
 */
public class MainActivity extends Activity implements Animation.AnimationListener {

	/**
	 * Carries the frame loop and the delayed init call; onPause clears every callback and message
	 * on it, which stops both.
	 */
	Handler frameHandler = new Handler();
	/**
	 * A delay rather than a rate: 25 ms between invalidations is about 40 redraws per second.
	 */
	final int FRAME_RATE = 25; // the frame rate in ms

	/**
	 * Created anew by setupSoundEffects on every onResume and released in onPause, so it is only
	 * usable between the two.
	 */
	SoundPool soundpool;
	/**
	 * Sample ids returned by SoundPool.load; playSound maps its numeric codes onto these fields.
	 */
	int sound_swap;
	int sound_swap_invalid;
	int sound_swap_match;
	int sound_swap_match2;
	int sound_swap_match3;
	int sound_swap_match4;
	int sound_swap_match5;
	int sound_swap_match6;
	int sound_swap_match7;
	int sound_swap_match8;
	int sound_swap_match9;
	int sound_swap_match10;
	int sound_level_won;
	int sound_level_fail;	
	int sound_coin;
	int sound_magic_destroy;
	int sound_magic_create;
	int sound_special_create;
	int sound_4_match;
	int sound_t_and_l_shape;
	int sound_wall_remove;
	int sound_wall_grow;
	int sound_earn_points;
	int sound_wheel;
	int sound_generic_success;
	
	/**
	 * Zero-based index of the level being played; the asset name uses it directly and the title
	 * adds one. loadGame resets it to highestLevelUnlocked on every resume.
	 */
	int mLevelIndex = 0;

	/**
	 * Copied from the Level JSON in initLevel; mTarget and mMoves may then be overwritten by the
	 * saved goals string.
	 */
	int mMap = 0;
	int mNumOfColors = 0;
	int mTarget = 0;
	int mMoves = 0;
	int mNumOfCoins = 0;
	int mMode = 0;
	int mTargetIces = 0;

	/**
	 * initLevel replaces this array with level.getTiles(), so after loading its size comes from
	 * the JSON. Its first index is used as the column when seeding the other boards.
	 */
	int[][] TileArray = new int[9][9];

	/**
	 * Indexed [row][col], matching the saved strings that onDestroy writes from gameVw.Ices and
	 * gameVw.Eggs.
	 */
	int[][] IceArray = new int[9][9];
	int[][] CoinArray = new int[9][9];
	int[][] WallArray = new int[9][9];

	GameView gameVw;
	
	/**
	 * In-memory copy of the rate-prompt count, which is stored as a string preference; 99 is
	 * written when the user answers Yes or Never.
	 */
	private int currentRatePromptCount = 0;

	/**
	 * Epoch milliseconds of the last level unlock or wheel prize. loadGame reads it to decide
	 * whether the wheel shows, and both writers persist it, which restarts that window.
	 */
	private long mLastUpdateTime = 0; 
	/**
	 * Null until an ad loads and again as soon as it has been shown, so a non-null value always
	 * means an ad ready to show.
	 */
	private InterstitialAd myIntersitialAd;

    /**
     * Guards rotateWheel against restarting mid-spin. It is set in onAnimationStart and cleared in
     * onAnimationEnd.
     */
    private boolean isWheelRotating = false;
    /**
     * Final resting angle in degrees, 0 to 359, which awardWheelPoints maps to a prize zone.
     */
    private float wheelAngle = 0;          
    
	// the update loop
	private final Runnable frameUpdate = new Runnable() {
		// Removes any pending copy of itself before reposting, so at most one frame stays queued
		// even when init posts the loop again.
		public synchronized void run() {
			frameHandler.removeCallbacks(frameUpdate);
			gameVw.invalidate();

			frameHandler.postDelayed(frameUpdate, FRAME_RATE);
		}
	};

	int highestLevelUnlocked;
	int currentXp;
	
	/**
	 * When true, onDestroy serialises the live board under this level's key so that initLevel can
	 * restore it.
	 */
	private boolean mHasCurrentLevelMoveMemory = false;
	
	/**
	 * Stops a second level-information dialog from being stacked on one already showing.
	 */
	private boolean showLevelInfoDialogVisible = false;
   
	/**
	 * Set when an ad is shown while music was playing, so that dismissal or a failed show can
	 * restart the music.
	 */
	private boolean shouldRestartMusic = false;
    
	private final String TAG = "EGGFRML";
	
	/**
	 * Starts the TrophyList activity by a class name built from the package name; any failure,
	 * such as a missing activity, is only logged.
	 */
	private final View.OnClickListener ImgViewTrophyListClickListener = 
	        new View.OnClickListener()
	        {
	            public void onClick(View v) 
	            {          	
	            	try 
	            	{      	    			
	            	    String packageName = getPackageName();
	            	    Intent i = new Intent();
	            	    i.setClassName(packageName, packageName + ".TrophyList");
	            	    startActivity(i);
	    
	            	} 
	            	catch(Exception ee) 
	            	{ 
	            	    Log.e(TAG, "Exception in ImgViewTrophyListClickListener", ee);
	            	}    	        	
	            }
	        };
	        
	 private final View.OnKeyListener ImgViewWheelKeyListener = 
	        new View.OnKeyListener()
	        {
	            public boolean onKey(View v, int keyCode, KeyEvent event)
	            {
	            	// Spins only on the key-down of the D-pad centre and consumes just that event;
	            	// every other key returns false so normal handling continues.
	            	if((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) && 
	            	   (event.getAction() == KeyEvent.ACTION_DOWN))
	            	{
	            		try 
	            		{
	            			rotateWheel();
	            		} 
	            		catch(Exception ee) 
	            		{ 
	            			Log.e(TAG, "Exception in ImgViewWheelKeyListener", ee); 
	            		}
	            		return true;
	            	}

	            	return false;
	            }
	        };
	   
	   /**
	    * Touch path to the same spin as the D-pad listener; rotateWheel's own flag ignores taps
	    * made while the wheel is turning.
	    */
	   private final View.OnClickListener ImgViewWheelClickListener = 
				new View.OnClickListener()
				{
					public void onClick(View v)
					{
						try 
	            		{
	            			rotateWheel();
	            		} 
	            		catch(Exception ee) 
	            		{ 
	            			Log.e(TAG, "Exception in ImgViewWheelClickListener", ee); 
	            		}
						
					}
				}; 
			
				
    private final Runnable startHandScaleAnimationRunnable = new Runnable()
    {
        public void run() 
        {
        	// Plays the scale animation on whatever hand view is current when this runs, 300 ms
        	// after showHand posts it.
        	Animation animScale = AnimationUtils.loadAnimation(MyApp.getContext(), R.anim.scale_hand);
        	imgViewHand.startAnimation(animScale);
        }
    };
    	   

	/**
	 * Does nothing beyond the superclass call; the layout, sounds and game state are all built in
	 * onResume, so they are rebuilt on every resume.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void setupSoundEffects() {

		// Allows up to ten overlapping streams on the music stream. SoundPool.load is
		// asynchronous, so a play issued before a sample finishes loading produces no sound.
		soundpool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);

		sound_swap = soundpool.load(this, R.raw.swap_3, 1);
		sound_swap_invalid = soundpool.load(this, R.raw.swap_invalid, 1);
		sound_swap_match = soundpool.load(this, R.raw.swap_match_3, 1);
		// The ten swap-match ids load the same resource separately, giving each match code its own
		// sample.
		sound_swap_match2 = soundpool.load(this, R.raw.swap_match_3, 1);
		sound_swap_match3 = soundpool.load(this, R.raw.swap_match_3, 1);
		sound_swap_match4 = soundpool.load(this, R.raw.swap_match_3, 1);
		sound_swap_match5 = soundpool.load(this, R.raw.swap_match_3, 1);
		sound_swap_match6 = soundpool.load(this, R.raw.swap_match_3, 1);
		sound_swap_match7 = soundpool.load(this, R.raw.swap_match_3, 1);
		sound_swap_match8 = soundpool.load(this, R.raw.swap_match_3, 1);
		sound_swap_match9 = soundpool.load(this, R.raw.swap_match_3, 1);
		sound_swap_match10 = soundpool.load(this, R.raw.swap_match_3, 1);
		sound_level_won = soundpool.load(this, R.raw.level_won_1, 1);
		sound_level_fail = soundpool.load(this, R.raw.level_fail, 1);
		sound_coin = soundpool.load(this, R.raw.coin, 1);
		sound_magic_destroy = soundpool.load(this, R.raw.magic_destroy, 1);
		sound_magic_create = soundpool.load(this, R.raw.magic_create, 1);
		sound_4_match = soundpool.load(this, R.raw.four_match_2, 1);
		sound_t_and_l_shape = soundpool.load(this, R.raw.t_and_l_shape_2, 1);
		sound_special_create = soundpool.load(this, R.raw.special_create_2, 1);
		sound_wall_remove = soundpool.load(this, R.raw.wall_remove_2, 1);
		sound_wall_grow = soundpool.load(this, R.raw.wall_grow_2, 1);
		sound_earn_points = soundpool.load(this, R.raw.earnpoints1, 1);
		sound_wheel = soundpool.load(this, R.raw.wheel, 1);
		sound_generic_success = soundpool.load(this, R.raw.generic_success, 1);
	}
	
	/**
	 * Reads saved progress, points mLevelIndex at the highest unlocked level, and schedules init
	 * one second later. It may also open the bonus wheel.
	 */
	private void loadGame() {

		SharedPreferences levelData = getSharedPreferences(
				ConstantsMatch3.PREFS_NAME, 0);

		highestLevelUnlocked = levelData.getInt(
				ConstantsMatch3.PREFS_HIGHEST_LEVEL_UNLOCKED, 0);
		
		  // load last update date
        mLastUpdateTime = levelData.getLong(ConstantsMatch3.LAST_UPDATE_TIME_LONG_KEY, 0);
        
        currentXp = levelData.getInt(ConstantsMatch3.PREFS_XP, 0);

		mLevelIndex = highestLevelUnlocked;

		// Creating The View
		gameVw = findViewById(R.id.canvas);
		// A hardware layer keeps the 25 ms invalidations of this view on the GPU-composited path.
		gameVw.setLayerType(View.LAYER_TYPE_HARDWARE, null);

		// Initialize Engine After 1 Second.
		frameHandler.postDelayed(new Runnable() {
			public void run() {
				init();
			}
		}, 1000);
		
		// The wheel opens only in a window just over 24 and up to 48 in the "hour" unit; for
		// example 30 passes both tests, while 24 or 49 does not.
		int dateDistance = new Utils().getAge(mLastUpdateTime, "hour");
        if(dateDistance > 24)
        {
        	if(dateDistance <= 48)
        	{
        		// eligible to spin the wheel
        		loadWheel();       	
        	}
        }
                
	}

	@Override
	protected void onStop() {

		super.onStop();

	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the frame loop, or the init() that would start it, and frees the sounds. onResume
		// sets both up again.
		frameHandler.removeCallbacksAndMessages(null);
		if (soundpool != null)
			soundpool.release();
	}

	/**
	 * The order matters: setContentView must precede every findViewById below, including the ones
	 * in loadGame. Sounds are loaded before the game can request them. Any exception is only
	 * logged, so the steps after the failing one are skipped.
	 */
	@Override
	protected void onResume() {

		super.onResume();

		try {
			setContentView(R.layout.match3_activity_game);
			setupSoundEffects();
			loadGame();
			// Listeners are attached again on each resume because setContentView has just created
			// new button instances.
			findViewById(R.id.btnTrophies).setOnClickListener(ImgViewTrophyListClickListener);
			findViewById(R.id.btnShare).setOnClickListener(v -> shareScreenshot());
			findViewById(R.id.btnSound).setOnClickListener(v -> gameVw.toggleAudio());
			// Returns at once when an ad is already held, so repeated resumes do not stack
			// requests.
			setupAndLoadInterstitial();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

	}

	// The method that inits the Universe
	public synchronized void init() {
		
		// Fetched again because onResume may have replaced the layout since loadGame ran. Removing
		// the existing callback before posting keeps a single loop when init is called more than
		// once.
		gameVw = findViewById(R.id.canvas);

		frameHandler.removeCallbacks(frameUpdate);

		// Run the update on screen
		frameHandler.postDelayed(frameUpdate, FRAME_RATE);
	}

	/**
	 * Loads one interstitial unless one is already held or the stored IAP_USER flag is "1". The
	 * full-screen callbacks clear the reference and request the next ad, and they pause or resume
	 * the app's music around the ad.
	 */
	private void setupAndLoadInterstitial()
	{
		if (myIntersitialAd != null)
								return;			
				
		SharedPreferences levelData = getSharedPreferences(ConstantsMatch3.PREFS_NAME, 0);		
		// A missing key reads as "0", so anyone not marked as a purchaser gets ads.
		if(!levelData.getString("IAP_USER", "0").equals("1"))
		{
			// we need to load the advertisment that can be shown later
			AdRequest interstitialRequest = new AdRequest.Builder().build();		
			InterstitialAd.load(MyApp.getContext(), ConstantsMatch3.ADMOB_INTERSTITIAL_AD_UNIT_ID, interstitialRequest,
		            new InterstitialAdLoadCallback () {
		                @Override
		                public void onAdLoaded(InterstitialAd interstitialAd) {		                                    		                            		                    		                
		                    // The callback is attached only once the ad exists, since it belongs
		                    // to that ad instance.
		                    myIntersitialAd = interstitialAd;
		                    myIntersitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
		                        @Override
		                        public void onAdDismissedFullScreenContent() {
		                            // Called when fullscreen content is dismissed.		                        	
		                        	myIntersitialAd = null; 
		                        	setupAndLoadInterstitial();
		                        	// Music restarts only if an ad stopped it and nothing has
		                        	// restarted it since.
		                        	if(shouldRestartMusic)
        	        				{
        	        					if(!MyApp.getIsMusicPlaying())
        	        						MyApp.startPlayingMusic(MyApp.getContext());
        	        				}
		                        }		                        
		                        @Override
		                        public void onAdFailedToShowFullScreenContent(AdError adError) {
		                            // Called when fullscreen content failed to show.
		                            Log.d(TAG, "The ad failed to show.");
		                            if(shouldRestartMusic)
	        	        			{
	        	        				if(!MyApp.getIsMusicPlaying())
	        	        					MyApp.startPlayingMusic(MyApp.getContext());
	        	        			}
		                        }		                        
		                        @Override
		                        public void onAdShowedFullScreenContent() {
		                            // Called when fullscreen content is shown.
		                            myIntersitialAd = null; 
		                        	setupAndLoadInterstitial();
		                        	if(MyApp.getIsMusicPlaying())
								    {
		                        		MyApp.stopPlayingMusic();	                        	
		                        		shouldRestartMusic = true;
								    }
		                        }		                        
		                        @Override
		                        public void onAdImpression() {
		                            // Called when an impression is recorded for an ad.
		                        }
		                    });
		                }
		                @Override
		                public void onAdFailedToLoad(LoadAdError loadAdError) {
		                	// Leaves the slot empty, so the next setupAndLoadInterstitial call,
		                	// from onResume or an ad callback, tries again.
		                	myIntersitialAd = null;
		                }
        
			});
		}
		
	}
	
	public synchronized void showInterstitial() {

		
		// Shows only an ad that has finished loading; otherwise it just logs and the game
		// continues without one.
		if (myIntersitialAd != null) {
			myIntersitialAd.show(MainActivity.this);			
		} else {
			Log.d(TAG, "The interstitial ad wasn't ready yet.");
		}

	}

	public synchronized void showAdvertisment_GameStart() {

		// Levels at or below MIN_LEVEL_SHOW_ADS never show an ad or a prompt.
		if (mLevelIndex > ConstantsMatch3.MIN_LEVEL_SHOW_ADS)
		{	
			// show full screen ad once in a while
			Random rand = new Random(); // instance of random class
			// one chance in three to try the rate prompt first
			int quotient = rand.nextInt(3);
			
			if (quotient == 0) {
				// A negative result means the prompt limit was reached and no dialog was built, so
				// the interstitial takes its place. A shown prompt means no ad this time.
				int rValue = showRatePrompt();
				if(rValue < 0)
				{
					// rate prompt did not get shown. do the interstitial.
					showInterstitial();
				}
			} 
			else 
			{
				// default to full screen
				showInterstitial();
			}			
		}

	}
	
	public String loadJSONFromAsset(int levelIndex) {
	    String json = null;
	    try {

	        // The asset name comes straight from the zero-based index; index 0 reads level_0.json.
	        InputStream is = MyApp.getContext().getAssets().open("level_" + levelIndex + ".json");

	        // The whole asset is read in one call into a buffer sized by available(), then decoded
	        // as UTF-8. An IOException yields null instead of a string.
	        int size = is.available();

	        byte[] buffer = new byte[size];

	        is.read(buffer);

	        is.close();

	        json = new String(buffer, StandardCharsets.UTF_8);

	    } catch (IOException ex) {
	        ex.printStackTrace();
	        return null;
	    }
	    return json;
	}


	public synchronized void initLevel() {

		// Clears all four boards first so that nothing from the previous level survives into cells
		// the new level or saved state leaves unset.
		for (int p = 0; p < 9; p++) {
			for (int q = 0; q < 9; q++) {				
				IceArray[p][q] = 0;
				CoinArray[p][q] = 0;
				WallArray[p][q] = 0;
				TileArray[p][q] = 0;					
			}
		}

		// Indices 0 to LEVEL_COUNT-1 have level assets; any higher index is treated as the game
		// being finished.
		if (mLevelIndex < ConstantsMatch3.LEVEL_COUNT) {
			
			String jsonStr = loadJSONFromAsset(mLevelIndex); 
			Gson gson = new Gson(); 
			Level level = gson.fromJson(jsonStr, Level.class);
			
			mMap = level.getMap();

			mNumOfColors = level.getNumOfColors();
			
			mTarget = level.getTarget();		
			mMoves = level.getMoves();
			mNumOfCoins = level.getNumOfCoins();			
			mMode = level.getMode(); 
			TileArray = level.getTiles();
			
			SharedPreferences prefs = getSharedPreferences(
					ConstantsMatch3.PREFS_NAME, 0);			
			// The saved string for this level, written by onDestroy and deleted by
			// removeLevelMoveMemory; null when no game is in progress.
			String gameMoves = prefs.getString(ConstantsMatch3.STORE_KEY	+ mLevelIndex, null);

			int score = 0;
			int collectedIces = 0;
			int collectedCoins = 0;
			int spawnedCoins = 0;
			boolean restoreIce = false;
			boolean restoreCoins = false;
			boolean restoreWalls = false;
			
			// The '#' must sit after at least one character, so a string with an empty goals
			// section is ignored entirely.
			if (gameMoves != null && gameMoves.indexOf('#') > 0) {				
				// split drops trailing empty strings, so a board with no walls or coins can yield
				// fewer than four parts. That is why each section checks the length first.
				String[] parts = gameMoves.split("#");
				
				if (parts.length > 0) {					
					String goals = parts[0];					
					// For example, "1500:3:0:2:12:840" sets a target of 1500, 3 ices collected, 0
					// coins collected, 2 coins spawned, 12 moves and a score of 840. Parsing goals
					// turns on all three restore flags, so the tile defaults below do not re-seed
					// the boards. A non-numeric field throws NumberFormatException out of
					// initLevel.
					if (goals.indexOf(':') > 0) {
						// target:collectedIces:collectedCoins:spawnedCoins:moves:score
						String[] goalParts = goals.split(":");
						if (goalParts.length > 0)
							mTarget = Integer.parseInt(goalParts[0]);
						if (goalParts.length > 1)
							collectedIces = Integer.parseInt(goalParts[1]);
						if (goalParts.length > 2)
							collectedCoins = Integer.parseInt(goalParts[2]);
						if (goalParts.length > 3)
							spawnedCoins = Integer.parseInt(goalParts[3]);
						if (goalParts.length > 4)
							mMoves = Integer.parseInt(goalParts[4]);
						if (goalParts.length > 5)
							score = Integer.parseInt(goalParts[5]);
						restoreIce = true;
						restoreCoins = true;
						restoreWalls = true;
					}					
				}
				
				if (parts.length > 1) {					
					String iceArr = parts[1];
					if (iceArr.length() > 0) {
							// Each cell is three characters offset by 65 ('A'): value, row, col.
							// For example "CBD" sets IceArray[1][3] to 2. The length must be a
							// multiple of three.
							for (int i = 0; i < iceArr.length(); i = i + 3)
							{
								int iceLevel = iceArr.charAt(i);
								int row = iceArr.charAt(i + 1);
								int col = iceArr.charAt(i + 2);
								iceLevel = iceLevel - 65;
								row = row - 65;
								col = col - 65;
								IceArray[row][col] = iceLevel;
							}						
					}					
				}
				
				if (parts.length > 2) {
					
					String wallArr = parts[2];
					if (wallArr.length() > 0) {
						// Walls use the same triple format; onDestroy always writes 'B' as the
						// value, so restored walls are type 1.
						for (int i = 0; i < wallArr.length(); i = i + 3)
						{
							int wallType = wallArr.charAt(i);
							int row = wallArr.charAt(i +1);
							int col = wallArr.charAt(i + 2);
							wallType = wallType - 65;
							row = row - 65; 
							col = col - 65;
							WallArray[row][col] = wallType;
						}
					}					
				}
				
				if (parts.length > 3) {
					
					String coinArr = parts[3];
					if (coinArr.length() > 0) {
						// Coins use the same triple format; onDestroy always writes 'B', so
						// restored coins are type 1.
						for (int i = 0; i < coinArr.length(); i = i +3)
						{
							int coinType = coinArr.charAt(i);
							int row = coinArr.charAt(i + 1);
							int col = coinArr.charAt(i + 2);
							coinType = coinType - 65;
							row = row - 65;
							col  = col - 65;
							CoinArray[row][col] = coinType;
						}						
					}					
				}				
			}	
			
			// fall back to the level's default moves
			if (mMoves == 0)
				mMoves = level.getMoves();


			// Counted from the level's tiles whether or not ice was restored, so this is the
			// level's total ice cell count, not the number remaining.
			mTargetIces = 0;
			

			// Tile codes: 9 coin, 8 wall, 4 ice level 2, 2 ice level 1. TileArray[i][j] seeds cell
			// [j][i] of the other boards; for example TileArray[2][5] == 8 sets WallArray[5][2].
			for (int i = 0; i < TileArray.length; i++) {
				for (int j = 0; j < TileArray[i].length; j++) {					
					if (TileArray[i][j] == 9) 
					{
						// Adding Coin
						if(!restoreCoins)
							CoinArray[j][i] = 1;
					} 
					else if (TileArray[i][j] == 8) 
					{
						// Adding Wall
						if(!restoreWalls)
							WallArray[j][i] = 1;
					} 
					else if (TileArray[i][j] == 4) 
					{
						// Adding Ice of level 2
						if(!restoreIce)
							IceArray[j][i] = 2;
						
						mTargetIces++;
					} 
					else if (TileArray[i][j] == 2) 
					{
						// Adding Ice of level 1
						if(!restoreIce)
							IceArray[j][i] = 1;
						
						mTargetIces++;
					}

				}
			}

			// Displayed as one-based, so index 0 becomes level 1, followed by "/" and LEVEL_COUNT.
			int levelNum = mLevelIndex + 1;
			String levelName = String.format(getString(R.string.levelx), levelNum) + "/" + ConstantsMatch3.LEVEL_COUNT;
			String info = "";
			
			// Modes 1 to 4 select the goal text; any other mode leaves it empty, and the dialog
			// still shows the level name.
			if (mMode == 1)
			{
				info = String.format(getString(R.string.reachscorex), mTarget);
			}
			else if (mMode == 2)
			{
				info = getString(R.string.breakice);
			}
			else if (mMode == 3)
			{
				info = String.format("%s\n\n%s", getString(R.string.breakice),
						String.format(getString(R.string.reachscorex), mTarget));
			}
			else if (mMode == 4)
			{
				info = getString(R.string.bringdowncoins);
			}

			showLevelInformation(levelName, info);

			// With no saved state all four counters are zero, so the level starts fresh.
			gameVw.startGame(score, collectedIces, collectedCoins, spawnedCoins);
		}
		else
		{
			// all levels completed
			showAlertAllLevelsCompleted();
		}
	}
	
	
	/**
	 * Deletes the saved string and clears the flag, so onDestroy will not write the board back.
	 */
	public void removeLevelMoveMemory(int levelIndex)
	{
		SharedPreferences prefs = getSharedPreferences(ConstantsMatch3.PREFS_NAME, 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(ConstantsMatch3.STORE_KEY + levelIndex);
		editor.apply();
		
		mHasCurrentLevelMoveMemory = false;
	}
	
	/**
	 * Whatever value is set here decides whether onDestroy persists the board.
	 */
	public void updateCurrentLevelMoveMemory(boolean hasCurrentLevelMoveMemory)
	{
		mHasCurrentLevelMoveMemory = hasCurrentLevelMoveMemory;
	}
	
	/**
	 * The OK button opens the ".Main" activity by class name. Nothing is shown while the activity
	 * is finishing.
	 */
	private void showAlertAllLevelsCompleted() 
	{	
		String dialogTitle = getString(R.string.appName);
		String dialogMessage = getString(R.string.alllevelsdone);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(dialogTitle);
		builder.setIcon(R.drawable.icon);
		
		builder.setMessage(dialogMessage);
		builder.setPositiveButton(getString(R.string.ok),
			new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.cancel();					
					
					String packageName = getPackageName();
					Intent i = new Intent();
					i.setClassName(packageName, packageName + ".Main");
					startActivity(i);	
				}
			}
		);
			
		if(!isFinishing())
		   builder.show();
	}
	
	private void showLevelInformation(String levelName, String info) 
	{
		// Returns early while a dialog is up; the OK button and the dismiss listener both clear
		// the flag.
		if(showLevelInfoDialogVisible)
			return;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(levelName);
		builder.setIcon(R.drawable.icon);
		
		builder.setMessage(info);
		builder.setPositiveButton(getString(R.string.ok),
		new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.cancel();	
				showLevelInfoDialogVisible = false;
			}
		});
		
		builder.setOnDismissListener(new DialogInterface.OnDismissListener(){
			
			@Override
			public void onDismiss(DialogInterface dialog) 
			{
				if(dialog != null)
				    dialog.cancel();
				
				showLevelInfoDialogVisible = false;
			}
			
		});
			
		if(!isFinishing())
		{
		    builder.show();
		    // Set only after show() succeeds, so a finishing activity never leaves the flag stuck
		    // true.
		    showLevelInfoDialogVisible = true;
		}
	}

	public synchronized void advanceLevel() 
	{
	    // Persists only when mLevelIndex has moved past the stored highest level and is at most
	    // LEVEL_COUNT, so replaying an earlier level writes nothing. The caller must advance
	    // mLevelIndex first.
	    if(mLevelIndex > highestLevelUnlocked && mLevelIndex <= ConstantsMatch3.LEVEL_COUNT)
	    {
		    Date now = new Date();  	    
	        // Also restarts the wheel eligibility window that loadGame checks.
	        mLastUpdateTime = now.getTime();
	    		        
	        SharedPreferences prefs = getSharedPreferences(ConstantsMatch3.PREFS_NAME, 0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(ConstantsMatch3.PREFS_HIGHEST_LEVEL_UNLOCKED, mLevelIndex);
			editor.putInt(ConstantsMatch3.PREFS_XP, currentXp);
			editor.putLong(ConstantsMatch3.LAST_UPDATE_TIME_LONG_KEY, mLastUpdateTime);
			
			editor.apply();
	
			// LEVEL_COUNT itself is the finished state, so no reminder alarm is set after the last
			// level.
			if(mLevelIndex < ConstantsMatch3.LEVEL_COUNT)
			{
	            setupAlarm();
			}
	    }
	}

	public synchronized void playSound(int sound) {

		// The volume is the music stream's current level over its maximum; for example 9 of 15
		// gives 0.6 on both channels. Each sample plays once at priority 1 and normal rate. Codes
		// 1 to 26 except 13 map to a sample; any other code plays nothing.
		if (gameVw.isAudioOn) {

			AudioManager mgr = (AudioManager) this
					.getSystemService(Context.AUDIO_SERVICE);
			float streamVolume = mgr
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			streamVolume = streamVolume
					/ mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

			if (sound == 1)
				soundpool.play(sound_swap, streamVolume, streamVolume, 1, 0,
						1f);

			if (sound == 2)
				soundpool.play(sound_swap_invalid, streamVolume, streamVolume,
						1, 0, 1f);

			if (sound == 3)
				soundpool.play(sound_swap_match, streamVolume, streamVolume, 1,
						0, 1f);

			if (sound == 4)
				soundpool.play(sound_swap_match2, streamVolume, streamVolume, 1,
						0, 1f);

			if (sound == 5)
				soundpool.play(sound_swap_match3, streamVolume, streamVolume, 1,
						0, 1f);

			if (sound == 6)
				soundpool.play(sound_swap_match4, streamVolume, streamVolume, 1,
						0, 1f);

			if (sound == 7)
				soundpool.play(sound_swap_match5, streamVolume, streamVolume, 1,
						0, 1f);

			if (sound == 8)
				soundpool.play(sound_swap_match6, streamVolume, streamVolume, 1,
						0, 1f);

			if (sound == 9)
				soundpool.play(sound_swap_match7, streamVolume, streamVolume, 1,
						0, 1f);

			if (sound == 10)
				soundpool.play(sound_swap_match8, streamVolume, streamVolume, 1,
						0, 1f);

			if (sound == 11)
				soundpool.play(sound_swap_match9, streamVolume, streamVolume, 1,
						0, 1f);

			if (sound == 12)
				soundpool.play(sound_swap_match10, streamVolume, streamVolume,
						1, 0, 1f);

			if (sound == 14)
				soundpool.play(sound_magic_create, streamVolume, streamVolume,
						1, 0, 1f);

			if (sound == 15)
				soundpool.play(sound_t_and_l_shape, streamVolume, streamVolume,
						1, 0, 1f);

			if (sound == 16)
				soundpool.play(sound_special_create, streamVolume,
						streamVolume, 1, 0, 1f);

			if (sound == 17)
				soundpool.play(sound_magic_destroy, streamVolume, streamVolume,
						1, 0, 1f);

			if (sound == 18)
				soundpool.play(sound_4_match, streamVolume, streamVolume, 1, 0,
						1f);

			if (sound == 19)
				soundpool.play(sound_coin, streamVolume, streamVolume, 1, 0,
						1f);

			if (sound == 20)
				soundpool.play(sound_level_won, streamVolume, streamVolume, 1,
						0, 1f);

			if (sound == 21)
				soundpool.play(sound_level_fail, streamVolume, streamVolume, 1,
						0, 1f);

			if (sound == 22)
				soundpool.play(sound_wall_grow, streamVolume, streamVolume, 1,
						0, 1f);

			if (sound == 23)
				soundpool.play(sound_wall_remove, streamVolume, streamVolume, 1,
						0, 1f);

			if (sound == 24)
				soundpool.play(sound_earn_points, streamVolume, streamVolume, 1,
						0, 1f);
			
			if (sound == 25)
				soundpool.play(sound_wheel, streamVolume, streamVolume, 1,
						0, 1f);
			
			if (sound == 26)
				soundpool.play(sound_generic_success, streamVolume, streamVolume, 1,
						0, 1f);			
		}
	}
	
	
	 /**
	  * Scans from the last entry down to index 1 and returns the first whose level is not above
	  * the given one, falling back to entry 0. For example, with levels 0, 10 and 20 and an input
	  * of 15, the entry with 10 is returned.
	  */
	 private Achievement getLatestAchievementByLevel(int level)
     {
	         Achievement[] AchievementList = ConstantsMatch3.getAchievementList();
	         Achievement ret = AchievementList[0];	         
	         for(int i = AchievementList.length - 1; i > 0; i--)
	         {
	        	 Achievement candidate = AchievementList[i];
		         if(candidate.getLevel() <= level)
		         {		        		        	 
		        	 ret = candidate;
		        	 break;		        	 		        	 		        
		         }		         
	         }
	         return ret;
     }

	 public String getCurrentRankByLevel(int level)
     {
	       // The achievement's id is used as a string resource id to get the rank text.
	       return getString(getLatestAchievementByLevel(level).getId());
   }

	 /**
	  * Exact match only, searched down to index 1; entry 0 is never returned, and null means no
	  * match.
	  */
	 private Achievement getAchievementByLevel(int level)
     {
	    Achievement ret = null; 
        Achievement[] AchievementList = ConstantsMatch3.getAchievementList();	         	         
        for(int i = AchievementList.length - 1; i > 0; i--)
        {
		    if(AchievementList[i].getLevel() == level)
		    {  	 
		    	ret = AchievementList[i];
		    	break;		    		
		    }
        }
        return ret;
     }
	 
	 private void setupAlarm() 
	 {
	        // Cancels notification 1 before scheduling the next reminder.
	        Log.w("$$$$$ PlayActivity","setupAlarm::Setting up alarm manager");               
	        //cancel any notification with id 1 displayed right now
	        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	        
	        if(notificationManager != null)
	        {
	               notificationManager.cancel(1);
	        }
	        

	        Intent intent = new Intent(MyApp.getContext(), OnAlarmReceiver.class);	
	        // FLAG_IMMUTABLE exists only from API 23, hence the version check; older devices pass
	        // no flags.
	        int flag = 0;
	        if(android.os.Build.VERSION.SDK_INT >= 23)
		        flag = PendingIntent.FLAG_IMMUTABLE;
	        
	        // Request code 0 and the same explicit intent give the same PendingIntent on every
	        // call, so a new alarm replaces the previous one instead of adding a second.
	        PendingIntent sender = PendingIntent.getBroadcast(MyApp.getContext(), 0, intent, flag);
	                
	        long interval1 = MyApp.getConstants().ALARM_MILLIS / 3;
	        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
	        if(am != null)
	        {
	            Log.w("$$$$$ PlayActivity", "setupAlarm::before the call setRepeating");
	            // Below API 23 the alarm repeats inexactly every third of ALARM_MILLIS after a
	            // first delay of ALARM_MILLIS. From API 23 a single alarm fires once after
	            // ALARM_MILLIS, even in idle mode.
	            if(android.os.Build.VERSION.SDK_INT < 23)
	            {
	                am.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + MyApp.getConstants().ALARM_MILLIS, interval1, sender);
	            }
	            else
	            {
	            	am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + MyApp.getConstants().ALARM_MILLIS, sender);	            		            	
	            }

	        }
	 }                
	 
	
    //------------------
    // Wheel Game
    //------------------
    private ViewGroup wheelView;
	/**
	 * The rotating part of the wheel; null whenever no wheel is on screen.
	 */
	private ImageView imgViewWheel;    
	
    /**
     * Removes any earlier wheel first so that only one exists. It stacks the wheel and pin images
     * at the wheel's intrinsic size, centres them on the screen, and shows the hand.
     */
    private void loadWheel()
    {
        removeWheel();
        Resources res = MyApp.getContext().getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        new Utils().getDefaultDensity(); 
                   
        Drawable d = res.getDrawable(R.drawable.wheel);
        int topIconWidth = d.getIntrinsicWidth();
        int topIconHeight = d.getIntrinsicHeight();
        Drawable d2 = res.getDrawable(R.drawable.pin_full);
        
        wheelView = new FrameLayout(MainActivity.this);
        
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                topIconWidth, topIconHeight);
        
        params.setMargins(0, 0, 0, 0);
        imgViewWheel = new ImageView(getApplicationContext());
        imgViewWheel.setImageDrawable(d);
        imgViewWheel.setOnKeyListener(ImgViewWheelKeyListener);
        imgViewWheel.setOnClickListener(ImgViewWheelClickListener);
        imgViewWheel.setFocusable(true);
        wheelView.addView(imgViewWheel, params);
        
        ImageView imgViewPin = new ImageView(getApplicationContext());
        imgViewPin.setImageDrawable(d2);
        // The pin reuses the wheel's layout params, so it is drawn over the wheel at the same size
        // and does not rotate.
        wheelView.addView(imgViewPin, params);
        
        // center the wheel in the page
        LinearLayout playView = findViewById(R.id.playView);

        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
        topIconWidth, topIconHeight);
        // Centring by margins: for example, a 1080-pixel-wide screen and a 480-pixel wheel give a
        // left margin of 540 - 240 = 300.
        params2.leftMargin = metrics.widthPixels / 2 - topIconWidth /2;
        params2.topMargin = metrics.heightPixels / 2 - topIconHeight / 2;
        playView.addView(wheelView, params2);
        
        // The hand's top-left corner is placed at the screen centre, pointing into the wheel.
        showHand(metrics.widthPixels / 2, metrics.heightPixels / 2);
    }
    
    private void removeWheel()
    {
    	LinearLayout playView = findViewById(R.id.playView);
        // Safe to call when no wheel exists; it then does nothing.
        if(wheelView != null)
        {
            wheelView.removeAllViews();
            imgViewWheel = null;
            playView.removeView(wheelView);
            wheelView = null;
        }
    }
    
    /**
     * Rotate the wheel.
     * begin rotation animation on the wheel
     */
     private void rotateWheel()
     {
    	 // The angle is a random 0 to 360 plus 6 or 9 full turns. For example, base 2 times 3
    	 // gives 6 turns, and a random 100 yields 2260 degrees with a resting angle of 2260 % 360
    	 // = 100.
    	 if(isWheelRotating)
    		 return;
    	 Random r = new Random();   
    	 
    	 // generating random degrees number (0..360) + full spins
    	 int degrees = 2 + r.nextInt(2); // 2..3
    	 degrees *= 3;
    	 degrees = r.nextInt(361) + degrees * 360;

    	 
    	 wheelAngle = degrees % 360;
    	 // animation
    	 RotateAnimation rotate = new RotateAnimation(0, degrees,
    			 Animation.RELATIVE_TO_SELF, 0.5f,    
    			 Animation.RELATIVE_TO_SELF, 0.5f    	
    	 );    	  
    	 // fillAfter keeps the wheel at its final angle after the 2.5 s spin, so the prize read
    	 // from wheelAngle matches what the player sees.
    	 rotate.setDuration(2500);
    	 rotate.setFillAfter(true);
    	 // rotate at a constant speed
    	 rotate.setInterpolator(new LinearInterpolator());    	  
    	 // set the animation listener to receive notifications of the animation progress
    	 rotate.setAnimationListener(this);    		  
    	 imgViewWheel.startAnimation(rotate);	     
     }
     
     public void onAnimationEnd(Animation animation) {
         // The flag is cleared before the award, and the wheel is removed only when the delayed
         // feedback runs.
         isWheelRotating = false;       
         awardWheelPoints();               
     } 

     public void onAnimationStart(Animation animation) {
         isWheelRotating = true;
         // Code 24 plays the earn-points sample as the spin starts.
         playSound(24);
     } 

     public void onAnimationRepeat(Animation animation) {
         isWheelRotating = true;
     }
     
     private void awardWheelPoints()
     {
		 // prize per 51 degree zone of the final angle
		 int prize[] = new int[]{10,20,30,40,50,60,0};
		 
		 // Zones are 51 degrees wide and counted in reverse: index = 6 - zone. For example, 100
		 // degrees gives zone 1, index 5 and 60 points; 0 to 50 degrees gives index 6 and 0
		 // points; 357 to 359 degrees gives zone 7, index -1 and 0 points.
		 int currentAngle = (int)wheelAngle;
		 int zone = currentAngle / 51;
		 int index = 7 - zone - 1;
		 
		 int earnPoints = 0;
         if(index >= 0 && index < 7)
         {
        	 earnPoints = prize[index];
         }

         if(earnPoints > 60) earnPoints = 0;
         Log.w(TAG,"***** awardWheelPoints, earnedPoints=" + earnPoints);
                                         
         // Only a winning spin adds XP and stamps the update time, which closes the wheel window
         // until the next eligible period.
         if(earnPoints > 0)
         {
     		 Date now = new Date();  
        	 currentXp += earnPoints;
         
        	 mLastUpdateTime = now.getTime();
        	 SharedPreferences prefs = getSharedPreferences(ConstantsMatch3.PREFS_NAME, 0);
		     SharedPreferences.Editor editor = prefs.edit();
		     editor.putInt(ConstantsMatch3.PREFS_XP, currentXp);					
		     editor.putLong(ConstantsMatch3.LAST_UPDATE_TIME_LONG_KEY, mLastUpdateTime);
		     editor.apply();
         }
         
         // Runs one second after the spin stops, win or lose, so the wheel stays visible briefly
         // at its final angle.
         WheelRotateFeedback run = new WheelRotateFeedback(earnPoints);
         new Handler().postDelayed(run, 1000);            
     }
            
    /**
     * Removes the wheel and, for a win, plays code 25 and floats "+points" from the centre of the
     * game view.
     */
    private class WheelRotateFeedback implements Runnable 
 	{
 	 	private final int earnedPoints;
 	 	
 	 	public WheelRotateFeedback(int earnedPoints)
		{		    
		    this.earnedPoints = earnedPoints;
		}

 		@Override
 		public void run() 
 		{
 			removeWheel();
 		    Log.w(TAG,"***** WheelRotateFeedback.run, this.earnedPoints=" + this.earnedPoints);
 			if(this.earnedPoints > 0)
 			{
 				playSound(25);
 				Utils utils = new Utils();
 				// The position is the view's offset as computed by Utils plus half its width and
 				// height.
 				int x = utils.getRelativeLeft(gameVw) + gameVw.getWidth() / 2;
 				int y = utils.getRelativeTop(gameVw) + gameVw.getHeight() / 2;
 				showFlyingTextView("+" + this.earnedPoints, ParticleDirection.Disperse, 
 	        			x, y);
 			}
 		}			
 	 }
    
    private int showRatePrompt()
    {
    	// The count is stored as a string and parsed back with parseInt; the three buttons always
    	// write Integer.toString values.
    	SharedPreferences game = getSharedPreferences(ConstantsMatch3.PREFS_NAME, 0); 
        String sCurrentRatePromptCount = game.getString(ConstantsMatch3.PREFS_RATE_PROMPT_COUNT, "0");        
        currentRatePromptCount = Integer.parseInt(sCurrentRatePromptCount);
        
        // For example, with a maximum of 3, the prompt can appear at counts 0 through 3; after
        // four No answers the count is 4 and the method returns -1.
        if(currentRatePromptCount > ConstantsMatch3.RATE_PROMPT_COUNT_MAX)
        {
        	return -1;
        }
        
        String dialogTitle = String.format(getString(R.string.ratePromptTitle), getString(R.string.appName));
        String dialogMessage = String.format(getString(R.string.ratePromptBlurb), getString(R.string.appName));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(dialogTitle);
        builder.setIcon(R.drawable.icon);
        
        builder.setMessage(dialogMessage);
        	
        builder.setPositiveButton(getString(R.string.yes),
    	new DialogInterface.OnClickListener() 
        {

        	public void onClick(DialogInterface dialog, int which) 
        	{
        		dialog.cancel();
        		                
    			// Yes and Never both store 99; Yes also opens the store listing.
    			currentRatePromptCount = 99;
    			SharedPreferences prefs = getSharedPreferences(ConstantsMatch3.PREFS_NAME, 0);
				SharedPreferences.Editor editor = prefs.edit();
                editor.putString(ConstantsMatch3.PREFS_RATE_PROMPT_COUNT, Integer.toString(currentRatePromptCount));      
                editor.apply();
                
                checkMarketApp();
            }
        });
        
        builder.setNegativeButton(getString(R.string.no),
        new DialogInterface.OnClickListener() 
        {
        	public void onClick(DialogInterface dialog, int which) 
        	{
        		dialog.cancel();
        		
    			currentRatePromptCount++;        		
    			SharedPreferences prefs = getSharedPreferences(ConstantsMatch3.PREFS_NAME, 0);
				SharedPreferences.Editor editor = prefs.edit();
                editor.putString(ConstantsMatch3.PREFS_RATE_PROMPT_COUNT, Integer.toString(currentRatePromptCount));      
                editor.apply();
            }
        });
        
        builder.setNeutralButton(getString(R.string.never),
    	new DialogInterface.OnClickListener() 
        {
        	public void onClick(DialogInterface dialog, int which) 
        	{
        		dialog.cancel();
        		                
    			currentRatePromptCount = 99;        		
    			SharedPreferences prefs = getSharedPreferences(ConstantsMatch3.PREFS_NAME, 0);
				SharedPreferences.Editor editor = prefs.edit();
                editor.putString(ConstantsMatch3.PREFS_RATE_PROMPT_COUNT, Integer.toString(currentRatePromptCount));
                editor.apply();
            }
        });
        
        if(!this.isFinishing())
          builder.show();
        
        // Returns 1 whenever the dialog was built, even if a finishing activity skipped show(), so
        // the caller then shows no ad.
        return 1;
    }

	private void checkMarketApp()
	{
		try 
		{  	
			Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
			Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
			startActivity(marketIntent);
	    } 
	    catch(Exception ee) 
	    { 
	    	Log.e(TAG, "Exception in checkMarketApp", ee);        	
	    }
	}

	/**
	 * Show hand animation
	 */
	 private ImageView imgViewHand;
	    
	   /**
	    * Replaces any hand already shown and stops its timer. The new one is removed after 4
	    * seconds, and its scale animation starts 300 ms after it appears.
	    */
	   public void showHand(int x, int y) 
	   {
	      LinearLayout playView = findViewById(R.id.playView);
	      
	      // The old timer is cancelled first so that its onFinish cannot remove the new hand.
	      if(tmrHand != null)
	          tmrHand.cancel();
	      if(imgViewHand != null)
	      {	          
	          playView.removeView(imgViewHand);
	          imgViewHand = null;
	      }
	      
	      Resources res = MyApp.getContext().getResources();     
	      Drawable d = res.getDrawable(R.drawable.finger_top1);
	      
	      int topIconWidth = d.getIntrinsicWidth();
	      int topIconHeight = d.getIntrinsicHeight();      
	      
	      imgViewHand = new ImageView(getApplicationContext());
	      imgViewHand.setImageDrawable(d);
	      
	      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
	              topIconWidth, topIconHeight);
	      
	      // Margins place the hand's top-left corner at x and y, not its centre.
	      params.leftMargin = x;
	      params.topMargin = y; 
	      playView.addView(imgViewHand, params);
	      
	      tmrHand = new CountDownTimer(4000, 1000) 
	      {
	          public void onTick(long millisUntilFinished)
	          {	                        	              
	          }
	
	          public void onFinish() 
	          {	                        	        
	      	      if(playView != null)
	      	      {
	      	          // The hand is removed by whatever reference imgViewHand holds when the four
	      	          // seconds end.
	      	          playView.removeView(imgViewHand);
	      	      }
	          }
	      };
	      
	      tmrHand.start();
	      
	      startHandScaleAnimation();	                    
	   } 
	   
	   private void startHandScaleAnimation()
	   {
	      // A new Handler posts on the calling thread's looper; the runnable then animates the
	      // current hand.
	      new Handler().postDelayed(startHandScaleAnimationRunnable, 300);                  
	   }
	   
	   
	   /*
	    * Flying TextView
	    */
		private CountDownTimer tmrFlyingText;
		private CountDownTimer tmrHand;
		private CountDownTimer tmrParticle;
		
		/**
		 * Draws the text once as a bitmap and places three copies at x,y. For Disperse, each copy
		 * slides to a different offset over 1200 ms, decelerating, and a timer of the same length
		 * removes all three. Other directions leave the copies still until removal.
		 */
		private void showFlyingTextView(String text, ParticleDirection direction, final int x, final int y) 
		{

			ImageView imgViewParticle1 = new ImageView(getApplicationContext());
		    ImageView imgViewParticle2 = new ImageView(getApplicationContext());
		    ImageView imgViewParticle3 = new ImageView(getApplicationContext());
		    
			// Render the text as a bitmap.
			String fontFamily = "fst_b.ttf";
			// The typeface is loaded from assets on every call; textAsBitmap renders at size 20.
			Typeface typeface = Typeface.createFromAsset(getAssets(), fontFamily); 
			Bitmap textBitmap = new Utils().textAsBitmap(text, typeface, 20);

			
			imgViewParticle1.setImageBitmap(textBitmap);
			imgViewParticle2.setImageBitmap(textBitmap);
			imgViewParticle3.setImageBitmap(textBitmap);
			
			LinearLayout playView = findViewById(R.id.playView);			

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
			textBitmap.getWidth(), textBitmap.getHeight());

			params.leftMargin = x;
			params.topMargin = y; 
			
			playView.addView(imgViewParticle1, params);
			playView.addView(imgViewParticle2, params);
			playView.addView(imgViewParticle3, params);	  
			
			tmrFlyingText = new CountDownTimer(1200, 300) 
			{
				public void onTick(long millisUntilFinished) {
				}

				public void onFinish() {
					if(playView != null)
					{
					    playView.removeView(imgViewParticle1);
					    playView.removeView(imgViewParticle2);
					    playView.removeView(imgViewParticle3);
					}					
				}
			}.start();

			DecelerateInterpolator di = new DecelerateInterpolator();

			TranslateAnimation trasX1 = null;
			TranslateAnimation trasX2 = null;
			TranslateAnimation trasX3 = null;

			if (direction == ParticleDirection.Disperse) {
				// Offsets are multiples of the copy's own size: for a 40 by 20 bitmap, the first
				// copy ends 80 pixels right and 120 pixels up.
				trasX1 = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 2,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, -6);

				trasX2 = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 6,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, -4);

				trasX3 = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 7,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, -1);

				trasX1.setDuration(1200);
				trasX1.setRepeatCount(0);
				trasX1.setInterpolator(di);
				// fillAfter holds each copy at its end point until the timer removes it.
				trasX1.setFillAfter(true);

				trasX2.setDuration(1200);
				trasX2.setRepeatCount(0);
				trasX2.setInterpolator(di);
				trasX2.setFillAfter(true);

				trasX3.setDuration(1200);
				trasX3.setRepeatCount(0);
				trasX3.setInterpolator(di);
				trasX3.setFillAfter(true);

				imgViewParticle1.startAnimation(trasX1);
				imgViewParticle2.startAnimation(trasX2);
				imgViewParticle3.startAnimation(trasX3);
			} 
	      
		}      
		
		// Sharing capability
		private Bitmap takeScreenShot(View view) 
		{
			// Draws the view into an ARGB_8888 bitmap of the same size; createBitmap throws if the
			// view has not been laid out and is zero wide or high.
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth(),
					view.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bitmap);
			view.draw(c);
			return bitmap;
		}
		
		protected void shareScreenshot() 
		{
			try {
				Bitmap bitmap = takeScreenShot(gameVw);
					
	            // One string names both the cache file and the last segment of the content URI, so
	            // the two must stay in step.
	            CharSequence charSequence = DateFormat.format("Egg_Formula_yyyy-MM-dd_hh:mm:ss.png", new Date());
	            String stringToConvert = charSequence.toString();
	            // The file is written in full before the share intent is sent, so the receiving
	            // app can read it.
	            copyFileCacheDir(bitmap, stringToConvert);		            
	              
	            Intent i = new Intent(Intent.ACTION_SEND);
	            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            i.setType("image/png");
	            i.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.ralsavo.android.eggformula.media/img/"+stringToConvert));
	            // Gives the chosen app read access to the content URI for this intent.
	            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	            
	            i.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.appName));
	            String shareBody = String.format("%s\n\nhttps://play.google.com/store/apps/details?id=%s", 
	            		getString(R.string.appName), getPackageName());
	            i.putExtra(Intent.EXTRA_TEXT, shareBody);
	            
	            startActivity(Intent.createChooser(i, getString(R.string.howtoshare)));

			} catch (Exception ee) {
				Log.e(TAG, "Exception shareImage", ee);
			}
		} 
		
		private void copyFileCacheDir( Bitmap bitmap, String filename )
	    {
	        try 
	        {
	              // Get cache dir
	              File imageDir = this.getCacheDir();
	              // put filename in the output stream
	              File output = new File(imageDir, filename);
	              // open output stream
	              OutputStream out = new FileOutputStream( output.getAbsolutePath() );
	              // store 'bitmap' there!
	              bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
	              // close stream
	              out.flush();
	              out.close();
	        } 
	        catch (IOException e) 
	        {
	              Log.e(TAG, "Exception in copyFileCacheDir", e);
	        }
    }
		
	@Override
	protected void onDestroy() 
	{
		
		// Serialises the board only while move memory is set; for example, ice of level 1 at row
		// 2, col 4 is written as "BCE". Empty sections leave adjacent '#' marks, which initLevel
		// skips.
		if(gameVw != null)
		{
			if(mHasCurrentLevelMoveMemory)
			{
		        SharedPreferences prefs = getSharedPreferences(ConstantsMatch3.PREFS_NAME, 0);
		        SharedPreferences.Editor editor = prefs.edit();
		        // Format is goals#ice#walls#coins, each cell as three chars: value, row, col
		        String key = ConstantsMatch3.STORE_KEY + mLevelIndex;
		        StringBuilder levelArray = new StringBuilder();
		        
		        // game goals
	            levelArray.append(gameVw.target);
	            levelArray.append(':');
	            levelArray.append(gameVw.collectedIces);
	            levelArray.append(':');
	            levelArray.append(gameVw.collectedCoins);
	            levelArray.append(':');
	            levelArray.append(gameVw.spawnedCoins);
	            levelArray.append(':');
	            levelArray.append(gameVw.moves);
	            levelArray.append(':');
	            levelArray.append(gameVw.score);
	            levelArray.append('#');
	        
	        
		        // Ice
		        for(int i = 0; i < 9; i++)
		        {
			        for(int j = 0; j < 9; j++)
			        {
			        	if(gameVw.Ices[i][j] != null)
			        	{
			        	    int iceLevel = gameVw.Ices[i][j].iceLevel;				        
			        	    if(iceLevel > 0)
			        	    {
			        	    	iceLevel = iceLevel + 65;
			        	        levelArray.append((char)iceLevel);
			        	        levelArray.append((char)(i + 65));
			        	        levelArray.append((char)(j + 65));
			        	    }
			        	}
			        }
		        }
		        levelArray.append('#');
		        
		        // Wall
		        for(int i = 0; i < 9; i++)
		        {
		        	for(int j = 0; j < 9; j++)
			        {
		        		// A wall is recorded by position only, always with the value 'B'.
		        		if(gameVw.Eggs[i][j].eggType == GameView.WALL)
		        		{
		        			levelArray.append('B');
		        			levelArray.append((char)(i + 65));
		        			levelArray.append((char)(j+ 65));
		        		}
			        }		
		        }
		        levelArray.append('#');
		        
		        // Coin
		        for(int i = 0; i < 9; i++)
		        {
		        	for(int j = 0; j < 9; j++)
			        {
		        		int eggType = gameVw.Eggs[i][j].eggType;
		        		// Egg types from 1001 to 1099 count as coins; each is saved as 'B' plus
		        		// its row and column.
		        		if(eggType > 1000 && eggType < 1100)
		        		{
		        			levelArray.append('B');
		        			levelArray.append((char)(i + 65));
		        			levelArray.append((char)(j + 65));
		        		}
			        }
		        }
		        
		        editor.putString(key, levelArray.toString());
		        editor.apply();
			}
			
	        // Bitmaps are recycled and the fields nulled so that a second pass skips them.
	        if(gameVw.bmpIce != null)
        	{
		        gameVw.bmpIce.recycle();
		        gameVw.bmpIce = null;
        	}
            if(gameVw.bmpIce2 != null)
	        {
			    gameVw.bmpIce2.recycle();
			    gameVw.bmpIce2 = null;
	        }
            
            if(gameVw.bmpCoin != null)
	        {
			    gameVw.bmpCoin.recycle();
			    gameVw.bmpCoin = null;
	        }
            
            if(gameVw.bmpWall != null)
	        {
			    gameVw.bmpWall.recycle();
			    gameVw.bmpWall = null;
	        }
		}
        
        // The superclass call comes last, after the board has been read from the game view.
        super.onDestroy();
	}
	
}
