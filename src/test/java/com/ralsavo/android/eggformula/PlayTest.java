package com.ralsavo.android.eggformula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

public class PlayTest extends GameTestBase {

	/** Level 2 (index 1): no holes, walls or coins, 25 moves, and a goal of 32 ice. */
	private void startSecondLevel() {
		prefs().edit().putInt(ConstantsMatch3.PREFS_HIGHEST_LEVEL_UNLOCKED, 1).commit();
		start();
		ok();
	}

	@Test
	public void aSwapThatMakesALineClearsItAndUsesAMove_oneThatMakesNoneIsUndone() {
		startSecondLevel();
		bottom("511345123", "112512345");
		drag(2, 7, 2, 8);
		assertTrue(played(R.raw.swap_3));
		assertEquals("the first wave plays sound 3", act.sound_swap_match,
				shadowOf(act.soundpool).getResourcePlaybacks(R.raw.swap_match_3).get(0).soundId);
		assertTrue(view.score >= 30);
		assertEquals(24, view.moves);
		assertEquals("the cleared cells are filled again", 0, count(0));

		int score = view.score;
		bottom();
		drag(4, 0, 5, 0);
		assertTrue(played(R.raw.swap_invalid));
		assertEquals(24, view.moves);
		assertEquals(score, view.score);
		assertEquals(5, view.Eggs[4][0].eggType);
		assertEquals(1, view.Eggs[5][0].eggType);
	}

	@Test
	public void specialsAreMadeAndGoOff() {
		startSecondLevel();
		// a line of 4 leaves a line egg where the swap ended
		bottom("511345123", "112152345");
		drag(2, 7, 2, 8);
		assertTrue(played(R.raw.four_match_2));
		assertTrue(played(R.raw.special_create_2));
		assertEquals(GameView.LINE_ROW + 1, view.Eggs[2][8].eggType);

		// the line egg clears its whole row
		bottom("511345123", "R12345234");
		view.Ices[8][8].iceLevel = 2;
		drag(2, 7, 2, 8);
		assertEquals(1, view.Ices[8][8].iceLevel);

		// a T or L shape leaves a bomb at the corner
		bottom("341123451", "511345123", "112134512");
		drag(3, 8, 2, 8);
		assertTrue(played(R.raw.t_and_l_shape_2));
		assertEquals(GameView.BOMB + 1, view.Eggs[2][8].eggType);

		// the bomb clears the 3x3 around it
		bottom("511345123", "1B2345234");
		view.Ices[0][7].iceLevel = 2;
		drag(2, 7, 2, 8);
		assertEquals(1, view.Ices[0][7].iceLevel);

		// a line of 5 leaves a magic egg
		bottom("511345123", "112112345");
		drag(2, 7, 2, 8);
		assertTrue(played(R.raw.magic_create));
		assertEquals(GameView.MAGIC, view.Eggs[2][8].eggType);

		// swapped with a neighbour, the magic egg takes every egg of that colour
		bottom("11M345234");
		view.Ices[2][0].iceLevel = 2;
		int moves = view.moves;
		drag(2, 8, 3, 8);
		assertTrue(played(R.raw.magic_destroy));
		assertEquals(1, view.Ices[2][0].iceLevel);
		assertEquals(0, count(GameView.MAGIC));
		assertEquals(moves - 1, view.moves);
	}

	@Test
	public void iceBreaksWallsGoAndGrowCoinsAreTaken() {
		startSecondLevel();
		bottom("511345123", "112512345");
		view.Ices[0][8].iceLevel = 2;
		view.Ices[1][8].iceLevel = 1;
		view.Ices[2][8].iceLevel = 1;
		drag(2, 7, 2, 8);
		assertEquals(1, view.Ices[0][8].iceLevel);
		assertEquals(0, view.Ices[1][8].iceLevel);
		assertEquals("ice that reaches 0 is collected", 2, view.collectedIces);

		// a line next to a wall removes it, and then no wall grows
		bottom("W11345123", "112512345");
		view.Eggs[8][0].eggType = GameView.WALL;
		drag(2, 7, 2, 8);
		assertTrue(played(R.raw.wall_remove_2));
		assertFalse(played(R.raw.wall_grow_2));
		assertEquals(1, count(GameView.WALL));

		// a wall holds up what is above it, new eggs fill the cells under it, and it grows when none was removed
		bottom("1W3451234", "345123451", "511345123", "112512345");
		int aboveWall = view.Eggs[1][4].eggType;
		drag(2, 7, 2, 8);
		assertTrue(view.Eggs[1][6].eggType > 0);
		assertEquals(aboveWall, view.Eggs[1][4].eggType);
		assertTrue(played(R.raw.wall_grow_2));
		assertEquals(2, count(GameView.WALL));

		// a coin that reaches the bottom is taken; only then does a refill drop in another
		act.mNumOfCoins = 3;
		view.spawnedCoins = 1;
		bottom("C11345123", "112512345");
		drag(2, 7, 2, 8);
		assertTrue(played(R.raw.coin));
		assertEquals(1, view.collectedCoins);
		assertEquals(2, view.spawnedCoins);
		assertEquals(1, count(GameView.COIN));
	}

	@Test
	public void aWonLevelSavesProgressAndStartsTheNext_aFailedOneStartsAgain() {
		prefs().edit().putString(ConstantsMatch3.STORE_KEY + 0, "600:0:0:0:3:0#").commit();
		winFirstLevel();
		assertTrue(played(R.raw.level_won_1));
		assertEquals(1, prefs().getInt(ConstantsMatch3.PREFS_HIGHEST_LEVEL_UNLOCKED, 0));
		assertTrue(act.currentXp > 0);
		assertEquals(act.currentXp, prefs().getInt(ConstantsMatch3.PREFS_XP, 0));
		assertNull(prefs().getString(ConstantsMatch3.STORE_KEY + 0, null));
		assertEquals("Level 2/6", title());
		assertEquals(25, view.moves);

		ok();
		view.moves = 1;
		bottom("511345123", "112512345");
		drag(2, 7, 2, 8);
		assertTrue(played(R.raw.level_fail));
		assertEquals("Level 2/6", title());
		assertEquals(25, view.moves);
		assertEquals(1, prefs().getInt(ConstantsMatch3.PREFS_HIGHEST_LEVEL_UNLOCKED, 0));
	}

	@Test
	public void aLevelLeftInProgressComesBack() {
		start();
		ok();
		bottom("123W51234", "345123451", "512345123", "234512345", "451234512",
				"123451234", "345123451", "512145123", "011252345");
		view.Eggs[4][0].eggType = GameView.COIN;
		view.Ices[6][3].iceLevel = 2;
		view.Ices[2][4].iceLevel = 1;
		drag(3, 7, 3, 8);
		GameView before = view;
		controller.pause().stop().destroy();

		start();
		assertEquals(before.moves, view.moves);
		assertEquals(before.score, view.score);
		assertEquals(before.target, view.target);
		for (int x = 0; x < 9; x++) {
			for (int y = 0; y < 9; y++) {
				assertEquals(before.Ices[x][y].iceLevel, view.Ices[x][y].iceLevel);
				int t = before.Eggs[x][y].eggType;
				if (t == GameView.WALL || t == GameView.COIN)
					assertEquals(t, view.Eggs[x][y].eggType);
			}
		}
	}

}
