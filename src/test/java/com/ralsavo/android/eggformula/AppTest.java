/*
 * Robolectric tests that drive MainActivity through the helpers of GameTestBase. Each test seeds
 * the shared preferences, starts the activity, then acts on buttons, dialogs, drags and the looper
 * clock, and checks the board, stored values, started intents, alarms, notifications and sounds
 * that follow. Tests that touch the board read it as [x][y], like GameView.
 */
package com.ralsavo.android.eggformula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.SoundPool;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.InputStream;
import java.lang.reflect.Field;

public class AppTest extends GameTestBase {

	/**
	 * One hour in milliseconds. The wheel test sets the last save to 10 and to 30 hours back.
	 */
	private static final long HOUR = 60 * 60 * 1000;

	private static PackageManager packageManager() {
		return RuntimeEnvironment.getApplication().getPackageManager();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void theLauncherEntryOpensTheGameOnLevelOne() {
		Intent launch = launchIntent();
		// The launcher component is an alias whose target activity is MainActivity, which is what
		// resolveActivity reports.
		assertEquals(PKG + ".Main", launch.getComponent().getClassName());
		assertEquals(MainActivity.class.getName(), packageManager().resolveActivity(launch, 0).activityInfo.targetActivity);

		start();
		assertEquals("Level 1/6", title());
		assertEquals("Reach a score of 600.", shadowOf(dialog()).getMessage().toString());
		assertEquals(20, view.moves);
		// These cells describe level 1 as read from its asset file, in GameView's [x][y] order.
		assertEquals(GameView.WALL, view.Eggs[2][2].eggType);
		assertEquals(GameView.COIN, view.Eggs[4][0].eggType);
		assertEquals(1, view.Ices[3][4].iceLevel);
		assertEquals(2, view.Ices[4][5].iceLevel);
		assertEquals("the level's own coin counts as spawned", 1, view.spawnedCoins);
		assertEquals("a hole", 0, view.Eggs[8][0].eggType);

		// The pause, resume, pause sequence followed by two seconds of idling checks that nothing
		// the resume scheduled is still pending.
		controller.pause().resume().pause();
		idle(2000);
		assertFalse("no frame loop and no pending init() while paused", act.frameHandler.hasMessagesOrCallbacks());
		controller.resume();
		idle(1000);
		assertTrue("the loop starts again", act.frameHandler.hasMessagesOrCallbacks());
	}

	@Test
	public void theRankFollowsTheLevel() {
		start();
		// Levels 0 and 1 both give Hatchling because Chick needs level 2, and level LEVEL_COUNT
		// reaches Egg Master.
		assertEquals("Hatchling", act.getCurrentRankByLevel(0));
		assertEquals("Hatchling", act.getCurrentRankByLevel(1));
		assertEquals("Chick", act.getCurrentRankByLevel(2));
		assertEquals("Egg Master", act.getCurrentRankByLevel(ConstantsMatch3.LEVEL_COUNT));
	}

	@Test
	public void theTrophyButtonListsEveryAchievementAndBackReturns() {
		// With level 2 unlocked, row 1 (Chick) is open and row 2 (Hen) is locked.
		prefs().edit().putInt(ConstantsMatch3.PREFS_HIGHEST_LEVEL_UNLOCKED, 2).commit();
		start();
		act.findViewById(R.id.btnTrophies).performClick();
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(PKG + ".TrophyList", next.getComponent().getClassName());

		TrophyList list = Robolectric.buildActivity(TrophyList.class, next).setup().get();
		ListView lv = list.findViewById(R.id.lvTrophyList);
		// The back button lives in a header view, so rows come from the wrapped adapter, while
		// position 0 of the outer adapter is the header.
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) lv.getAdapter();
		ListAdapter rows = adapter.getWrappedAdapter();
		assertEquals(ConstantsMatch3.getAchievementList().length, rows.getCount());
		View unlocked = rows.getView(1, null, lv);
		assertEquals("Chick", text(unlocked, R.id.lblTrophyCharacterName));
		assertEquals(list.getString(R.string.trophy2name), text(unlocked, R.id.lblTrophyCharacterDescription1));
		View locked = rows.getView(2, null, lv);
		// A locked row still shows its character image.
		assertNotNull(((ImageView) locked.findViewById(R.id.imgTrophyCharacter)).getDrawable());
		assertEquals("Locked", text(locked, R.id.lblTrophyCharacterDescription1));
		assertEquals(list.getColor(R.color.red), ((TextView) locked.findViewById(R.id.lblTrophyCharacterDescription1)).getCurrentTextColor());
		assertEquals("Reach level 4 to unlock.", text(locked, R.id.lblTrophyCharacterDescription2));

		adapter.getView(0, null, lv).findViewById(R.id.buttonLevel_dlg_Back).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertTrue(list.isFinishing());
	}

