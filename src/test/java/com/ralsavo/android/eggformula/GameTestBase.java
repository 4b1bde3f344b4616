package com.ralsavo.android.eggformula;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/** Starts the game from the launcher entry, as Android does, and plays the host's part. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameTestBase {

	static final String PKG = "com.ralsavo.android.eggformula";
	// rows without a line of three: each colour differs from its neighbours
	static final String[] BASE = { "123451234", "345123451", "512345123", "234512345", "451234512",
			"123451234", "345123451", "512345123", "234512345" };

	ActivityController<MainActivity> controller;
	MainActivity act;
	GameView view;

	@Before
	public void playableMusic() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@After
	public void stopMusic() {
		MyApp.stopPlayingMusic();
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(ConstantsMatch3.PREFS_NAME, 0);
	}

	static Intent launchIntent() {
		return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(PKG);
	}

	/** The launcher entry, one second for init(), then the first frame. */
	MainActivity start() {
		controller = Robolectric.buildActivity(MainActivity.class, launchIntent()).setup();
		act = controller.get();
		idle(1000);
		view = act.findViewById(R.id.canvas);
		frame();
		view.random.setSeed(3);
		return act;
	}

	void frame() {
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String title() {
		return shadowOf(dialog()).getTitle().toString();
	}

	static void click(int button) {
		dialog().getButton(button).performClick();
		idle(0);
	}

	static void ok() {
		click(DialogInterface.BUTTON_POSITIVE);
	}

	/** Sets every cell but the holes, clearing the ice: 1-6 colours, W wall, C coin, M magic,
	 * R and B a line egg and a bomb of colour 1; the rows given are the last ones, the rest BASE. */
	void bottom(String... rows) {
		for (int y = 0; y < 9; y++) {
			String row = y < 9 - rows.length ? BASE[y] : rows[y - 9 + rows.length];
			for (int x = 0; x < 9; x++) {
				char c = row.charAt(x);
				int t = c == 'W' ? GameView.WALL : c == 'C' ? GameView.COIN : c == 'M' ? GameView.MAGIC
						: c == 'R' ? GameView.LINE_ROW + 1 : c == 'B' ? GameView.BOMB + 1 : c - '0';
				view.Eggs[x][y].eggType = act.TileArray[y][x] == 0 ? 0 : t;
				view.Ices[x][y].iceLevel = 0;
			}
		}
	}

	/** A finger dragged from one cell to another. */
	void drag(int x1, int y1, int x2, int y2) {
		float size = view.cellSize();
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (x1 + 0.5f) * size, view.boardTop() + (y1 + 0.5f) * size, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, (x2 + 0.5f) * size, view.boardTop() + (y2 + 0.5f) * size, 0));
	}

	boolean played(int rawId) {
		return shadowOf(act.soundpool).wasResourcePlayed(rawId);
	}

	int count(int eggType) {
		int n = 0;
		for (int x = 0; x < 9; x++)
			for (int y = 0; y < 9; y++)
				if (view.Eggs[x][y].eggType == eggType)
					n++;
		return n;
	}

	/** From a new game at level 1: a line in the bottom row that reaches the score target. */
	void winFirstLevel() {
		start();
		ok();
		winMove();
	}

	void winMove() {
		bottom("512145123", "011252345");
		view.score = 590;
		drag(3, 7, 3, 8);
	}
}
