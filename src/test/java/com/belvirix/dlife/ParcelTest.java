/*
 * Drives the parcel screens under Robolectric against the server's "expresses" table. Each test
 * opens EMSActivity or EMSCommentActivity, acts through clicks, dialogs and activity results, and
 * then checks both the screen and the rows the server now holds. The @Before step logs a resident
 * in, so every test starts signed in. The helpers read the rows a list has laid out, search a view
 * tree depth-first for a matching view, and press buttons in the latest dialog. Tests that change
 * a server answer or add a table row reset it afterwards, so that later tests see the seeded data.
 */
package com.belvirix.dlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvirix.dlife.activity.EMSActivity;
import com.belvirix.dlife.activity.EMSCommentActivity;
import com.belvirix.dlife.activity.MainActivity;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.custom.view.ZDevListView;
import com.squareup.timessquare.CalendarPickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Parcels: waiting ones collected or delivered, history and evaluation, sending. */
@Config(qualifiers = "h1200dp")
public class ParcelTest extends AppTest {

	/**
	 * Runs before each test. The intent returned by logIn must name MainActivity, so a failed
	 * login stops the test here rather than later.
	 */
	@Before
	public void logIn() {
		assertEquals(MainActivity.class.getName(), logIn("13800000000").getComponent().getClassName());
	}

	private static Map<String, Object> parcel(String id) {
		// Finds the parcel row by its expressId. get() throws when no row has that id, so a wrong
		// id fails the test instead of yielding null.
		return server.table("expresses").stream().filter(e -> id.equals(e.get("expressId"))).findFirst().get();
	}

