package com.belvirix.dlife;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.belvirix.dlife.activity.LoginActivity;
import com.belvirix.standin.BackendStandIn;
import com.belvirix.wisdomqujing.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** Base of the app's tests: a fresh backend stand-in per test class, and waiting with the main looper idled. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Static and shared by every test of a class. A test that changes a table or an answer
	 * restores it, mostly in finally.
	 */
	protected static BackendStandIn server;

	@BeforeClass
	public static void startServer() {
		server = BackendStandIn.start();
	}

	@AfterClass
	public static void stopServer() {
		server.close();
	}

	/** Idles the main looper until the condition holds: requests answer on worker threads. */
	protected static void waitFor(BooleanSupplier condition) {
		// Each wait gives up after 15 s.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling runs the callbacks that worker threads posted when their requests finished.
			// The condition is checked after every idle, and the 20 ms sleep lets those threads
			// progress.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static <T extends Activity> T launch(Class<T> type) {
		return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** Waits for the next activity the screen starts, and returns its intent. */
	protected static Intent nextStarted(Activity from) {
		Intent[] next = new Intent[1];
		// A one-element array, because the lambda cannot assign a local. getNextStartedActivity
		// consumes the intent, so the one seen must be kept.
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Launches the activity an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Intent intent) {
		try {
			// The class comes from the intent's component name. An unknown class fails the test.
			return launch((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Logs a seeded resident (password 123456) in on the login screen; returns the intent of the screen it opens. */
	protected static Intent logIn(String phone) {
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.user_phone, phone);
		type(login, R.id.user_psw, "123456");
		click(login, R.id.login_btn);
		return nextStarted(login);
	}

	/** A picture as the phone's gallery hands it back: a content Uri whose _data column is a new PNG file. */
	protected static Uri galleryPicture(Context context) {
		// The nanoTime suffix gives every pick its own file, so an earlier picture is never
		// overwritten.
		File file = new File(context.getCacheDir(), "pick" + System.nanoTime() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		ShadowContentResolver.registerProviderInternal("gallery", new Gallery());
		return Uri.parse("content://gallery" + file.getAbsolutePath());
	}

	/** Presses a camera button and answers as a camera app: a new PNG in the file the capture names, and an intent without data. */
	protected static void takePhoto(Activity screen, View cameraButton) {
		// The provider is attached with MediaStore's authority so the screen's query and call
		// reach it.
		ProviderInfo scanner = new ProviderInfo();
		scanner.authority = MediaStore.AUTHORITY;
		Gallery media = new Gallery();
		media.attachInfo(screen, scanner);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
		cameraButton.performClick();
		Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
		// The capture intent's EXTRA_OUTPUT is taken as a file-path Uri, and the photo is moved
		// there.
		File taken = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		if (!new File(galleryPicture(screen).getPath()).renameTo(taken)) {
			throw new AssertionError("no photo at " + taken);
		}
		// An empty result intent, as a camera returns when it wrote to EXTRA_OUTPUT.
		shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, new Intent());
	}

	/** The gallery's media store: the path of a picture's Uri is its file. */
	private static class Gallery extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			// One row: the Uri's path as the _data column.
			c.addRow(new Object[] {uri.getPath()});
			return c;
		}

		/** The media scanner, asked for a camera's output file: the file's own Uri. */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// arg is taken as a file path and answered with its file Uri.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Nothing is stored: inserts give no Uri, and deletes and updates touch no rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	protected static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}
}
