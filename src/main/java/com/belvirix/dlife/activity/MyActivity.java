/*
 * Shows the signed-in user's profile screen: a header with avatar, nickname, background image and
 * a sign-in button sits above a single list whose rows switch between a wallet entry, points,
 * bills and favorites. initData builds the header and wires the sign-in request, radioBtnClick
 * loads a section and records it in type, and the pull-to-refresh listener reloads whichever
 * section type names. The item click listener also reads type to decide what a tapped row opens.
 * Each section's data comes from a signed request whose JSON reply is used only when it parses and
 * its header state is "0000". User fields are read from the shared AppContext instance each time.
 */
package com.belvirix.dlife.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.dlife.adapter.AlipayGphoneAdapter;
import com.belvirix.dlife.adapter.BillListViewAdapter;
import com.belvirix.dlife.adapter.CollectionListViewAdapter;
import com.belvirix.dlife.adapter.MyIntegrListViewAdapter;
import com.belvirix.dlife.app.AppContext;
import com.belvirix.dlife.bean.BillList;
import com.belvirix.dlife.bean.CollectionList;
import com.belvirix.dlife.bean.IntegralList;
import com.belvirix.dlife.bean.Success;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.PullRefreshView;
import com.lanrilor.custom.view.RoundImageView;
import com.lanrilor.custom.view.ZDevListView;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.net.ResponseListener;
import com.lanrilor.net.ZHttpGetRequest;
import com.lanrilor.net.ZHttpPostRequest;
import com.lanrilor.net.ZRequestCreator;
import com.lanrilor.util.BeanUtils;
import com.lanrilor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @名称：MyActivity 
 * @描述：我的
 */
public class MyActivity extends ZDevActivity{
	@BindID(id=R.id.head_return)
	private Button head_return;
	@BindID(id=R.id.head_title)
	private TextView head_title;
	@BindID(id=R.id.head_service)
	private ImageButton head_service;
	@BindID(id=R.id.infor_list)
	private ZDevListView infor_list;
	@BindID(id=R.id.pullRefreshView)
	private PullRefreshView pullRefreshView;
	private TextView name;
	private Button sign_in;
	private ImageView my_bg;
	private RoundImageView avatar;
	private LinearLayout contentView;
	private Dialog dialog;
	/**
	 * Set when a bill load succeeds; replaced on every later bill load or refresh.
	 */
	private BillListViewAdapter billadapter=null;
	/**
	 * Read by the item click handler when type is 3, so it must hold the rows of the favorites
	 * list currently on screen.
	 */
	private CollectionListViewAdapter collectionadapter=null;
	private CollectionList collectionList;
	/**
	 * Progress dialog for section loads, kept apart from the sign-in dialog so each request
	 * dismisses only its own.
	 */
	private Dialog datadialog;
	/**
	 * Section currently shown: 1 wallet, 2 points, 3 favorites, 4 bills. It starts at 1 to match
	 * the wallet adapter that initData installs.
	 */
	private int type=1;
	@Override
	public int initLayoutView() {
		return R.layout.activity_myinfor;
	}

