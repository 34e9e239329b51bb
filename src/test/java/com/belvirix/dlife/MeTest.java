/*
 * Drives the app's personal, account, settings, housing-postings, publishing and push-notification
 * screens end to end under Robolectric. The tests check what these screens show against rows in
 * the shared server tables, and what they write back to those tables. Each test logs in through
 * inherited helpers, follows started intents from screen to screen, and uses waitFor to poll until
 * asynchronous loads land. The private helpers here read list rows as '|'-joined text, simulate
 * pull-to-refresh gestures and gallery or camera results, and look up server rows. Several tests
 * that add rows remove them again in finally blocks, so later tests see the seeded data.
 */
package com.belvirix.dlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvirix.dlife.activity.AccountActivity;
import com.belvirix.dlife.activity.BeginActivity;
import com.belvirix.dlife.activity.BoutiqueGoodsDetailActivity;
import com.belvirix.dlife.activity.ComplaintDetailActivity;
import com.belvirix.dlife.activity.EMSActivity;
import com.belvirix.dlife.activity.HousingTransactionsActivity;
import com.belvirix.dlife.activity.MainActivity;
import com.belvirix.dlife.activity.MyActivity;
import com.belvirix.dlife.activity.OnlineBuyActivity;
import com.belvirix.dlife.activity.OrderListActivity;
import com.belvirix.dlife.activity.PostTransactionActivity;
import com.belvirix.dlife.activity.RepairsDetailActivity;
import com.belvirix.dlife.activity.SettingActivity;
import com.belvirix.dlife.activity.UserFeelActivity;
import com.belvirix.dlife.activity.WelcomeActivity;
import com.belvirix.dlife.app.AppContext;
import com.belvirix.dlife.bean.BBKHoust;
import com.belvirix.dlife.bean.CollectionList;
import com.belvirix.standin.BackendStandIn;
import com.lanrilor.img.ZLoaderCore;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushManager;
import com.belvirix.wisdomqujing.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Tests rely on members inherited from AppTest, such as server, logIn, follow, nextStarted,
 * launch, click, type, toast and waitFor.
 */
public class MeTest extends AppTest {

	/**
	 * Passes logIn's result to follow, so the caller gets the MainActivity that the login leads
	 * to.
	 */
	private static MainActivity login(String phone) {
		return follow(logIn(phone));
	}

	/**
	 * Reaches the personal screen the way a user would: it logs in as 13800000000, whose server
	 * rows belong to user 10001 as later assertions use, and taps the main screen's header service
	 * button.
	 */
	private static MyActivity me() {
		MainActivity main = login("13800000000");
		click(main, R.id.head_service);
		return follow(nextStarted(main));
	}

	/** All texts shown in a view, joined by '|'. */
	private static String texts(View v) {
		// A TextView contributes its text plus a trailing '|'. A ViewGroup concatenates its
		// children depth-first in child order, and any other view contributes "". So a row with a
		// name TextView and a price TextView yields "name|price|".
		if (v instanceof TextView)
			return ((TextView) v).getText() + "|";
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	/** The texts of the list's rows (headers and footer left out). */
	private static String rows(ListView l) {
		StringBuilder b = new StringBuilder();
		// The index runs from the header count up to the count minus footers. With one header,
		// three rows and one footer it visits positions 1 to 3. Each row view is freshly built
		// with no convert view and ends with '\n'.
		for (int i = l.getHeaderViewsCount(); i < l.getCount() - l.getFooterViewsCount(); i++)
			b.append(texts(l.getAdapter().getView(i, null, l))).append('\n');
		return b.toString();
	}

	/** The texts of the list's first row. */
	private static String first(ListView l) {
		// Returns "" instead of throwing when no adapter is set yet or no data rows exist, so
		// waitFor conditions can poll it before the first load finishes.
		return l.getAdapter() == null || size(l) == 0 ? "" : texts(l.getAdapter().getView(l.getHeaderViewsCount(), null, l));
	}

	private static int size(ListView l) {
		// Counts data rows only: 22 items plus one header and one footer give getCount 24 and a
		// size of 22.
		return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private static void clickRow(ListView l, int position) {
		// The position is an adapter position that includes headers, so 0 may be a header. The row
		// view passed to the click is newly built, and the id argument is always 0.
		l.performItemClick(l.getAdapter().getView(position, null, l), position, 0);
	}

	private static boolean shows(ImageView v, int width) {
		// True only once the ImageView holds a BitmapDrawable of exactly that width. This tells
		// the 120-pixel seeded pictures apart from 200-pixel uploads and from drawables that are
		// not bitmaps.
		return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == width;
	}

	private static void pull(View v) {
		// A straight downward drag: ACTION_DOWN at (10,10), then five ACTION_MOVE events 20 ms
		// apart, each 60 px lower (y 70, 130, ..., 310), then ACTION_UP at y 310 after 120 ms. All
		// events share one down time, so the view sees a single gesture.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int i = 1; i <= 5; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 10, 10 + i * 60, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 10, 310, 0));
	}

	private static AppContext app() {
		// Casts the app-wide instance so tests can read the logged-in user and the chosen house.
		return (AppContext) AppContext.getInstance();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Clicks the view showing label under root. */
	private static boolean press(View root, String label) {
		// Depth-first search that clicks the first TextView whose text equals label exactly, then
		// stops. It returns false when nothing matches, which pressInDialog turns into a failed
		// assertion.
		if (root instanceof TextView && label.equals(((TextView) root).getText().toString()))
			return root.performClick();
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				if (press(((ViewGroup) root).getChildAt(i), label))
					return true;
		return false;
	}

	private static void pressInDialog(String label) {
		// Searches the whole window of the most recently shown dialog, so that dialog must already
		// exist when this is called.
		assertTrue(press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label));
	}

	/** Picks a new 200x150 picture from the gallery for the screen's pending ACTION_PICK. */
	private static void pickFromGallery(Activity screen) throws Exception {
		// The screen must have started an ACTION_PICK just before. Answering it with RESULT_OK and
		// a picture Uri runs the screen's onActivityResult as if the gallery had returned.
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryPicture(screen)));
	}

