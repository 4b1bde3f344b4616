/*
 * Holds the board state in two 9x9 grids of reused cell objects, along with the move and goal
 * counters, and draws them. startGame copies the level arrays from MainActivity. A drag in
 * onTouchEvent calls swap, and after an accepted swap resolve repeats findRuns, clearCells and
 * settle until no line is left. After each accepted move growWall may add a wall, then checkEnd
 * tests the mode's goal and hands control back to the activity to advance or restart. The grids,
 * the counters and the activity's level fields are shared by all these steps.
 */
package com.ralsavo.android.eggformula;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The board of a level. The grids are indexed [x][y], x the column and y the row, the transposed
 * order of the level's TileArray. A move resolves at once: lines clear, eggs fall, new ones fill
 * from the top and new lines clear in turn.
 */
public class GameView extends View {

	/**
	 * A cell type with colour 0, so it never lines up. swap cannot move it, settle lets nothing
	 * fall through it, a clear next to it removes it, and growWall spreads it.
	 */
	static final int WALL = 90;
	/**
	 * A coin has colour 0 because it is at or above MAGIC. isCoin accepts 1001 to 1099, and settle
	 * takes a coin when it reaches the lowest board cell of its column.
	 */
	static final int COIN = 1001;
	/**
	 * Being at or above 50 gives colour 0, so a magic egg never forms a line, and clearCells does
	 * not expand it as a special.
	 */
	static final int MAGIC = 50;
	// Specials keep their colour in the last digit: 11-19 clear their row, 21-29 their column
	// and 31-39 the 3x3 around them.
	static final int LINE_ROW = 10;
	static final int LINE_COLUMN = 20;
	static final int BOMB = 30;

	/**
	 * 0 is empty, 1 up to mNumOfColors are plain colours, 11 to 39 are specials, and MAGIC, WALL
	 * and COIN are the fixed codes above.
	 */
	static class Egg {
		int eggType;
	}

	/**
	 * The number of clears this cell can still take before its ice breaks. A level of 2 is drawn
	 * with bmpIce2.
	 */
	static class Ice {
		int iceLevel;
	}

	/**
	 * All 81 objects are created once in the constructor. After that only their fields change, so
	 * the grids are never null.
	 */
	final Egg[][] Eggs = new Egg[9][9];
	final Ice[][] Ices = new Ice[9][9];

	boolean isAudioOn = true;
	int target;
	int moves;
	int score;
	int collectedIces;
	int collectedCoins;
	/**
	 * Coins placed so far, including the level's own. newEgg stops making coins once this reaches
	 * act.mNumOfCoins.
	 */
	int spawnedCoins;

	Bitmap bmpIce;
	Bitmap bmpIce2;
	Bitmap bmpCoin;
	Bitmap bmpWall;
	/**
	 * Index 0 is left empty so that a colour value from 1 to 6 indexes the array directly.
	 */
	private final Bitmap[] bmpEggs = new Bitmap[7];

	private final MainActivity act;
	final Random random = new Random();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Lets onDraw call initLevel on the first frame only.
	 */
	private boolean levelStarted = false;
	/**
	 * While false, swap ignores every drag. startGame sets it and checkEnd clears it.
	 */
	private boolean playing = false;
	/**
	 * clearCells sets this when any wall goes during the current move. swap reads it to decide
	 * whether growWall runs.
	 */
	private boolean wallRemoved;
	/**
	 * Counts the clearing rounds within one move, so later rounds in a chain play higher sound
	 * ids.
	 */
	private int wave;
	/**
	 * The cell where the last ACTION_DOWN landed. It is -1 before any touch.
	 */
	private int touchX = -1;
	private int touchY = -1;

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The cast requires the view to be hosted by MainActivity; any other context throws
		// ClassCastException.
		act = (MainActivity) context;
		for (int x = 0; x < 9; x++) {
			for (int y = 0; y < 9; y++) {
				Eggs[x][y] = new Egg();
				Ices[x][y] = new Ice();
			}
		}
		bmpIce = BitmapFactory.decodeResource(getResources(), R.drawable.ice1);
		bmpIce2 = BitmapFactory.decodeResource(getResources(), R.drawable.ice2);
		bmpCoin = BitmapFactory.decodeResource(getResources(), R.drawable.coin);
		bmpWall = BitmapFactory.decodeResource(getResources(), R.drawable.wall);
		int[] eggIds = { R.drawable.board_egg1, R.drawable.board_egg2, R.drawable.board_egg3,
				R.drawable.board_egg4, R.drawable.board_egg5, R.drawable.board_egg6 };
		for (int i = 0; i < eggIds.length; i++)
			bmpEggs[i + 1] = BitmapFactory.decodeResource(getResources(), eggIds[i]);
		// The text size scales with screen density, and boardTop and cellSize are both derived
		// from it.
		paint.setTextSize(14 * getResources().getDisplayMetrics().density);