	/** The list's rows as shown (footer left out). */
	private static List<View> rows(Activity screen) {
		// Only the children laid out at this moment count, so rows scrolled out of view are not
		// returned; the footer is skipped by identity.
		ZDevListView list = screen.findViewById(R.id.listView);
		List<View> l = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i) != list.footerView)
				l.add(list.getChildAt(i));
		return l;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The first view of the type under root that passes the test. */
	private static <T extends View> T find(View root, Class<T> type, Predicate<T> test) {
		// Searches depth-first and tests the root before its children, so the first match in
		// pre-order wins; the result is null when nothing matches.
		if (type.isInstance(root) && test.test(type.cast(root)))
			return type.cast(root);
		// The instanceof check sits in the loop condition, so leaf views never enter the loop.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T v = find(((ViewGroup) root).getChildAt(i), type, test);
			if (v != null)
				return v;
		}
		return null;
	}

	private static View dialog() {
		// The decor view of the most recently shown dialog is the root that pressDialogButton
		// searches.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	private static void pressDialogButton(String label) {
		// Matches the whole label exactly; if no button has it, find returns null and the click
		// throws a NullPointerException.
		find(dialog(), Button.class, b -> label.equals(b.getText().toString())).performClick();
	}

	@Test
	public void waitingParcelsAreTickedAndGetTheirWayOfDelivery() {
		MainActivity main = follow(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		click(main, R.id.navig_btn_wuye);
		// The property tab fills in later, so the test waits for the parcel entry before clicking
		// it.
		waitFor(() -> main.findViewById(R.id.kuaidi) != null);
		click(main, R.id.kuaidi);
		// The controller is kept so that EMSActivity can be stopped and later restarted, which
		// reloads its list.
		ActivityController<EMSActivity> c = Robolectric.buildActivity(EMSActivity.class, nextStarted(main)).setup();
		EMSActivity ems = c.get();
		// Two parcels wait to be collected; the second row is parcel 1401.
		waitFor(() -> rows(ems).size() == 2);
		assertEquals("快递公司:顺丰速运", text(rows(ems).get(1), R.id.express_name));
		assertEquals("快递单号:SF1234567890", text(rows(ems).get(1), R.id.express_order));

		// With nothing ticked, the screen only shows a toast and starts no activity.
		click(ems, R.id.shouhuo_btn);
		assertEquals("您还没有选择快递单", toast());
		assertNull(shadowOf(ems).getNextStartedActivity());

		// Ticking all and then unticking the first row leaves only the second row ticked, so the
		// intent must carry order 1401 alone.
		click(ems, R.id.all_checked_btn);
		waitFor(() -> ((CheckBox) rows(ems).get(0).findViewById(R.id.checkbox)).isChecked());
		rows(ems).get(0).findViewById(R.id.checkbox).performClick();
		click(ems, R.id.shouhuo_btn);
		Intent next = nextStarted(ems);
		assertEquals("1401", next.getStringExtra("order"));
		// EMSActivity is paused and stopped before the next screen runs, as a real switch of
		// screens would do.
		c.pause().stop();
		Activity way = follow(next);
		click(way, R.id.send_radio);
		click(way, R.id.canlander_ll);
		// A day two days ahead is picked, so the stored date must be that day in yyyy-MM-dd form.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 2);
		find(dialog(), CalendarPickerView.class, v -> true).selectDate(day.getTime());
		pressDialogButton("确定");
		String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
		assertEquals(date, ((TextView) way.findViewById(R.id.canlander_edit)).getText().toString());
		click(way, R.id.time_ll);
		// Confirming without changing the time keeps the default slot, 17:00~19:00.
		pressDialogButton("确定");
		assertEquals("17:00~19:00", ((TextView) way.findViewById(R.id.time_edit)).getText().toString());
		click(way, R.id.ems_submit);
		waitFor(way::isFinishing);
		assertEquals("设置成功", toast());
		// The send option is stored as receivesTypeId "1", and appointmentTime joins the date and
		// the slot with one space. Parcel 1402 keeps "" because it was not ticked.
		assertEquals("1", parcel("1401").get("receivesTypeId"));
		assertEquals(date + " 17:00~19:00", parcel("1401").get("appointmentTime"));
		assertEquals("", parcel("1402").get("receivesTypeId"));

		// Restarting reloads the list; parcel 1401 now has a way of delivery, so only 1402 is
		// left.
		c.restart().resume();
		waitFor(() -> rows(ems).size() == 1);
		assertEquals("快递单号:YT9876543210", text(rows(ems).get(0), R.id.express_order));
		rows(ems).get(0).findViewById(R.id.checkbox).performClick();
		click(ems, R.id.shouhuo_btn);
		next = nextStarted(ems);
		assertEquals("1402", next.getStringExtra("order"));
		way = follow(next);
		// Submitting without choosing anything stores the default way, "0", and leaves 1401 as it
		// was.
		click(way, R.id.ems_submit);
		waitFor(way::isFinishing);
		assertEquals("0", parcel("1402").get("receivesTypeId"));
		assertEquals("1", parcel("1401").get("receivesTypeId"));
	}

	@Test
	public void anUnreadableParcelListClosesItsLoadingDialog() {
		// An HTML page where list data is expected must end in the load-failure toast.
		server.answer("express/findExpressinInfoByPage.htm", "<html>oops</html>");
		launch(EMSActivity.class);
		waitFor(() -> "加载失败".equals(toast()));
		server.answer("express/findExpressinInfoByPage.htm", null);
		// The loading dialog must be closed even though the list failed to parse.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** The tab shown in EMSActivity. */
	private static View tab(Activity ems) {
		// Hidden tabs fail isShown, so this returns the one direct child of ems_content that is
		// visible.
		ViewGroup content = ems.findViewById(R.id.ems_content);
		return find(content, View.class, v -> v.getParent() == content && v.isShown());
	}

	/** The row of the shown tab whose view id has the text. */
	private static View row(Activity ems, int id, String text) {
		// The parent check limits matches to row roots inside the list; the result is null when no
		// shown row has that text.
		return find(tab(ems).findViewById(R.id.listView), View.class, v -> v.getParent() instanceof ListView
				&& v.findViewById(id) != null && text.equals(text(v, id)));
	}

	private static boolean grey(View row) {
		Drawable bg = row.findViewById(R.id.ems_comment_btn).getBackground();
		// A row counts as grey only when its comment button's background is a ColorDrawable of
		// exactly 0xFF808080. Evaluated parcels show this, and clicking their button starts
		// nothing.
		return bg instanceof ColorDrawable && ((ColorDrawable) bg).getColor() == 0xFF808080;
	}

	private static void pull(View v) {
		long t = SystemClock.uptimeMillis();
		// The gesture presses at y 10, makes five moves of 60 px each 20 ms apart, and lifts at y
		// 310 after 120 ms: a 300 px downward drag.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int i = 1; i <= 5; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 50, 10 + i * 60, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, 310, 0));
	}

	@Test
	public void historyListsReceivedParcelsAndOneIsEvaluated() throws Exception {
		ActivityController<EMSActivity> c = Robolectric.buildActivity(EMSActivity.class).setup();
		EMSActivity ems = c.get();
		click(ems, R.id.radio_history);
		waitFor(() -> row(ems, R.id.express_order, "ZT5555666677") != null);
		View row = row(ems, R.id.express_order, "ZT5555666677");
		assertEquals("快递状态:已签收", text(row, R.id.express_status));
		assertEquals("快递公司:中通快递", text(row, R.id.express_company));
		// EM1111222233 is already evaluated, so its button is grey; ZT5555666677 is not yet
		// evaluated.
		assertTrue(grey(row(ems, R.id.express_order, "EM1111222233")));
		assertFalse(grey(row));

		row.findViewById(R.id.ems_comment_btn).performClick();
		Intent next = nextStarted(ems);
		c.pause().stop();
		EMSCommentActivity form = follow(next);
		assertEquals("评价", ((TextView) form.findViewById(R.id.head_title)).getText().toString());
		type(form, R.id.replyTitle, "很快");
		type(form, R.id.userRecontent, "当天送到");
		((RatingBar) form.findViewById(R.id.rb_service_zl)).setRating(4);
		// Choosing the gallery starts an ACTION_PICK for a result, and the picture's URI is then
		// fed back as the answer.
		click(form, R.id.add_img);
		pressDialogButton("从相册选择");
		Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryPicture(form)));
		click(form, R.id.commit_btn);
		waitFor(form::isFinishing);
		assertEquals("评价成功", toast());
		@SuppressWarnings("unchecked")
		Map<String, Object> said = (Map<String, Object>) parcel("1404").get("evaluation");
		assertEquals("1", parcel("1404").get("isEvaluation"));
		assertEquals("很快", said.get("replyTitle"));
		assertEquals("当天送到", said.get("userRecontent"));
		assertEquals("4", said.get("score"));
		assertNotNull(said.get("imgUrlFull"));

		c.restart().resume();
		// After the restart the history reloads, and the evaluated row's button turns grey.
		waitFor(() -> grey(row(ems, R.id.express_order, "ZT5555666677")));
	}

	@Test
	public void anEvaluationTakesACameraPhotoAndSkipsAPickWithoutAPicture() {
		EMSCommentActivity form = launch(EMSCommentActivity.class);
		ImageView shown = form.findViewById(R.id.show_img);
		click(form, R.id.add_img);
		pressDialogButton("从相册选择");
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(galleryPicture(form)));
		click(form, R.id.add_img);
		// Holds the drawable shown after the first gallery pick. A later pick answer that has no
		// data must leave this very object in place, which assertSame checks.
		Drawable none = shown.getDrawable();
		click(form, R.id.add_img);
		pressDialogButton("从相册选择");
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		assertSame(none, shown.getDrawable());
		click(form, R.id.add_img);
		// takePhoto presses the camera button and answers it; the picture then shown must be 200
		// pixels wide.
		takePhoto(form, find(dialog(), Button.class, b -> "拍照".equals(b.getText().toString())));
		assertEquals(200, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void aHistoryRowReusedForAnotherParcelTakesThatParcelsButton() {
		// Copies parcel 1403 under a new id and order with isEvaluation "0", so the history gains
		// a parcel that can be evaluated. The finally block removes it again.
		Map<String, Object> open = new HashMap<>(parcel("1403"));
		open.putAll(Map.of("expressId", "1499", "expressOrder", "JD2222333344", "isEvaluation", "0"));
		server.table("expresses").add(open);
		try {
			EMSActivity ems = launch(EMSActivity.class);
			click(ems, R.id.radio_history);
			waitFor(() -> row(ems, R.id.express_order, "JD2222333344") != null);
			ListView list = tab(ems).findViewById(R.id.listView);
			View commentable = row(ems, R.id.express_order, "JD2222333344"), evaluated = row(ems, R.id.express_order, "EM1111222233");
			int c = list.getPositionForView(commentable), e = list.getPositionForView(evaluated);
			// Each row view is swapped: the view of the evaluated parcel is handed in for the open
			// one, and the reverse. This checks that the adapter resets the button state when it
			// reuses a view.
			list.getAdapter().getView(e, commentable, list);
			list.getAdapter().getView(c, evaluated, list);
			// The view named commentable now shows EM1111222233, so it must be grey, and its
			// button must start nothing.
			assertFalse(grey(evaluated));
			assertTrue(grey(commentable));
			commentable.findViewById(R.id.ems_comment_btn).performClick();
			assertNull(shadowOf(ems).getNextStartedActivity());
		} finally {
			server.table("expresses").remove(open);
		}
	}

	@Test
	public void aParcelIsSentWithACompanyOfTheStandIn() {
		EMSActivity ems = launch(EMSActivity.class);
		click(ems, R.id.radio_history);
		waitFor(() -> row(ems, R.id.express_order, "ZT5555666677") != null);
		// Before anything is sent, no row in the history is waiting for pickup.
		assertNull(row(ems, R.id.express_status, "快递状态:待揽件"));
		click(ems, R.id.radio_send);
		waitFor(() -> ems.findViewById(R.id.ems_spinner) != null);
		Spinner companies = ems.findViewById(R.id.ems_spinner);
		waitFor(() -> companies.getAdapter() != null);
		// The spinner lists five entries; entry 1, 顺丰速运, is stored on the server as
		// expressCompanyId "2".
		assertEquals(5, companies.getAdapter().getCount());
		assertEquals("顺丰速运", companies.getAdapter().getItem(1));
		type(ems, R.id.summary_edit, "文件");
		type(ems, R.id.jijian_name_edit, "张三");
		type(ems, R.id.jijian_phone_edit, "13800000000");
		type(ems, R.id.shouaddress_edit, "1栋1单元101");
		type(ems, R.id.targetname_edit, "李四");
		type(ems, R.id.targetphone_edit, "13900000000");
		type(ems, R.id.targetaddress_edit, "昆明市五华区");
		companies.setSelection(1);
		click(ems, R.id.ems_btn_ok);
		waitFor(() -> "寄件成功".equals(toast()));
		// The sent parcel is the row with inOrOut "1".
		Map<String, Object> sent = server.table("expresses").stream().filter(e -> "1".equals(e.get("inOrOut"))).findFirst().get();
		assertEquals("2", sent.get("expressCompanyId"));
		// The nine fields are joined with spaces in the listed order. regUserId and numberId are
		// not typed into the form; they come with the signed-in account.
		assertEquals("张三 13800000000 1栋1单元101 李四 13900000000 昆明市五华区 文件 10001 6001",
				String.join(" ", Stream.of("sendName", "sendPhone", "sendAddress", "targetName", "targetPhone",
						"targetAddress", "summary", "regUserId", "numberId").map(k -> (String) sent.get(k)).toArray(String[]::new)));
		// After a successful send the form's fields are cleared.
		assertEquals("", ((TextView) ems.findViewById(R.id.targetname_edit)).getText().toString());

		click(ems, R.id.radio_history);
		waitFor(() -> tab(ems).findViewById(R.id.pullRefreshView) != null);
		// A pull on the refresh view reloads the history, and the new parcel appears as waiting
		// for pickup with the company chosen.
		pull(tab(ems).findViewById(R.id.pullRefreshView));
		waitFor(() -> row(ems, R.id.express_status, "快递状态:待揽件") != null);
		assertEquals("快递公司:顺丰速运", text(row(ems, R.id.express_status, "快递状态:待揽件"), R.id.express_company));
	}
}