	private static Map<String, Object> row(String table, String key, String value) {
		// Returns the first row whose key column equals value, or null if there is none. Value
		// must not be null, since equals is called on it.
		return server.table(table).stream().filter(r -> value.equals(r.get(key))).findFirst().orElse(null);
	}

	/** The page the stand-in serves at url, fetched as the WebView would. */
	private static String page(String url) throws Exception {
		// Reads the whole body through java.net.URL as UTF-8, so assertions can check page content
		// without rendering it.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static int points() {
		// Sums the integral values of user 10001 at call time. Each value is stored as a String
		// and parsed, so a non-numeric entry throws NumberFormatException.
		return server.table("integrals").stream().filter(i -> "10001".equals(i.get("regUserId")))
				.mapToInt(i -> Integer.parseInt((String) i.get("integral"))).sum();
	}

	private static String className(Intent i) {
		// Throws NullPointerException for an intent with no component, such as an ACTION_VIEW or
		// ACTION_CALL intent.
		return i.getComponent().getClassName();
	}

	@Test
	public void meShowsProfileAndItsTabs() {
		MyActivity me = me();
		ListView list = me.findViewById(R.id.infor_list);
		assertEquals("明明", ((TextView) me.findViewById(R.id.name)).getText().toString());
		// Both pictures must be the seeded 120-pixel-wide bitmaps before the tabs are checked.
		waitFor(() -> shows(me.findViewById(R.id.avatar), 120) && shows(me.findViewById(R.id.my_bg), 120));

		// The default tab lists one row. Clicking position 1 while no wallet package is installed
		// falls back to an ACTION_VIEW of a web address.
		assertEquals("支付宝钱包|\n", rows(list));
		clickRow(list, 1);
		Intent web = shadowOf(me).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertTrue(web.getDataString().startsWith("http://mobile.baidu.com/"));
		// Registering the component with a MAIN/LAUNCHER filter makes the package manager report
		// the app as installed, so the same click now launches that component directly.
		ComponentName alipay = new ComponentName("com.eg.android.AlipayGphone", "com.eg.android.AlipayGphone.AlipayLogin");
		shadowOf(me.getPackageManager()).addActivityIfNotPresent(alipay);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(me.getPackageManager()).addIntentFilterForActivity(alipay, launcher);
		clickRow(list, 1);
		assertEquals(alipay, shadowOf(me).getNextStartedActivity().getComponent());
		pull(me.findViewById(R.id.pullRefreshView));
		assertEquals("刷新成功", toast());

		click(me, R.id.my_integral);
		// The first row shows the label and the sum of the user's integral rows, recomputed on
		// each poll.
		waitFor(() -> first(list).startsWith("我的积分：|" + points() + "|"));
		assertTrue(rows(list).contains("注册奖励|") && rows(list).contains("+20|"));

		click(me, R.id.my_record);
		waitFor(() -> first(list).contains("已缴"));
		// Expected rows are the bills of house 6001 in state "1". After markPaid, a refresh must
		// show exactly one more.
		long paid = server.table("bills").stream().filter(b -> "6001".equals(b.get("numberId")) && "1".equals(b.get("stateId"))).count();
		assertEquals(paid, size(list));
		assertTrue(rows(list).contains("物业费（上季度）|180.00|已缴|"));
		server.markPaid("1202");
		pull(me.findViewById(R.id.pullRefreshView));
		waitFor(() -> size(list) == paid + 1);
		assertEquals("刷新成功", toast());
		assertTrue(rows(list).contains("物业费（本季度）|180.00|已缴|"));

		click(me, R.id.my_collection);
		waitFor(() -> first(list).contains("￥"));
		Map<String, Object> goods = server.table("commodities").stream().filter(c -> "1503".equals(c.get("commodityId"))).findFirst().get();
		assertEquals(1, size(list));
		assertTrue(rows(list).contains("￥ " + goods.get("price") + "|") && rows(list).contains(goods.get("commodityName") + "|"));
		// After the refresh the new favourite is listed first, so position 1 opens commodity 1501.
		server.table("collections").add(new HashMap<>(Map.of("regUserId", "10001", "commodityId", "1501", "starttime", "2030/01/01 00:00:00")));
		pull(me.findViewById(R.id.pullRefreshView));
		waitFor(() -> size(list) == 2);
		assertTrue(rows(list).startsWith("云南小粒咖啡 500g|￥ 58.00|"));
		clickRow(list, 1);
		Intent detail = nextStarted(me);
		assertEquals(BoutiqueGoodsDetailActivity.class.getName(), className(detail));
		assertEquals("1501", detail.getStringExtra("commodityId"));

		click(me, R.id.my_order);
		// The order tab starts the order list screen instead of filling the list.
		assertEquals(OrderListActivity.class.getName(), className(nextStarted(me)));
	}

