/*
 * Binds annotated fields to views of an already inflated layout by reflection; setAccessible lets
 * private fields be set, and a failed set is rethrown unchecked.
 */
package com.lanrilor.util;

import android.view.View;

import com.lanrilor.annotation.BindID;

import java.lang.reflect.Field;

public class InjectUtils {

	/**
	 * Sets every @BindID field declared by the target's class to root.findViewById(id).
	 */
	public static void injectView(Object target, View root) {
		for (Field field : target.getClass().getDeclaredFields()) {
			BindID bind = field.getAnnotation(BindID.class);
			if (bind != null) {
				field.setAccessible(true);
				try {
					field.set(target, root.findViewById(bind.id()));
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}
}
