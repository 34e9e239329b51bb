package com.lanrilor.util;

import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Maps JSON and cursor rows onto beans by their public field names. Nested objects and list items
 * may be non-static inner classes.
 */
public class BeanUtils {

	/**
	 * The bean for a JSON object, or null when json is null or not an object of that shape.
	 * Unknown keys are ignored, missing keys keep the field's default.
	 */
	public static <T> T json2Bean(String json, Class<T> cls) {
		try {
			// The top-level call has no holder bean, so a top-level non-static inner class gets
			// null as its enclosing instance.
			return cls.cast(toBean(new JSONObject(json), cls, null));
		} catch (Exception e) {
			return null;
		}
	}

	public static String bean2Json(Object bean) {
		try {
			return toJson(bean).toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * One bean per remaining row; int, double and String fields are read from the columns of
	 * the same name. No rows gives null.
	 */
	public static <T> List<T> cursor2BeanList(Cursor cursor, Class<T> cls)
			throws IllegalAccessException, InstantiationException {
		List<T> list = new ArrayList<T>();
		// Starts from the cursor's current position, so rows already moved past are skipped.
		while (cursor.moveToNext()) {
			T bean = cls.newInstance();
			for (Field field : cls.getFields()) {
				int column = cursor.getColumnIndex(field.getName());
				if (column < 0) {
					continue;
				}
				if (field.getType() == int.class) {
					field.setInt(bean, cursor.getInt(column));
				} else if (field.getType() == double.class) {
					field.setDouble(bean, cursor.getDouble(column));
				} else {
					// Any other field type is handed the column as a String, so such fields must
					// accept one.
					field.set(bean, cursor.getString(column));
				}
			}
			list.add(bean);
		}
		// Callers must check for null, not for an empty list.
		return list.isEmpty() ? null : list;
	}

	/**
	 * outer is the bean that holds this one, used as the enclosing instance of an inner class.
	 */
	private static Object toBean(JSONObject json, Class<?> cls, Object outer) throws Exception {
		Object bean;
		// A non-static member class has a hidden constructor parameter for its enclosing instance,
		// so the no-argument newInstance cannot build it.
		if (cls.isMemberClass() && !Modifier.isStatic(cls.getModifiers())) {
			Class<?> enclosing = cls.getDeclaringClass();
			Constructor<?> constructor = cls.getDeclaredConstructor(enclosing);
			constructor.setAccessible(true);
			// When the holder is not of the declaring class, for example a list item held by
			// another bean type, the item is built with null as its enclosing instance.
			bean = constructor.newInstance(enclosing.isInstance(outer) ? outer : null);
		} else {
			bean = cls.newInstance();
		}
		for (Field field : cls.getFields()) {
			// isNull is true both for a missing key and for a JSON null, so both leave the field's
			// default.
			if (!json.isNull(field.getName())) {
				// This bean is passed on as the holder, so inner-class fields and list items get
				// it as their enclosing instance.
				field.set(bean, convert(json.get(field.getName()), field.getGenericType(), bean));
			}
		}
		return bean;
	}

	private static Object convert(Object value, Type type, Object outer) throws Exception {
		// Every parameterized field type is treated as a list of its first type argument. A
		// LinkedList field gets a LinkedList, and every other type gets an ArrayList.
		if (type instanceof ParameterizedType) {
			ParameterizedType listType = (ParameterizedType) type;
			List<Object> list = listType.getRawType() == LinkedList.class ? new LinkedList<Object>()
					: new ArrayList<Object>();
			JSONArray array = (JSONArray) value;
			for (int i = 0; i < array.length(); i++) {
				list.add(convert(array.get(i), listType.getActualTypeArguments()[0], outer));
			}
			return list;
		}
		if (type == String.class) {
			return value.toString();
		}
		if (type == int.class || type == Integer.class) {
			// Numeric strings are accepted. "12.7" into an int gives 12, because intValue drops
			// the fraction.
			return number(value).intValue();
		}
		if (type == long.class || type == Long.class) {
			return number(value).longValue();
		}
		if (type == double.class || type == Double.class) {
			return number(value).doubleValue();
		}
		if (type == boolean.class || type == Boolean.class) {
			// Only the text "true", in any case, gives true. "1" and "yes" give false.
			return Boolean.valueOf(value.toString());
		}
		// Anything else must be a JSON object and a plain class. A mismatch throws
		// ClassCastException, which json2Bean turns into null.
		return toBean((JSONObject) value, (Class<?>) type, outer);
	}

	private static Number number(Object value) {
		return value instanceof Number ? (Number) value : new BigDecimal(value.toString());
	}

	private static Object toJson(Object value) throws Exception {
		if (value == null) {
			// Null fields are still written, as JSON null, so every public field appears as a key.
			return JSONObject.NULL;
		}
		if (value instanceof String || value instanceof Number || value instanceof Boolean) {
			return value;
		}
		if (value instanceof List) {
			JSONArray array = new JSONArray();
			for (Object item : (List<?>) value) {
				array.put(toJson(item));
			}
			return array;
		}
		JSONObject json = new JSONObject();
		// getFields covers public fields only, inherited ones included.
		for (Field field : value.getClass().getFields()) {
			json.put(field.getName(), toJson(field.get(value)));
		}
		return json;
	}
}
