/*
 * Draws the whole decor view, action bar included, into a bitmap of its laid-out size and writes
 * it as PNG at quality 100.
 */
package com.talderia.android.flipsocial;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.talderia.android.flipsocial.activities.FlipSocialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Not a test: the README's way to start the app in its host. Robolectric makes FlipApplication and
 * starts FlipSocialActivity at a phone's size; the home screen is saved to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class HomeScreenshot {
	@Test
	public void start() throws Exception {
		FlipSocialActivity activity = Robolectric.buildActivity(FlipSocialActivity.class).setup().get();
		View root = activity.getWindow().getDecorView();
		// setup() has already laid the window out, so the size is real; at xxhdpi, 411 dp is 1233
		// pixels wide.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream fails if the target
		// folder does not exist.
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