		if (isAudioOn && !MyApp.getIsMusicPlaying())
			MyApp.startPlayingMusic(context);
	}

	/**
	 * Builds the board from the level that initLevel read, with the counters it restored.
	 */
	public void startGame(int score, int collectedIces, int collectedCoins, int spawnedCoins) {
		this.score = score;
		this.collectedIces = collectedIces;
		this.collectedCoins = collectedCoins;
		moves = act.mMoves;
		target = act.mTarget;

		int coins = 0;
		for (int x = 0; x < 9; x++) {
			for (int y = 0; y < 9; y++) {
				// IceArray, WallArray and CoinArray are read as [x][y] like the board. Only
				// TileArray, in isHole, is read as [y][x].
				Ices[x][y].iceLevel = act.IceArray[x][y];
				int type = 0;
				// A wall wins over a coin on the same cell, and a hole keeps type 0.
				if (!isHole(x, y) && act.WallArray[x][y] > 0)
					type = WALL;
				else if (!isHole(x, y) && act.CoinArray[x][y] > 0) {
					type = COIN;
					coins++;
				}
				Eggs[x][y].eggType = type;
			}
		}
		// plain cells get colours that make no line yet
		for (int x = 0; x < 9; x++) {
			for (int y = 0; y < 9; y++) {
				if (!isHole(x, y) && Eggs[x][y].eggType == 0) {
					do {
						// The fill runs x-major and y-minor, so the two cells to the left and the
						// two above are already final. Redrawing until neither pair matches keeps
						// the board free of lines; for example, if (0,3) and (1,3) are both colour
						// 2, then (2,3) cannot be 2.
						Eggs[x][y].eggType = 1 + random.nextInt(act.mNumOfColors);
					} while ((x > 1 && colourAt(x - 1, y) == Eggs[x][y].eggType && colourAt(x - 2, y) == Eggs[x][y].eggType)
							|| (y > 1 && colourAt(x, y - 1) == Eggs[x][y].eggType && colourAt(x, y - 2) == Eggs[x][y].eggType));
				}
			}
		}
		// the level's own coins count as spawned
		this.spawnedCoins = Math.max(spawnedCoins, coins);
		// Input is accepted only once the board is complete.
		playing = true;
		invalidate();
	}

	private boolean isHole(int x, int y) {
		// A TileArray value of 0 marks a cell outside the level's shape.
		return act.TileArray[y][x] == 0;
	}

	private boolean inside(int x, int y) {
		return x >= 0 && x < 9 && y >= 0 && y < 9;
	}

	private static int colour(int eggType) {
		// A type from 1 to 49 keeps its last digit: 23 gives 3 and 7 gives 7. Empty cells, MAGIC,
		// WALL and coins give 0, so none of them matches anything.
		return (eggType > 0 && eggType < MAGIC) ? eggType % 10 : 0;
	}

	private int colourAt(int x, int y) {
		return colour(Eggs[x][y].eggType);
	}

	private boolean isCoin(int eggType) {
		return eggType > 1000 && eggType < 1100;
	}

	private boolean movable(int x, int y) {
		// Out-of-range indices are refused here too, so a drag that ends off the board does
		// nothing.
		return inside(x, y) && !isHole(x, y) && Eggs[x][y].eggType != 0 && Eggs[x][y].eggType != WALL;
	}

	/**
	 * Swaps two neighbouring cells. A swap that makes no line is undone and uses no move.
	 */
	void swap(int x1, int y1, int x2, int y2) {
		// No move is spent unless both cells can be moved.
		if (!playing || moves <= 0 || !movable(x1, y1) || !movable(x2, y2))
			return;
		int t1 = Eggs[x1][y1].eggType;
		int t2 = Eggs[x2][y2].eggType;
		wallRemoved = false;
		wave = 0;

		// With two magic eggs, or a magic egg and a coin, this is 0 and the plain-swap branch
		// handles the pair.
		int magicColour = (t1 == MAGIC) ? colour(t2) : (t2 == MAGIC) ? colour(t1) : 0;
		if (magicColour > 0) {
			// the magic egg takes every egg of its neighbour's colour
			act.playSound(17);
			// This branch spends a move without looking for a line, and the two cells are not
			// exchanged.
			useMove();
			boolean[][] clear = new boolean[9][9];
			for (int x = 0; x < 9; x++)
				for (int y = 0; y < 9; y++)
					clear[x][y] = colourAt(x, y) == magicColour;
			// The magic egg has colour 0, so it is marked by its position instead. Specials of the
			// chosen colour are marked too, and they fire in clearCells.
			clear[t1 == MAGIC ? x1 : x2][t1 == MAGIC ? y1 : y2] = true;
			clearCells(clear);
			// Filling the gaps before resolve lets it clear any lines that the falling eggs make.
			settle();
		} else {
			Eggs[x1][y1].eggType = t2;
			Eggs[x2][y2].eggType = t1;
			// resolve always leaves the board without lines, so any line found here comes from
			// this swap.
			if (findRuns().isEmpty()) {
				Eggs[x1][y1].eggType = t1;
				Eggs[x2][y2].eggType = t2;
				act.playSound(2);
				return;
			}
			act.playSound(1);
			useMove();
		}
		// Passing the swapped cells lets a run of four or five leave its special where the player
		// moved.
		resolve(x1, y1, x2, y2);

		// A wall grows only after a move that removed none.
		if (!wallRemoved)
			growWall();
		invalidate();
		checkEnd();
	}

	private void useMove() {
		// The move is counted before checkEnd runs, so the last move ends the level when its goal
		// is unmet.
		moves--;
		act.updateCurrentLevelMoveMemory(true);
	}

	/**
	 * Lines of three or more of one colour, each as {x, y, length, 1 for a row or 0 for a column}.
	 */
	private List<int[]> findRuns() {
		// Scans each row (horizontal 1) and then each column. start marks the first cell of the
		// current stretch, and b walks on until the colour changes or the line ends. For example,
		// the row colours 2,2,2,5 give start 0, b passing 1 and 2, then at b=3 the run {0, a, 3,
		// 1}, and start becomes 3. A T or L shape yields one row run and one column run that share
		// a cell.
		List<int[]> runs = new ArrayList<>();
		for (int horizontal = 0; horizontal < 2; horizontal++) {
			for (int a = 0; a < 9; a++) {
				int start = 0;
				for (int b = 1; b <= 9; b++) {
					int c = colourOnLine(horizontal, a, start);
					if (b < 9 && c > 0 && colourOnLine(horizontal, a, b) == c)
						continue;
					// A stretch whose colour is 0 (empty, wall, coin or magic) is never a run.
					if (c > 0 && b - start >= 3)
						runs.add(horizontal == 1 ? new int[] { start, a, b - start, 1 } : new int[] { a, start, b - start, 0 });
					start = b;
				}
			}
		}
		return runs;
	}

	private int colourOnLine(int horizontal, int line, int pos) {
		return horizontal == 1 ? colourAt(pos, line) : colourAt(line, pos);
	}

	/**
	 * Clears the lines wave by wave until none is left, and leaves the specials that they make.
	 */
	private void resolve(int x1, int y1, int x2, int y2) {
		List<int[]> runs;
		while (!(runs = findRuns()).isEmpty()) {
			// The first round plays 3, the second 4, and every round from the tenth on plays 12.
			act.playSound(Math.min(3 + wave, 12));
			wave++;

			boolean[][] clear = new boolean[9][9];
			// hits reaches 2 where a row run and a column run cross.
			int[][] hits = new int[9][9];
			for (int[] r : runs) {
				for (int i = 0; i < r[2]; i++) {
					int x = r[0] + i * r[3];
					int y = r[1] + i * (1 - r[3]);
					clear[x][y] = true;
					hits[x][y]++;
				}
			}

			List<int[]> made = new ArrayList<>();
			for (int[] r : runs) {
				// Every cell of a run has the same colour, so the first cell gives it.
				int c = colourAt(r[0], r[1]);
				int[] cross = null;
				// The default pivot is the cell at index length/2. A row of four from x=2 gives
				// x=4, and a run of five gives its middle cell. A swapped cell inside the run
				// takes its place.
				int[] pivot = { r[0] + r[2] / 2 * r[3], r[1] + r[2] / 2 * (1 - r[3]) };
				for (int i = 0; i < r[2]; i++) {
					int x = r[0] + i * r[3];
					int y = r[1] + i * (1 - r[3]);
					if (hits[x][y] > 1)
						cross = new int[] { x, y };
					if ((x == x1 && y == y1) || (x == x2 && y == y2))
						pivot = new int[] { x, y };
				}
				if (cross != null) {
					// a T or L shape: its row and its column cross, so one bomb for the two
					if (r[3] == 1) {
						made.add(new int[] { cross[0], cross[1], BOMB + c });
						act.playSound(15);
						act.playSound(16);
					}
				} else if (r[2] >= 5) {
					made.add(new int[] { pivot[0], pivot[1], MAGIC });
					act.playSound(14);
				} else if (r[2] == 4) {
					made.add(new int[] { pivot[0], pivot[1], (r[3] == 1 ? LINE_ROW : LINE_COLUMN) + c });
					act.playSound(18);
					act.playSound(16);
				}
			}

			// Clearing comes first, so the new specials are written into the emptied cells and
			// survive this round.
			clearCells(clear);
			for (int[] m : made)
				Eggs[m[0]][m[1]].eggType = m[2];
			settle();
		}
	}

	/**
	 * Clears the marked cells and what the specials among them reach. Each egg scores, breaks a
	 * level of the ice under it, and removes the walls next to it.
	 */
	private void clearCells(boolean[][] clear) {
		// Passes repeat until one marks nothing new, so a special caught in another special's
		// blast fires too. For example, a 13 in row 2 marks the whole row; if that row holds a 25,
		// a later check marks its column.
		boolean grown = true;
		while (grown) {
			grown = false;
			for (int x = 0; x < 9; x++) {
				for (int y = 0; y < 9; y++) {
					int t = Eggs[x][y].eggType;
					// Types 1 to 10 are plain and types from 50 up are magic, wall or coin, so
					// only 11 to 49 expand.
					if (!clear[x][y] || t <= LINE_ROW || t >= MAGIC)
						continue;
					for (int i = 0; i < 9; i++) {
						if (t < LINE_COLUMN)
							grown |= mark(clear, i, y);
						else if (t < BOMB)
							grown |= mark(clear, x, i);
						else
							grown |= mark(clear, x - 1 + i % 3, y - 1 + i / 3);
					}
				}
			}
		}

		boolean removed = false;
		int[][] sides = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };
		for (int x = 0; x < 9; x++) {
			for (int y = 0; y < 9; y++) {
				if (!clear[x][y])
					continue;
				// Every cleared cell scores 10, including magic eggs and specials.
				score += 10;
				Eggs[x][y].eggType = 0;
				// A level-2 ice needs two clears on its cell. collectedIces counts the cells whose
				// ice is gone, not the levels broken.
				if (Ices[x][y].iceLevel > 0) {
					Ices[x][y].iceLevel--;
					if (Ices[x][y].iceLevel == 0)
						collectedIces++;
				}
				for (int[] s : sides) {
					// A wall next to any cleared cell is emptied without scoring, and settle
					// refills that cell.
					if (inside(x + s[0], y + s[1]) && Eggs[x + s[0]][y + s[1]].eggType == WALL) {
						Eggs[x + s[0]][y + s[1]].eggType = 0;
						removed = true;
					}
				}
			}
		}
		if (removed) {
			wallRemoved = true;
			act.playSound(23);
		}
	}

	private boolean mark(boolean[][] clear, int x, int y) {
		// Walls, coins and empty cells survive blasts, while magic eggs are taken. It returns true
		// only for a new mark, which tells clearCells to make another pass.
		if (!inside(x, y) || clear[x][y] || (colourAt(x, y) == 0 && Eggs[x][y].eggType != MAGIC))
			return false;
		clear[x][y] = true;
		return true;
	}

	/**
	 * Lets the eggs fall and fills the columns from the top, taking the coins that reach the
	 * bottom, until nothing moves.
	 */
	private void settle() {
		boolean taken = true;
		while (taken) {
			for (int x = 0; x < 9; x++) {
				// Each column is walked bottom-up, so every empty cell pulls the nearest egg above
				// it. The cell vacated by the pull is filled later in the same pass.
				for (int y = 8; y >= 0; y--) {
					if (isHole(x, y) || Eggs[x][y].eggType != 0)
						continue;
					// holes are passed over; a wall holds up what is above it, and under it new eggs drop in
					int above = y - 1;
					while (above >= 0 && (isHole(x, above) || Eggs[x][above].eggType == 0))
						above--;
					// With nothing above, or a wall as the nearest content, a new egg is created
					// in place.
					if (above < 0 || Eggs[x][above].eggType == WALL) {
						Eggs[x][y].eggType = newEgg();
					} else {
						Eggs[x][y].eggType = Eggs[x][above].eggType;
						Eggs[x][above].eggType = 0;
					}
				}
			}

			taken = false;
			for (int x = 0; x < 9; x++) {
				// Finds the lowest board cell of the column. A coin there is taken, and the gap it
				// leaves needs another fill pass.
				int y = 8;
				while (y > 0 && isHole(x, y))
					y--;
				if (isCoin(Eggs[x][y].eggType)) {
					Eggs[x][y].eggType = 0;
					collectedCoins++;
					act.playSound(19);
					taken = true;
				}
			}
		}
	}

	private int newEgg() {
		// At most one coin is on the board at a time. With mNumOfCoins 3, one spawned and none on
		// the board, the next new egg is a coin and the count becomes 2.
		if (spawnedCoins < act.mNumOfCoins && !coinOnBoard()) {
			spawnedCoins++;
			return COIN;
		}
		return 1 + random.nextInt(act.mNumOfColors);
	}

	private boolean coinOnBoard() {
		for (int x = 0; x < 9; x++)
			for (int y = 0; y < 9; y++)
				if (isCoin(Eggs[x][y].eggType))
					return true;
		return false;
	}

	private void growWall() {
		// A plain egg next to two walls is listed twice, so it is more likely to be picked. With
		// no wall beside a plain egg, nothing happens.
		List<int[]> spots = new ArrayList<>();
		for (int x = 0; x < 9; x++) {
			for (int y = 0; y < 9; y++) {
				if (Eggs[x][y].eggType != WALL)
					continue;
				int[][] sides = { { x + 1, y }, { x - 1, y }, { x, y + 1 }, { x, y - 1 } };
				for (int[] s : sides)
					if (inside(s[0], s[1]) && Eggs[s[0]][s[1]].eggType > 0 && Eggs[s[0]][s[1]].eggType < LINE_ROW)
						spots.add(s);
			}
		}
		if (spots.isEmpty())
			return;
		int[] s = spots.get(random.nextInt(spots.size()));
		Eggs[s[0]][s[1]].eggType = WALL;
		act.playSound(22);
	}

	private boolean goalMet() {
		boolean scoreMet = score >= target;
		boolean iceMet = collectedIces >= act.mTargetIces;
		// Any mode other than 1 to 4 is never won, so such a level ends only when its moves run
		// out.
		switch (act.mMode) {
			case 1: return scoreMet;
			case 2: return iceMet;
			case 3: return scoreMet && iceMet;
			case 4: return collectedCoins >= act.mNumOfCoins;
			default: return false;
		}
	}

	private void checkEnd() {
		if (goalMet()) {
			playing = false;
			act.playSound(20);
			// The won index is kept before the increment, so the memory removed is that of the
			// level just played.
			int wonIndex = act.mLevelIndex;
			// XP gained is a tenth of the score, so 650 adds 65.
			act.currentXp += score / 10;
			act.mLevelIndex++;
			act.advanceLevel();
			act.removeLevelMoveMemory(wonIndex);
		} else if (moves <= 0) {
			playing = false;
			act.playSound(21);
			// The level index stays the same, so the initLevel call below loads this level again.
			act.removeLevelMoveMemory(act.mLevelIndex);
		} else {
			return;
		}
		// Both a win and a loss pass through the ad and then initLevel. A game still in progress
		// has already returned.
		act.showAdvertisment_GameStart();
		act.initLevel();
	}

	void toggleAudio() {
		isAudioOn = !isAudioOn;
		if (isAudioOn)
			MyApp.startPlayingMusic(getContext());
		else
			MyApp.stopPlayingMusic();
	}

	float boardTop() {
		// The three header lines sit at multiples of 1.15 times the text size, reaching 3.45 times
		// it, so the board starts just below them.
		return paint.getTextSize() * 3.6f;
	}

	float cellSize() {
		// Cells are square and fit the width or the height left below the header, whichever is
		// smaller. For example, width 900, height 1200 and boardTop 150 give min(900, 1050)/9 =
		// 100.
		return Math.min(getWidth(), getHeight() - boardTop()) / 9f;
	}

	/**
	 * A drag from an egg towards a neighbour swaps the two.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// floor, unlike an int cast, makes a touch just above the board row -1 rather than 0, so
		// swap refuses it.
		int x = (int) Math.floor(event.getX() / cellSize());
		int y = (int) Math.floor((event.getY() - boardTop()) / cellSize());
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchX = x;
			touchY = y;
		} else if (event.getAction() == MotionEvent.ACTION_UP && (x != touchX || y != touchY)) {
			// Only the longer axis of the drag counts, and the swap moves one cell that way
			// whatever the distance. A tie counts as vertical.
			if (Math.abs(x - touchX) > Math.abs(y - touchY))
				swap(touchX, touchY, touchX + Integer.signum(x - touchX), touchY);
			else
				swap(touchX, touchY, touchX, touchY + Integer.signum(y - touchY));
		}
		// Consuming ACTION_DOWN is what makes the following ACTION_UP arrive here.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// the first frame starts the level; after the last level no game starts
		if (!levelStarted) {
			levelStarted = true;
			act.initLevel();
		}

		canvas.drawColor(Color.rgb(255, 248, 225));
		float line = paint.getTextSize() * 1.15f;
		// Mode 2 shows only the ice, mode 3 shows score and ice, and mode 4 shows coins in their
		// place.
		String goal = String.format(act.getString(R.string.scorex), score, target);
		String ice = String.format(act.getString(R.string.icex), collectedIces, act.mTargetIces);
		if (act.mMode == 2)
			goal = ice;
		else if (act.mMode == 3)
			goal = goal + "  " + ice;
		else if (act.mMode == 4)
			goal = String.format(act.getString(R.string.coinsx), collectedCoins, act.mNumOfCoins);
		paint.setColor(Color.BLACK);
		canvas.drawText(act.getCurrentRankByLevel(act.mLevelIndex), 4, line, paint);
		canvas.drawText(String.format(act.getString(R.string.levelx), act.mLevelIndex + 1) + "/" + ConstantsMatch3.LEVEL_COUNT
				+ "  " + String.format(act.getString(R.string.movesx), moves), 4, 2 * line, paint);
		canvas.drawText(goal, 4, 3 * line, paint);

		float size = cellSize();
		for (int x = 0; x < 9; x++) {
			for (int y = 0; y < 9; y++) {
				if (isHole(x, y))
					continue;
				// The one-pixel inset leaves a gap line between cells.
				RectF r = new RectF(x * size + 1, boardTop() + y * size + 1, (x + 1) * size - 1, boardTop() + (y + 1) * size - 1);
				paint.setColor(Color.rgb(225, 220, 205));
				canvas.drawRect(r, paint);
				int iceLevel = Ices[x][y].iceLevel;
				if (iceLevel > 0)
					canvas.drawBitmap(iceLevel > 1 ? bmpIce2 : bmpIce, null, r, null);

				int t = Eggs[x][y].eggType;
				if (t == WALL)
					canvas.drawBitmap(bmpWall, null, r, null);
				else if (isCoin(t))
					canvas.drawBitmap(bmpCoin, null, r, null);
				else if (colour(t) > 0)
					canvas.drawBitmap(bmpEggs[colour(t)], null, r, null);

				paint.setColor(Color.WHITE);
				// Each special is drawn over its colour: a white disc for magic, a horizontal bar
				// for a row special, a vertical bar for a column special, and a black dot for a
				// bomb.
				if (t == MAGIC)
					canvas.drawCircle(r.centerX(), r.centerY(), size / 3, paint);
				else if (t > LINE_ROW && t < LINE_COLUMN)
					canvas.drawRect(r.left, r.centerY() - size / 10, r.right, r.centerY() + size / 10, paint);
				else if (t > LINE_COLUMN && t < BOMB)
					canvas.drawRect(r.centerX() - size / 10, r.top, r.centerX() + size / 10, r.bottom, paint);
				else if (t > BOMB && t < MAGIC) {
					paint.setColor(Color.BLACK);
					canvas.drawCircle(r.centerX(), r.centerY(), size / 6, paint);
				}
			}
		}
	}
}
