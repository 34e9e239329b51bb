/*
 * Shows a grid of shop categories fetched from the server, with an advertisement slideshow kept in
 * the "slideCache" cache under the key "boutique". initData sets the title and hides the slideshow
 * frame. It then builds the slideshow from the cached ads if there are any, and calls getData.
 * getData sends a GET request, parses the reply into classification, and either creates the grid
 * adapter or swaps its list. Tapping a cell reads that same classification.data by position and
 * opens BoutiqueGoodsActivityTwo with the category id and name. getLoadAd fetches ads, replaces
 * the cache entry and rebuilds the slideshow.
 */
package com.belvirix.dlife.activity;

import android.app.Dialog;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.belvirix.dlife.adapter.ActivitiesImgFlowAdapter;
import com.belvirix.dlife.adapter.ClassGroupGridAdapter;
import com.belvirix.dlife.app.AppContext;
import com.belvirix.dlife.bean.Advertisement;
import com.belvirix.dlife.bean.Classification;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.cache.ZDevCaches;
import com.lanrilor.custom.view.CircleFlowIndicator;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.ViewFlow;
import com.lanrilor.net.ResponseListener;
import com.lanrilor.net.ZHttpGetRequest;
import com.lanrilor.net.ZRequestCreator;
import com.lanrilor.util.BeanUtils;
import com.lanrilor.util.StringUtils;

import java.util.List;

/**
 * 精品集市
 */
public class ClassificationActivity extends ZDevActivity{
    @BindID(id=R.id.head_return)
    private Button head_return;
    @BindID(id=R.id.head_title)
    private TextView head_title;
    @BindID(id=R.id.alliance_gridView)
    private GridView alliance_gridView;
    @BindID(id=R.id.main_viewflow)
    private ViewFlow main_viewflow;
    
    @BindID(id=R.id.viewFlowFrame)
    private FrameLayout viewFlowFrame;
    
    @BindID(id=R.id.main_viewflowindic)
    private CircleFlowIndicator main_viewflowindic;
    /**
     * Latest parsed category response; the item click handler indexes its data by grid position,
     * so it must hold the list the adapter is showing.
     */
    private Classification classification;
    private ClassGroupGridAdapter adapter;
    private Dialog progressDialog;
    
    //分页
    private String pageCount="20";
    private int currentPage=1;
    
    //广告slide
    private Advertisement advertisement_data;

    /**
     * The ads doSlide binds, taken either from the cached Advertisement or from a fresh getLoadAd
     * response.
     */
    private List<Advertisement.Data> advertisementList;

    private ActivitiesImgFlowAdapter adadapter=null;
    @Override
    public int initLayoutView() {
        return R.layout.activity_boutiquegroup;
    }
    
    @Override
    public void initData() {
        head_title.setText("商家集市");
        viewFlowFrame.setVisibility(View.GONE);
        // doSlide runs only when the cached entry has at least one ad, so its size-based calls
        // never see a null or empty list.
        advertisement_data=(Advertisement)ZDevCaches.get(this,"slideCache").getObject("boutique");
        if (advertisement_data!=null&&advertisement_data.data!=null&&advertisement_data.data.size()>0) {
            advertisementList=advertisement_data.data;
             doSlide();
         }
        getData();
    }
    
    private void getLoadAd() {
        AppContext ctx=(AppContext)AppContext.getInstance();
        ZHttpGetRequest get=ZRequestCreator.creatorGet(this, "http://203.0.113.10/qujing_api/ad/findAdInfoList.htm");
        get.setValue("accessId", "YOUR_ACCESS_ID");
        get.setValue("cellId", ctx.userHouse.cellId);
        get.setValue("typeId", "1141857157067500");
        get.setValue("timeCon", "1");
        get.setSign("YOUR_SIGN_KEY");
        get.doRequest(new ResponseListener() {
            @Override
            public void onSuccess(String response) {
                Advertisement adver=BeanUtils.json2Bean(response, Advertisement.class);
                // Only a state of "0000" with at least one ad replaces anything; a failed request
                // or empty reply leaves the cached ads and current slides as they are.
                if (adver!=null&&adver.header.state.equals("0000")&&adver.data.size()>0) {
                    ZDevCaches cache=ZDevCaches.get(ClassificationActivity.this,"slideCache");
                    // The cache entry is replaced so that the next initData starts with these ads.
                    cache.remove("boutique");
                    cache.put("boutique", adver);
                    advertisementList=adver.data;
                    doSlide();
                }
            }

            @Override
            public void onFailure() {
                
            }
        });
    }

