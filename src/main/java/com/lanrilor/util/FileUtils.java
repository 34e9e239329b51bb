/*
 * Measures and empties folder trees by walking them recursively; size sums file lengths, treating
 * anything listFiles cannot list as a single file.
 */
package com.lanrilor.util;

import java.io.File;

public class FileUtils {

	/**
	 * Size of everything under dir, in megabytes.
	 */
	public static double getDirSize(String dir) {
		return size(new File(dir)) / 1024.0 / 1024.0;
	}

	/**
	 * Deletes everything inside dir; dir itself stays.
	 */
	public static void delAllFile(String dir) {
		File[] children = new File(dir).listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					delAllFile(child.getPath());
				}
				// Contents go first because File.delete fails on a folder that is not empty.
				child.delete();
			}
		}
	}

	private static long size(File file) {
		File[] children = file.listFiles();
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += size(child);
		}
		return size;
	}
}