	@Test
	public void aFavouriteWithoutPicturesIsListedAndItsRecycledRowDropsTheLastPicture() {
		// Copies the first commodity so the extra one keeps every other field the row needs, with
		// an empty imgs list. The favourite's starttime makes it the first row.
		Map<String, Object> goods = new HashMap<>(server.table("commodities").get(0));
		goods.putAll(Map.of("commodityId", "1599", "commodityName", "散装红糖", "imgs", List.of()));
		Map<String, Object> favourite = new HashMap<>(Map.of("regUserId", "10001", "commodityId", "1599", "starttime", "2031/01/01 00:00:00"));
		server.table("commodities").add(goods);
		server.table("collections").add(favourite);
		try {
			MyActivity me = me();
			ListView list = me.findViewById(R.id.infor_list);
			click(me, R.id.my_collection);
			waitFor(() -> first(list).startsWith("散装红糖|"));
			// The second data row has a picture. Once it shows, the same view is rebound to the
			// picture-less first row, which must not keep the old bitmap.
			View row = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
			waitFor(() -> shows(row.findViewById(R.id.logo_img), 120));
			list.getAdapter().getView(list.getHeaderViewsCount(), row, list);
			assertFalse(shows(row.findViewById(R.id.logo_img), 120));
		} finally {
			// Removal in finally keeps the shared tables as seeded for later tests, even when an
			// assertion fails.
			server.table("collections").remove(favourite);
			server.table("commodities").remove(goods);
		}
	}

	@Test
	public void tabsWhoseFirstLoadFailedFillOnRefreshAndAnUnreadableReloadKeepsTheShownFavourites() {
		MyActivity me = me();
		ListView list = me.findViewById(R.id.infor_list);
		// DROP makes the server fail the request, and null restores its normal answer. The two
		// tabs' failure toasts differ in comma style and are matched exactly.
		server.answer("bill/findBillDetailsByPage.htm", BackendStandIn.DROP);
		click(me, R.id.my_record);
		waitFor(() -> "加载失败,请重试...".equals(toast()));
		server.answer("bill/findBillDetailsByPage.htm", null);
		pull(me.findViewById(R.id.pullRefreshView));
		waitFor(() -> first(list).contains("已缴"));

		server.answer("commodity/findCollectionByPage.htm", BackendStandIn.DROP);
		click(me, R.id.my_collection);
		waitFor(() -> "加载失败，请重试...".equals(toast()));
		server.answer("commodity/findCollectionByPage.htm", null);
		pull(me.findViewById(R.id.pullRefreshView));
		waitFor(() -> first(list).contains("￥"));
		// Remembers the first favourite. After a reload whose answer is unparsable HTML, the
		// progress dialog closes and the same item must still open.
		String shown = ((CollectionList.ResultsList) list.getItemAtPosition(1)).commodityId;
		server.answer("commodity/findCollectionByPage.htm", "<html>oops</html>");
		click(me, R.id.my_collection);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		server.answer("commodity/findCollectionByPage.htm", null);
		clickRow(list, 1);
		assertEquals(shown, nextStarted(me).getStringExtra("commodityId"));
	}

