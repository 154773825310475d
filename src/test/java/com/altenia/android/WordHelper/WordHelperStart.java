/*
 * Runs as a test only to launch the app: it starts WordServices, sets up the activity in
 * Robolectric, draws the window's decor view into an ARGB bitmap and writes the result as a PNG.
 * Native graphics mode makes that drawing produce real pixels.
 */
package com.altenia.android.WordHelper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.WordServices;

/**
 * The app's start in its host here: runs the stand-in services, then creates, starts, resumes and
 * shows WordHelperActivity in Robolectric and writes its screen to target/screen.png. Not part of
 * the test run; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WordHelperStart {

	@Test
	public void start() throws Exception {
		System.out.println("stand-in services at " + WordServices.start());
		WordHelperActivity activity = Robolectric.buildActivity(WordHelperActivity.class).setup().get();
		View screen = activity.getWindow().getDecorView();
		// The size comes from the layout pass in setup; a width or height of zero would make
		// createBitmap throw IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("WordHelperActivity is showing; its screen is in " + png.getAbsolutePath());
	}
}
