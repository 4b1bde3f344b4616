/*
 * Keeps the Application instance, one shared ConstantsMatch3 and one static MediaPlayer for the
 * looping music, all reachable through static methods. startPlayingMusic, stopPlayingMusic and
 * getIsMusicPlaying share the same player field.
 */
package com.ralsavo.android.eggformula;

import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;

public class MyApp extends Application {

	private static MyApp instance;
	private static final ConstantsMatch3 constants = new ConstantsMatch3();
	private static MediaPlayer musicPlayer;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static Context getContext() {
		return instance;
	}

	public static ConstantsMatch3 getConstants() {
		return constants;
	}

	/**
	 * Loops the music track; nothing plays when the player cannot be created.
	 */
	public static void startPlayingMusic(Context context) {
		// Stopping first means a second start never leaves an earlier player running.
		stopPlayingMusic();
		musicPlayer = MediaPlayer.create(context, R.raw.music);
		if (musicPlayer != null) {
			musicPlayer.setLooping(true);
			musicPlayer.start();
		}
	}

	public static void stopPlayingMusic() {
		if (musicPlayer != null) {
			musicPlayer.stop();
			musicPlayer.release();
			musicPlayer = null;
		}
	}

	public static boolean getIsMusicPlaying() {
		return musicPlayer != null && musicPlayer.isPlaying();
	}
}
