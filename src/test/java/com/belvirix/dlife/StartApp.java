/*
 * Boots the app at its splash activity, lets 2.5 s of fake main-looper time pass, then launches
 * the screen the splash started. It prints that screen's visible texts, hints and images, draws
 * its decor view into a bitmap and writes target/screenshot.png; NATIVE graphics mode makes
 * Robolectric render real pixels.
 */
package com.belvirix.dlife;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.dlife.activity.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (mvn -B test -Dtest=StartApp): starts the backend stand-in, boots the app from its launcher
 * activity, passes the splash, prints the screen it reached and what it shows, and writes target/screenshot.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		WelcomeActivity splash = launch(WelcomeActivity.class);
		System.out.println("started " + splash.getApplication().getClass().getName() + ", splash " + splash.getClass().getSimpleName());
		// Runs main-looper tasks due within 2500 ms of fake time, so a start the splash posts with
		// a shorter delay fires here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		Activity screen = follow(nextStarted(splash));
		waitFor(() -> true);
		System.out.println("reached " + screen.getClass().getSimpleName() + ", showing:");
		View root = screen.getWindow().getDecorView();
		print(root);
		// The decor view must already be laid out: a width or height of zero makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target", "screenshot.png");
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("screenshot " + out.getAbsolutePath());
		assertTrue(out.length() > 0);
	}

	/**
	 * Walks the tree depth-first. A view that is not VISIBLE is skipped with its whole subtree. A
	 * TextView prints its text, or its hint in brackets when the text is empty, so an empty
	 * EditText with hint Name prints "EditText: [Name]".
	 */
	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String s = (t.getText() + "").trim();
			if (!s.isEmpty() || t.getHint() != null) {
				System.out.println("  " + v.getClass().getSimpleName() + ": " + (s.isEmpty() ? "[" + t.getHint() + "]" : s));
			}
		}
		if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
			System.out.println("  ImageView: a picture");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
