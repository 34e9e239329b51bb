/*
 * Three static factories share make(). It builds a TextView with white, centred 15sp text on a
 * rounded background of the given colour and sets it as the toast's view with short duration.
 * Callers still have to call show().
 */
package com.lanrilor.custom.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrilor.app.ZDevAppContext;

/** A short toast: plain (grey), success (green) or error (red). */
public class NewDataToast extends Toast {

	private NewDataToast(Context context) {
		super(context);
	}

	public static NewDataToast makeText(Context context, String text) {
		return make(context, text, 0xDD333333);
	}

	public static NewDataToast makeSuccessText(Context context, String text) {
		return make(context, text, 0xDD2E7D32);
	}

	public static NewDataToast makeErrorText(Context context, String text) {
		return make(context, text, 0xDDC62828);
	}

	private static NewDataToast make(Context context, String text, int color) {
		// A null context falls back to the Application instance, which is itself null before
		// ZDevAppContext.onCreate runs.
		if (context == null)
			context = ZDevAppContext.getInstance();
		NewDataToast toast = new NewDataToast(context);
		float density = context.getResources().getDisplayMetrics().density;
		TextView tv = new TextView(context);
		// The id android.R.id.message lets Toast.setText below find this TextView; setText fails
		// on a custom view that has no view with that id.
		tv.setId(android.R.id.message);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(15);
		tv.setGravity(Gravity.CENTER);
		int p = (int) (12 * density);
		tv.setPadding(2 * p, p, 2 * p, p);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(color);
		bg.setCornerRadius(p);
		tv.setBackground(bg);
		tv.setText(text);
		toast.setView(tv);
		toast.setText(text);
		toast.setDuration(Toast.LENGTH_SHORT);
		return toast;
	}
}