    /**
     * Rebuilds the slideshow from advertisementList: a new adapter, a side buffer equal to the ad
     * count, and indicator circles sized from the screen width in pixels. Slides change every 5000
     * ms and start at the first one. Auto-play starts only with two or more ads, so a single ad
     * stays still.
     */
    private void doSlide(){
        adadapter = new ActivitiesImgFlowAdapter(ClassificationActivity.this, advertisementList);
        main_viewflow.setAdapter(adadapter);
        main_viewflow.setmSideBuffer(advertisementList.size()); // 实际图片张数
        DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        main_viewflowindic.setCircleCount(dm.widthPixels, advertisementList.size());
        main_viewflow.setFlowIndicator(main_viewflowindic);
        main_viewflow.setTimeSpan(5000);
        main_viewflow.setSelection(0); // 设置初始位置
        if (advertisementList.size()>1) {
            main_viewflow.startAutoFlowTimer(); // 启动自动播放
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
        alliance_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid position maps directly to an index in classification.data, which is the
                // list the adapter was built with or last given.
                Classification.Data result =classification.data.get(position);
                Intent intent = new Intent(ClassificationActivity.this,BoutiqueGoodsActivityTwo.class);
                intent.putExtra("classId", result.shopTypeId);
                intent.putExtra("title", result.shopTypeName);
                startActivity(intent);
            }
        });
    }
    
    public void onclickButton(View view) {
    	
	 }
    
    private void getData() {
        // The dialog is dismissed in both callbacks, so every reply or failure clears it.
        progressDialog=DialogBuildUtils.with().createProgressDialog(this).setMessage("正在加载").create();
        progressDialog.show();
        ZHttpGetRequest get=ZRequestCreator.creatorGet(this, "http://203.0.113.10/qujing_api/shop/findShopTypeList.htm");
        get.setValue("accessId", "YOUR_ACCESS_ID");
        get.setValue("classType", "0");
        get.setSign("YOUR_SIGN_KEY");
        get.doRequest(new ResponseListener() {
            @Override
            public void onSuccess(String response) {
                Log.i("TAG", response);
                progressDialog.dismiss();
                // A reply that is empty or not JSON, or that parses to null, gets the generic
                // error toast. A parsed reply whose state is not "0000" shows the server's own
                // message instead.
                if (StringUtils.isNoEmptyAndIsJson(response)) {
                    classification=BeanUtils.json2Bean(response, Classification.class);
                    if (classification!=null) {
                        if ("0000".equals(classification.header.state)) {
                            // The first success creates the adapter. Later calls reuse it,
                            // swapping goodlist and calling notifyDataSetChanged so the grid
                            // refreshes in place.
                            if (adapter==null) {
                                adapter=new ClassGroupGridAdapter(ClassificationActivity.this, classification.data);
                                alliance_gridView.setAdapter(adapter);
                            }else {
								adapter.goodlist = classification.data;
								adapter.notifyDataSetChanged();
							}
                        }else {
                            NewDataToast.makeText(ClassificationActivity.this,classification.header.msg).show();
                        }
                    }else {
                        NewDataToast.makeErrorText(ClassificationActivity.this, "加载失败").show();
                    }
                }else {
                    NewDataToast.makeErrorText(ClassificationActivity.this, "加载失败").show();
                }
            }
            @Override
            public void onFailure() {
                progressDialog.dismiss();
                NewDataToast.makeErrorText(ClassificationActivity.this, "加载失败").show();
            }
        });
    }
}
