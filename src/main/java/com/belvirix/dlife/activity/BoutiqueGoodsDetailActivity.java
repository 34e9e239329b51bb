/*
 * Loads one commodity by the "commodityId" intent extra and shows its name, prices, shop, details,
 * image carousel and one single-choice grid of values per property. From there the user can add
 * the item to the local cart, open the cart, or toggle whether it is collected. initData sends the
 * GET; on success it stores goodsDetail and showDetail builds the views. The add-to-cart and
 * collection handlers return early until goodsDetail and its data are set. The choices map is
 * filled while the grids are built and updated on every tap; it is the only link between the grids
 * and the cart row.
 */
package com.belvirix.dlife.activity;

import android.app.Dialog;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.dlife.adapter.GoodsAttGridViewAdapter;
import com.belvirix.dlife.adapter.GoodsImgFlowAdapter;
import com.belvirix.dlife.app.AppContext;
import com.belvirix.dlife.bean.GoodsDetail;
import com.belvirix.dlife.bean.GoodsSQL;
import com.belvirix.dlife.bean.ResponseStatus;
import com.belvirix.dlife.sqlite.DatabaseService;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.CircleFlowIndicator;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.ViewFlow;
import com.lanrilor.net.ResponseListener;
import com.lanrilor.net.ZHttpGetRequest;
import com.lanrilor.net.ZHttpPostRequest;
import com.lanrilor.net.ZRequestCreator;
import com.lanrilor.util.BeanUtils;
import com.lanrilor.util.StringUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 商品详情
 */
