package com.ralsavo.android.eggformula;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;

import java.io.FileOutputStream;

/**
 * The app's start here, not part of the test run: the launcher entry under Robolectric, one second
 * for init(), then the game's first frames. It prints what shows and saves the screen to
 * target/screen.png. Run: mvn -q test -Dtest=StartApp
 */
public class StartApp extends GameTestBase {

	@Test
	public void launch() throws Exception {
		start();
		for (int i = 0; i < 3; i++) {
			idle(act.FRAME_RATE);
			frame();
		}
		System.out.println(title() + ": " + shadowOf(dialog()).getMessage());
		for (int y = 0; y < 9; y++) {
			StringBuilder row = new StringBuilder();
			for (int x = 0; x < 9; x++)
				row.append(String.format("%5d", view.Eggs[x][y].eggType));
			System.out.println(row);
		}

		View screen = act.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
