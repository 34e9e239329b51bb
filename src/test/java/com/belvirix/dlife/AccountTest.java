/*
 * Drives the account screens end to end under Robolectric against the back end held in server,
 * whose tables and scripted answers the tests read and change. It covers login, automatic re-login
 * with a stored user, two-step and invitation registration, password reset and the tourist news
 * lists. Helpers read spinner items, list rows, preferences and the next started activity, and
 * settle advances the main looper's clock so posted work and layout passes run. Later steps often
 * assert on state that earlier steps left in server's tables, preferences or the app singleton.
 */
package com.belvirix.dlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvirix.dlife.activity.ForgetActivity;
import com.belvirix.dlife.activity.InvitationRegisterActivity;
import com.belvirix.dlife.activity.InvitefamilyActivity;
import com.belvirix.dlife.activity.LoginActivity;
import com.belvirix.dlife.activity.MainActivity;
import com.belvirix.dlife.activity.OnlineBuyActivity;
import com.belvirix.dlife.activity.RegisterActivity;
import com.belvirix.dlife.activity.RegisterTwoActivity;
import com.belvirix.dlife.activity.TouristActivity;
import com.belvirix.dlife.app.AppContext;
import com.belvirix.dlife.bean.NewQujing;
import com.belvirix.wisdomqujing.R;
import com.belvirix.standin.BackendStandIn;
import com.lanrilor.net.HttpUtils;
import com.tencent.android.tpush.XGPushManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class AccountTest extends AppTest {
	private static final String API = "http://203.0.113.10/qujing_api/";

	/** A choice fires the spinner's listener once, as on a device (not also at once, as Robolectric's shadow does). */
	@BeforeClass
	public static void realSpinners() {
		// Set for this class only; shadowSpinners clears it so other test classes keep
		// Robolectric's default.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@AfterClass
	public static void shadowSpinners() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	private static AppContext app() {
		return (AppContext) AppContext.getInstance();
	}

	private static String pref(String name) {
		// Each preference file holds its value under a key equal to the file's name; getString's
		// default is returned when it is missing.
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE).getString(name, "");
	}

	private static String started(Activity from) {
		return nextStarted(from).getComponent().getClassName();
	}

	/** Waits with the clock running, so layout passes (spinner selections) happen. */
	private static void settle(BooleanSupplier condition) {
		waitFor(() -> {
			// idleFor moves the main looper's clock 50 ms per poll and runs what falls due, so
			// delayed posts and selection callbacks fire before the condition is checked.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return condition.getAsBoolean();
		});
	}

	/** A finger tap: unlike performClick it does nothing on an unclickable view. */
	private static void tap(Activity screen, int id) {
		View v = screen.findViewById(id);
		long t = SystemClock.uptimeMillis();
		// DOWN and UP at the same point 50 ms apart go through the view's own touch handling,
		// which turns them into a click only if the view is clickable.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		settle(() -> true);
	}

	private static List<String> items(Activity screen, int spinner) {
		Adapter a = ((Spinner) screen.findViewById(spinner)).getAdapter();
		List<String> l = new ArrayList<>();
		for (int i = 0; a != null && i < a.getCount(); i++)
			l.add(String.valueOf(a.getItem(i)));
		return l;
	}

	private static int shown(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The titles the news list shows. */
	private static List<String> rows(ListView list) {
		List<String> l = new ArrayList<>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++)
			l.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.cityculture_name)).getText().toString());
		return l;
	}

	private static LoginActivity logIn(String phone, String password) {
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.user_phone, phone);
		type(login, R.id.user_psw, password);
		click(login, R.id.login_btn);
		return login;
	}

	/**
	 * Types the phone, taps 获取验证码 and returns the code the stand-in sent. Its 60 s countdown (a Timer posting to
	 * the main looper) is stopped, or it would reach into later tests.
	 */
	private static String smsCode(Activity screen, int phoneField, String phone) throws ReflectiveOperationException {
		type(screen, phoneField, phone);
		click(screen, R.id.code);
		// The code is sent asynchronously, so this waits until the server has recorded one for
		// this phone.
		waitFor(() -> server.lastCode(phone) != null);
		Field timer = screen.getClass().getDeclaredField("timer");
		timer.setAccessible(true);
		((Timer) timer.get(screen)).cancel();
		return server.lastCode(phone);
	}

	private static Map<String, Object> user(String phone) {
		return server.table("users").stream().filter(u -> phone.equals(u.get("mobileNo"))).findFirst().orElse(null);
	}

	@Test
	public void logInChecksTheFieldsShowsTheServersRefusalAndStoresTheUser() {
		LoginActivity login = launch(LoginActivity.class);
		// An empty phone, then an empty password, are refused at once with a toast; the wrong
		// password is refused by the server and starts nothing.
		click(login, R.id.login_btn);
		assertEquals("电话号码或邮箱不能为空", toast());
		type(login, R.id.user_phone, "13800000000");
		click(login, R.id.login_btn);
		assertEquals("请输入密码", toast());
		type(login, R.id.user_psw, "654321");
		click(login, R.id.login_btn);
		// The refusal comes back asynchronously, so this waits instead of asserting at once.
		waitFor(() -> "用户名或密码错误".equals(toast()));
		assertNull(shadowOf(login).getNextStartedActivity());

		type(login, R.id.user_psw, "123456");
		click(login, R.id.login_btn);
		assertEquals(MainActivity.class.getName(), started(login));
		assertEquals("登陆成功", toast());
		// Success stores the user and house as JSON text in preferences, and registers the phone
		// as the push account with tag 2001.
		assertTrue(pref("user").contains("\"regUserId\":\"10001\""));
		assertTrue(pref("userHouse").contains("\"numberId\":\"6001\""));
		assertEquals("13800000000", XGPushManager.getAccount());
		assertTrue(XGPushManager.getTags().contains("2001"));
	}

	@Test
	public void withAStoredUserLoginFetchesItAgainAndOpensMain() {
		// A first login stores the user; editing the server's row afterwards shows that the second
		// launch fetched fresh data instead of reusing the stored copy.
		started(logIn("13800000000", "123456"));
		user("13800000000").put("nickName", "阿明");
		LoginActivity login = launch(LoginActivity.class);
		// The stored phone is filled in, and the screen moves on to main with no button press.
		assertEquals("13800000000", ((TextView) login.findViewById(R.id.user_phone)).getText().toString());
		assertEquals(MainActivity.class.getName(), started(login));
		assertEquals("阿明", app().user.nickName);
		assertTrue(pref("user").contains("阿明"));
	}

	@Test
	public void aUserWithoutHousesLogsInAndIsFetchedAgain() {
		server.table("users").add(new HashMap<>(Map.of("regUserId", "10009", "mobileNo", "13600000000", "password",
				"123456", "nickName", "小新", "loginCount", "0")));
		MainActivity main = follow(nextStarted(logIn("13600000000", "123456")));
		assertNull(app().userHouse);
		// Every tab is opened with no house stored, ending on the main tab, whose express button
		// is then checked.
		for (int tab : new int[] {R.id.navig_btn_circle, R.id.navig_btn_wuye, R.id.navig_btn_discover, R.id.navig_btn_main})
			click(main, tab);
		waitFor(() -> true);
		assertTrue(main.findViewById(R.id.express_btn).isShown());
		assertEquals(MainActivity.class.getName(), started(launch(LoginActivity.class)));
		assertEquals("小新", app().user.nickName);
		assertNull(app().userHouse);
	}

	@Test
	public void registerStepOneFillsTheSpinnersChoiceByChoiceAndNeedsTheTerms() {
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.register_btn);
		RegisterActivity reg = follow(nextStarted(login));
		// The six spinners fill as a chain, each choice loading the level below, so 4 houses in
		// the last one means the whole chain has loaded.
		settle(() -> items(reg, R.id.house_spinner).size() == 4);
		assertEquals(Arrays.asList("曲靖市", "昆明市"), items(reg, R.id.city_spinner));
		assertEquals(Arrays.asList("麒麟花园", "南城国际"), items(reg, R.id.comm_spinner));
		assertEquals(Arrays.asList("一期", "二期"), items(reg, R.id.quyu_spinner));
		assertEquals(Arrays.asList("1栋", "2栋"), items(reg, R.id.build_spinner));
		assertEquals(Arrays.asList("1单元", "2单元"), items(reg, R.id.unit_spinner));
		assertEquals(Arrays.asList("101", "102", "201", "202"), items(reg, R.id.house_spinner));

		((Spinner) reg.findViewById(R.id.city_spinner)).setSelection(1);
		// Choosing the second city reloads every level below it; the wait ends once 301, absent
		// from the first city's houses, appears.
		settle(() -> items(reg, R.id.house_spinner).contains("301"));
		assertEquals(Arrays.asList("翠湖小区"), items(reg, R.id.comm_spinner));
		((Spinner) reg.findViewById(R.id.city_spinner)).setSelection(0);
		settle(() -> items(reg, R.id.comm_spinner).size() == 2);
		((Spinner) reg.findViewById(R.id.comm_spinner)).setSelection(1);
		settle(() -> items(reg, R.id.house_spinner).equals(Arrays.asList("1001", "1002")));
		assertEquals(Arrays.asList("A区"), items(reg, R.id.quyu_spinner));
		((Spinner) reg.findViewById(R.id.house_spinner)).setSelection(1);
		// House 1002, the second item, is now chosen, which is why step two later receives
		// numberId 6012.
		click(reg, R.id.infor);
		// The terms link opens a screen with a url extra; fetching that url proves it serves the
		// terms text.
		assertTrue(HttpUtils.doGet(nextStarted(reg).getStringExtra("url"), null).contains("服务条款"));

		// The next button stays unclickable until the terms box is ticked, so a real tap there
		// starts nothing.
		tap(reg, R.id.next_btn);
		assertNull(shadowOf(reg).getNextStartedActivity());
		tap(reg, R.id.checkBox);
		tap(reg, R.id.next_btn);
		Intent two = nextStarted(reg);
		assertEquals(RegisterTwoActivity.class.getName(), two.getComponent().getClassName());
		assertEquals("6012", two.getStringExtra("numberId"));
	}

	@Test
	public void aBuildingWithoutUnitsLeavesNoHouseOfAnotherBuildingToChoose() {
		// The units request whose answer each phase scripts; answering null goes back to the usual
		// reply, as the following reselection refilling 4 houses shows.
		String units = "params/findHouseListByCity.htm";
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.register_btn);
		RegisterActivity reg = follow(nextStarted(login));
		settle(() -> items(reg, R.id.house_spinner).size() == 4);
		Spinner buildings = reg.findViewById(R.id.build_spinner);
		// Three failing answers for the second building follow: an empty list, an error header and
		// a dropped connection. Each must leave the house spinner empty, so no house of the first
		// building stays choosable.
		server.answer(units, "{\"header\":{\"state\":\"0000\",\"msg\":\"\"},\"data\":[]}");
		buildings.setSelection(1);
		settle(() -> items(reg, R.id.unit_spinner).isEmpty());
		assertEquals(List.of(), items(reg, R.id.house_spinner));
		server.answer(units, null);
		buildings.setSelection(0);
		settle(() -> items(reg, R.id.house_spinner).size() == 4);
		server.answer(units, "{\"header\":{\"state\":\"0001\",\"msg\":\"没有这个楼栋的单元信息\"}}");
		buildings.setSelection(1);
		settle(() -> "没有这个楼栋的单元信息...".equals(toast()));
		assertEquals(List.of(), items(reg, R.id.house_spinner));
		server.answer(units, null);
		buildings.setSelection(0);
		settle(() -> items(reg, R.id.house_spinner).size() == 4);
		server.answer(units, BackendStandIn.DROP);
		buildings.setSelection(1);
		settle(() -> "加载失败,请重试...".equals(toast()));
		assertEquals(List.of(), items(reg, R.id.house_spinner));
		server.answer(units, null);
		tap(reg, R.id.checkBox);
		tap(reg, R.id.next_btn);
		// With no house chosen, step one refuses and starts nothing.
		assertEquals("请填写完整", toast());
		assertNull(shadowOf(reg).getNextStartedActivity());
	}

	@Test
	public void registerStepTwoChecksCodeAndPasswordsThenCreatesAndLogsInTheUser() throws Exception {
		String phone = "13811112222";
		// Opened directly with the numberId that step one would pass on.
		RegisterTwoActivity two = launch(RegisterTwoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RegisterTwoActivity.class).putExtra("numberId", "6005"));
		String code = smsCode(two, R.id.mobileNo, phone);
		// A code sure to differ from the real one, so the server's check is what fails later.
		type(two, R.id.validateCode, code.equals("000000") ? "111111" : "000000");
		type(two, R.id.nick_name, "小赵");
		type(two, R.id.user_name, "赵云");
		type(two, R.id.passwrold, "abc123");
		type(two, R.id.passwroldConfirm, "abc124");
		tap(two, R.id.next_btn);
		// Before the terms box is ticked, the tap produces no toast at all.
		assertNull(toast());
		tap(two, R.id.checkBox);
		tap(two, R.id.next_btn);
		// The password mismatch is reported at once, before any request.
		assertEquals("密码输入不一致", toast());
		type(two, R.id.passwroldConfirm, "abc123");
		tap(two, R.id.next_btn);
		waitFor(() -> "验证码错误".equals(toast()));
		assertNull(user(phone));

		type(two, R.id.validateCode, code);
		tap(two, R.id.next_btn);
		assertEquals(MainActivity.class.getName(), started(two));
		Map<String, Object> u = user(phone);
		// The new row holds the entered name and password, and the app now holds this user and the
		// house from the intent.
		assertEquals("赵云", u.get("regUserName"));
		assertEquals("abc123", u.get("password"));
		assertEquals(phone, app().user.mobileNo);
		assertEquals("6005", app().userHouse.numberId);
		assertEquals(phone, XGPushManager.getAccount());
	}

	@Test
	public void registerWithAnInvitationCodeBindsTheNewUserToTheInvitingHouse() throws Exception {
		String phone = "13822223333";
		// The inviter logs in first, so the invitation is sent for their house, 6001.
		started(logIn("13800000000", "123456"));
		InvitefamilyActivity family = launch(InvitefamilyActivity.class);
		type(family, R.id.family_pone_et, phone);
		click(family, R.id.next_btn);
		waitFor(() -> "发送成功".equals(toast()));
		List<Map<String, Object>> codes = server.table("invitations");
		String invitation = (String) codes.get(codes.size() - 1).get("invitationCode");

		InvitationRegisterActivity inv = launch(InvitationRegisterActivity.class);
		type(inv, R.id.nickName_et, "小明妈妈");
		((Spinner) inv.findViewById(R.id.typeid_pinner)).setSelection(1);
		// Member type index 1 was chosen just before, matching the userTypeId 1 expected below.
		String code = smsCode(inv, R.id.mobileNo_et, phone);
		type(inv, R.id.validateCode_et, code);
		type(inv, R.id.invitationCode_et, invitation);
		type(inv, R.id.password_et, "qwe123");
		type(inv, R.id.repeatPassWrold_et, "qwe123");
		click(inv, R.id.commit_btn);
		assertEquals(MainActivity.class.getName(), started(inv));
		assertEquals("6001", app().userHouse.numberId);
		assertEquals("1", app().userHouse.userTypeId);
		assertEquals("小明妈妈", user(phone).get("nickName"));
		// The used invitation is marked on the server.
		assertEquals("1", codes.get(codes.size() - 1).get("used"));
	}

	@Test
	public void aForgottenPasswordIsResetWithTheSmsCode() throws Exception {
		String phone = "13900000000";
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.repeatPassworld);
		ForgetActivity forget = follow(nextStarted(login));
		type(forget, R.id.validateCode_et, smsCode(forget, R.id.mobileNo_et, phone));
		type(forget, R.id.newPassWrold_et, "newpw1");
		type(forget, R.id.repeatPassWrold_et, "newpw1");
		click(forget, R.id.commit_btn);
		waitFor(forget::isFinishing);
		assertEquals("修改成功", toast());

		// The old password is refused afterwards, while the new one opens main.
		LoginActivity old = logIn(phone, "123456");
		waitFor(() -> "用户名或密码错误".equals(toast()));
		assertNull(shadowOf(old).getNextStartedActivity());
		assertEquals(MainActivity.class.getName(), started(logIn(phone, "newpw1")));
	}

	@Test
	public void aRecreatedTouristScreenShowsOneNewsList() {
		ActivityController<TouristActivity> c = Robolectric.buildActivity(TouristActivity.class).setup();
		waitFor(() -> ((ListView) c.get().findViewById(R.id.city_list)).getAdapter() != null);
		c.recreate();
		// Recreating must not add the news list to the container a second time.
		assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.tourist_content)).getChildCount());
		waitFor(() -> ((ListView) c.get().findViewById(R.id.city_list)).getAdapter() != null);
	}

	@Test
	public void touristReadsTheThreeNewsListsRefreshesLoadsMoreAndOpensAnArticle() {
		// Adds 25 older items of this type, numbered so the newest is 旧闻25; with the server's two
		// newer ones the type has 27, newest first, of which the first page shows 20.
		for (int i = 1; i <= 25; i++) {
			Map<String, Object> info = new HashMap<>();
			info.put("infoId", String.valueOf(3000 + i));
			info.put("typeId", "1143009607141700");
			info.put("infoName", "旧闻" + i);
			info.put("starttime", "2020/01/" + (i < 10 ? "0" : "") + i + " 08:00:00");
			server.table("infos").add(info);
		}
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.tourist_btn);
		TouristActivity tourist = follow(nextStarted(login));
		ListView list = tourist.findViewById(R.id.city_list);
		settle(() -> shown(list) == 20);
		assertEquals(Arrays.asList("珠江源音乐节开幕", "曲靖新增三条公交线路", "旧闻25"), rows(list).subList(0, 3));

		list.setSelection(list.getCount() - 1);
		// Scrolling to the last row loads the next page, bringing the count to 27 and ending with
		// the oldest, 旧闻1.
		settle(() -> shown(list) == 27);
		assertEquals("旧闻1", rows(list).get(26));

		tourist.findViewById(R.id.radio_new).performClick();
		settle(() -> shown(list) == 2);
		assertEquals(Arrays.asList("义务植树活动", "志愿者走进社区"), rows(list));
		tourist.findViewById(R.id.radio_zx).performClick();
		// The id check keeps rows left over from the previous type from ending the wait early.
		settle(() -> shown(list) == 2 && ((NewQujing.ResultsList) list.getItemAtPosition(1)).infoId.equals("1006"));
		assertEquals(Arrays.asList("物业纠纷如何调解", "警惕网络诈骗"), rows(list));

		View pull = tourist.findViewById(R.id.pullRefreshView);
		// A drag from y 10 down to 410 in 50-pixel steps, then a release, pulls the view far
		// enough to refresh.
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 60; y <= 410; y += 50)
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 10, 410, 0));
		waitFor(() -> "刷新成功".equals(toast()));

		// Position 1 held infoId 1006, so position 2 is 警惕网络诈骗, infoId 1005; the child index is
		// made relative to the first visible position.
		list.performItemClick(list.getChildAt(2 - list.getFirstVisiblePosition()), 2, 0);
		Intent detail = nextStarted(tourist);
		assertEquals(OnlineBuyActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(API + "app/infoDetail.htm?infoId=1005", detail.getStringExtra("url"));
		OnlineBuyActivity web = follow(detail);
		// The web view must load exactly the url the intent carried.
		assertEquals(detail.getStringExtra("url"), shadowOf((WebView) web.findViewById(R.id.detail_web_view)).getLastLoadedUrl());
		assertTrue(HttpUtils.doGet(detail.getStringExtra("url"), null).contains("警惕网络诈骗"));
	}
}