public class BoutiqueGoodsDetailActivity extends ZDevActivity {

	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.main_viewflow)
	private ViewFlow main_viewflow;
	@BindID(id = R.id.main_viewflowindic)
	private CircleFlowIndicator main_viewflowindic;
	@BindID(id = R.id.commodityName)
	private TextView commodityName;
	@BindID(id = R.id.price)
	private TextView price;
	@BindID(id = R.id.marketPrice)
	private TextView marketPrice;
	@BindID(id = R.id.shop_name)
	private TextView shop_name;
	@BindID(id = R.id.commodity_detail)
	private TextView commodity_detail;
	@BindID(id = R.id.isCollection)
	private ImageView isCollection;
	@BindID(id = R.id.goods_attur_ll)
	private LinearLayout goods_attur_ll;
	@BindID(id = R.id.ok_btn)
	private Button ok_btn;
	@BindID(id = R.id.shop_char)
	private Button shop_char;

	/**
	 * Stays null until a response is non-empty JSON; the click handlers test it before touching
	 * data.
	 */
	private GoodsDetail goodsDetail;
	/**
	 * Built and shown at the start of initData, then dismissed in both the success and failure
	 * callbacks of the detail request.
	 */
	private Dialog progressDialog;
	/**
	 * 每个规格选中的值,按规格顺序
	 */
	private Map<String, String> choices = new LinkedHashMap<String, String>();

	@Override
	public int initLayoutView() {
		return R.layout.activity_boutiquedetail;
	}

	@Override
	public void initData() {
		AppContext appContext = (AppContext) AppContext.getInstance();
		appContext.activities.add(this);
		head_title.setText("商品详情");
		progressDialog = DialogBuildUtils.with().createProgressDialog(this)
				.setMessage("正在加载").create();
		progressDialog.show();
		// The detail request identifies the commodity from the intent and the viewer from the
		// logged-in user on AppContext.
		ZHttpGetRequest get = ZRequestCreator.creatorGet(this,
				"http://203.0.113.10/qujing_api/commodity/findCommodityById.htm");
		get.setValue("commodityId", getIntent().getStringExtra("commodityId"));
		get.setValue("regUserId", appContext.user.regUserId);
		get.setValue("accessId", "YOUR_ACCESS_ID");
		get.setSign("YOUR_SIGN_KEY");
		get.doRequest(new ResponseListener() {

			@Override
			public void onSuccess(String response) {
				progressDialog.dismiss();
				// If the body is empty or not JSON, goodsDetail keeps its earlier value, which is
				// null on first load, so the error branch below runs.
				if (StringUtils.isNoEmptyAndIsJson(response)) {
					goodsDetail = BeanUtils.json2Bean(response, GoodsDetail.class);
				}
				// Only a header state of "0000" counts as success; a parsed reply with any other
				// state shows the server's header.msg instead of the generic text.
				if (goodsDetail != null && "0000".equals(goodsDetail.header.state)) {
					showDetail();
				} else {
					NewDataToast.makeErrorText(BoutiqueGoodsDetailActivity.this,
							goodsDetail != null ? goodsDetail.header.msg : "加载失败").show();
				}
			}

			@Override
			public void onFailure() {
				progressDialog.dismiss();
				NewDataToast.makeErrorText(BoutiqueGoodsDetailActivity.this, "加载失败").show();
			}
		});
	}

	private void showDetail() {
		GoodsDetail.Data data = goodsDetail.data;
		commodityName.setText(data.commodityName);
		price.setText("￥" + data.price);
		marketPrice.setText("原价:￥" + data.marketPrice);
		shop_name.setText(data.shopName);
		commodity_detail.setText(data.details);
		showCollection();
		// With no images the carousel is left unset. Otherwise the side buffer and the indicator's
		// circle count both equal the image count; for example, 3 images give 3 circles, laid out
		// using the screen width in pixels.
		if (data.imgList.size() > 0) {
			main_viewflow.setAdapter(new GoodsImgFlowAdapter(this, data.imgList));
			main_viewflow.setmSideBuffer(data.imgList.size());
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			main_viewflowindic.setCircleCount(dm.widthPixels, data.imgList.size());
			main_viewflow.setFlowIndicator(main_viewflowindic);
			main_viewflow.setSelection(0);
		}
		// 每个规格一行,默认选中第一个值
		for (final GoodsDetail.ProperyList att : data.properyList) {
			// Inflated with the container as parent but not attached, so the XML layout params
			// apply; it is added at the end of the loop.
			View view = getLayoutInflater().inflate(R.layout.goods_tab_item, goods_attur_ll, false);
			((TextView) view.findViewById(R.id.tab_text)).setText(att.properyName);
			GridView gridView = (GridView) view.findViewById(R.id.gridView);
			gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
			gridView.setAdapter(new GoodsAttGridViewAdapter(this, att));
			// A property with no values gets no default and no entry in choices, so it is left out
			// of the cart string.
			if (att.valueList.size() > 0) {
				gridView.setItemChecked(0, true);
				// Keyed by property name, so two properties with the same name share one entry.
				// LinkedHashMap keeps the order in which each name was first put.
				choices.put(att.properyName, att.valueList.get(0).properyValueName);
			}
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// Re-putting an existing key in a LinkedHashMap keeps its original position,
					// so the cart string stays in property order after taps.
					choices.put(att.properyName, att.valueList.get(position).properyValueName);
				}
			});
			goods_attur_ll.addView(view);
		}
	}

	private void showCollection() {
		// Only the exact string "1" shows the filled star; any other value shows the plain one.
		isCollection.setImageResource("1".equals(goodsDetail.data.isCollection)
				? R.drawable.star_pro2x : R.drawable.star_nor2x);
	}

	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (goodsDetail == null || goodsDetail.data == null) {
					return;
				}
				AppContext app = (AppContext) AppContext.getInstance();
				GoodsDetail.Data data = goodsDetail.data;
				StringBuilder properyStr = new StringBuilder();
				// Example: choices {Color=Red, Size=L} gives "Color:Red Size:L " here; the trim
				// below removes the trailing space.
				for (Map.Entry<String, String> choice : choices.entrySet()) {
					properyStr.append(choice.getKey()).append(":").append(choice.getValue()).append(" ");
				}
				GoodsSQL goods = new GoodsSQL();
				goods.commodityid = data.commodityId;
				// The cart row stores the first image's full URL, or null when there are no
				// images.
				goods.imagefull = data.imgList.size() > 0 ? data.imgList.get(0).imgUrlFull : null;
				goods.price = Double.parseDouble(data.price);
				// A new cart row starts checked, with quantity 1.
				goods.ischeck = 1;
				goods.userid = app.user.regUserId;
				goods.name = data.commodityName;
				goods.number = 1;
				goods.properyStr = properyStr.toString().trim();
				goods.shopid = data.shopId;
				goods.shopname = data.shopName;
				// A false result from insert is reported to the user as the item already being in
				// the cart.
				if (new DatabaseService(BoutiqueGoodsDetailActivity.this).insert(goods)) {
					NewDataToast.makeSuccessText(BoutiqueGoodsDetailActivity.this, "已加入购物车").show();
				} else {
					NewDataToast.makeText(BoutiqueGoodsDetailActivity.this, "购物车里已有该商品").show();
				}
			}
		});

		shop_char.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(BoutiqueGoodsDetailActivity.this, ShopingCarActivity.class));
			}
		});

		isCollection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (goodsDetail == null || goodsDetail.data == null) {
					return;
				}
				// Read once at click time; the callbacks use this captured value to choose between
				// the delete and add endpoints, the new flag and the toast text.
				final boolean collected = "1".equals(goodsDetail.data.isCollection);
				ZHttpPostRequest post = ZRequestCreator.creatorPost(BoutiqueGoodsDetailActivity.this,
						collected ? "http://203.0.113.10/qujing_api/commodity/delCollection.htm"
								: "http://203.0.113.10/qujing_api/commodity/addCollection.htm");
				post.setPostValue("accessId", "YOUR_ACCESS_ID");
				post.setPostValue("commodityId", goodsDetail.data.commodityId);
				post.setPostValue("regUserId", ((AppContext) AppContext.getInstance()).user.regUserId);
				post.setSign("YOUR_SIGN_KEY");
				post.doRequest(new ResponseListener() {

					@Override
					public void onSuccess(String response) {
						ResponseStatus status = BeanUtils.json2Bean(response, ResponseStatus.class);
						if (status != null && "0000".equals(status.header.state)) {
							// The flag is flipped locally instead of reloading the detail, and the
							// star is redrawn from it.
							goodsDetail.data.isCollection = collected ? "0" : "1";
							showCollection();
							NewDataToast.makeSuccessText(BoutiqueGoodsDetailActivity.this,
									collected ? "已取消收藏" : "收藏成功").show();
						} else {
							NewDataToast.makeText(BoutiqueGoodsDetailActivity.this,
									status != null ? status.header.msg : "操作失败").show();
						}
					}

					@Override
					public void onFailure() {
						NewDataToast.makeErrorText(BoutiqueGoodsDetailActivity.this, "操作失败").show();
					}
				});
			}
		});
	}
}