	@Test
	public void afterTheLastLevelADialogOpensTheGameAgain() {
		// With every level unlocked, the start goes straight to the all-done dialog.
		prefs().edit().putInt(ConstantsMatch3.PREFS_HIGHEST_LEVEL_UNLOCKED, ConstantsMatch3.LEVEL_COUNT).commit();
		start();
		AlertDialog done = dialog();
		assertEquals(act.getString(R.string.alllevelsdone), shadowOf(done).getMessage().toString());
		frame();
		// frame() draws again without opening a new dialog.
		assertSame("a later frame starts nothing", done, dialog());

		ok();
		Intent again = shadowOf(act).getNextStartedActivity();
		assertEquals(PKG + ".Main", again.getComponent().getClassName());
		assertEquals(MainActivity.class.getName(), packageManager().resolveActivity(again, 0).activityInfo.targetActivity);
	}

	@Test
	public void theReminderAfterAWonLevelOpensTheGame() {
		// Winning schedules the reminder. Firing it delivers the broadcast to OnAlarmReceiver once
		// the looper idles.
		winFirstLevel();
		AlarmManager alarmManager = act.getSystemService(AlarmManager.class);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
		assertNotNull(alarm);
		shadowOf(alarmManager).fireAlarm(alarm);
		idle(0);

		Notification notification = shadowOf(act.getSystemService(NotificationManager.class)).getNotification(1);
		assertEquals(act.getString(R.string.appName), notification.extras.getString(Notification.EXTRA_TITLE));
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void theShareButtonSendsTheBoardPictureThroughTheProvider() throws Exception {
		start();
		act.findViewById(R.id.btnShare).performClick();
		Intent chooser = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the ACTION_SEND intent, and the picture is read back through the
		// content resolver to check its width against the board view.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("com.ralsavo.android.eggformula.media", uri.getAuthority());
		try (InputStream in = act.getContentResolver().openInputStream(uri)) {
			Bitmap picture = BitmapFactory.decodeStream(in);
			assertEquals(view.getWidth(), picture.getWidth());
		}
	}

	@Test
	public void theWheelShowsADayAfterTheLastSaveAndItsPrizeIsKept() throws Exception {
		// Ten hours is under a day, so no wheel appears and playView stays empty.
		prefs().edit().putLong(ConstantsMatch3.LAST_UPDATE_TIME_LONG_KEY, System.currentTimeMillis() - 10 * HOUR).commit();
		start();
		assertEquals(0, ((ViewGroup) act.findViewById(R.id.playView)).getChildCount());

		prefs().edit().putLong(ConstantsMatch3.LAST_UPDATE_TIME_LONG_KEY, System.currentTimeMillis() - 30 * HOUR)
				.putInt(ConstantsMatch3.PREFS_XP, 100).commit();
		start();
		ViewGroup playView = act.findViewById(R.id.playView);
		ViewGroup wheelView = (ViewGroup) playView.getChildAt(0);
		ImageView wheel = (ImageView) wheelView.getChildAt(0);
		View hand = playView.getChildAt(1);
		assertTrue("the hand hint lies over the board", hand instanceof ImageView
				&& hand.getRight() <= playView.getWidth() && hand.getBottom() <= playView.getHeight());

		assertTrue("a tap spins it too", wheel.hasOnClickListeners());
		// Key A is ignored, and only DPAD_CENTER starts the rotation.
		assertFalse(wheel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertNull(wheel.getAnimation());
		assertTrue(wheel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)));
		assertTrue(wheel.getAnimation() instanceof RotateAnimation);
		// The private angle is set by reflection so the prize does not depend on the spin. 2.6
		// seconds later the stored XP goes from 100 to 160.
		Field angle = MainActivity.class.getDeclaredField("wheelAngle");
		angle.setAccessible(true);
		angle.setFloat(act, 100);
		idle(2600);
		assertEquals("the prize at 100 degrees", 160, prefs().getInt(ConstantsMatch3.PREFS_XP, 0));

		idle(1000);
		// indexOfChild returns -1 once the wheel is removed.
		assertEquals("the wheel goes", -1, playView.indexOfChild(wheelView));
		assertTrue("and +60 flies up", played(R.raw.wheel));

		ok();
		winMove();
		// After a winning move, the saved XP matches the activity's in-memory value.
		assertEquals(act.currentXp, prefs().getInt(ConstantsMatch3.PREFS_XP, 0));
		assertTrue(act.currentXp >= 160 + 62);
	}