	@Test
	public void dailySignInAddsPointsOncePerDay() {
		MyActivity me = me();
		ListView list = me.findViewById(R.id.infor_list);
		click(me, R.id.my_integral);
		int before = points();
		// The condition captures before, which is computed from the server before the sign-in.
		waitFor(() -> first(list).startsWith("我的积分：|" + before + "|"));
		click(me, R.id.sign_in);
		waitFor(() -> "签到成功".equals(toast()));
		pull(me.findViewById(R.id.pullRefreshView));
		// Signing in adds 5 points. The list then has 4 rows, and its second row (split index 1)
		// is the daily sign-in entry.
		waitFor(() -> first(list).startsWith("我的积分：|" + (before + 5) + "|"));
		assertEquals(4, size(list));
		assertTrue(rows(list).split("\n")[1].contains("每日签到|"));
		click(me, R.id.sign_in);
		// A second sign-in on the same day is refused, and the server total stays unchanged.
		waitFor(() -> "今天已经签到过了".equals(toast()));
		assertEquals(before + 5, points());
	}

	@Test
	public void accountSavesProfileUploadsPicturesChangesPasswordAndSwitchesCommunity() throws Exception {
		// A second house for user 10002 gives the community spinner two entries.
		server.table("userHouses").add(new HashMap<>(Map.of("regUserId", "10002", "numberId", "6012", "userTypeId", "2")));
		MainActivity main = login("13900000000");
		click(main, R.id.head_service);
		MyActivity me = follow(nextStarted(main));
		click(me, R.id.head_service);
		AccountActivity account = follow(nextStarted(me));
		assertEquals("华哥", text(account, R.id.user_name));
		assertEquals("李华", text(account, R.id.name));
		assertEquals("13900000000", text(account, R.id.tell_pone));

		click(account, R.id.modify_photo);
		pickFromGallery(account);
		waitFor(() -> "头像上传成功".equals(toast()));
		// The upload stores a URL under the server's image path, both in the app user and in the
		// users table. The avatar then shows the 200-pixel picked picture.
		assertTrue(app().user.photoFull.startsWith("http://203.0.113.10/qujing_api/img/u"));
		assertEquals(app().user.photoFull, row("users", "regUserId", "10002").get("photoFull"));
		assertTrue(shows(account.findViewById(R.id.avatar), 200));
		click(account, R.id.modify_bgimage);
		pickFromGallery(account);
		waitFor(() -> "背景修改成功".equals(toast()));
		assertEquals(app().user.bgImgFull, row("users", "regUserId", "10002").get("bgImgFull"));
		assertTrue(shows(account.findViewById(R.id.my_bg), 200));

		// The first commit, with a wrong original password, must be refused. The same dialog is
		// then reused with the correct one.
		click(account, R.id.passWrold_btn);
		View pw = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((TextView) pw.findViewById(R.id.original_et)).setText("000000");
		((TextView) pw.findViewById(R.id.new_btn)).setText("654321");
		((TextView) pw.findViewById(R.id.repeat_btn)).setText("654321");
		pw.findViewById(R.id.commit_btn).performClick();
		waitFor(() -> "原密码错误".equals(toast()));
		((TextView) pw.findViewById(R.id.original_et)).setText("123456");
		pw.findViewById(R.id.commit_btn).performClick();
		waitFor(() -> "修改成功".equals(toast()));
		assertEquals("654321", row("users", "regUserId", "10002").get("password"));

		Spinner houses = account.findViewById(R.id.sp_cellName);
		assertEquals(2, houses.getCount());
		// Selecting index 1 switches the app-wide house asynchronously.
		houses.setSelection(1);
		waitFor(() -> "6012".equals(app().userHouse.numberId));
		assertEquals("南城国际", app().userHouse.cellName);
		// opened again, 账户 keeps the chosen house
		click(me, R.id.head_service);
		Spinner again = ((AccountActivity) follow(nextStarted(me))).findViewById(R.id.sp_cellName);
		waitFor(() -> true);
		assertEquals(1, again.getSelectedItemPosition());
		assertEquals("6012", app().userHouse.numberId);

		// These edits go to the first account screen, still open under the second. Leaving through
		// the header return button asks whether to save. Pressing the save label writes to both
		// the server and the app user, then finishes the screen.
		type(account, R.id.user_name, "华仔");
		type(account, R.id.name, "李小华");
		type(account, R.id.email, "lihua@example.com");
		click(account, R.id.head_return);
		pressInDialog("保存");
		waitFor(() -> "保存成功".equals(toast()));
		assertTrue(account.isFinishing());
		Map<String, Object> user = row("users", "regUserId", "10002");
		assertEquals(List.of("华仔", "李小华", "lihua@example.com"), List.of(user.get("nickName"), user.get("regUserName"), user.get("email")));
		assertEquals(List.of("华仔", "李小华", "lihua@example.com"), List.of(app().user.nickName, app().user.regUserName, app().user.email));
	}

