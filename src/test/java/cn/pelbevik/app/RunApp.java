/*
 * Launches LoadingActivity under Robolectric and keeps building each activity the app starts until
 * no new one appears. It then prints the final screen's class and visible texts and saves its
 * drawn window as a PNG.
 */
package cn.pelbevik.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelbevik.app.ac.LoadingActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/**
 * The run command (see README): starts the stub server, launches LoadingActivity, follows the
 * screens it opens, then prints the screen reached and writes target/screen.png.
 */
public class RunApp extends AppTestBase {

	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// Runs the main looper once, so pending posts and answers are handled.
			waitUntil(() -> true);
			Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
			if (next == null) {
				Thread.sleep(100);
				continue;
			}
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			// After each new screen the deadline becomes 3 seconds away, so the loop ends once the
			// app settles. If no screen is ever started, it runs the full 20 seconds.
			end = System.currentTimeMillis() + 3000;
		}
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		// Width and height are at least 1, because createBitmap rejects zero sizes.
		Bitmap bm = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bm));
		try (FileOutputStream o = new FileOutputStream("target/screen.png")) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		System.out.println("Screenshot: target/screen.png");
	}

	private void printTexts(View v) {
		// Hidden views and everything under them are skipped.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
