/*
 * Checks the first-run routing: with fresh preferences the splash starts BeginActivity, and once
 * the "first" preferences hold isfirst 0 it starts LoginActivity. A second test drives the guide
 * pages with synthetic drags and expects the final tap to store that flag and open the login
 * screen.
 */
package com.belvirix.dlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belvirix.dlife.activity.BeginActivity;
import com.belvirix.dlife.activity.LoginActivity;
import com.belvirix.dlife.activity.WelcomeActivity;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.custom.view.ViewFlow;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

	/**
	 * Returns the intent the splash started, or null if none; Robolectric removes the returned
	 * intent from its queue of started intents.
	 */
	private static Intent afterSplash() {
		WelcomeActivity splash = launch(WelcomeActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstLaunchShowsGuidePagesThenLaterLaunchesLogIn() {
		assertEquals(BeginActivity.class.getName(), afterSplash().getComponent().getClassName());
		// commit writes synchronously, so the next splash launch already reads 0.
		RuntimeEnvironment.getApplication().getSharedPreferences("first", Context.MODE_PRIVATE)
				.edit().putInt("isfirst", 0).commit();
		assertEquals(LoginActivity.class.getName(), afterSplash().getComponent().getClassName());
	}

	/**
	 * Drags along the vertical middle: DOWN at fromX, five MOVEs 20 ms apart, UP at toX. With
	 * width 1000, 0.9 to 0.1 passes 740, 580, 420, 260 and 100; equal ends make a tap.
	 */
	private static void touch(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 5; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void guidePagesSwipeAndTheLastOneStoresIsFirstAndOpensLogIn() {
		BeginActivity begin = follow(afterSplash());
		ViewFlow flow = begin.findViewById(R.id.main_viewflow);
		float w = flow.getWidth();
		touch(flow, w / 2, w / 2);
		assertNull(shadowOf(begin).getNextStartedActivity());
		touch(flow, w * 0.9f, w * 0.1f);
		touch(flow, w * 0.9f, w * 0.1f);
		// After two forward swipes this tap should save isfirst 0; the -1 default tells a missing
		// key from a stored 0.
		touch(flow, w / 2, w / 2);
		assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences("first", Context.MODE_PRIVATE).getInt("isfirst", -1));
		assertEquals(LoginActivity.class.getName(), nextStarted(begin).getComponent().getClassName());
	}
}
