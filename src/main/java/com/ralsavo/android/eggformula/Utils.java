/*
 * Helpers for a tile game and its UI: drawing a bevelled tile bitmap, dealing a shuffled deck,
 * showing simple alert dialogs, and measuring views, the screen and elapsed time. The static
 * members take a Context or need none. The instance methods read display metrics through
 * MyApp.getContext(), so they need an instance and an initialised application context.
 * getDefaultDensity feeds textAsBitmap, and getScreenDensity feeds both of them as well as
 * getScreenRawWidth.
 */
package com.ralsavo.android.eggformula;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.util.Date;
import java.util.Random;

public class Utils {

	/**
	 * Deal puts four copies of each tile kind, so a deck array needs at least 144 slots.
	 */
	public static final int TILE_COUNT = 36;

	private static final int TILE_ANGLE_COLOR = 0xFFFFFFFF;
	private static final int TILE_BORDER_COLOR = 0xFF000000;
	private static final int TILE_SIDE_COLOR = 0xB4DF7852;
	private static final int TILE_FILL_COLOR = 0xFFE0E0E0;

	/**
	 * The bitmap is (MAX_X+WIDTH_DELTA) by (MAX_Y+WIDTH_DELTA), with the face right of
	 * x=WIDTH_DELTA and a slanted side band below and left of it; e.g. 40, 50 and 10 give a 50x60
	 * bitmap with PICTURE_X 49 and PICTURE_Y 59.
	 */
	public static Bitmap createTileBitmap(final int MAX_X, final int MAX_Y, final int WIDTH_DELTA) {
		Bitmap image = Bitmap.createBitmap(MAX_X + WIDTH_DELTA, MAX_Y + WIDTH_DELTA, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(image);
		Paint paint = new Paint();

		final int PICTURE_X = MAX_X + WIDTH_DELTA - 1;
		final int PICTURE_Y = MAX_Y + WIDTH_DELTA - 1;
		paint.setAntiAlias(false);
		paint.setStrokeWidth(3);

		// Clearing to transparent keeps the corners outside the face and the bevel see-through.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(TILE_FILL_COLOR);
		canvas.drawRect(WIDTH_DELTA, 1, PICTURE_X, MAX_Y, paint);

		paint.setStyle(Paint.Style.STROKE);
		// White highlight lines run along the face's left and bottom edges, plus one point at each
		// face corner.
		paint.setColor(TILE_ANGLE_COLOR);
		canvas.drawLine(WIDTH_DELTA - 1, 1, WIDTH_DELTA - 1, MAX_Y, paint);
		canvas.drawLine(WIDTH_DELTA - 1, MAX_Y, PICTURE_X - 1, MAX_Y, paint);
		canvas.drawPoint(WIDTH_DELTA, 1, paint);
		canvas.drawPoint(WIDTH_DELTA, MAX_Y - 1, paint);
		canvas.drawPoint(PICTURE_X - 1, 1, paint);
		canvas.drawPoint(PICTURE_X - 1, MAX_Y - 1, paint);

		paint.setColor(TILE_SIDE_COLOR);
		// Each pass draws one vertical side line at x=i and one horizontal line at y=PICTURE_Y-i;
		// with WIDTH_DELTA 10, i runs from 3 to 6, and a WIDTH_DELTA of 6 or less draws no side
		// lines.
		for (int i = 3; i < WIDTH_DELTA - 3; i++) {
			canvas.drawLine(i, WIDTH_DELTA - i, i, PICTURE_Y, paint);
			canvas.drawLine(1, PICTURE_Y - i, PICTURE_X - WIDTH_DELTA + i, PICTURE_Y - i, paint);
		}

		// The black outline covers the side's outer edges, the two diagonals joining face to side,
		// and the face's top and right edges.
		paint.setColor(TILE_BORDER_COLOR);

		canvas.drawLine(0, WIDTH_DELTA, 0, PICTURE_Y, paint);
		canvas.drawLine(1, PICTURE_Y, MAX_X, PICTURE_Y, paint);
		canvas.drawLine(0, WIDTH_DELTA + 1, WIDTH_DELTA + 1, 0, paint);

		canvas.drawLine(MAX_X, PICTURE_Y, PICTURE_X, MAX_Y, paint);
		canvas.drawLine(1, PICTURE_Y, WIDTH_DELTA, MAX_Y, paint);
		canvas.drawLine(WIDTH_DELTA, 0, PICTURE_X, 0, paint);
		canvas.drawLine(PICTURE_X, 1, PICTURE_X, MAX_Y, paint);
		return image;
	}

	public static DisplayMetrics getDisplayMetrics(final Context context) {
		final Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		final DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		return dm;
	}

	// Fills the array with a random shuffle of four copies of every tile
	static void Deal(final int[] deck) {
		// Holds 0,0,0,0,1,1,1,1 and so on up to 35, 144 entries in all.
		int[] unused = new int[TILE_COUNT * 4];
		Random random = new Random();
		int i = 0, j, m = 0;
		for (; i < TILE_COUNT; i++)
			for (j = 0; j < 4; j++, m++)
				unused[m] = i;
		i = TILE_COUNT * 4;
		// Draws without replacement: it picks a random index among the i entries left, places that
		// entry in the next deck slot, and shifts later entries left to close the gap. For
		// example, with i=144 and m=10, unused[10], which is 2, goes to deck[0]; the last
		// remaining entry is copied after the loop.
		while (i > 1) {
			m = random.nextInt(i);
			if (m < i) {
				deck[TILE_COUNT * 4 - i] = unused[m];
				for (j = m + 1; j < TILE_COUNT * 4; j++)
					unused[j - 1] = unused[j];
				i--;
			}
		}
		deck[TILE_COUNT * 4 - 1] = unused[0];
	}

	/**
	 * "OK" runs onPositive; "No" and cancelling just dismiss. The dialog is already showing when
	 * returned.
	 */
	static AlertDialog Question(final Context context, final int messageId, final DialogInterface.OnClickListener onPositive) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(messageId);
		builder.setPositiveButton(R.string.ok, onPositive);
		builder.setNegativeButton(R.string.no, null);
		builder.setCancelable(true);
		return builder.show();
	}