	@Test
	public void pastTheAdsLevelAGameStartShowsTheAdAndTheMusicComesBackAfter() {
		// The count is stored as a string, and 4 lies above RATE_PROMPT_COUNT_MAX. Level 3 is past
		// MIN_LEVEL_SHOW_ADS.
		prefs().edit().putInt(ConstantsMatch3.PREFS_HIGHEST_LEVEL_UNLOCKED, 3)
				.putString(ConstantsMatch3.PREFS_RATE_PROMPT_COUNT, "4").commit();
		start();
		ok();
		assertTrue(MyApp.getIsMusicPlaying());
		// With one move left, the drag spends the last move, so the level ends and the game start
		// shows the ad.
		view.moves = 1;
		bottom("511345123", "112512345");
		drag(2, 7, 2, 8);
		assertFalse("music stops while the ad shows", MyApp.getIsMusicPlaying());
		// Idling lets the ad step finish so the music plays again.
		idle(0);
		assertTrue(MyApp.getIsMusicPlaying());
	}

	@Test
	public void aPlayerWhoPaidGetsNoAd() {
		prefs().edit().putInt(ConstantsMatch3.PREFS_HIGHEST_LEVEL_UNLOCKED, 3)
				.putString(ConstantsMatch3.PREFS_RATE_PROMPT_COUNT, "4").putString("IAP_USER", "1").commit();
		start();
		ok();
		view.moves = 1;
		bottom("511345123", "112512345");
		drag(2, 7, 2, 8);
		assertTrue(MyApp.getIsMusicPlaying());
	}

	/**
	 * The prompt does not come on every call, so this retries up to tries times and returns null
	 * if no new dialog appears.
	 */
	private AlertDialog showUntilRatePrompt(int tries) {
		AlertDialog before = dialog();
		for (int i = 0; i < tries && dialog() == before; i++)
			act.showAdvertisment_GameStart();
		return dialog() == before ? null : dialog();
	}

	@Test
	public void theRatePromptCountsNo_YesOpensTheStore_NeverStopsIt() {
		prefs().edit().putInt(ConstantsMatch3.PREFS_HIGHEST_LEVEL_UNLOCKED, 3).commit();
		start();
		ok();
		assertNotNull(showUntilRatePrompt(60));
		assertEquals("Rate Egg Formula", title());
		click(DialogInterface.BUTTON_NEGATIVE);
		// No stores the count 1, Yes stores 99 and opens the store page, and the neutral button
		// stores 99 as well.
		assertEquals("1", prefs().getString(ConstantsMatch3.PREFS_RATE_PROMPT_COUNT, null));

		assertNotNull(showUntilRatePrompt(60));
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("99", prefs().getString(ConstantsMatch3.PREFS_RATE_PROMPT_COUNT, null));
		Intent store = shadowOf(act).getNextStartedActivity();
		assertEquals(Uri.parse("market://details?id=" + PKG), store.getData());
		assertEquals("no prompt after a rating", null, showUntilRatePrompt(30));

		// Resetting the count to 2 brings the prompt back so the neutral button can be tried.
		prefs().edit().putString(ConstantsMatch3.PREFS_RATE_PROMPT_COUNT, "2").commit();
		assertNotNull(showUntilRatePrompt(60));
		click(DialogInterface.BUTTON_NEUTRAL);
		assertEquals("never", "99", prefs().getString(ConstantsMatch3.PREFS_RATE_PROMPT_COUNT, null));
	}

	@Test
	public void theSoundButtonTurnsEffectsAndMusicOffAndOn() throws Exception {
		// Level 1 is below MIN_LEVEL_SHOW_ADS, so no ad stops the music during this test.
		prefs().edit().putInt(ConstantsMatch3.PREFS_HIGHEST_LEVEL_UNLOCKED, 1).commit();
		start();
		ok();
		assertTrue(MyApp.getIsMusicPlaying());
		act.findViewById(R.id.btnSound).performClick();
		assertFalse(MyApp.getIsMusicPlaying());
		bottom("511345123", "112512345");
		drag(2, 7, 2, 8);
		assertFalse(played(R.raw.swap_3));

		act.findViewById(R.id.btnSound).performClick();
		assertTrue(MyApp.getIsMusicPlaying());
		bottom("511345123", "112512345");
		drag(2, 7, 2, 8);
		assertTrue(played(R.raw.swap_3));

		SoundPool pool = act.soundpool;
		controller.pause().resume();
		// SoundPool has no public getter for its state, so the field is read from its superclass
		// by reflection.
		Field state = SoundPool.class.getSuperclass().getDeclaredField("mState");
		state.setAccessible(true);
		assertEquals("a pause releases the sounds that the resume before it made", 0, state.getInt(pool));
	}
}
