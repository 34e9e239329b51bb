package com.belvirix.dlife;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.msp.AlipayUtils;
import com.belvirix.dlife.activity.BoutiqueActivity;
import com.belvirix.dlife.activity.BoutiqueGoodsActivity;
import com.belvirix.dlife.activity.BoutiqueGoodsActivityTwo;
import com.belvirix.dlife.activity.BoutiqueGoodsDetailActivity;
import com.belvirix.dlife.activity.ConvenienceDetailActivity;
import com.belvirix.dlife.activity.MainActivity;
import com.belvirix.dlife.activity.OnlineBuyActivity;
import com.belvirix.dlife.activity.OrderConfirmationActivity;
import com.belvirix.dlife.activity.OrderListActivity;
import com.belvirix.dlife.activity.PicHuaDongActivity;
import com.belvirix.dlife.activity.SelectCateActivity;
import com.belvirix.dlife.activity.ShopingCarActivity;
import com.belvirix.dlife.bean.BBKConvenience;
import com.belvirix.dlife.bean.BBKConvenienceDetail;
import com.belvirix.dlife.bean.BoutiqueGoods;
import com.belvirix.dlife.bean.BoutiqueGroup;
import com.belvirix.dlife.bean.Classification;
import com.belvirix.dlife.bean.GoodsSQL;
import com.belvirix.dlife.bean.OrderList;
import com.belvirix.dlife.sqlite.DatabaseService;
import com.belvirix.standin.BackendStandIn;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.custom.view.PullRefreshView;
import com.lanrilor.custom.view.ViewFlow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ShopTest extends AppTest {
	/**
	 * Prefix of the picture URLs expected in the picList extra of the goods detail test.
	 */
	private static final String IMG = "http://203.0.113.10/qujing_api/img/";

	/** Logs the seeded user 10001 in and returns the home screen. */
	private static MainActivity home() {
		return follow(logIn("13800000000"));
	}

	private static String text(View root, int id) {
		// Throws ClassCastException if the id is not a TextView, and NullPointerException if
		// nothing under root has that id.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		// Searching from the decor view finds ids anywhere in the window, not only in the content
		// view.
		return text(a.getWindow().getDecorView(), id);
	}

	/** Waits for the list to show rows, and returns what each item gives. */
	@SuppressWarnings("unchecked")
	private static <T> List<String> rows(AdapterView<?> v, Function<T, String> f) {
		// The wait ends only once an adapter is set and reports at least one item, so a list that
		// stays empty never gets past this line.
		waitFor(() -> v.getAdapter() != null && v.getAdapter().getCount() > 0);
		List<String> l = new ArrayList<>();
		for (int i = 0; i < v.getAdapter().getCount(); i++) {
			// Null items are skipped, and the rest keep adapter order; the unchecked cast fails
			// inside f with ClassCastException if T does not match the item type.
			if (v.getAdapter().getItem(i) != null) {
				l.add(f.apply((T) v.getAdapter().getItem(i)));
			}
		}
		return l;
	}

	private static void tap(AdapterView<?> v, int position) {
		// The id passed is the position itself and the clicked view is null, so the listener must
		// work from position alone.
		v.performItemClick(null, position, position);
	}

	/** The bound row at a position, after laying the screen out again as the next frame would. */
	private static View row(AdapterView<?> list, int position) {
		// setSelection moves the position into view, which is also how tests scroll to a list's
		// last row to trigger loading the next page.
		list.setSelection(position);
		View d = list.getRootView();
		// Measuring and laying out the root at its current size binds the rows now instead of
		// waiting for a frame that the test never draws.
		d.measure(View.MeasureSpec.makeMeasureSpec(d.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(d.getHeight(), View.MeasureSpec.EXACTLY));
		d.layout(0, 0, d.getWidth(), d.getHeight());
		// Children are indexed from the first visible position, so this returns null if the
		// position still has no child.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static void waitToast(String text) {
		// Only an exact match with the whole toast text ends the wait.
		waitFor(() -> text.equals(toast()));
	}

	private static List<Map<String, Object>> orders() {
		// Rows keep table order, so tests count before an action and take subList(before, size) to
		// get the orders it appended.
		return server.table("orders").stream().filter(o -> "10001".equals(o.get("regUserId"))).collect(Collectors.toList());
	}

	/**
	 * Builds a cart row for user 10001 that is already ticked (ischeck 1), with the name derived
	 * from the id.
	 */
	private static GoodsSQL good(String id, String shop, String shopName, double price, int number) {
		GoodsSQL g = new GoodsSQL();
		g.commodityid = id;
		g.shopid = shop;
		g.shopname = shopName;
		g.name = "商品" + id;
		g.price = price;
		g.number = number;
		g.ischeck = 1;
		g.userid = "10001";
		return g;
	}

	@Test
	public void shopTypesTabShowsBannerAndTypesAndATypeOpensItsGoods() {
		MainActivity main = home();
		click(main, R.id.navig_btn_discover);
		// The types grid exists only after the tab is shown, so the test waits for the view before
		// casting it.
		waitFor(() -> main.findViewById(R.id.alliance_gridView) != null);
		GridView types = main.findViewById(R.id.alliance_gridView);
		assertEquals(asList("超市便利", "生鲜水果", "餐饮外卖"),
				rows(types, (Classification.Data t) -> t.shopTypeName));
		// The banner is looked up under the grid's parent, which keeps the search within this
		// tab's views.
		View tab = (View) types.getParent();
		waitFor(() -> "快送一小时达".equals(text(tab.findViewById(R.id.main_viewflow), R.id.title)));
		tap(types, 0);
		Intent intent = nextStarted(main);
		assertEquals("801", intent.getStringExtra("classId"));
		BoutiqueGoodsActivityTwo goods = follow(intent);
		assertEquals("超市便利", text(goods, R.id.head_title));
		GridView grid = goods.findViewById(R.id.alliance_gridView);
		assertEquals(asList("云南小粒咖啡 500g", "宜良小黄姜 1kg", "竹制抽纸 10包"),
				rows(grid, (BoutiqueGoods.Result g) -> g.commodityName));
		tap(grid, 1);
		assertEquals("1502", nextStarted(goods).getStringExtra("commodityId"));
	}

	@Test
	public void shopTypesThatCannotBeFetchedLeaveNoLoadingDialog() {
		MainActivity main = home();
		server.answer("shop/findShopTypeList.htm", BackendStandIn.DROP);
		click(main, R.id.navig_btn_discover);
		waitToast("加载失败");
		// The default answer is restored before asserting, so a failed assertion cannot leave the
		// endpoint broken.
		server.answer("shop/findShopTypeList.htm", null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void specialsShowBannerCategoriesAndSaleGoodsThatOpenTheirDetail() {
		MainActivity main = home();
		click(main, R.id.tejia);
		BoutiqueActivity specials = follow(nextStarted(main));
		GridView classes = specials.findViewById(R.id.alliance_gridView);
		assertEquals(asList("特价水果", "粮油副食", "日用百货"),
				rows(classes, (BoutiqueGroup.Result c) -> c.className));
		waitFor(() -> "云南小粒咖啡特价".equals(text(specials, R.id.title)));
		tap(classes, 0);
		BoutiqueGoodsActivity goods = follow(nextStarted(specials));
		assertEquals("特价水果", text(goods, R.id.head_title));
		GridView grid = goods.findViewById(R.id.alliance_gridView);
		assertEquals(asList("蒙自石榴 5斤装", "褚橙 3kg"),
				rows(grid, (BoutiqueGoods.Result g) -> g.commodityName));
		// The second sale item's price is shown with two decimals and a currency sign.
		assertEquals("￥68.00", text(row(grid, 1), R.id.commodity_pric));
		tap(grid, 1);
		Intent detail = nextStarted(goods);
		assertEquals(BoutiqueGoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1504", detail.getStringExtra("commodityId"));
	}

	@Test
	public void goodsListsCloseTheirLoadingDialogWhenTheLoadFails() {
		home();
		// Both goods endpoints fail, one with a dropped request and one with an empty body, so
		// each screen meets a failure whichever one it calls.
		server.answer("commodity/findSaleCommodityByPage.htm", BackendStandIn.DROP);
		server.answer("commodity/findCommodityByPage.htm", "");
		try {
			for (Class<? extends Activity> type : asList(BoutiqueGoodsActivity.class, BoutiqueGoodsActivityTwo.class)) {
				launch(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("classId", "701").putExtra("title", "特价水果"));
				// Read right after launch, the latest dialog is the loading dialog of the screen
				// just started.
				Dialog loading = ShadowDialog.getLatestDialog();
				waitFor(() -> !loading.isShowing());
				assertEquals("加载失败", toast());
			}
		} finally {
			server.answer("commodity/findSaleCommodityByPage.htm", null);
			server.answer("commodity/findCommodityByPage.htm", null);
		}
	}

	@Test
	public void goodsDetailShowsPicturesPropertiesTogglesFavouriteAndAddsToCart() {
		home();
		BoutiqueGoodsDetailActivity d = launch(BoutiqueGoodsDetailActivity.class, new Intent(
				RuntimeEnvironment.getApplication(), BoutiqueGoodsDetailActivity.class).putExtra("commodityId", "1501"));
		waitFor(() -> text(d, R.id.commodityName).length() > 0);
		assertEquals("云南小粒咖啡 500g|￥58.00|原价:￥78.00|邻家便利店", text(d, R.id.commodityName) + "|"
				+ text(d, R.id.price) + "|" + text(d, R.id.marketPrice) + "|" + text(d, R.id.shop_name));
		ViewFlow flow = d.findViewById(R.id.main_viewflow);
		// Selecting picture 1 before clicking it makes the viewer intent carry position 1 along
		// with the full picture list.
		flow.setSelection(1);
		flow.getChildAt(1).performClick();
		Intent pics = nextStarted(d);
		assertEquals(asList(IMG + "goods1a.png", IMG + "goods1b.png"), pics.getStringArrayListExtra("picList"));
		assertEquals(1, pics.getIntExtra("position", -1));
		assertEquals(PicHuaDongActivity.class, follow(pics).getClass());

		LinearLayout props = d.findViewById(R.id.goods_attur_ll);
		assertEquals("规格", text(props.getChildAt(0), R.id.tab_text));
		assertEquals("研磨", text(props.getChildAt(1), R.id.tab_text));
		// Only the first property group is tapped, on its second option; the stored properyStr
		// below shows that choice and the second group's value without any tap.
		tap((GridView) props.getChildAt(0).findViewById(R.id.gridView), 1);
		click(d, R.id.ok_btn);
		assertEquals("已加入购物车", toast());
		// The cart lives in the local database keyed by user id, so a row added from this screen
		// is visible through a new DatabaseService.
		Cursor c = new DatabaseService(d).getData("10001");
		assertTrue(c.moveToFirst());
		assertEquals("1501|规格:1kg 研磨:咖啡豆|1601|58.0", c.getString(c.getColumnIndex("commodityid")) + "|"
				+ c.getString(c.getColumnIndex("properyStr")) + "|" + c.getString(c.getColumnIndex("shopid")) + "|"
				+ c.getDouble(c.getColumnIndex("price")));
		// Exactly one row after the first add; the second add below must only toast the duplicate
		// message.
		assertEquals(1, c.getCount());
		click(d, R.id.ok_btn);
		assertEquals("购物车里已有该商品", toast());

		// Favourites are kept on the server, so each toggle is checked in the collections table
		// after its toast.
		click(d, R.id.isCollection);
		waitToast("收藏成功");
		assertEquals(1, server.table("collections").stream()
				.filter(f -> "10001".equals(f.get("regUserId")) && "1501".equals(f.get("commodityId"))).count());
		click(d, R.id.isCollection);
		waitToast("已取消收藏");
		assertTrue(server.table("collections").stream().noneMatch(f -> "1501".equals(f.get("commodityId"))));

		click(d, R.id.shop_char);
		assertEquals(ShopingCarActivity.class.getName(), nextStarted(d).getComponent().getClassName());
	}

	@Test
	public void cartGroupsByShopTicksCountsDeletesAndSettlesTheTickedGoods() {
		home();
		launch(ShopingCarActivity.class);
		// The first launch shows the empty-cart toast; the screen is launched again after the
		// inserts so it reads the new rows.
		waitToast("购物车还没有商品..");
		DatabaseService db = new DatabaseService(RuntimeEnvironment.getApplication());
		db.insert(good("1501", "1601", "邻家便利店", 58.0, 1));
		db.insert(good("1503", "1602", "鲜果时光", 39.9, 1));
		db.insert(good("1505", "1601", "邻家便利店", 25.0, 1));
		ShopingCarActivity car = launch(ShopingCarActivity.class);
		ListView list = car.findViewById(R.id.listView);
		// Rows are grouped by shop, not kept in insert order: both shop 1601 goods come before the
		// one from 1602.
		assertEquals(asList("1501", "1505", "1503"), rows(list, (GoodsSQL g) -> g.commodityid));
		// Only the first row of a shop shows the shop header; the shop's last row shows its
		// footer, here 58.0 + 25.0 = 83.0 for 2 items.
		assertEquals("邻家便利店", text(row(list, 0), R.id.shop_name));
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.top_group).getVisibility());
		assertEquals("共2件商品 合计:￥83.0", text(row(list, 1), R.id.commodity_count) + " "
				+ text(row(list, 1), R.id.commodity_count_price));
		assertEquals("鲜果时光", text(row(list, 2), R.id.shop_name));
		// All three goods are ticked: 58.0 + 39.9 + 25.0 = 122.9.
		assertEquals("合计:122.9", text(car, R.id.shopcar_count));

		// Unticking 1503 gives 122.9 - 39.9 = 83.0.
		row(list, 2).findViewById(R.id.checked_btn).performClick();
		assertEquals("合计:83.0", text(car, R.id.shopcar_count));
		// Raising 1501 to 2 adds one more 58.0: 83.0 + 58.0 = 141.0.
		row(list, 0).findViewById(R.id.btn_add).performClick();
		assertEquals("2", text(row(list, 0), R.id.affirm_count));
		assertEquals("合计:141.0", text(car, R.id.shopcar_count));
		// Two decrements from 2 leave 1, so the count does not drop below 1.
		row(list, 0).findViewById(R.id.btn_subtract).performClick();
		row(list, 0).findViewById(R.id.btn_subtract).performClick();
		assertEquals("1", text(row(list, 0), R.id.affirm_count));
		((View) car.findViewById(R.id.shopcar_count).getParent()).findViewById(R.id.all_checked_btn).performClick();
		// Select-all ticks 1503 again: 58.0 + 25.0 + 39.9 = 122.9.
		assertEquals("合计:122.9", text(car, R.id.shopcar_count));
		// Deleting the ticked 1505 removes 25.0: 122.9 - 25.0 = 97.9.
		row(list, 1).findViewById(R.id.del_btn).performClick();
		assertEquals("合计:97.9", text(car, R.id.shopcar_count));
		assertEquals(asList("1501", "1503"), rows(list, (GoodsSQL g) -> g.commodityid));
		// Unticking 1501 leaves 1503 as the only ticked good passed on to confirmation.
		row(list, 0).findViewById(R.id.checked_btn).performClick();

		click(car, R.id.buy_btn);
		Intent next = nextStarted(car);
		assertEquals(OrderConfirmationActivity.class.getName(), next.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		List<GoodsSQL> ticked = (List<GoodsSQL>) next.getSerializableExtra("goods");
		assertEquals(asList("1503"), ticked.stream().map(g -> g.commodityid).collect(Collectors.toList()));
		// Moving on to confirmation leaves both rows in the database.
		assertEquals(2, db.getData("10001").getCount());
	}

	@Test
	public void aShopsFooterRowBoundAgainStillTotalsTheWholeShop() {
		home();
		DatabaseService db = new DatabaseService(RuntimeEnvironment.getApplication());
		db.insert(good("1501", "1601", "邻家便利店", 58.0, 1));
		db.insert(good("1505", "1601", "邻家便利店", 25.0, 2));
		ListView list = launch(ShopingCarActivity.class).findViewById(R.id.listView);
		assertEquals(asList("1501", "1505"), rows(list, (GoodsSQL g) -> g.commodityid));
		// Binding row 1 again into its own recycled view must still total the whole shop: 58.0 + 2
		// × 25.0 = 108.0 for 3 items.
		View footer = list.getAdapter().getView(1, row(list, 1), list);
		assertEquals("共3件商品 合计:￥108.0", text(footer, R.id.commodity_count) + " " + text(footer, R.id.commodity_count_price));
	}

	@Test
	public void buyingTakesTheTickedGoodsBelowTheScreenToo() {
		home();
		DatabaseService db = new DatabaseService(RuntimeEnvironment.getApplication());
		for (String id : asList("1501", "1502", "1503", "1504", "1505"))
			db.insert(good(id, "1601", "邻家便利店", 10.0, 1));
		ShopingCarActivity car = launch(ShopingCarActivity.class);
		// Five ticked rows at 10.0 each total 50.0, and all five must reach the goods extra even
		// if some rows have never been bound.
		assertEquals(5, rows((ListView) car.findViewById(R.id.listView), (GoodsSQL g) -> g.commodityid).size());
		assertEquals("合计:50.0", text(car, R.id.shopcar_count));
		click(car, R.id.buy_btn);
		@SuppressWarnings("unchecked")
		List<GoodsSQL> ticked = (List<GoodsSQL>) nextStarted(car).getSerializableExtra("goods");
		assertEquals(5, ticked.size());
	}

	@Test
	public void anEmptyCartsSelectAllAndBuyDoNothing() {
		home();
		ShopingCarActivity car = launch(ShopingCarActivity.class);
		waitToast("购物车还没有商品..");
		((View) car.findViewById(R.id.shopcar_count).getParent()).findViewById(R.id.all_checked_btn).performClick();
		click(car, R.id.buy_btn);
		assertNull(shadowOf(car).getNextStartedActivity());
	}

	@Test
	public void confirmingSendsOneOrderPerShopAndOpensTheOrderList() {
		home();
		DatabaseService db = new DatabaseService(RuntimeEnvironment.getApplication());
		db.insert(good("1501", "1601", "邻家便利店", 58.0, 2));
		db.insert(good("1503", "1602", "鲜果时光", 39.9, 1));
		ShopingCarActivity car = launch(ShopingCarActivity.class);
		rows((ListView) car.findViewById(R.id.listView), (GoodsSQL g) -> g.commodityid);
		click(car, R.id.buy_btn);
		OrderConfirmationActivity confirm = follow(nextStarted(car));
		// 2 × 58.0 + 39.9 = 155.9; the receiver address comes from the logged-in user's profile.
		assertEquals("合计:155.9", text(confirm, R.id.price_tv));
		assertEquals("麒麟花园一期1栋101", text(confirm, R.id.user_address));
		int before = orders().size();
		type(confirm, R.id.remark_edit, "放门口");
		click(confirm, R.id.ok_buy_btn);
		Intent next = nextStarted(confirm);
		List<Map<String, Object>> made = orders().subList(before, orders().size());
		// Goods from two shops produce one order per shop, each carrying the remark and the unpaid
		// state.
		assertEquals(asList("1601", "1602"), made.stream().map(o -> o.get("shopId")).sorted().collect(Collectors.toList()));
		assertTrue(made.stream().allMatch(o -> "放门口".equals(o.get("remark")) && "未付款".equals(o.get("stateName"))));
		OrderListActivity list = follow(next);
		List<String> shown = rows((ListView) list.findViewById(R.id.order_list),
				(OrderList.ResultsList o) -> o.orderId + o.totalPrice);
		for (Map<String, Object> o : made) {
			// Each order's total is listed with two decimals: 2 × 58.00 = 116.00 for 1601 and
			// 39.90 for 1602.
			assertTrue(shown.contains(o.get("orderId") + ("1601".equals(o.get("shopId")) ? "116.00" : "39.90")));
		}
	}

	@Test
	public void theOrderGoesToTheEditedReceiverWithTheTickedGoodsOnly() {
		home();
		GoodsSQL unticked = good("1503", "1602", "鲜果时光", 39.9, 1);
		unticked.ischeck = 0;
		OrderConfirmationActivity confirm = launch(OrderConfirmationActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OrderConfirmationActivity.class)
						.putExtra("goods", new ArrayList<>(asList(good("1501", "1601", "邻家便利店", 58.0, 2), unticked))));
		// The unticked good is left out of the total, so only 2 × 58.0 = 116.0 is shown.
		assertEquals("合计:116.0", text(confirm, R.id.price_tv));
		type(confirm, R.id.user_name, "王芳");
		type(confirm, R.id.user_phone, "13912345678");
		type(confirm, R.id.user_address, "麒麟花园一期2栋202");
		// A body that is not the expected JSON makes the submit fail with a toast; the edited
		// fields must survive for the retry.
		server.answer("order/orderSubmit.htm", "<html>oops</html>");
		click(confirm, R.id.ok_buy_btn);
		waitToast("下单失败");
		server.answer("order/orderSubmit.htm", null);
		int before = orders().size();
		click(confirm, R.id.ok_buy_btn);
		assertEquals(OrderListActivity.class.getName(), nextStarted(confirm).getComponent().getClassName());
		List<Map<String, Object>> made = orders().subList(before, orders().size());
		// The retry creates a single order, for the ticked good's shop, sent to the edited
		// receiver name, phone and address.
		assertEquals(1, made.size());
		assertEquals(asList("1601", "王芳", "13912345678", "麒麟花园一期2栋202"), asList(made.get(0).get("shopId"),
				made.get(0).get("receivingUserName"), made.get(0).get("phone"), made.get(0).get("receivingAddress")));
	}

	@Test
	public void myOrdersLoadMoreAndPayStaysUnpaidUnlessTheAnswerIsPaid() {
		home();
		// 21 unpaid orders make the first page (20 rows) too short to hold them all.
		for (int i = 0; i < 21; i++) {
			Map<String, Object> o = new HashMap<>(Map.of("orderId", "77" + i, "regUserId", "10001", "shopId", "1603",
					"stateId", 0, "stateName", "未付款", "starttime", "2020/01/01 10:00:" + (10 + i), "lines",
					asList(Map.of("commodityId", "1506", "num", 1, "price", "28.00"))));
			server.table("orders").add(o);
		}
		OrderListActivity a = launch(OrderListActivity.class);
		ListView list = a.findViewById(R.id.order_list);
		Function<OrderList.ResultsList, String> id = o -> o.orderId;
		assertEquals(20, rows(list, id).size());
		// Scrolling to row 19 triggers the next page, which must bring the list up to every order
		// of the user.
		row(list, 19);
		waitFor(() -> rows(list, id).size() == orders().size());
		View first = row(list, 0);
		String no = rows(list, id).get(0);
		assertEquals("付款", text(first, R.id.indent_buy));
		first.findViewById(R.id.indent_buy).performClick();
		// By default the payment helper answers with a failure, so the toast appears and the
		// status stays unpaid.
		waitToast("支付出错,请重试.");
		// The payment request's out_trade_no is the order id prefixed with O.
		assertTrue(AlipayUtils.getLastOrder().contains("out_trade_no=\"O" + no + "\""));
		assertEquals("订单状态:未付款", text(row(list, 0), R.id.status));
		try {
			// A resultStatus of 9000 is taken as paid; the answer is reset in finally so later
			// tests get the default.
			AlipayUtils.setAnswer("resultStatus={9000};memo={};result={}");
			row(list, 0).findViewById(R.id.indent_buy).performClick();
			waitToast("支付成功");
		} finally {
			AlipayUtils.setAnswer(null);
		}
		assertEquals("订单状态:已付款", text(row(list, 0), R.id.status));
		// Once the order is paid, its status text changes and the pay button is hidden.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.indent_buy).getVisibility());
	}

	@Test
	public void aRefusedShopRefreshKeepsTheShownShopsOpening() {
		ConvenienceDetailActivity shops = launch(ConvenienceDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				ConvenienceDetailActivity.class).putExtra("shopTypeId", "812").putExtra("shopTypeName", "维修开锁"));
		ListView list = shops.findViewById(R.id.convenien_list);
		assertEquals(asList("快修开锁"), rows(list, (BBKConvenienceDetail.ResultsList s) -> s.shopName));
		String path = "shop/findShopInfoByPage.htm";
		// The refresh request is answered with a non-success state and null data.
		server.answer(path, "{\"header\":{\"state\":\"0001\",\"msg\":\"系统繁忙\"},\"data\":null}");
		try {
			PullRefreshView pull = shops.findViewById(R.id.pullRefreshView);
			// A simulated pull-down: press at y 10, move to 40 and then 250, release at 250, all
			// stamped with the same time.
			long t = SystemClock.uptimeMillis();
			for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 40}, {MotionEvent.ACTION_MOVE, 250},
					{MotionEvent.ACTION_UP, 250}}) {
				pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
			}
			waitToast("暂时还没有数据");
		} finally {
			server.answer(path, null);
		}
		// The failed refresh keeps the shown shop in the list, so tapping it still opens the page
		// for shopId 1605.
		tap(list, 0);
		assertEquals("http://203.0.113.1/qujing_api/app/shopDetail.htm?shopId=1605", nextStarted(shops).getStringExtra("url"));
	}

	@Test
	public void nearbyShopsOfATypeComeNearestFirstPageAndOpenTheirPage() {
		for (int i = 0; i < 20; i++) {
			// Adds 20 copies of the fourth seeded shop with new ids and latitudes 26.10 to 26.29;
			// with the type's other shops the list grows to 22.
			Map<String, Object> s = new HashMap<>(server.table("shops").get(3));
			s.put("shopId", "99" + i);
			s.put("latitude", "26." + (10 + i));
			server.table("shops").add(s);
		}
		MainActivity main = home();
		click(main, R.id.tuangou);
		SelectCateActivity cate = follow(nextStarted(main));
		assertEquals("2公里生活圈", text(cate, R.id.head_title));
		GridView types = cate.findViewById(R.id.gridView);
		assertEquals(asList("家政服务", "维修开锁", "医疗药店"),
				rows(types, (BBKConvenience.Data t) -> t.shopTypeName));
		tap(types, 0);
		ConvenienceDetailActivity shops = follow(nextStarted(cate));
		assertEquals("家政服务", text(shops, R.id.head_title));
		ListView list = shops.findViewById(R.id.convenien_list);
		Function<BBKConvenienceDetail.ResultsList, String> shop = s -> s.shopId + " " + s.distance + " " + s.shopName;
		List<String> first = rows(list, shop);
		// The first page holds 20 shops, nearest first, with the distance shown in kilometres.
		assertEquals(20, first.size());
		assertTrue(first.get(0).endsWith(" 好帮手家政"));
		assertEquals("1.08千米", text(row(list, 0), R.id.juli));
		// Scrolling to the last row loads the second page, which must bring the total to 22.
		row(list, 19);
		waitFor(() -> rows(list, shop).size() == 22);
		List<String> all = rows(list, shop);
		// Ids stay distinct across pages, the farthest shop (1608) is last, and distances never
		// decrease, including across the page boundary.
		assertEquals(22, all.stream().map(x -> x.split(" ")[0]).distinct().count());
		assertEquals("1608", all.get(21).split(" ")[0]);
		for (int i = 1; i < all.size(); i++) {
			assertTrue(Double.parseDouble(all.get(i - 1).split(" ")[1]) <= Double.parseDouble(all.get(i).split(" ")[1]));
		}
		// The list is back at its top before the pull-down starts.
		row(list, 0);
		PullRefreshView pull = shops.findViewById(R.id.pullRefreshView);
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 40}, {MotionEvent.ACTION_MOVE, 250},
				{MotionEvent.ACTION_UP, 250}}) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		}
		// The refresh replaces both pages with the first page alone, 20 rows.
		waitFor(() -> rows(list, shop).size() == 20);
		tap(list, 19);
		// Each row's shop id is the value after '=' in the page URL it opens.
		assertEquals(all.get(19).split(" ")[0], nextStarted(shops).getStringExtra("url").split("=")[1]);
		tap(list, 0);
		Intent page = nextStarted(shops);
		assertEquals("http://203.0.113.1/qujing_api/app/shopDetail.htm?shopId=1604", page.getStringExtra("url"));
		OnlineBuyActivity web = follow(page);
		// The web screen loads exactly the URL passed in the url extra.
		assertEquals(page.getStringExtra("url"), shadowOf((WebView) web.findViewById(R.id.detail_web_view))
				.getLastLoadedUrl());
	}
}