	@Test
	public void accountIgnoresAPickWithoutAFileAndTheBackKeySaveUpdatesTheUser() throws Exception {
		// Launches the account screen directly after logIn, without passing through the main and
		// personal screens.
		logIn("13700000000");
		AccountActivity account = launch(AccountActivity.class);
		click(account, R.id.modify_photo);
		pickFromGallery(account);
		waitFor(() -> "头像上传成功".equals(toast()));
		click(account, R.id.modify_bgimage);
		Intent pick = shadowOf(account).getNextStartedActivity();
		// This content Uri resolves to no file. The screen must ignore it, so no progress dialog
		// is left showing.
		shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nowhere/1")));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		type(account, R.id.user_name, "小芳");
		type(account, R.id.name, "王小芳");
		// The back key asks the same save question as the header return button.
		account.onBackPressed();
		pressInDialog("保存");
		waitFor(() -> "保存成功".equals(toast()));
		assertEquals(List.of("小芳", "王小芳"), List.of(app().user.nickName, app().user.regUserName));
	}

	@Test
	public void settingsSwitchPushMeasureAndClearCacheAndOpenPages() throws Exception {
		MainActivity main = login("13800000000");
		// Makes a 3 MiB file in the image cache folder, so the cache size label must read at least
		// 3.
		try (RandomAccessFile f = new RandomAccessFile(ZLoaderCore.get(main).imgSavePath + "big", "rw")) {
			f.setLength(3 * 1024 * 1024);
		}
		click(main, R.id.setting_btn);
		SettingActivity settings = follow(nextStarted(main));
		assertTrue(XGPushManager.isRegistered());
		// Turning push off unregisters at once and stores isClose 0 in the "setting" preferences.
		click(settings, R.id.main_myslipswitch);
		assertFalse(XGPushManager.isRegistered());
		assertEquals("关闭后将收不到重要消息，请注意", toast());
		assertEquals(0, main.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("isClose", 1));
		// Re-running the application's onCreate must respect the stored setting and not register
		// again.
		RuntimeEnvironment.getApplication().onCreate();
		assertFalse(XGPushManager.isRegistered());
		settings = launch(SettingActivity.class);
		click(settings, R.id.main_myslipswitch);
		assertTrue(XGPushManager.isRegistered());
		assertEquals(1, main.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("isClose", 0));

		String size = text(settings, R.id.pic_cache_tv);
		// Strips everything except digits and dots before parsing, so a label ending in "3.0M"
		// parses as 3.0. The label itself serves as the failure message.
		assertTrue(size, size.startsWith("清理图片缓存  ") && Double.parseDouble(size.replaceAll("[^0-9.]", "")) >= 3);
		click(settings, R.id.pic_cache_tv);
		assertEquals("清理图片缓存  0M", text(settings, R.id.pic_cache_tv));
		assertEquals("已清理", toast());
		// Clearing removes every file in the cache folder and resets the label to 0M.
		assertEquals(0, new File(ZLoaderCore.get(main).imgSavePath).list().length);

		click(settings, R.id.welcome);
		assertEquals(BeginActivity.class.getName(), className(nextStarted(settings)));
		click(settings, R.id.user_feel);
		assertEquals(UserFeelActivity.class.getName(), className(nextStarted(settings)));
		click(settings, R.id.setting_about);
		Intent about = nextStarted(settings);
		// About opens the web screen with a title extra. Its WebView must load exactly the url
		// extra, and page fetches that same url to check its content.
		assertEquals("关于", about.getStringExtra("head_name"));
		OnlineBuyActivity web = follow(about);
		assertEquals(about.getStringExtra("url"), shadowOf((WebView) web.findViewById(R.id.detail_web_view)).getLastLoadedUrl());
		assertTrue(page(about.getStringExtra("url")).contains("关于我们"));
	}

