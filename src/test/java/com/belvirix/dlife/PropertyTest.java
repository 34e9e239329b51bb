/*
 * Drives the property-service screens under Robolectric: bills and payment, top-up pages, repair
 * and complaint reports with their lists, details and evaluations, community information with its
 * map, feedback, and the service guide. Each test checks both the views and the rows the server
 * keeps in its tables. Navigation helpers log in, open the property tab and follow the intents
 * that clicks start. List helpers build each adapter row afresh and flatten its visible text into
 * one space-separated string, which tests compare whole. Tests that change a server answer or the
 * payment answer set it back, mostly in finally blocks, so later tests see the default behaviour.
 */
package com.belvirix.dlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alipay.android.msp.AlipayUtils;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.belvirix.dlife.activity.BillActivity;
import com.belvirix.dlife.activity.CellInformationActivity;
import com.belvirix.dlife.activity.CommentActivity;
import com.belvirix.dlife.activity.ComplaintActivity;
import com.belvirix.dlife.activity.ComplaintCommentActivity;
import com.belvirix.dlife.activity.ComplaintDetailActivity;
import com.belvirix.dlife.activity.ComplaintListActivity;
import com.belvirix.dlife.activity.MapActivity;
import com.belvirix.dlife.activity.OnlineBuyActivity;
import com.belvirix.dlife.activity.PayActivity;
import com.belvirix.dlife.activity.PicActivity;
import com.belvirix.dlife.activity.RepairActivity;
import com.belvirix.dlife.activity.RepairListActivity;
import com.belvirix.dlife.activity.RepairsDetailActivity;
import com.belvirix.dlife.activity.SettingActivity;
import com.belvirix.dlife.activity.UserFeelActivity;
import com.belvirix.standin.BackendStandIn;
import com.belvirix.wisdomqujing.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class PropertyTest extends AppTest {

	/** Logs the seeded resident in; returns the home screen. */
	private static Activity login() {
		// follow launches the activity that the login intent names and returns it.
		return follow(logIn("13800000000"));
	}

	/** Logs in and opens the 物业 tab; returns the home screen. */
	private static Activity property() {
		Activity main = login();
		click(main, R.id.navig_btn_wuye);
		// The tab's content appears later, so the helper waits until the bill entry exists.
		waitFor(() -> main.findViewById(R.id.jiaofei) != null);
		return main;
	}

	/** Clicks a view and launches the screen it starts. */
	private static <T extends Activity> T open(Activity from, int id) {
		click(from, id);
		// T is inferred from the caller's variable, so landing on the wrong screen fails there
		// with a ClassCastException.
		return follow(nextStarted(from));
	}

	private static String texts(View v) {
		// A view that is not VISIBLE adds nothing, together with its whole subtree. A TextView,
		// buttons included, adds its text and a space, and a group adds its children in order. For
		// example, texts "A" and "B" with a hidden "C" give "A B ".
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			return ((TextView) v).getText() + " ";
		}
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				b.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return b.toString();
	}

	/** The rows a list shows (headers and footers left out), as their texts. */
	private static String[] rows(ListView list) {
		// A null adapter yields no rows. Otherwise, header and footer counts are taken from the
		// total, and this assumes that headers come first and footers last.
		ListAdapter a = list.getAdapter();
		int h = list.getHeaderViewsCount();
		String[] r = new String[a == null ? 0 : a.getCount() - h - list.getFooterViewsCount()];
		for (int i = 0; i < r.length; i++) {
			// Each row is built with a null convertView, so rows out of view are read too, and no
			// laid-out view is reused.
			r[i] = texts(a.getView(i + h, null, list));
		}
		return r;
	}

	/** The index of the row whose text starts with the given text. */
	private static int rowOf(ListView list, String start) {
		// Returns -1 when no row starts with the text. Callers end the prefix with a space, so
		// "1701 " does not match an order such as 17010.
		String[] r = rows(list);
		for (int i = 0; i < r.length; i++) {
			if (r[i].startsWith(start)) {
				return i;
			}
		}
		return -1;
	}

	private static void tapRow(ListView list, int row) {
		// The row index is shifted past the headers. The same position is passed as the item id.
		int p = row + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
	}

	private static Button dialogButton(String text) {
		// Returns null when the latest dialog has no button with exactly this label.
		return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
	}

	private static Button find(View v, String text) {
		// Searches depth-first and checks a view before its children.
		if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
			return (Button) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = find(((ViewGroup) v).getChildAt(i), text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	/** Adds a photo from the gallery through ImgChoiceUtils, as the user picks it. */
	private static void galleryPhoto(Activity screen, View add) {
		add.performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the choice dialog's list is the gallery, which must start an ACTION_PICK; the
		// test answers it with a gallery picture's URI.
		shadowOf(choice).clickOnItem(1);
		Intent pick = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryPicture(screen)));
	}

	private static String page(String url) throws IOException {
		// Reads the whole response body and decodes it as UTF-8; the stream is closed even if
		// reading fails.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	private static void pull(View v) {
		long t = SystemClock.uptimeMillis();
		// The gesture presses at y 10, moves to 200 and then 400, and lifts at 410, 20 ms apart: a
		// 400 px downward drag.
		int[] ys = {10, 200, 400, 410};
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 50, ys[i], 0));
		}
	}

	private static Map<String, Object> row(String table, String key, Object value) {
		// Returns the first row whose key equals value, or null if none does. value must not be
		// null.
		for (Map<String, Object> r : server.table(table)) {
			if (value.equals(r.get(key))) {
				return r;
			}
		}
		return null;
	}

	@Test
	public void billsShowUnpaidFigures_filter_refresh_andPaymentAnswersUnpaidUnlessTheTestPays() {
		PayActivity pay = open(property(), R.id.jiaofei);
		// Each button passes its own typeId: "1" for the first and "2" for gas.
		click(pay, R.id.stop_char);
		assertEquals("1", nextStarted(pay).getStringExtra("typeId"));
		click(pay, R.id.gas_pay);
		assertEquals("2", nextStarted(pay).getStringExtra("typeId"));
		BillActivity bills = open(pay, R.id.property_pay);
		ListView list = bills.findViewById(R.id.bill_list);
		waitFor(() -> rows(list).length == 3);
		assertEquals("物业费账单", ((TextView) bills.findViewById(R.id.head_title)).getText().toString());
		// Two of the three bills are unpaid, and their total is 12.00 + 180.00 = 192.00. Each row
		// reads name, amount and amount owed; a paid bill shows 已缴 in place of the amount owed.
		assertEquals("2", ((TextView) bills.findViewById(R.id.cunt)).getText().toString());
		assertEquals("192.00", ((TextView) bills.findViewById(R.id.price)).getText().toString());
		assertEquals("公共能耗分摊 12.00 12.00 ", rows(list)[0]);
		assertEquals("物业费（上季度） 180.00 已缴 ", rows(list)[2]);

		click(bills, R.id.unpaid_bill);
		waitFor(() -> rows(list).length == 2);
		click(bills, R.id.all_bill);
		waitFor(() -> rows(list).length == 3);
		// A pull refresh must end with the success toast and still show all three bills.
		pull(bills.findViewById(R.id.pullRefreshView));
		waitFor(() -> "刷新成功".equals(toast()));
		assertEquals(3, rows(list).length);

		// Tapping row 1, this quarter's 180.00 bill, opens the pay dialog. With the default
		// payment answer, payment fails: the order string carries 180.00, and the bill stays
		// unpaid with stateId "0".
		tapRow(list, 1);
		dialogButton("缴费").performClick();
		waitFor(() -> "支付出错,请重试.".equals(toast()));
		assertTrue(AlipayUtils.getLastOrder().contains("total_fee=\"180.00\""));
		assertEquals("物业费（本季度） 180.00 180.00 ", rows(list)[1]);
		assertEquals("0", row("bills", "detailsId", "1202").get("stateId"));

		// A resultStatus of 9000 makes the payment succeed. The answer is cleared in finally, so
		// other tests keep the failing default.
		AlipayUtils.setAnswer("resultStatus={9000};memo={};result={}");
		try {
			tapRow(list, 1);
			dialogButton("缴费").performClick();
			waitFor(() -> "支付成功".equals(toast()));
		} finally {
			AlipayUtils.setAnswer(null);
		}
		assertEquals("物业费（本季度） 180.00 已缴 ", rows(list)[1]);
	}

	@Test
	public void billsRefreshAfterAFailedLoad_andSurviveUnparsableAnswers() {
		login();
		// DROP makes the bill request fail, so the screen shows the load-failure toast. Later,
		// once the answer is reset, a pull loads the three bills.
		server.answer("bill/findBillDetailsByPage.htm", BackendStandIn.DROP);
		try {
			BillActivity bills = launch(BillActivity.class, new Intent(RuntimeEnvironment.getApplication(), BillActivity.class).putExtra("typeId", "0"));
			waitFor(() -> "加载失败，请重试...".equals(toast()));
			server.answer("bill/findBillDetailsByPage.htm", null);
			ViewGroup pullView = bills.findViewById(R.id.pullRefreshView);
			pull(pullView);
			waitFor(() -> "刷新成功".equals(toast()));
			ListView list = bills.findViewById(R.id.bill_list);
			assertEquals(3, rows(list).length);

			// An unreadable order answer ends in the order-failure toast rather than a payment
			// attempt.
			server.answer("payment/createAlipayParams.htm", "<html>oops</html>");
			tapRow(list, 1);
			dialogButton("缴费").performClick();
			waitFor(() -> "获取订单失败,请重试...".equals(toast()));

			server.answer("payment/createAlipayParams.htm", null);
			// An unreadable refresh brings the header back to its pull hint, which means the
			// refresh has ended. The list keeps its earlier rows, so row 1 still leads to payment.
			server.answer("bill/findBillDetailsByPage.htm", "<html>oops</html>");
			pull(pullView);
			waitFor(() -> "下拉刷新".equals(((TextView) pullView.getChildAt(0)).getText().toString()));
			tapRow(list, 1);
			dialogButton("缴费").performClick();
			waitFor(() -> "支付出错,请重试.".equals(toast()));
		} finally {
			server.answer("bill/findBillDetailsByPage.htm", null);
			server.answer("payment/createAlipayParams.htm", null);
		}
	}

	@Test
	public void topUpButtonsOpenTheirPages() {
		PayActivity pay = open(property(), R.id.jiaofei);
		// ids and names are parallel arrays: button i must open OnlineBuyActivity with names[i] as
		// its head_name.
		int[] ids = {R.id.mobile_btn, R.id.unicom_btn, R.id.telecom_btn, R.id.tv_btn, R.id.btn_3, R.id.btn_2, R.id.btn_4};
		String[] names = {"移动缴费", "联通缴费", "电信缴费", "数字电视", "预存水费", "预存网费", "预存电费"};
		for (int i = 0; i < ids.length; i++) {
			click(pay, ids[i]);
			Intent next = nextStarted(pay);
			assertEquals(OnlineBuyActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(names[i], next.getStringExtra("head_name"));
		}
		click(pay, R.id.mobile_btn);
		OnlineBuyActivity web = follow(nextStarted(pay));
		// The mobile top-up must load its page into the web view.
		assertEquals("http://wap.10086.cn/czjf/czjf.jsp", shadowOf((WebView) web.findViewById(R.id.detail_web_view)).getLastLoadedUrl());
	}

	@Test
	public void reportARepairWithThreeGalleryPhotos() {
		RepairActivity repair = open(property(), R.id.baoxiu);
		// The house label is filled from the signed-in resident's data.
		assertEquals("麒麟花园 1栋 101", ((TextView) repair.findViewById(R.id.repairs_house)).getText().toString());
		type(repair, R.id.repairTitle, "楼道灯不亮");
		type(repair, R.id.description_ed, "三楼楼道灯坏了");
		((RatingBar) repair.findViewById(R.id.rb_service_zl)).setRating(4);
		ViewGroup photos = repair.findViewById(R.id.rep_add_ll);
		// Each photo is added through the child at that index. After three picks the row must hold
		// exactly three children.
		for (int i = 0; i < 3; i++) {
			galleryPhoto(repair, photos.getChildAt(i));
		}
		assertEquals(3, photos.getChildCount());
		click(repair, R.id.commit_btn);
		RepairListActivity mine = follow(nextStarted(repair));
		assertEquals("报修成功", toast());
		Map<String, Object> stored = row("repairs", "repairTitle", "楼道灯不亮");
		// The rating of 4 is stored as urgentDegree "4", and all three images are kept with the
		// report.
		assertEquals("4", stored.get("urgentDegree"));
		assertEquals("三楼楼道灯坏了", stored.get("repairContent"));
		assertEquals(3, ((List<?>) stored.get("imgs")).size());
		ListView list = mine.findViewById(R.id.repair_list);
		waitFor(() -> rows(list).length > 0);
		// The new report is the first row: it waits for a taker and has no handler yet.
		assertEquals("报修单号：" + stored.get("repairWorkId") + " 报修状态：待接单 处理人：待安排 评价 ", rows(list)[0]);
	}

	@Test
	public void reportFormsStopAtAnEmptyFieldWithItsOwnMessage() {
		login();
		// Table sizes are taken first, so the test can prove that neither form sent anything.
		int repairs = server.table("repairs").size(), suits = server.table("suits").size();
		RepairActivity repair = launch(RepairActivity.class);
		click(repair, R.id.commit_btn);
		assertEquals("请填写标题", toast());
		ComplaintActivity complaint = launch(ComplaintActivity.class);
		type(complaint, R.id.repairTitle, "噪音");
		// The phone field is cleared, so with a title present the complaint form stops at the
		// phone with its own message.
		type(complaint, R.id.repair_phone, "");
		click(complaint, R.id.commit_btn);
		assertEquals("请填写联系人电话", toast());
		// No dialog that was shown carries the submitting text, so neither form began a request.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertTrue(!texts(d.getWindow().getDecorView()).contains("正在提交"));
		}
		assertEquals(repairs, server.table("repairs").size());
		assertEquals(suits, server.table("suits").size());
	}

	@Test
	public void myRepairOpensItsDetailWithRepairmanCostAndPhotos() {
		login();
		RepairListActivity mine = launch(RepairListActivity.class);
		ListView list = mine.findViewById(R.id.repair_list);
		waitFor(() -> rowOf(list, "报修单号：1701 ") >= 0);
		tapRow(list, rowOf(list, "报修单号：1701 "));
		RepairsDetailActivity detail = follow(nextStarted(mine));
		// The progress bar turns GONE once the detail has loaded.
		waitFor(() -> detail.findViewById(R.id.show_progressBar).getVisibility() == View.GONE);
		assertEquals("厨房水龙头漏水", ((TextView) detail.findViewById(R.id.repairs_type)).getText().toString());
		assertEquals("已更换水龙头阀芯，维修完成", ((TextView) detail.findViewById(R.id.wx_wc)).getText().toString());
		assertTrue(((TextView) detail.findViewById(R.id.wx_fy)).getText().toString().endsWith(":35.00"));
		GridView grid = detail.findViewById(R.id.repairs_zp);
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent pic = nextStarted(detail);
		// The pic extra must be the repair's single stored image.
		assertEquals(row("repairs", "repairWorkId", "1701").get("imgs"), List.of(pic.getStringExtra("pic")));
		assertTrue(follow(pic) instanceof PicActivity);

		TextView repairman = detail.findViewById(R.id.weixiu_name);
		// The repairman label shows his name with his phone. A click asks whether to call that
		// number, and 拨打 starts ACTION_CALL with a tel: URI.
		assertEquals("刘师傅(13700000051)", repairman.getText().toString());
		repairman.performClick();
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("是否拨打: 13700000051"));
		dialogButton("拨打").performClick();
		Intent call = nextStarted(detail);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13700000051", call.getDataString());
	}

	@Test
	public void aTapOnTheRepairmanBeforeTheDetailArrivesDoesNothing() {
		// DROP keeps the detail from ever arriving. The repairman label then shows no dialog when
		// tapped, and the answer is reset at the end.
		server.answer("repair/findRepairWorkDetail.htm", BackendStandIn.DROP);
		RepairsDetailActivity detail = launch(RepairsDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RepairsDetailActivity.class).putExtra("repairWorkId", "1701"));
		detail.findViewById(R.id.weixiu_name).performClick();
		assertNull(ShadowDialog.getLatestDialog());
		server.answer("repair/findRepairWorkDetail.htm", null);
	}

	/** Evaluates with a gallery photo on CommentActivity or ComplaintCommentActivity. */
	private static void evaluate(Activity form) {
		// Rates 5. pic_btn_xc is the gallery button in the photo dialog, and the form must finish
		// with the success toast.
		type(form, R.id.replyTitle, "很满意");
		type(form, R.id.userRecontent, "处理及时");
		((RatingBar) form.findViewById(R.id.rb_service_zl)).setRating(5);
		click(form, R.id.add_img);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.pic_btn_xc).performClick();
		Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryPicture(form)));
		click(form, R.id.commit_btn);
		waitFor(form::isFinishing);
		assertEquals("评价成功", toast());
	}

	@Test
	public void evaluateTheFinishedRepair() {
		login();
		ActivityController<RepairListActivity> c = Robolectric.buildActivity(RepairListActivity.class).setup();
		ListView list = c.get().findViewById(R.id.repair_list);
		waitFor(() -> rowOf(list, "报修单号：1701 ") >= 0);
		int i = rowOf(list, "报修单号：1701 ");
		// Before evaluation the row waits for an evaluation and names its handler.
		assertEquals("报修单号：1701 报修状态：待评价 处理人：刘师傅 评价 ", rows(list)[i]);
		// The button is taken from a freshly built row, so its listener is bound to this repair's
		// data.
		list.getAdapter().getView(i, null, list).findViewById(R.id.pj_btn).performClick();
		Intent next = nextStarted(c.get());
		assertEquals("1701", next.getStringExtra("repairWorkId"));
		evaluate(follow(next));
		Map<String, Object> stored = row("repairs", "repairWorkId", "1701");
		// Evaluating moves the repair to stateSort "4" and stores the title, the score "5" and an
		// image.
		assertEquals("4", stored.get("stateSort"));
		assertEquals("很满意", ((Map<?, ?>) stored.get("repairResult")).get("replyTitle"));
		assertEquals("5", ((Map<?, ?>) stored.get("repairResult")).get("score"));
		assertTrue(((Map<?, ?>) stored.get("repairResult")).get("imgUrlFull") != null);
		// Pause and resume reload the list, and the row must then end with 已评价.
		c.pause().resume();
		waitFor(() -> rows(list)[i].endsWith("已评价 "));
	}

	/** Presses the evaluation form's gallery button and answers with this result. */
	private static void pickPicture(Activity form, Intent picked) {
		click(form, R.id.add_img);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.pic_btn_xc).performClick();
		// The gallery button starts an activity for a result, which is answered at once with
		// picked.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
	}

	@Test
	public void evaluationsTakeACameraPhotoAndSkipAPickWithoutAPicture() {
		// The same steps run on both evaluation forms.
		for (Class<? extends Activity> type : List.of(CommentActivity.class, ComplaintCommentActivity.class)) {
			Activity form = launch(type);
			ImageView shown = form.findViewById(R.id.show_img);
			pickPicture(form, new Intent().setData(galleryPicture(form)));
			click(form, R.id.add_img);
			// Keeps the drawable shown after the first pick. An answer without data, or one with a
			// URI that resolves to nothing, must leave this very object in place.
			Drawable none = shown.getDrawable();
			pickPicture(form, new Intent());
			pickPicture(form, new Intent().setData(Uri.parse("content://nowhere/1")));
			assertSame(none, shown.getDrawable());
			click(form, R.id.add_img);
			// pic_btn_pz is the camera button; the photo it yields must be shown 200 pixels wide.
			takePhoto(form, ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.pic_btn_pz));
			assertEquals(200, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
		}
	}

	@Test
	public void fileAComplaintWithAGalleryPhoto() {
		ComplaintActivity complaint = open(property(), R.id.tousu);
		type(complaint, R.id.repairTitle, "电梯异响");
		((RatingBar) complaint.findViewById(R.id.rb_service_zl)).setRating(2);
		galleryPhoto(complaint, complaint.findViewById(R.id.rep_img));
		click(complaint, R.id.commit_btn);
		ComplaintListActivity mine = follow(nextStarted(complaint));
		assertEquals("投诉成功", toast());
		Map<String, Object> stored = row("suits", "suitTitle", "电梯异响");
		assertEquals("2", stored.get("urgentDegree"));
		assertEquals(1, ((List<?>) stored.get("imgs")).size());
		ListView list = mine.findViewById(R.id.repair_list);
		waitFor(() -> rows(list).length > 0);
		// The new complaint is the first row, waiting to be handled.
		assertEquals("投诉单号：" + stored.get("suitWorkId") + " 投诉状态：待处理 评价 ", rows(list)[0]);
	}

	@Test
	public void myComplaintOpensItsDetailWithTheReplyAndPhotos() {
		login();
		ComplaintListActivity mine = launch(ComplaintListActivity.class);
		ListView list = mine.findViewById(R.id.repair_list);
		waitFor(() -> rowOf(list, "投诉单号：1801 ") >= 0);
		tapRow(list, rowOf(list, "投诉单号：1801 "));
		ComplaintDetailActivity detail = follow(nextStarted(mine));
		waitFor(() -> detail.findViewById(R.id.show_progressBar).getVisibility() == View.GONE);
		assertEquals("夜间广场舞噪音", ((TextView) detail.findViewById(R.id.repairs_type)).getText().toString());
		assertEquals("已与广场舞队沟通，晚上九点半前结束。", ((TextView) detail.findViewById(R.id.wx_wc)).getText().toString());
		// The completion time must be filled in.
		assertTrue(((TextView) detail.findViewById(R.id.wc_time)).length() > 0);
		GridView grid = detail.findViewById(R.id.repairs_zp);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent pic = nextStarted(detail);
		assertEquals(row("suits", "suitWorkId", "1801").get("imgs"), List.of(pic.getStringExtra("pic")));
	}

	@Test
	public void evaluateTheAnsweredComplaint() {
		login();
		ActivityController<ComplaintListActivity> c = Robolectric.buildActivity(ComplaintListActivity.class).setup();
		ListView list = c.get().findViewById(R.id.repair_list);
		waitFor(() -> rowOf(list, "投诉单号：1801 ") >= 0);
		int i = rowOf(list, "投诉单号：1801 ");
		// An answered complaint can be evaluated. Afterwards it moves to suitStateId "2" and keeps
		// the comment in suitResult.
		assertEquals("投诉单号：1801 投诉状态：已回复 评价 ", rows(list)[i]);
		list.getAdapter().getView(i, null, list).findViewById(R.id.pj_btn).performClick();
		evaluate(follow(nextStarted(c.get())));
		Map<String, Object> stored = row("suits", "suitWorkId", "1801");
		assertEquals("2", stored.get("suitStateId"));
		assertEquals("处理及时", ((Map<?, ?>) stored.get("suitResult")).get("userRecontent"));
		c.pause().resume();
		waitFor(() -> rows(list)[i].endsWith("已评价 "));
	}

	@Test
	public void communityInformationAndMap() throws IOException {
		CellInformationActivity cell = open(property(), R.id.gaikuang);
		waitFor(() -> cell.findViewById(R.id.detail_web_view) != null);
		String url = "http://203.0.113.2/qujing_api/app/cellInfo.htm?cellId=2001";
		// The web view must load the community's page, and the server must serve the page text
		// itself.
		assertEquals(url, shadowOf((WebView) cell.findViewById(R.id.detail_web_view)).getLastLoadedUrl());
		assertTrue(page(url).contains("麒麟花园建于2008年"));

		click(cell, R.id.radio_my);
		waitFor(() -> cell.findViewById(R.id.map_view_Container) != null);
		BaiduMap map = ((MapView) ((ViewGroup) cell.findViewById(R.id.map_view_Container)).getChildAt(0)).getMap();
		// The shop overlays arrive asynchronously, so the test waits for all seven. The map's own
		// location comes from the community data.
		waitFor(() -> map.getOverlays().size() == 7);
		assertEquals(25.49, map.getLocationData().latitude, 1e-9);
		assertEquals(103.80, map.getLocationData().longitude, 1e-9);
		List<Overlay> marks = map.getOverlays();
		assertEquals(25.5012, ((Marker) marks.get(0)).getPosition().latitude, 1e-9);
		// Overlay 1 is a shop and overlay 0 the community. Each click fills the popup with that
		// marker's name and phone.
		map.clickMarker((Marker) marks.get(1));
		assertEquals("邻家便利店", ((TextView) cell.findViewById(R.id.map_pop_name)).getText().toString());
		assertEquals("电话:0874-3200001", ((TextView) cell.findViewById(R.id.map_pop_phone)).getText().toString());
		map.clickMarker((Marker) marks.get(0));
		assertEquals("麒麟花园", ((TextView) cell.findViewById(R.id.map_pop_name)).getText().toString());
		assertEquals("电话:0874-3100001", ((TextView) cell.findViewById(R.id.map_pop_phone)).getText().toString());
		assertEquals(View.VISIBLE, cell.findViewById(R.id.map_popwin).getVisibility());

		// Navigation opens MapActivity centred on the last clicked marker, the community, with a
		// marker at its position.
		MapActivity nav = open(cell, R.id.map_pop_go);
		BaiduMap navMap = ((MapView) ((ViewGroup) nav.findViewById(R.id.map)).getChildAt(0)).getMap();
		assertEquals(25.5012, navMap.getTarget().latitude, 1e-9);
		assertEquals(103.7981, ((Marker) navMap.getOverlays().get(0)).getPosition().longitude, 1e-9);
		// The details button opens the same community page in OnlineBuyActivity, under the head
		// 详情.
		click(cell, R.id.map_pop_detail);
		Intent detail = nextStarted(cell);
		assertEquals(OnlineBuyActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(url, detail.getStringExtra("url"));
		assertEquals("详情", detail.getStringExtra("head_name"));
	}

	@Test
	public void theMapStopsLocatingWhenClosedAndUnreadableAnswersEndItsLoading() {
		logIn("13800000000");
		// An unreadable community answer ends in the failure toast, and the loading dialog must be
		// closed.
		server.answer("params/findCellInfoById.htm", "<html>oops</html>");
		ActivityController<CellInformationActivity> c = Robolectric.buildActivity(CellInformationActivity.class).setup();
		click(c.get(), R.id.radio_my);
		waitFor(() -> "获取小区信息失败，请重试...".equals(toast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		BaiduMap map = ((MapView) ((ViewGroup) c.get().findViewById(R.id.map_view_Container)).getChildAt(0)).getMap();
		// After the screen is destroyed, the location data is cleared and the main looper runs 11
		// seconds on; the data must stay null, so no location update arrives after closing.
		c.pause().stop().destroy();
		map.setMyLocationData(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertNull(map.getLocationData());

		server.answer("params/findCellInfoById.htm", null);
		// An empty shop answer gives the no-shops toast and also closes the loading dialog.
		server.answer("shop/findAllPeripheralShopList.htm", "");
		CellInformationActivity cell = launch(CellInformationActivity.class);
		click(cell, R.id.radio_my);
		waitFor(() -> "当前小区周边没有发现商家信息".equals(toast()));
		server.answer("shop/findAllPeripheralShopList.htm", null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void feedbackFromSettings() {
		login();
		UserFeelActivity feel = open(launch(SettingActivity.class), R.id.user_feel);
		// Sending an empty text only shows a prompt and does not finish the screen.
		click(feel, R.id.head_service);
		assertEquals("请输入用后感", toast());
		type(feel, R.id.userfeel_edit, "缴费很方便");
		click(feel, R.id.head_service);
		waitFor(feel::isFinishing);
		assertEquals("已提交", toast());
		// Exactly one feedback row is stored, tagged with the signed-in user's regUserId, "10001".
		assertEquals(1, server.table("feedbacks").size());
		assertEquals("10001", row("feedbacks", "content", "缴费很方便").get("regUserId"));
	}

	@Test
	public void serviceGuideOpensItsPage() throws IOException {
		OnlineBuyActivity guide = open(property(), R.id.zhinan);
		assertEquals("办事指南", ((TextView) guide.findViewById(R.id.head_title)).getText().toString());
		// The guide page must load into the web view, and the server must serve its text.
		String url = shadowOf((WebView) guide.findViewById(R.id.detail_web_view)).getLastLoadedUrl();
		assertEquals("http://203.0.113.10/qujing_api/app/workingManual.htm?accessId=YOUR_ACCESS_ID", url);
		assertTrue(page(url).contains("门禁卡办理"));
	}
}
