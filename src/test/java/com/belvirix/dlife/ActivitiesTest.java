/*
 * Drives the community-activities screens under Robolectric against the class-wide backend tables.
 * Tests seed rows with server.table(...) and change endpoint answers with server.answer(...). The
 * helpers near the top do the navigating: openList launches the list and waits for rows, tab
 * switches a tab and waits for its first title, and openRow clicks a row by title and launches the
 * screen it starts. The server lives for the whole class and later tests read the same tables, so
 * a test that adds rows or overrides an answer undoes it in a finally block.
 */
package com.belvirix.dlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvirix.dlife.activity.ActivitiesDetailsActivity;
import com.belvirix.dlife.activity.CommunityActivitiesActivity;
import com.belvirix.dlife.activity.EstablishActivity;
import com.belvirix.dlife.activity.MainActivity;
import com.belvirix.dlife.activity.ParticipantsActivity;
import com.belvirix.standin.BackendStandIn;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.custom.view.ZDevListView;
import com.squareup.timessquare.CalendarPickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;

public class ActivitiesTest extends AppTest {

	/** Logs in through the login screen; returns the intent of the screen it opens. */
	private static Intent login(String phone) {
		Intent next = logIn(phone);
		// Checking the target here makes a failed login fail at once, rather than as a missing
		// view in some later step.
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	private static int count(ListView list) {
		// Header and footer views count in the adapter, so they are subtracted: an adapter of 22
		// with one header and one footer gives 20 rows. With no adapter yet it returns 0, so
		// waitFor can poll before the first page arrives.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** A text view (by id) of row i as the list shows it, header not counted. */
	private static String row(ListView list, int i, int id) {
		// The row is built from the adapter with no convertView, so it reads the data even when
		// that row is off screen. The header offset makes i = 0 the first data row.
		View v = list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static ZDevListView list(CommunityActivitiesActivity screen) {
		return screen.findViewById(R.id.activity_list);
	}

	private static CommunityActivitiesActivity openList() {
		CommunityActivitiesActivity screen = launch(CommunityActivitiesActivity.class);
		// Pages load on worker threads, so the rows only appear after the main looper has been
		// idled.
		waitFor(() -> count(list(screen)) > 0);
		return screen;
	}

	private static void tab(CommunityActivitiesActivity screen, int id, String first) {
		click(screen, id);
		// The latest dialog right after the click is the loading dialog of the new tab. Waiting
		// for it to close and for the expected first title keeps the previous tab's rows, which
		// stay until the new page lands, from being read.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing() && count(list(screen)) > 0 && row(list(screen), 0, R.id.title).equals(first));
	}

	private static <T extends Activity> T openRow(CommunityActivitiesActivity screen, String name) {
		ListView l = list(screen);
		// i is an adapter position that counts headers, and the comparison turns it back into a
		// data index. If no row has this title, the loop runs past the end and getView fails.
		int i = l.getHeaderViewsCount();
		while (!row(l, i - l.getHeaderViewsCount(), R.id.title).equals(name))
			i++;
		// performItemClick takes the header-inclusive position, the same one the list's item
		// listener receives on a real tap.
		l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
		return follow(nextStarted(screen));
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void pull(View v) {
		// A touch down at y 10, moves at y 60, 160, 260, 360 and 460, and an up at 460: a
		// 450-pixel downward drag spread over 500 ms, which the refresh view takes as a pull.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 60; y <= 460; y += 100)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 10, 460, 0));
	}

	@Test
	public void homeOpensTheCommunitysActivitiesWithBannerTabsRefreshAndMore() {
		// Row 2 is an activity that has ended, and it is copied 19 times with new ids and names.
		// With the seeded rows this gives 22 activities: a first page of 20, and two more after
		// scrolling to the end.
		Map<String, Object> ended = server.table("activities").get(2);
		for (int i = 0; i < 19; i++) {
			Map<String, Object> copy = new LinkedHashMap<>(ended);
			copy.put("activityId", "19" + i);
			copy.put("activityName", "往期活动" + i);
			server.table("activities").add(copy);
		}
		MainActivity main = follow(login("13800000000"));
		// The home screen builds its entries after its own request answers, so the button may not
		// exist at first.
		waitFor(() -> main.findViewById(R.id.huodong) != null);
		click(main, R.id.huodong);
		CommunityActivitiesActivity screen = follow(nextStarted(main));
		ListView l = list(screen);
		// 20 is the first page; the last two activities only load once the list reaches its end.
		waitFor(() -> count(l) == 20);
		assertEquals("社区篮球赛", row(l, 0, R.id.title));
		assertEquals("报名中", row(l, 0, R.id.state));
		assertEquals("周末亲子手工课", row(l, 1, R.id.title));
		assertEquals("进行中", row(l, 1, R.id.state));
		assertEquals("报名人数：1", row(l, 1, R.id.baoming_count));
		TextView slide = screen.findViewById(R.id.synopsis);
		assertEquals("社区篮球赛", slide.getText().toString());

		// Selecting the last position, the footer, scrolls to the end, and that loads the next
		// page. Its last row is the ended activity from row 2.
		l.setSelection(l.getCount() - 1);
		waitFor(() -> count(l) == 22);
		assertEquals("春季义诊", row(l, 21, R.id.title));
		assertEquals("已结束", row(l, 21, R.id.state));

		// For this resident the "my" tab and the "created" tab each hold exactly one activity.
		tab(screen, R.id.radio_my, "春季义诊");
		assertEquals(1, count(l));
		tab(screen, R.id.radio_fa, "周末亲子手工课");
		assertEquals(1, count(l));

		tab(screen, R.id.radio_my, "春季义诊");
		// Joining 1301 straight in the members table means only a refresh can show it. The member
		// is removed in finally because the joining test expects the count to start at 0.
		Map<String, Object> member = new LinkedHashMap<>();
		member.put("activityId", "1301");
		member.put("regUserId", "10001");
		server.table("activityMembers").add(member);
		try {
			// The list is scrolled back to its top and the test waits until it can't scroll up, so
			// the drag starts from the top.
			l.setSelection(0);
			waitFor(() -> !l.canScrollVertically(-1));
			pull(screen.findViewById(R.id.pullRefreshView));
			waitFor(() -> count(l) == 2);
			assertEquals("刷新成功", toast());
			assertEquals("社区篮球赛", row(l, 0, R.id.title));
		} finally {
			server.table("activityMembers").remove(member);
		}
	}

	@Test
	public void aFullPageAfterATabOrARefreshLoadsMoreAndAFailedPageSaysSo() {
		// Row 1 is an activity of this resident's own. Twenty copies make 21 under the "created"
		// tab: one full page, then one more row after scrolling.
		Map<String, Object> mine = server.table("activities").get(1);
		List<Map<String, Object>> added = new ArrayList<>();
		for (int i = 0; i < 20; i++) {
			Map<String, Object> copy = new LinkedHashMap<>(mine);
			copy.put("activityId", "29" + i);
			copy.put("activityName", "我的活动" + i);
			added.add(copy);
		}
		server.table("activities").addAll(added);
		String path = "activity/findCellActivityByPage.htm";
		try {
			login("13800000000");
			CommunityActivitiesActivity screen = openList();
			ZDevListView l = list(screen);
			tab(screen, R.id.radio_fa, "我的活动19");
			assertEquals(20, count(l));
			l.setSelection(l.getCount() - 1);
			waitFor(() -> count(l) == 21);

			l.setSelection(0);
			waitFor(() -> !l.canScrollVertically(-1));
			pull(screen.findViewById(R.id.pullRefreshView));
			// A count of 20 again shows that the refresh started over from the first page instead
			// of keeping the 21 rows.
			waitFor(() -> count(l) == 20);
			// With the page endpoint dropped, the next load-more fails, and the footer must show
			// the failure text instead of hanging.
			server.answer(path, BackendStandIn.DROP);
			l.setSelection(l.getCount() - 1);
			waitFor(() -> find(l.footerView, "加载失败，请重试...") != null);
		} finally {
			// A null answer puts the endpoint back to its normal reply for the later tests.
			server.answer(path, null);
			server.table("activities").removeAll(added);
		}
	}

	@Test
	public void aRefreshAfterAFailedLoadOrRefreshShowsTheListAndItsRowsStillOpen() {
		String path = "activity/findCellActivityByPage.htm";
		login("13800000000");
		// The very first load is dropped, so the list never gets rows before the refresh steps
		// below.
		server.answer(path, BackendStandIn.DROP);
		try {
			CommunityActivitiesActivity screen = launch(CommunityActivitiesActivity.class);
			waitFor(() -> "加载失败，请重试...".equals(toast()));
			View refresh = screen.findViewById(R.id.pullRefreshView);
			pull(refresh);
			// The header going back to its idle text shows that the failed refresh ended instead
			// of staying in its refreshing state.
			waitFor(() -> find(refresh, "下拉刷新") != null);
			server.answer(path, null);
			pull(refresh);
			waitFor(() -> count(list(screen)) > 0);
			assertEquals("刷新成功", toast());

			// A reply whose header state is not a success code: the screen toasts the header's msg
			// and does not treat the reply as a list.
			server.answer(path, "{\"header\":{\"state\":\"0001\",\"msg\":\"系统繁忙\"},\"data\":null}");
			pull(refresh);
			waitFor(() -> "系统繁忙".equals(toast()));
			server.answer(path, "{\"header\":{\"state\":\"0001\",\"msg\":\"系统维护\"},\"data\":null}");
			// A failed tab switch must show the server's msg too. The row opened afterwards shows
			// that rows from the earlier load still open their details.
			click(screen, R.id.radio_my);
			waitFor(() -> "系统维护".equals(toast()));
			server.answer(path, null);
			ActivitiesDetailsActivity detail = openRow(screen, "社区篮球赛");
			waitFor(() -> text(detail, R.id.activityName).equals("社区篮球赛"));
		} finally {
			server.answer(path, null);
		}
	}

	@Test
	public void aRecycledRowOfAnActivityWhoseSignUpClosedBeforeItStartsSaysSo() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		// The new activity's signing-up closed two days ago, it starts in three days and ends in
		// four, so it falls between the other states.
		long day = 86400000L, now = System.currentTimeMillis();
		Map<String, Object> closed = new LinkedHashMap<>(server.table("activities").get(0));
		closed.putAll(Map.of("activityId", "1399", "activityName", "健康讲座", "cutoffTime", f.format(now - 2 * day),
				"starttime", f.format(now + 3 * day), "endtime", f.format(now + 4 * day)));
		server.table("activities").add(closed);
		try {
			login("13800000000");
			ListView l = list(openList());
			// This reads the list order: the seeded open activity comes first, and the new one
			// follows it.
			assertEquals("社区篮球赛|报名中|健康讲座", row(l, 0, R.id.title) + "|" + row(l, 0, R.id.state) + "|" + row(l, 1, R.id.title));
			// Row 0, whose state text is the open one, is built first and passed as convertView
			// for row 1. A row that only set the state text in some branches would keep the old
			// text.
			View recycled = l.getAdapter().getView(l.getHeaderViewsCount(), null, l);
			View row = l.getAdapter().getView(l.getHeaderViewsCount() + 1, recycled, l);
			assertEquals("报名截止", ((TextView) row.findViewById(R.id.state)).getText().toString());
		} finally {
			server.table("activities").remove(closed);
		}
	}

	@Test
	public void joiningRaisesTheCountAndListsItUnderMineCancellingUndoesIt() {
		login("13800000000");
		CommunityActivitiesActivity activities = openList();
		ActivitiesDetailsActivity detail = openRow(activities, "社区篮球赛");
		waitFor(() -> text(detail, R.id.activityName).equals("社区篮球赛"));
		// A resident who is not the creator sees 0 of 30 and no participants button.
		assertEquals("人数：0/30", text(detail, R.id.userCount));
		assertEquals(View.GONE, detail.findViewById(R.id.head_service).getVisibility());

		click(detail, R.id.registration_btn);
		waitFor(() -> "报名成功".equals(toast()));
		assertEquals("人数：1/30", text(detail, R.id.userCount));
		assertEquals("撤  销", text(detail, R.id.registration_btn));
		// The membership is checked in the server's table, so the count shown comes from a stored
		// row and not only from the screen.
		assertEquals(1, server.table("activityMembers").stream()
				.filter(m -> "1301".equals(m.get("activityId")) && "10001".equals(m.get("regUserId"))).count());
		// The list screen is still alive under the details, and its "my" tab must now list the
		// joined activity first.
		tab(activities, R.id.radio_my, "社区篮球赛");

		// A second tap on the same button cancels. The count, the label and the stored row all go
		// back.
		click(detail, R.id.registration_btn);
		waitFor(() -> "已撤销报名".equals(toast()));
		assertEquals("人数：0/30", text(detail, R.id.userCount));
		assertEquals("报  名", text(detail, R.id.registration_btn));
		assertEquals(0, server.table("activityMembers").stream()
				.filter(m -> "1301".equals(m.get("activityId"))).count());
	}

	@Test
	public void theCreatorSeesWhoJoinedAndATapOnOneAsksToCallThem() {
		login("13800000000");
		ActivitiesDetailsActivity detail = openRow(openList(), "周末亲子手工课");
		waitFor(() -> text(detail, R.id.activityName).equals("周末亲子手工课"));
		// This activity was created by the logged-in resident, so the participants button shows.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.head_service).getVisibility());
		click(detail, R.id.head_service);
		ParticipantsActivity people = follow(nextStarted(detail));
		ListView l = people.findViewById(R.id.participants_list);
		waitFor(() -> l.getAdapter() != null);
		assertEquals(1, l.getAdapter().getCount());
		View row = l.getAdapter().getView(0, null, l);
		assertEquals("13900000000", ((TextView) row.findViewById(R.id.phone)).getText().toString());
		l.performItemClick(row, 0, 0);
		Dialog ask = ShadowDialog.getLatestDialog();
		// The dialog's text is matched exactly, so the phone number has to be inside the question
		// itself.
		assertTrue(find(ask.getWindow().getDecorView(), "是否拨打: 13900000000") != null);
		find(ask.getWindow().getDecorView(), "拨打").performClick();
		// The confirm button starts ACTION_CALL with a tel: Uri and does not go through the
		// dialer.
		Intent call = shadowOf(people).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000000", call.getDataString());
	}

	@Test
	public void anUnreadableListOfParticipantsIsReportedAsAFailure() {
		// An HTML body can't be parsed as the expected reply. The screen toasts a failure and
		// never sets an adapter.
		server.answer("activity/findCellActivityUserByPage.htm", "<html>oops</html>");
		ParticipantsActivity people = launch(ParticipantsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ParticipantsActivity.class).putExtra("activityId", "1301"));
		waitFor(() -> "数据获取失败，请重试".equals(toast()));
		assertNull(((ListView) people.findViewById(R.id.participants_list)).getAdapter());
		server.answer("activity/findCellActivityUserByPage.htm", null);
	}

	/** The view under v that shows this text, or is of this class. */
	private static View find(View v, Object what) {
		// A Class argument matches by instance check; anything else matches a TextView whose text
		// is equal to it. Buttons are TextViews, so a button can be found by its label.
		if (what instanceof Class ? ((Class<?>) what).isInstance(v)
				: v instanceof TextView && what.equals(((TextView) v).getText().toString()))
			return v;
		// The search is depth-first and pre-order, and the first match found wins; null means
		// nothing under v matched.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), what);
				if (f != null)
					return f;
			}
		return null;
	}

	private static Date day(int fromToday) {
		Calendar c = Calendar.getInstance();
		// DAY_OF_MONTH adds carry across month and year ends. The time of day stays as now.
		c.add(Calendar.DAY_OF_MONTH, fromToday);
		return c.getTime();
	}

	private static void pickDate(EstablishActivity screen, int id, int fromToday) {
		click(screen, id);
		View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((CalendarPickerView) find(d, CalendarPickerView.class)).selectDate(day(fromToday));
		find(d, "确定").performClick();
	}

	@Test
	public void aNewActivityWithDatesAndPhotoIsPublishedAndShowsUnderMine() throws Exception {
		// This phone belongs to resident 10003 of cell 2101, which the stored activity is checked
		// against below.
		login("13700000000");
		EstablishActivity screen = launch(EstablishActivity.class);
		type(screen, R.id.activityName, "读书会");
		pickDate(screen, R.id.time_tv, 2);
		pickDate(screen, R.id.start_time, 3);
		pickDate(screen, R.id.end_time, 4);
		type(screen, R.id.totalCount, "12");
		type(screen, R.id.contacts, "王芳");
		type(screen, R.id.address, "翠湖书屋");
		type(screen, R.id.content, "每人带一本书。");
		int before = server.table("activities").size();
		click(screen, R.id.commit_btn);
		// Publishing without a photo only toasts, and the table size is checked again after the
		// photo is picked.
		assertEquals("请添加照片", toast());

		click(screen, R.id.add_img);
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.pic_btn_xc).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(galleryPicture(screen)));
		// Picking a photo only fills the form; nothing is published until commit.
		assertEquals(before, server.table("activities").size());