	@Test
	public void postingsListByTypeRefreshLoadMoreCallAndOpen() throws Exception {
		// Adds 22 sale postings (type 0) with ids "91" to "922", starttime seconds 11 to 32, and
		// phones ending in i % 10. For example, i = 1 gives 13600000001, the oldest row, listed
		// last.
		for (int i = 1; i <= 22; i++)
			server.table("businesses").add(new HashMap<>(Map.of("businessId", "9" + i, "typeId", "0", "title", "旧房" + i, "content", "",
					"phone", "1360000000" + (i % 10), "price", i + "万", "area", "", "userId", "10002", "imgUrlFull", "",
					"starttime", "2020/01/01 00:00:" + (10 + i))));
		MainActivity main = login("13800000000");
		click(main, R.id.express_btn);
		HousingTransactionsActivity postings = follow(nextStarted(main));
		ListView list = postings.findViewById(R.id.activity_list);
		waitFor(() -> first(list).startsWith("一期2栋三室两厅出售|120平方  评估价格86万|电话：13900000000|"));
		assertEquals("加载成功", toast());
		// The first page holds 20 rows. Selecting row 19 triggers load-more, which adds the rest:
		// one seeded sale plus 22 extras makes 23.
		assertEquals(20, size(list));
		list.setSelection(19);
		waitFor(() -> size(list) == 23);
		assertTrue(rows(list).endsWith("旧房1|评估价格1万|电话：13600000001|\n"));

		click(postings, R.id.radio_btn_two);
		waitFor(() -> first(list).startsWith("南城国际车位出租|"));
		// The second type tab lists its own two seeded rows, matched in full.
		assertEquals("南城国际车位出租|评估价格300元/月|电话：13700000000|\n8栋一室一厅出租|55平方  评估价格1200元/月|电话：13800000000|\n", rows(list));
		pull(postings.findViewById(R.id.pullRefreshView));
		waitFor(() -> "刷新成功".equals(toast()));

		// Tapping a row's phone field asks for confirmation. The call label then starts
		// ACTION_CALL with that row's tel: Uri.
		list.getAdapter().getView(0, null, list).findViewById(R.id.phone_tv).performClick();
		pressInDialog("拨打");
		Intent call = shadowOf(postings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13700000000", call.getDataString());
		clickRow(list, 0);
		Intent detail = nextStarted(postings);
		assertEquals(OnlineBuyActivity.class.getName(), className(detail));
		assertTrue(page(detail.getStringExtra("url")).contains("地下车位，近电梯。"));
	}

	@Test
	public void aRecycledPostingRowWithoutPictureDropsTheLastPicture() {
		// A type-0 posting with an empty imgUrlFull and the latest starttime, so it lists first,
		// above a seeded posting that has a picture.
		Map<String, Object> plain = new HashMap<>(Map.of("businessId", "2299", "typeId", "0", "title", "无图车库出售", "content", "",
				"phone", "13600000000", "price", "20万", "area", "", "userId", "10002", "imgUrlFull", "", "starttime", "2031/01/01 00:00:00"));
		server.table("businesses").add(plain);
		try {
			MainActivity main = login("13800000000");
			click(main, R.id.express_btn);
			ListView list = ((HousingTransactionsActivity) follow(nextStarted(main))).findViewById(R.id.activity_list);
			waitFor(() -> rows(list).startsWith("无图车库出售|评估价格20万|电话：13600000000|\n一期2栋三室两厅出售|"));
			// The same recycling check as for favourites: rebinding a picture-bearing row's view
			// to the picture-less posting must clear the image.
			View row = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
			waitFor(() -> shows(row.findViewById(R.id.image_v), 120));
			list.getAdapter().getView(list.getHeaderViewsCount(), row, list);
			assertFalse(shows(row.findViewById(R.id.image_v), 120));
		} finally {
			server.table("businesses").remove(plain);
		}
	}

	@Test
	public void postingsKeepTheirRowsAfterAFailedReloadAndPageOnAfterARefresh() {
		List<Map<String, Object>> extra = new ArrayList<>();
		for (int i = 1; i <= 22; i++)
			extra.add(new HashMap<>(Map.of("businessId", "7" + i, "typeId", "2", "title", "旧物" + i, "content", "",
					"phone", "13600000000", "price", i + "元", "area", "", "userId", "10002", "imgUrlFull", "",
					"starttime", "2020/01/01 00:00:" + (10 + i))));
		server.table("businesses").addAll(extra);
		String path = "business/findBusinessInfoByPage.htm";
		try {
			// Counts every type-2 posting, seeded and extra, which a full load-more must reach.
			int all = (int) server.table("businesses").stream().filter(b -> "2".equals(b.get("typeId"))).count();
			MainActivity main = login("13800000000");
			click(main, R.id.express_btn);
			HousingTransactionsActivity postings = follow(nextStarted(main));
			ListView list = postings.findViewById(R.id.activity_list);
			View refresh = postings.findViewById(R.id.pullRefreshView);
			// The first child of the pull view is its header text, used here to watch the refresh
			// state.
			TextView header = (TextView) ((ViewGroup) refresh).getChildAt(0);
			// Waits for the initial progress dialog to close before switching tabs.
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			click(postings, R.id.radio_btn_three);
			waitFor(() -> size(list) == 20 && rows(list).contains("旧物"));
			// reloading the type fails: its rows stay, a load-more adds nothing and a row still opens
			server.answer(path, BackendStandIn.DROP);
			click(postings, R.id.radio_btn_three);
			waitFor(() -> "网络连接失败，请检查网络".equals(toast()));
			server.answer(path, null);
			// Tries a load-more after the failed reload. After one second of wall-clock time, the
			// list must still hold 20 rows.
			list.setSelection(19);
			long t = System.currentTimeMillis() + 1000;
			waitFor(() -> System.currentTimeMillis() > t);
			assertEquals(20, size(list));
			clickRow(list, 0);
			// The row opens a url ending with its own businessId, so the kept rows still carry
			// their data.
			assertTrue(nextStarted(postings).getStringExtra("url")
					.endsWith("businessId=" + ((BBKHoust.ResultsList) list.getItemAtPosition(0)).businessId));
			// after pages and a refresh, the next load-more brings page 2 again
			for (int i = 0; i < 2; i++) {
				// Scrolls to the top so the pull gesture reaches the refresh view. While
				// refreshing, the header shows the refreshing text, then it returns to the pull
				// prompt with a first page of 20.
				list.setSelection(0);
				waitFor(() -> true);
				pull(refresh);
				assertEquals("正在刷新...", header.getText().toString());
				waitFor(() -> "下拉刷新".equals(header.getText().toString()));
				assertEquals(20, size(list));
				list.setSelection(19);
				// Runs twice, so load-more must reach all type-2 rows after each of two refreshes.
				waitFor(() -> size(list) == all);
			}
		} finally {
			server.answer(path, null);
			server.table("businesses").removeAll(extra);
		}
	}

	@Test
	public void publishingAPostingChecksItsFieldsUploadsAndListsIt() throws Exception {
		MainActivity main = login("13800000000");
		click(main, R.id.express_btn);
		HousingTransactionsActivity postings = follow(nextStarted(main));
		click(postings, R.id.radio_btn_three);
		click(postings, R.id.head_service);
		Intent open = nextStarted(postings);
		// The selected tab sets the typeId extra, here "2" for the third tab. The phone field
		// starts with the logged-in number.
		assertEquals("2", open.getStringExtra("typeId"));
		PostTransactionActivity post = follow(open);
		assertEquals("13800000000", text(post, R.id.post_phone));
		int count = server.table("businesses").size();
		// Publishing with no title, and then with no photo, is rejected with a toast and adds
		// nothing to the businesses table.
		click(post, R.id.head_service);
		assertEquals("请填写标题", toast());
		type(post, R.id.post_title, "儿童自行车");
		type(post, R.id.post_miaos, "16寸，八成新");
		type(post, R.id.post_pic, "150元");
		click(post, R.id.head_service);
		assertEquals("请选择照片", toast());
		assertEquals(count, server.table("businesses").size());

		click(post, R.id.add_pone);
		// Adding a photo offers a choice dialog. Its album entry starts the ACTION_PICK that
		// pickFromGallery answers.
		pressInDialog("从相册选择");
		pickFromGallery(post);
		click(post, R.id.head_service);
		waitFor(() -> "发布成功".equals(toast()));
		Map<String, Object> b = row("businesses", "title", "儿童自行车");
		// The stored row carries the form values, user 10001 and an uploaded image URL. The title
		// field is cleared after success.
		assertEquals(List.of("2", "16寸，八成新", "150元", "13800000000", "10001"),
				List.of(b.get("typeId"), b.get("content"), b.get("price"), b.get("phone"), b.get("userId")));
		assertTrue(((String) b.get("imgUrlFull")).startsWith("http://203.0.113.10/qujing_api/img/u"));
		assertEquals("", text(post, R.id.post_title));

		ListView list = postings.findViewById(R.id.activity_list);
		pull(postings.findViewById(R.id.pullRefreshView));
		waitFor(() -> first(list).startsWith("儿童自行车|评估价格150元|电话：13800000000|"));
	}

	/** Fills the posting's fields; with a photo, as the camera app gives it: the screen's output file, a result without data. */
	private static void fill(PostTransactionActivity post, boolean photo) throws Exception {
		type(post, R.id.post_title, "旧书架");
		type(post, R.id.post_miaos, "三层");
		type(post, R.id.post_pic, "50元");
		if (!photo)
			return;
		// Writes the picture straight to the screen's private filePath, read through reflection.
		// It then delivers request code 1 with an Intent that has no data, the way a camera result
		// arrives.
		Field output = PostTransactionActivity.class.getDeclaredField("filePath");
		output.setAccessible(true);
		try (FileOutputStream out = new FileOutputStream((String) output.get(post))) {
			Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		post.onActivityResult(1, Activity.RESULT_OK, new Intent());
	}

	@Test
	public void aCameraPhotoIsPostedOnceAndAnUnreadableAnswerIsAFailure() throws Exception {
		login("13800000000");
		PostTransactionActivity post = launch(PostTransactionActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PostTransactionActivity.class).putExtra("typeId", "2"));
		String path = "business/addBusinessInfoForApp.htm";
		int count = server.table("businesses").size();
		// An HTML answer cannot be read, so the publish fails. The photo stays, so the next click
		// succeeds without taking a new one.
		server.answer(path, "<html>oops</html>");
		fill(post, true);
		click(post, R.id.head_service);
		waitFor(() -> "请求失败".equals(toast()));
		server.answer(path, null);
		click(post, R.id.head_service);
		waitFor(() -> "发布成功".equals(toast()));
		// After a success the photo is gone, so a fill without one is refused before any request.
		// Across the whole test, the table grows by exactly one.
		fill(post, false);
		click(post, R.id.head_service);
		assertEquals("请选择照片", toast());
		server.answer(path, "<html>oops</html>");
		fill(post, true);
		click(post, R.id.head_service);
		waitFor(() -> "请求失败".equals(toast()));
		server.answer(path, null);
		assertEquals(count + 1, server.table("businesses").size());
	}

	/** Delivers a push message through the XG stand-in and returns what tapping its notification starts. */
	private static Intent tapPush(String customContent) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Sent as a broadcast to the app's own package, with title, content and custom_content
		// extras.
		context.sendBroadcast(new Intent(XGPushBaseReceiver.PUSH_MESSAGE).setPackage(context.getPackageName())
				.putExtra("title", "物业通知").putExtra("content", "内容").putExtra("custom_content", customContent));
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 1000 appears asynchronously. cancelAll clears it, so the next call waits
		// for a fresh one.
		waitFor(() -> shadowOf(nm).getNotification(1000) != null);
		Notification n = shadowOf(nm).getNotification(1000);
		assertEquals("物业通知", shadowOf(n).getContentTitle());
		nm.cancelAll();
		// Sending the content intent starts activities. Each intent from getNextStartedActivity is
		// inserted at the front, reversing the order it yields them. The last two entries must
		// then be MainActivity followed by the returned screen.
		n.contentIntent.send();
		List<Intent> started = new ArrayList<>();
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
			started.add(0, i);
		assertEquals(MainActivity.class.getName(), className(started.get(started.size() - 2)));
		return started.get(started.size() - 1);
	}