	@Override
	public void initData() {
		final AppContext appContext=(AppContext) AppContext.getInstance();
		dialog=DialogBuildUtils.with().createProgressDialog(this).setMessage("正在签到...").create();
		datadialog=DialogBuildUtils.with().createProgressDialog(this).setMessage("正在加载...").create();
		head_title.setText("我");
		// The wallet adapter is the first section shown, with no footer message, matching type's
		// starting value.
		AlipayGphoneAdapter adapter=new AlipayGphoneAdapter(this);
	    infor_list.setAdapter(adapter);
	    infor_list.finishedLoad(null);
	    // Inflated without a parent and added as a list header, so it scrolls with the rows and
	    // takes list position 0.
	    contentView=(LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.myinfor_head, null);
	    name=(TextView) contentView.findViewById(R.id.name);
	    sign_in=(Button) contentView.findViewById(R.id.sign_in);
	    avatar=(RoundImageView) contentView.findViewById(R.id.avatar);
	    my_bg=(ImageView) contentView.findViewById(R.id.my_bg);
	    // Image loads are skipped when the URL is empty, leaving the layout's default image in
	    // place.
	    if(!StringUtils.isEmpty(appContext.user.photoFull)){
	    ZImgLoaders.with(this).prepare().placeHoldImg(R.drawable.load_zhong).errorLoadImg(R.drawable.loadingpicz).load(appContext.user.photoFull).into(avatar).start();
	    }
	    name.setText(appContext.user.nickName);
	    if(!StringUtils.isEmpty(appContext.user.bgImgFull)){
	    ZImgLoaders.with(this).prepare().placeHoldImg(R.drawable.load_zhong).errorLoadImg(R.drawable.loadingpicz).load(appContext.user.bgImgFull).into(my_bg).start(); 
	    }
	    infor_list.addHeaderView(contentView);
	    sign_in.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shown before the request starts; both callbacks dismiss it, so it closes on
				// success and on failure.
				dialog.show();
				ZHttpPostRequest post=ZRequestCreator.creatorPost(MyActivity.this, "http://203.0.113.1/qujing_api/integral/signin.htm");
				post.setPostValue("accessId", "YOUR_ACCESS_ID");
				// The sign-in is tied to the user only through regUserId; the request is signed
				// after all values are set.
				post.setPostValue("regUserId",appContext.user.regUserId);
				post.setSign("YOUR_SIGN_KEY");
				post.doRequest(new ResponseListener() {
					
					@Override
					public void onSuccess(String response) {
						dialog.dismiss();
						Success success=BeanUtils.json2Bean(response,Success.class);
						// Success needs a parsed reply with state "0000". Otherwise the server's
						// message is shown, or a generic retry message when the reply did not
						// parse.
						if(success!=null&&success.header.state.equals("0000")){
							NewDataToast.makeSuccessText(MyActivity.this, "签到成功").show();
						}else{
							NewDataToast.makeText(MyActivity.this,success!=null?success.header.msg:"签到失败，请重试...").show();
						}
						
					}
					
					@Override
					public void onFailure() {
						dialog.dismiss();
						NewDataToast.makeText(MyActivity.this,"签到失败，请重试...").show();
					}
				});
			}
		});

 
	}

	/**
	 * Reports whether packageName is among the installed packages, by copying every installed
	 * package name into a list and checking membership. When the package manager returns null, the
	 * list stays empty and the result is false.
	 */
	private boolean isAvilible(Context context, String packageName){
		 final PackageManager packageManager = context.getPackageManager();//获取packagemanager
		 List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
		 List<String> packageNames = new ArrayList<String>();//用于存储所有已安装程序的包名
		 //从packageInfos中将包名字逐一取出，压入packageNames中
		 if(packageInfos != null){
		 for(int i = 0; i < packageInfos.size(); i++){
		 String packName = packageInfos.get(i).packageName;
		 packageNames.add(packName);
		 }
		 }
		 return packageNames.contains(packageName);//判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
		 }
	/**
	 * Switches the list to the section whose view id was clicked. Each loading branch first sets
	 * type, so refresh and row taps follow the new section even if its load later fails.
	 */
	public void radioBtnClick(View v){
		final AppContext appContext=(AppContext) AppContext.getInstance();
		switch (v.getId()) {
		case R.id.my_wallet:
			// The wallet section is local and needs no request.
			type=1;
			AlipayGphoneAdapter adapter=new AlipayGphoneAdapter(this);
		    infor_list.setAdapter(adapter);
		    infor_list.finishedLoad(null);
			break;
		case R.id.my_integral:
			type=2;
			datadialog.show();
			ZHttpGetRequest request=ZRequestCreator.creatorGet(this, "http://203.0.113.1/qujing_api/integral/findRegUserIntegralByPage.htm");
			request.setValue("accessId", "YOUR_ACCESS_ID");
			// Only the first page of 20 entries is requested; no later pages are fetched.
			request.setValue("countPerPages", "20");
			request.setValue("pageNumbers", "1");
			request.setValue("regUserId",appContext.user.regUserId);
			request.setSign("YOUR_SIGN_KEY");
			request.doRequest(new ResponseListener() {
				
				@Override
				public void onSuccess(String response) {
					datadialog.dismiss();
					IntegralList integralList=BeanUtils.json2Bean(response, IntegralList.class);
					if(integralList!=null&&integralList.header.state.equals("0000")){
						// Clears the list's child views before the points adapter replaces the
						// current one.
						infor_list.removeAllViewsInLayout();
						MyIntegrListViewAdapter adapter=new MyIntegrListViewAdapter(MyActivity.this, integralList);
						infor_list.setAdapter(adapter);
						infor_list.finishedLoad(null);
					}
					
				}
				
				@Override
				public void onFailure() {
					datadialog.dismiss();
					NewDataToast.makeText(MyActivity.this, "加载失败,请重试...").show();
				}
			});
			break;
		// Opening orders leaves type unchanged, so refresh and row taps keep acting on the section
		// shown before.
		case R.id.my_order:
			Intent order = new Intent(MyActivity.this,
					OrderListActivity.class); 
			startActivity(order);
			break;
		case R.id.my_record:
			type=4;
			datadialog.show();
			ZHttpGetRequest billRequest=ZRequestCreator.creatorGet(this, "http://203.0.113.1/qujing_api/bill/findBillDetailsByPage.htm");
			billRequest.setValue("accessId", "YOUR_ACCESS_ID");
			billRequest.setValue("countPerPages", "20");
			billRequest.setValue("pageNumbers", "1");
			// Bills are requested by the house numberId from userHouse, not by the user id, with
			// stateId fixed at "1".
			billRequest.setValue("stateId", "1");
			billRequest.setValue("numberId",appContext.userHouse.numberId);
			billRequest.setSign("YOUR_SIGN_KEY");
			billRequest.doRequest(new ResponseListener() {
				
				@Override
				public void onSuccess(String response) {
					datadialog.dismiss();
					BillList billList=BeanUtils.json2Bean(response, BillList.class);
					if(billList!=null&&billList.header.state.equals("0000")){
						billadapter=new BillListViewAdapter(MyActivity.this, billList.data.resultsList);
					    infor_list.setAdapter(billadapter);
					    // An empty bill list gets no footer text; a non-empty one is marked as
					    // fully shown, since only one page is loaded.
					    if(billList.data.resultsList.size()==0){
					        infor_list.finishedLoad(null);
					    }else{
					        infor_list.finishedLoad("已显示全部");
					    }
					}
				}
				
				@Override
				public void onFailure() {
					datadialog.dismiss();
					NewDataToast.makeText(MyActivity.this, "加载失败,请重试...").show();
				}
			});
			
			break;
		case R.id.my_collection:
			type=3;
			datadialog.show();
			ZHttpGetRequest collectionRequest=ZRequestCreator.creatorGet(this, "http://203.0.113.1/qujing_api/commodity/findCollectionByPage.htm");
			collectionRequest.setValue("accessId", "YOUR_ACCESS_ID");
			collectionRequest.setValue("countPerPages", "20");
			collectionRequest.setValue("pageNumbers", "1");
			collectionRequest.setValue("regUserId",appContext.user.regUserId);
			collectionRequest.setSign("YOUR_SIGN_KEY");
			collectionRequest.doRequest(new ResponseListener() {
				
				@Override
				public void onSuccess(String response) {
					datadialog.dismiss();
					collectionList=BeanUtils.json2Bean(response, CollectionList.class);
					if(collectionList!=null&&collectionList.header.state.equals("0000")){
						collectionadapter=new CollectionListViewAdapter(MyActivity.this,collectionList.data.resultsList);
						infor_list.setAdapter(collectionadapter);
						// For an empty favorites list, the adapter just set is replaced by null
						// and a "no favorites" message is shown in its place.
						if(collectionList.data.resultsList.size()==0){
							infor_list.setAdapter(null);
							infor_list.finishedLoad("暂无收藏记录");
						}else{
							infor_list.finishedLoad("已显示全部");
						}
					}
				}
				
				@Override
				public void onFailure() {
					datadialog.dismiss();
					NewDataToast.makeText(MyActivity.this, "加载失败，请重试...").show();
				}
			});
			break;

		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		final AppContext appContext=(AppContext) AppContext.getInstance();
		if(!StringUtils.isEmpty(appContext.user.photoFull)){
	      ZImgLoaders.with(this).prepare().placeHoldImg(R.drawable.load_zhong).errorLoadImg(R.drawable.loadingpicz).load(appContext.user.photoFull).into(avatar).start();
		}
		if(!StringUtils.isEmpty(appContext.user.bgImgFull)){
		ZImgLoaders.with(this).prepare().placeHoldImg(R.drawable.load_zhong).errorLoadImg(R.drawable.loadingpicz).load(appContext.user.bgImgFull).into(my_bg).start();
		}
	}
	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		head_service.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MyActivity.this,AccountActivity.class);
		    	// Started for a result so that onActivityResult runs when the account screen
		    	// closes and refreshes the header images.
		    	startActivityForResult(intent,0);
			}
		});
	    pullRefreshView.setOnPullRefreshListener(new PullRefreshView.OnPullRefreshListener() {
			
			@Override
			public void onRefresh() {
				final AppContext appContext=(AppContext) AppContext.getInstance();
				switch (type) {
				// The wallet section has nothing to reload, so it only confirms the refresh.
				case 1:
					NewDataToast.makeText(MyActivity.this,"刷新成功").show();
					break;
				case 2:
					ZHttpGetRequest request=ZRequestCreator.creatorGet(MyActivity.this, "http://203.0.113.1/qujing_api/integral/findRegUserIntegralByPage.htm");
					request.setValue("accessId", "YOUR_ACCESS_ID");
					request.setValue("countPerPages", "20");
					request.setValue("pageNumbers", "1");
					request.setValue("regUserId",appContext.user.regUserId);
					request.setSign("YOUR_SIGN_KEY");
					request.doRequest(new ResponseListener() {
						
						@Override
						public void onSuccess(String response) {
							datadialog.dismiss();
							IntegralList integralList=BeanUtils.json2Bean(response, IntegralList.class);
							if(integralList!=null&&integralList.header.state.equals("0000")){
								NewDataToast.makeText(MyActivity.this,"刷新成功").show();
								// As in radioBtnClick, the list's child views are cleared before
								// the points adapter is replaced.
								infor_list.removeAllViewsInLayout();
								MyIntegrListViewAdapter adapter=new MyIntegrListViewAdapter(MyActivity.this, integralList);
								infor_list.setAdapter(adapter);
								infor_list.finishedLoad(null);
							}
							
						}
						
						@Override
						public void onFailure() {
							datadialog.dismiss();
							NewDataToast.makeText(MyActivity.this, "加载失败,请重试...").show();
						}
					});
					break;
				case 3:
					ZHttpGetRequest collectionRequest=ZRequestCreator.creatorGet(MyActivity.this, "http://203.0.113.1/qujing_api/commodity/findCollectionByPage.htm");
					collectionRequest.setValue("accessId", "YOUR_ACCESS_ID");
					collectionRequest.setValue("countPerPages", "20");
					collectionRequest.setValue("pageNumbers", "1");
					collectionRequest.setValue("regUserId",appContext.user.regUserId);
					collectionRequest.setSign("YOUR_SIGN_KEY");
					collectionRequest.doRequest(new ResponseListener() {
						
						@Override
						public void onSuccess(String response) {
							datadialog.dismiss();
							collectionList=BeanUtils.json2Bean(response, CollectionList.class);
							if(collectionList!=null&&collectionList.header.state.equals("0000")){
								collectionadapter=new CollectionListViewAdapter(MyActivity.this,collectionList.data.resultsList);
								infor_list.setAdapter(collectionadapter);
								if(collectionList.data.resultsList.size()==0){
								   infor_list.setAdapter(null);
								   infor_list.finishedLoad("暂无收藏记录");
								}else{
									infor_list.finishedLoad("已显示全部");
								}
							}
						}
						
						@Override
						public void onFailure() {
							datadialog.dismiss();
							NewDataToast.makeText(MyActivity.this, "加载失败，请重试...").show();
						}
					});
					break;
				case 4:
					ZHttpGetRequest billRequest=ZRequestCreator.creatorGet(MyActivity.this, "http://203.0.113.1/qujing_api/bill/findBillDetailsByPage.htm");
					billRequest.setValue("accessId", "YOUR_ACCESS_ID");
					billRequest.setValue("countPerPages", "20");
					billRequest.setValue("pageNumbers", "1");
					billRequest.setValue("stateId", "1");
					billRequest.setValue("numberId", appContext.userHouse.numberId);
					billRequest.setSign("YOUR_SIGN_KEY");
					billRequest.doRequest(new ResponseListener() {
						
						@Override
						public void onSuccess(String response) {
							datadialog.dismiss();
							BillList billList=BeanUtils.json2Bean(response, BillList.class);
							if(billList!=null&&billList.header.state.equals("0000")){
								NewDataToast.makeText(MyActivity.this,"刷新成功").show();
								billadapter=new BillListViewAdapter(MyActivity.this, billList.data.resultsList);
								infor_list.setAdapter(billadapter);
								// Unlike the first bill load, an empty refresh shows a "no bills"
								// message in the footer.
								if(billList.data.resultsList.size()==0){
								    infor_list.finishedLoad("暂无账单记录");
								}else{
									infor_list.finishedLoad("已显示全部");
								}
							}
						}
						
						@Override
						public void onFailure() {
							datadialog.dismiss();
							NewDataToast.makeText(MyActivity.this, "加载失败,请重试...").show();
						}
					});
					
					break;

				default:
					break;
				}
				// Runs as soon as the request is started, inside onRefresh rather than in the
				// callbacks, so the refresh indicator closes before the reply arrives.
				pullRefreshView.finishRefresh();
			}
		});
	    infor_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps on the footer and on the profile header are ignored. Taps in the points and
				// bill sections have no action.
				if (view != infor_list.footerView && view!=contentView) {
					if(type==3){
						Intent goods=new Intent(MyActivity.this,BoutiqueGoodsDetailActivity.class);
						// List positions count the header view, so position 1 maps to adapter
						// index 0. For example, a tap on the third favorite arrives as position 3
						// and reads resultsList index 2.
						goods.putExtra("commodityId", collectionadapter.resultsList.get(position-1).commodityId);
						startActivity(goods);
					}else if(type==1){
						// Launches the named package when it is installed. Otherwise it opens the
						// web page at the given URL in a viewer.
						if (isAvilible(MyActivity.this, "com.eg.android.AlipayGphone")){
							Intent intent=getPackageManager().getLaunchIntentForPackage("com.eg.android.AlipayGphone");
							startActivity(intent);
						}else{
							Intent intent = new Intent();        
					        intent.setAction(Intent.ACTION_VIEW);    
					        Uri content_url = Uri.parse("http://mobile.baidu.com/#/item?docid=7287484&from=1010680b&source=wise_sug");   
					        intent.setData(content_url);  
					        startActivity(intent);
						}
					}
				}
			}
		});
	
	}
}
