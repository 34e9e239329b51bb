package com.lanrilor.cache;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A named object cache on disk, one serialized file per key; read objects stay in memory until
 * close().
 */
public class ZDevCaches {

	private final File dir;

	private final Map<String, Object> objects = new HashMap<String, Object>();

	private ZDevCaches(File dir) {
		this.dir = dir;
		// Creates the directory and its parents if they are missing; an existing one is kept.
		dir.mkdirs();
	}

	/**
	 * Each call returns a new instance with its own memory map, so two instances for one name do
	 * not share cached objects.
	 */
	public static ZDevCaches get(Context context, String name) {
		return new ZDevCaches(new File(context.getCacheDir(), name));
	}

	/**
	 * The object stored under key, or null when absent or unreadable.
	 */
	public Object getObject(String key) {
		// Tests containsKey rather than for null, so a missing or unreadable file is remembered as
		// null and not read again until put() or close().
		if (!objects.containsKey(key)) {
			objects.put(key, read(new File(dir, key)));
		}
		return objects.get(key);
	}

	public void put(String key, Serializable value) {
		// Memory is updated first, so getObject returns value even when the disk write fails,
		// until close().
		objects.put(key, value);
		try {
			// The key is the file name, so it must be a valid single file name.
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)));
			out.writeObject(value);
			out.close();
		} catch (IOException e) {
			Log.w("ZDevCaches", "not cached: " + key, e);
		}
	}

	public void remove(String key) {
		objects.remove(key);
		// A missing file is fine; the delete result is ignored.
		new File(dir, key).delete();
	}

	/**
	 * Frees the memory copy; a later getObject() reads from disk again.
	 */
	public void close() {
		objects.clear();
	}

	private static Object read(File file) {
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