	@Test
	public void pushNotificationsOpenTheirScreenByType() throws Exception {
		MainActivity main = login("13800000000");
		// The type in custom_content picks the screen. notice opens the web screen with its url;
		// express, repair and suit open their own screens, with the id passed as an extra. other,
		// empty text and clearCache all go to the welcome screen.
		Intent notice = tapPush("{\"type\":\"notice\",\"url\":\"app/pushDetail.htm?pushId=1101\"}");
		assertEquals(OnlineBuyActivity.class.getName(), className(notice));
		assertEquals("物业通知", notice.getStringExtra("head_name"));
		assertTrue(page(notice.getStringExtra("url")).contains("因管道维修"));
		assertEquals(EMSActivity.class.getName(), className(tapPush("{\"type\":\"express\"}")));
		Intent repair = tapPush("{\"type\":\"repair\",\"id\":\"77\"}");
		assertEquals(RepairsDetailActivity.class.getName(), className(repair));
		assertEquals("77", repair.getStringExtra("repairWorkId"));
		Intent suit = tapPush("{\"type\":\"suit\",\"id\":\"78\"}");
		assertEquals(ComplaintDetailActivity.class.getName(), className(suit));
		assertEquals("78", suit.getStringExtra("suitWorkId"));
		assertEquals(WelcomeActivity.class.getName(), className(tapPush("{\"type\":\"other\"}")));
		assertEquals(WelcomeActivity.class.getName(), className(tapPush("")));
		// clearCache also logs out: the app user is null, the saved user preference is removed and
		// the main screen is finishing.
		assertEquals(WelcomeActivity.class.getName(), className(tapPush("{\"type\":\"clearCache\"}")));
		assertNull(app().user);
		assertNull(main.getSharedPreferences("user", Context.MODE_PRIVATE).getString("user", null));
		assertTrue(main.isFinishing());
	}
}
