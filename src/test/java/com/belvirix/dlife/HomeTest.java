/*
 * Drives the app's home screen and the screens it opens through Robolectric, against a test
 * backend whose tables (`server.table`) and per-path answers (`server.answer`) each test reads or
 * changes. Every test starts from `home()`, which logs the seeded user in and follows the login to
 * `MainActivity`. The tests then click views, read titles, rows, toasts and dialogs through the
 * small view-tree helpers below, and check the intents each action starts. Tests that add rows or
 * override an answer undo it before returning, mostly in a `finally` block, because the server's
 * tables and answers are read by the tests that follow.
 */
package com.belvirix.dlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belvirix.dlife.activity.ActivitiesDetailsActivity;
import com.belvirix.dlife.activity.BoutiqueActivity;
import com.belvirix.dlife.activity.BoutiqueGoodsDetailActivity;
import com.belvirix.dlife.activity.CommunityActivitiesActivity;
import com.belvirix.dlife.activity.HousingTransactionsActivity;
import com.belvirix.dlife.activity.InformActivity;
import com.belvirix.dlife.activity.InvitefamilyActivity;
import com.belvirix.dlife.activity.LoginActivity;
import com.belvirix.dlife.activity.MainActivity;
import com.belvirix.dlife.activity.MapActivity;
import com.belvirix.dlife.activity.MyActivity;
import com.belvirix.dlife.activity.OnlineBuyActivity;
import com.belvirix.dlife.activity.SelectCateActivity;
import com.belvirix.dlife.activity.SettingActivity;
import com.belvirix.standin.BackendStandIn;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.custom.view.SlidingLayout;
import com.lanrilor.custom.view.ViewFlow;
import com.lanrilor.custom.view.ZDevListView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HomeTest extends AppTest {
	/**
	 * Base URL that every expected detail-page URL in the assertions is built on, such as
	 * `adDetail.htm?adId=901`.
	 */
	private static final String APP = "http://203.0.113.10/qujing_api/app/";

	/** Logs the seeded user in, as a user does, and returns the home screen the login opens. */
	private static MainActivity home() {
		return follow(logIn("13800000000"));
	}

	private static boolean shown(Activity a, int id) {
		// `isShown` is true only when the view and all its ancestors are visible and attached, so
		// a view in a hidden fragment counts as not shown.
		return a.findViewById(id) != null && a.findViewById(id).isShown();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String title(Activity a) {
		// Reads the header from the window's decor view, so it works for any screen with a
		// `head_title` view, including the title a tab's fragment puts there.
		return text(a.getWindow().getDecorView(), R.id.head_title);
	}

	/** All texts of a view tree, joined. */
	private static String texts(View v) {
		// Depth-first walk: each TextView leaf adds its text plus a `|` separator, and other
		// leaves add nothing. For example, two TextViews "A" and "B" give "A|B|". Buttons are
		// TextViews, so their labels are included.
		if (v instanceof ViewGroup) {
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				b.append(texts(((ViewGroup) v).getChildAt(i)));
			return b.toString();
		}
		return v instanceof TextView ? ((TextView) v).getText() + "|" : "";
	}

	private static String dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns an empty string both when no dialog was ever shown and when the latest one was
		// dismissed, so `assertEquals("", dialog())` checks that no dialog is up.
		return d != null && d.isShowing() ? texts(d.getWindow().getDecorView()) : "";
	}

	private static void press(View v, String label) {
		// Clicks every Button in the tree whose label matches exactly, not just the first one
		// found.
		if (v instanceof Button && label.equals(((Button) v).getText().toString()))
			v.performClick();
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				press(((ViewGroup) v).getChildAt(i), label);
	}

	private static void press(String label) {
		// Assumes a dialog has been shown; if none has, `getLatestDialog()` returns null and this
		// call throws.
		press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
		// An already-true condition is used as a settle step, so the work the click posts has run
		// before the caller asserts.
		waitFor(() -> true);
	}

	/** The page the stand-in serves at url, fetched as the WebView would. */
	private static String page(String url) throws Exception {
		// Makes a real HTTP GET to the server and reads the whole body as UTF-8, so the test can
		// check page content that the WebView itself does not render here.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A finger pulling the view down from its top. */
	private static void pull(View v) {
		// All events share one down time `t`. Six moves 20 ms apart take the finger from y=10 to
		// 70, 130 … 370, and it lifts at y=370 at t+140, a 360 px drag.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int i = 1; i <= 6; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 50, 10 + i * 60, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 140, MotionEvent.ACTION_UP, 50, 370, 0));
	}

	private static String row(ListView list, int position) {
		// Builds a fresh row from the adapter with no view to reuse, so the text is read even for
		// positions that are not on screen.
		return texts(list.getAdapter().getView(position, null, list));
	}

	/** Taps the web page's link, as the WebView hands it to its client. */
	private static void link(Activity web, String url) {
		WebView view = web.findViewById(R.id.detail_web_view);
		// Calls the WebView's client directly with the URL, as a tapped link would reach it,
		// without loading any page. The boolean result is ignored.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
		waitFor(() -> true);
	}

	@Test
	public void homeShowsTitleBannerButtonsAndEachTabItsFragment() {
		MainActivity main = home();
		assertEquals("曲靖智慧社区", title(main));
		ViewFlow flow = main.findViewById(R.id.main_viewflow);
		// The banner fills in after the data comes back, so the test waits until both items are
		// present before reading them.
		waitFor(() -> flow.getChildCount() == 2);
		assertEquals("麒麟花园邻里节", text(flow.getChildAt(0), R.id.title));
		assertEquals("停水通知", text(flow.getChildAt(1), R.id.title));
		assertTrue(shown(main, R.id.express_btn) && shown(main, R.id.tuangou));
		// Pairs of ids: each even entry is a tab button, and the odd entry after it is a view that
		// only that tab's fragment shows. `titles[i]` belongs to `tabs[2 * i]`.
		int[] tabs = {R.id.navig_btn_circle, R.id.renqi_btn, R.id.navig_btn_new, R.id.city_list, R.id.navig_btn_wuye, R.id.jiaofei,
				R.id.navig_btn_discover, R.id.alliance_gridView};
		String[] titles = {"朋友圈", "资讯", "物业", "快送"};
		for (int i = 0; i < titles.length; i++) {
			click(main, tabs[2 * i]);
			waitFor(() -> true);
			assertEquals(titles[i], title(main));
			assertTrue(titles[i], shown(main, tabs[2 * i + 1]));
			// The home fragment's button is hidden on every other tab, which shows that the tabs
			// replace the home content.
			assertFalse(shown(main, R.id.express_btn));
		}
		click(main, R.id.navig_btn_main);
		waitFor(() -> true);
		assertEquals("曲靖智慧社区", title(main));
		assertTrue(shown(main, R.id.express_btn));
		assertFalse(shown(main, R.id.alliance_gridView));
	}

	@Test
	public void eachHomeButtonOpensItsScreen() {
		MainActivity main = home();
		// `buttons`, `screens` and `titles` are parallel arrays: index i holds the button, the
		// activity it must start and that activity's header.
		int[] buttons = {R.id.express_btn, R.id.life_fee, R.id.huodong, R.id.tejia, R.id.infor, R.id.tuangou, R.id.head_service};
		Class<?>[] screens = {HousingTransactionsActivity.class, OnlineBuyActivity.class, CommunityActivitiesActivity.class,
				BoutiqueActivity.class, InformActivity.class, SelectCateActivity.class, MyActivity.class};
		String[] titles = {"业主发布", "便民生活", "社区活动", "全城商家", "物业通知", "2公里生活圈", "我"};
		for (int i = 0; i < buttons.length; i++) {
			click(main, buttons[i]);
			Intent next = nextStarted(main);
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals(titles[i], title(follow(next)));
		}
	}

	@Test
	public void menuOpensSettingsAndInviteChecksTheVersionAndLogsOut() {
		MainActivity main = home();
		SlidingLayout menu = main.findViewById(R.id.sliding_view);
		// The header's return button opens the sliding menu on the home screen. The settings,
		// invite, update and exit buttons clicked next are all in that menu.
		click(main, R.id.head_return);
		assertTrue(menu.isLeftLayoutVisible());
		click(main, R.id.setting_btn);
		assertEquals(SettingActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		click(main, R.id.invitefamily_btn);
		assertEquals(InvitefamilyActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		click(main, R.id.version_update_btn);
		waitFor(() -> "当前已是最新版本".equals(toast()));
		click(main, R.id.exit);
		assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		assertTrue(main.isFinishing());
		// Logging out must also clear the stored user entry, not just leave the screen.
		assertNull(main.getSharedPreferences("user", Context.MODE_PRIVATE).getString("user", null));
	}

	@Test
	public void inviteSendsTheNumberAndTheStandInKeepsACodeForTheHouse() {
		MainActivity main = home();
		click(main, R.id.invitefamily_btn);
		InvitefamilyActivity invite = follow(nextStarted(main));
		List<Map<String, Object>> codes = server.table("invitations");
		// `codes` is the server's live table, so its size is read before the action and compared
		// after it.
		int before = codes.size();
		type(invite, R.id.family_pone_et, "1380000");
		click(invite, R.id.next_btn);
		// A seven-digit number is rejected on the device with a toast. The later size check
		// (`before + 1`) shows that this attempt added no row.
		assertEquals("请填写正确的手机号码", toast());
		type(invite, R.id.family_pone_et, "13612345678");
		click(invite, R.id.next_btn);
		waitFor(() -> "发送成功".equals(toast()));
		assertEquals(before + 1, codes.size());
		Map<String, Object> code = codes.get(before);
		// The ids come from the seeded user's data, and the new row must carry the number as
		// typed.
		assertEquals("6001", code.get("numberId"));
		assertEquals("10001", code.get("regUserId"));
		assertEquals("13612345678", code.get("mobileNo"));
	}

	@Test
	public void anUnreadableInviteAnswerIsNotShownAsSent() {
		MainActivity main = home();
		click(main, R.id.invitefamily_btn);
		InvitefamilyActivity invite = follow(nextStarted(main));
		type(invite, R.id.family_pone_et, "13612345678");
		// An empty body is not readable as an answer. The override is removed in `finally` so that
		// a failing wait cannot leave it in place for later tests.
		server.answer("regUser/createInvitationCode.htm", "");
		try {
			click(invite, R.id.next_btn);
			// The progress dialog closing marks the end of the request, after which the success
			// toast must not have appeared.
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			server.answer("regUser/createInvitationCode.htm", null);
		}
		assertFalse("发送成功".equals(toast()));
	}

	@Test
	public void aNewerVersionIsOfferedAndNoneMeansNoDialog() {
		List<Map<String, Object>> versions = server.table("versions");
		// A row with `versionCode` 2 makes the update check at startup find a newer version and
		// show its name and description.
		versions.add(new HashMap<>(Map.of("sysType", "1", "versionCode", 2, "versionName", "2.0", "downloadUrl", "",
				"description", "修复问题")));
		try {
			home();
			waitFor(() -> dialog().contains("发现新版本 2.0"));
			assertTrue(dialog().contains("修复问题") && dialog().contains("立即更新"));
			press("以后再说");
			// With the table empty, a later check finds nothing: the manual check gives the
			// up-to-date toast and opens no dialog.
			versions.clear();
			MainActivity main = home();
			click(main, R.id.version_update_btn);
			waitFor(() -> "当前已是最新版本".equals(toast()));
			assertEquals("", dialog());
		} finally {
			versions.clear();
			// Puts back a single `versionCode` 1 row so the home screens of later tests find no
			// newer version.
			versions.add(new HashMap<>(Map.of("sysType", "1", "versionCode", 1, "versionName", "1.0", "downloadUrl", "",
					"description", "当前版本")));
		}
	}

	@Test
	public void eachKindOfBannerOpensItsTarget() throws Exception {
		MainActivity main = home();
		ViewFlow flow = main.findViewById(R.id.main_viewflow);
		waitFor(() -> flow.getChildCount() == 2);
		flow.getChildAt(0).performClick();
		Intent ad = nextStarted(main);
		// The ad banner hands its page to the web screen through the `url` extra, and the page the
		// server serves for it must hold the ad text.
		assertEquals(APP + "adDetail.htm?adId=901", ad.getStringExtra("url"));
		assertEquals("详情", title(follow(ad)));
		assertTrue(page(ad.getStringExtra("url")).contains("邻里节当天有义诊"));
		flow.getChildAt(1).performClick();
		Intent notice = nextStarted(main);
		assertEquals(APP + "pushDetail.htm?pushId=1101", notice.getStringExtra("url"));
		assertTrue(page(notice.getStringExtra("url")).contains("二期8栋周三停水通知"));
		// Moves the main looper 5.5 s ahead, after which the banner holds a third item, an
		// activity that opens its own detail screen by id.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
		assertEquals(3, flow.getChildCount());
		flow.getChildAt(2).performClick();
		Intent activity = nextStarted(main);
		assertEquals(ActivitiesDetailsActivity.class.getName(), activity.getComponent().getClassName());
		assertEquals("1301", activity.getStringExtra("activityId"));
		click(main, R.id.tejia);
		BoutiqueActivity boutique = follow(nextStarted(main));
		ViewFlow goods = boutique.findViewById(R.id.main_viewflow);
		waitFor(() -> goods.getChildCount() > 0);
		goods.getChildAt(0).performClick();
		Intent detail = nextStarted(boutique);
		assertEquals(BoutiqueGoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1501", detail.getStringExtra("commodityId"));
	}

	@Test
	public void newsTabSwitchesCategoriesRefreshesLoadsMoreAndOpensAnArticle() throws Exception {
		List<Map<String, Object>> infos = server.table("infos");
		// 21 extra articles of one type, dated 2000, so they come after the seeded articles when
		// sorted. Together with those articles they fill more than one page.
		for (int i = 0; i < 21; i++)
			infos.add(new HashMap<>(Map.of("infoId", "19" + i, "typeId", "1143009607141700", "infoName", "旧闻" + i,
					"synopsis", "", "imgUrlFull", "", "sort", "9", "starttime", "2000/01/01 00:00:00", "content", "")));
		MainActivity main = home();
		click(main, R.id.navig_btn_new);
		waitFor(() -> true);
		ListView list = main.findViewById(R.id.city_list);
		// 22 rows is the first load of the tab.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 22);
		assertTrue(row(list, 1).contains("珠江源音乐节开幕"));
		assertTrue(row(list, 2).contains("曲靖新增三条公交线路"));
		// Scrolling to the last row makes the list ask for the next page. The count then grows
		// from 22 to 25.
		list.setSelection(21);
		waitFor(() -> list.getAdapter().getCount() == 25);
		assertTrue(row(list, 23).contains("旧闻"));
		list.setSelection(0);
		waitFor(() -> true);
		pull(main.findViewById(R.id.pullRefreshView));
		waitFor(() -> "刷新成功".equals(toast()));
		// A refresh reloads from the first page, so the count drops back to 22.
		assertEquals(22, list.getAdapter().getCount());
		click(main, R.id.radio_zx);
		waitFor(() -> row(list, 1).contains("物业纠纷如何调解"));
		// after a short category, a long one still loads its 21st article
		click(main, R.id.radio_gz);
		waitFor(() -> list.getAdapter().getCount() == 22);
		list.setSelection(21);
		waitFor(() -> list.getAdapter().getCount() == 25);
		click(main, R.id.radio_new);
		waitFor(() -> row(list, 1).contains("义务植树活动"));
		// Row 1 of the refreshed category is the article that must open the web screen with its
		// `infoDetail` URL.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent article = nextStarted(main);
		assertEquals(OnlineBuyActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(APP + "infoDetail.htm?infoId=1004", article.getStringExtra("url"));
		assertTrue(page(article.getStringExtra("url")).contains("两百余名志愿者参加义务植树"));
	}

	@Test
	public void newsTabStandsUnreadableAnswersAndATapOnItsFooter() {
		List<Map<String, Object>> old = new ArrayList<>();
		for (int i = 0; i < 21; i++)
			old.add(new HashMap<>(Map.of("infoId", "29" + i, "typeId", "1143009607141700", "infoName", "旧闻" + i,
					"synopsis", "", "imgUrlFull", "", "sort", "9", "starttime", "2000/01/01 00:00:00", "content", "")));
		server.table("infos").addAll(old);
		MainActivity main = home();
		click(main, R.id.navig_btn_new);
		waitFor(() -> true);
		ZDevListView list = main.findViewById(R.id.city_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 22);
		// A tap on the footer row, at position 21, must not open anything.
		list.performItemClick(list.footerView, 21, 0);
		assertNull(shadowOf(main).getNextStartedActivity());
		// From here on, the list endpoint answers with HTML that is not parseable. Loading more
		// leaves the footer showing its loading text, and the refresh header goes back to its idle
		// text.
		server.answer("information/findInformationByPage.htm", "<html>oops</html>");
		list.setSelection(21);
		waitFor(() -> texts(list.footerView).contains("正在加载..."));
		list.setSelection(0);
		waitFor(() -> true);
		ViewGroup pull = main.findViewById(R.id.pullRefreshView);
		pull(pull);
		waitFor(() -> "下拉刷新".equals(((TextView) pull.getChildAt(0)).getText().toString()));
		click(main, R.id.radio_zx);
		// Switching category with the broken answer still closes its progress dialog.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		server.answer("information/findInformationByPage.htm", null);
		server.table("infos").removeAll(old);
	}

	@Test
	public void noticesListRefreshLoadMoreAndANoticePageWithItsPhoneLink() throws Exception {
		List<Map<String, Object>> pushes = server.table("pushes");
		// 20 old notices dated 2000, which with the seeded ones give a first page of 22 rows and
		// more to load.
		for (int i = 0; i < 20; i++)
			pushes.add(new HashMap<>(Map.of("pushId", "19" + i, "cellId", "2001", "title", "旧通知" + i, "content", "",
					"starttime", "2000/01/01 00:00:00", "phone", "")));
		MainActivity main = home();
		click(main, R.id.infor);
		InformActivity inform = follow(nextStarted(main));
		assertEquals("物业通知", title(inform));
		ListView list = inform.findViewById(R.id.activity_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 22);
		assertTrue(row(list, 1).contains("消防演练通知"));
		ViewFlow flow = inform.findViewById(R.id.main_viewflow);
		waitFor(() -> flow.getChildCount() > 0);
		assertEquals("物业通知", text(flow.getChildAt(0), R.id.title));
		list.setSelection(21);
		waitFor(() -> list.getAdapter().getCount() == 25);
		list.setSelection(0);
		waitFor(() -> true);
		pull(inform.findViewById(R.id.pullRefreshView));
		// A refresh that finds nothing newer says so and changes no rows.
		waitFor(() -> "暂无更新".equals(toast()));
		// Dated 2099 so that it sorts first. The next refresh reports success and puts it at row
		// 1.
		pushes.add(new HashMap<>(Map.of("pushId", "1199", "cellId", "2001", "title", "新通知：燃气检修", "content", "本周燃气入户检修。",
				"starttime", "2099/01/01 00:00:00", "phone", "0874-3100009")));
		pull(inform.findViewById(R.id.pullRefreshView));
		waitFor(() -> "刷新成功".equals(toast()));
		assertTrue(row(list, 1).contains("新通知：燃气检修"));
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent notice = nextStarted(inform);
		assertEquals(APP + "pushDetail.htm?pushId=1199", notice.getStringExtra("url"));
		assertTrue(page(notice.getStringExtra("url")).contains("tel:0874-3100009"));
		OnlineBuyActivity web = follow(notice);
		assertEquals("物业通知", title(web));
		// The detail page holds a `tel:` link, and following it asks before calling that number.
		link(web, "tel:0874-3100009");
		assertTrue(dialog().contains("是否拨打: 0874-3100009"));
	}

	@Test
	public void aFailedNoticesLoadMoreOrRefreshAddsNothingAndSaysSo() throws Exception {
		List<Map<String, Object>> extra = new ArrayList<>();
		// 38 old notices, enough that the second page fills the list to 42 and a third page exists
		// to fail.
		for (int i = 0; i < 38; i++)
			extra.add(new HashMap<>(Map.of("pushId", "17" + i, "cellId", "2001", "title", "老通知" + i, "content", "",
					"starttime", "1999/01/01 00:00:00", "phone", "")));
		server.table("pushes").addAll(extra);
		String path = "push/findPushInfoByPage.htm", failed = "网络连接失败，请检查网络";
		try {
			MainActivity main = home();
			click(main, R.id.infor);
			InformActivity inform = follow(nextStarted(main));
			ListView list = inform.findViewById(R.id.activity_list);
			View refresh = inform.findViewById(R.id.pullRefreshView);
			TextView header = (TextView) ((ViewGroup) refresh).getChildAt(0);
			waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 22);
			list.setSelection(21);
			shadowOf(Looper.getMainLooper()).idle();
			// The next page has reached the screen's worker but waits for the paused main looper: the failure is set
			// before the list can ask for another page (it may do so at once when its last row shows).
			Field page = InformActivity.class.getDeclaredField("tempinfor");
			// Reads the screen's private `tempinfor` field. It turns non-null when the next page
			// has been fetched, and the loop polls it every 10 ms.
			page.setAccessible(true);
			while (page.get(inform) == null)
				Thread.sleep(10);
			server.answer(path, BackendStandIn.DROP);
			// The page fetched before the failure was set still lands, adding 20 rows (22 to 42).
			waitFor(() -> list.getAdapter().getCount() == 42);
			list.setSelection(41);
			waitFor(() -> failed.equals(toast()));
			// Waits one real second so that a late page, if any, would have arrived before the
			// count is checked again.
			long t = System.currentTimeMillis() + 1000;
			waitFor(() -> System.currentTimeMillis() > t);
			assertEquals(42, list.getAdapter().getCount());
			server.answer(path, null);
			list.setSelection(0);
			waitFor(() -> true);
			pull(refresh);
			waitFor(() -> "暂无更新".equals(toast()));
			server.answer(path, BackendStandIn.DROP);
			pull(refresh);
			// Right after the drag the header reads as refreshing. It returns to the idle text
			// only when the failed request ends, and then the failure toast is the latest one.
			assertEquals("正在刷新...", header.getText().toString());
			waitFor(() -> "下拉刷新".equals(header.getText().toString()));
			assertEquals(failed, toast());
		} finally {
			server.answer(path, null);
			server.table("pushes").removeAll(extra);
		}
	}

	@Test
	public void webScreenLoadsItsPageAndPhoneAndMapLinksAskToCallOrOpenTheMap() throws Exception {
		MainActivity main = home();
		click(main, R.id.life_fee);
		OnlineBuyActivity web = follow(nextStarted(main));
		String url = APP + "yellowPage.htm?accessId=YOUR_ACCESS_ID";
		assertEquals("便民生活", title(web));
		// The screen loads the URL that the home button put in its intent.
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.detail_web_view)).getLastLoadedUrl());
		assertTrue(page(url).contains("tel:110") && page(url).contains(APP + "telphone"));
		link(web, "tel:110");
		assertTrue(dialog().contains("是否拨打: 110"));
		// Confirming the dialog starts a direct call to the number in the link.
		press("拨打");
		Intent call = nextStarted(web);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:110", call.getDataString());
		link(web, APP + "telphone");
		// A link to the page's `telphone` address also asks to call. The number shown is one that
		// appears in no link the test follows, and cancelling starts nothing.
		assertTrue(dialog().contains("是否拨打: 0874-3100001"));
		press("取消");
		assertNull(shadowOf(web).getNextStartedActivity());

		Map<String, Object> shop = server.table("shops").get(0);
		// Opens a shop page directly with the first shop's name, URL and coordinates as extras.
		// The `shopMap` link on that page must then pass the latitude on to the map screen.
		Intent open = new Intent(web, OnlineBuyActivity.class).putExtra("head_name", (String) shop.get("shopName"))
				.putExtra("url", "http://203.0.113.1/qujing_api/app/shopDetail.htm?shopId=" + shop.get("shopId"))
				.putExtra("latitude", (String) shop.get("latitude")).putExtra("longitude", (String) shop.get("longitude"));
		OnlineBuyActivity shopPage = launch(OnlineBuyActivity.class, open);
		assertTrue(page(open.getStringExtra("url")).contains(APP + "shopMap"));
		link(shopPage, APP + "shopMap");
		Intent map = nextStarted(shopPage);
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(shop.get("latitude"), map.getStringExtra("latitude"));
		assertEquals("地图", title(follow(map)));
	}

	@Test
	public void backAsksBeforeLeavingTheApp() {
		MainActivity main = home();
		// Back on the home screen asks first. Cancel keeps the activity, and the exit button
		// finishes it.
		main.onBackPressed();
		assertTrue(dialog().contains("确认是否退出?"));
		press("取消");
		assertFalse(main.isFinishing());
		main.onBackPressed();
		press("退出");
		assertTrue(main.isFinishing());
	}
}
