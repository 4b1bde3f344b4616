package com.ralsavo.android.eggformula;

import com.ralsavo.android.eggformula.entities.Achievement;
import com.ralsavo.android.eggformula.entities.TrophyCharacter;
import com.ralsavo.android.eggformula.entities.TrophyCharacterContainerType;

public class ConstantsMatch3 {

	public static final String PREFS_NAME = "EggFormulaPrefs";
	public static final String PREFS_HIGHEST_LEVEL_UNLOCKED = "highestLevelUnlocked";
	public static final String PREFS_XP = "xp";
	public static final String LAST_UPDATE_TIME_LONG_KEY = "lastUpdateTime";
	// followed by the level index, e.g. "levelMoves_3"
	public static final String STORE_KEY = "levelMoves_";
	public static final String PREFS_RATE_PROMPT_COUNT = "ratePromptCount";

	// must stay below 99, the count that marks a player who rated or said never
	public static final int RATE_PROMPT_COUNT_MAX = 3;
	public static final int MIN_LEVEL_SHOW_ADS = 2;
	// the number of level_<i>.json files in the assets
	public static final int LEVEL_COUNT = 6;

	public static final String ADMOB_INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";

	// the reminder comes a little after a day, when the wheel can be spun again
	public final long ALARM_MILLIS = 25L * 60 * 60 * 1000;

	private static final Achievement[] achievementList = new Achievement[] {
		new Achievement(R.string.rankHatchling, 0, 1,
				new TrophyCharacter(1, "Hatchling", TrophyCharacterContainerType.EggBlueDots, R.drawable.trophycharacter1_0)),
		new Achievement(R.string.rankChick, 2, 2,
				new TrophyCharacter(2, "Chick", TrophyCharacterContainerType.EggGreenDots, R.drawable.trophycharacter2_0)),
		new Achievement(R.string.rankHen, 4, 3,
				new TrophyCharacter(3, "Hen", TrophyCharacterContainerType.EggBrownDots, R.drawable.trophycharacter3_0)),
		new Achievement(R.string.rankEggMaster, LEVEL_COUNT, 4,
				new TrophyCharacter(4, "Egg Master", TrophyCharacterContainerType.EggBlueDots2, R.drawable.trophycharacter4_0)),
	};

	/**
	 * Ordered by level: entry 0 is the rank at level 0, the fallback for every lower level.
	 */
	public static Achievement[] getAchievementList() {
		return achievementList;
	}
}
