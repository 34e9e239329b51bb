/*
 * Application subclass that keeps a static reference to itself, set in onCreate, plus a list of
 * live activities fed by the base activities' add and remove calls. onTerminate finishes each
 * listed activity, looping over a copy so that removals made while finishing cannot disturb the
 * loop.
 */
package com.lanrilor.app;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class ZDevAppContext extends Application {

	private static ZDevAppContext instance;

	private final List<Activity> openActivities = new ArrayList<Activity>();

	public static ZDevAppContext getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public void addActivity(Activity activity) {
		openActivities.add(activity);
	}

	public void removeActivity(Activity activity) {
		openActivities.remove(activity);
	}

	/**
	 * Exits the app: finishes every open activity and returns.
	 */
	@Override
	public void onTerminate() {
		for (Activity activity : new ArrayList<Activity>(openActivities)) {
			activity.finish();
		}
		openActivities.clear();
	}
}