		click(screen, R.id.commit_btn);
		waitFor(() -> "发布成功".equals(toast()));
		assertTrue(screen.isFinishing());
		Map<String, Object> a = server.table("activities").get(before);
		assertEquals("读书会", a.get("activityName"));
		assertEquals("10003", a.get("regUserId"));
		assertEquals("2101", a.get("cellId"));
		assertEquals("12", a.get("totalCount"));
		// The picker yields a date only, so the stored start time is that day at midnight.
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(day(3)) + " 00:00:00", a.get("starttime"));
		// The picture is stored as a URL the server gives back, not as the local gallery path.
		assertTrue(a.get("imgUrlFull").toString().startsWith("http"));

		CommunityActivitiesActivity activities = launch(CommunityActivitiesActivity.class);
		waitFor(() -> count(list(activities)) > 0);
		// The new activity heads the "created" tab. The "my" tab stays empty and its footer shows
		// the hint for no activities.
		tab(activities, R.id.radio_fa, "读书会");
		click(activities, R.id.radio_my);
		waitFor(() -> count(list(activities)) == 0);
		assertTrue(find(list(activities).footerView, "你还没有参与任何活动") != null);
	}

	@Test
	public void theActivityPhotoComesFromTheCameraAndAPickWithoutAPictureIsSkipped() {
		EstablishActivity screen = launch(EstablishActivity.class);
		// The Uri's cursor has the DATA column but no rows, so the picked item has no file path.
		Uri gone = Uri.parse("content://nowhere/404");
		RoboCursor empty = new RoboCursor();
		empty.setColumnNames(List.of(MediaStore.Images.Media.DATA));
		empty.setResults(new Object[0][]);
		shadowOf(screen.getContentResolver()).setCursor(gone, empty);
		ImageView shown = screen.findViewById(R.id.show_img);
		Drawable before = shown.getDrawable();
		click(screen, R.id.add_img);
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.pic_btn_xc).performClick();
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(gone));
		// Even with no row, the cursor must be closed, and the shown picture must stay the same
		// drawable object.
		assertTrue(empty.isClosed());
		assertSame(before, shown.getDrawable());
		click(screen, R.id.add_img);
		takePhoto(screen, ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.pic_btn_pz));
		// The camera writes a 200×150 picture, so a width of 200 shows the taken photo replaced
		// the placeholder.
		assertEquals(200, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
	}
}