	/**
	 * Works like the id version, but the positive button reads "yes" instead of "ok".
	 */
	static AlertDialog Question(final Context context, final String message, final DialogInterface.OnClickListener onPositive) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.yes, onPositive);
		builder.setNegativeButton(R.string.no, null);
		builder.setCancelable(true);
		return builder.show();
	}

	/**
	 * Shows one neutral OK button with no action; the dialog is already showing when returned.
	 */
	static AlertDialog Note(final Context context, final int messageId) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(messageId);
		builder.setNeutralButton(android.R.string.ok, null);
		builder.setCancelable(true);
		return builder.show();
	}

	static AlertDialog Note(final Context context, final String message) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setNeutralButton(android.R.string.ok, null);
		builder.setCancelable(true);
		return builder.show();
	}

	/**
	 * Elapsed milliseconds are divided down by granularity, and any other string means days;
	 * 5,400,000 ms with "hour" gives 1, since long division truncates before floor runs.
	 */
	public int getAge(final long creationDate, final String granularity) {
		final long currentDate = new Date().getTime();
		final long diff = currentDate - creationDate;
		double diffdouble;
		if (granularity.equals("hour")) {
			diffdouble = Math.floor(diff / (1000 * 60 * 60));
		}
		else if (granularity.equals("minute")) {
			diffdouble = Math.floor(diff / (1000 * 60));
		}
		else if (granularity.equals("second")) {
			diffdouble = Math.floor(diff / (1000));
		}
		else {
			diffdouble = Math.floor(diff / (1000 * 60 * 60 * 24));
		}
		return (int) diffdouble;
	}

	/**
	 * Returns the truncated logarithm of sum in base power, e.g. sum 10 and power 2 give 3.32,
	 * which becomes 3.
	 */
	public int custLog(final int sum, final int power) {
		return (int) (Math.log(sum) / Math.log(power));
	}

	/**
	 * Adds getLeft at each level up the parent chain until the parent is the root view, giving x
	 * relative to the root; a null view gives 0.
	 */
	public int getRelativeLeft(final View myView) {
		if (myView != null) {
			if (myView.getParent() == myView.getRootView())
				return myView.getLeft();
			else
				return myView.getLeft() + this.getRelativeLeft((View) myView.getParent());
		}
		else
			return 0;
	}

	/**
	 * Same climb as getRelativeLeft, summing getTop to give y relative to the root view.
	 */
	public int getRelativeTop(final View myView) {
		if (myView != null) {
			if (myView.getParent() == myView.getRootView())
				return myView.getTop();
			else
				return myView.getTop() + this.getRelativeTop((View) myView.getParent());
		}
		else
			return 0;
	}

	private float getScreenDensity() {
		return MyApp.getContext().getResources().getDisplayMetrics().density;
	}

	/**
	 * Sets a minimum of 2.0: density 1.5 returns 2.0, while 3.0 returns 3.0.
	 */
	public float getDefaultDensity() {
		if (this.getScreenDensity() < 2.0f)
			return 2.0f;
		else
			return this.getScreenDensity();
	}

	public int getScreenWidth() {
		final DisplayMetrics dm = MyApp.getContext().getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public int getScreenRawWidth() {
		final DisplayMetrics dm = MyApp.getContext().getResources().getDisplayMetrics();
		final int w=dm.widthPixels;
		int res = 0;
		// The check prevents division by zero; e.g. 1080 px at density 2.75 gives 392, truncated
		// from 392.7.
		if (this.getScreenDensity() > 0.0f)
			res = (int) (w/this.getScreenDensity());
		return res;
	}

	public Bitmap textAsBitmap(final String text, final Typeface tpf, final int textSize) {
		final float scale = this.getDefaultDensity();
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Text size is scaled by getDefaultDensity, so size 12 becomes at least 24 pixels.
		paint.setTextSize(textSize * scale);
		paint.setColor(Color.BLACK);
		paint.setTypeface(tpf);
		paint.setTextAlign(Paint.Align.LEFT);
		// ascent is negative, so drawing at -ascent puts the top of the text at y 0, and the
		// height of ascent plus descent fits the glyphs exactly.
		final float baseline = -paint.ascent();
		final int width = (int) (paint.measureText(text) + 0.5f);
		final int height = (int) (baseline + paint.descent() + 0.5f);
		final Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(image);
		canvas.drawText(text, 0, baseline, paint);
		return image;
	}

}
