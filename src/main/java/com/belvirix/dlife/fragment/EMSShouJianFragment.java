/*
 * Shows the current user's express records in a checkable list and passes the chosen ones to
 * EMSShouJianActivity. initData creates and shows the shared progress dialog, and loadData's
 * callbacks dismiss it, so initData must run before loadData's response arrives. loadData asks for
 * the first page with 40 rows per page, filtered by stateId 0, the user's numberId and regUserId.
 * Pull-to-refresh repeats that query with 20 rows per page and stops the refresh indicator. Both
 * responses go into one adapter, created on the first successful load and reused after that. The
 * selection is each Result's isChecked flag plus the adapter's checkedResults list: the select-all
 * box rewrites both, and the receive button reads the list.
 */
package com.belvirix.dlife.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.belvirix.dlife.activity.EMSShouJianActivity;
import com.belvirix.dlife.adapter.EMSShouListAdapter;
import com.belvirix.dlife.app.AppContext;
import com.belvirix.dlife.bean.EMSEntity;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.PullRefreshView;
import com.lanrilor.custom.view.ZDevListView;
import com.lanrilor.fragment.ZDevFragment;
import com.lanrilor.net.ResponseListener;
import com.lanrilor.net.ZHttpGetRequest;
import com.lanrilor.net.ZRequestCreator;
import com.lanrilor.util.BeanUtils;
import com.lanrilor.util.StringUtils;

public class EMSShouJianFragment extends ZDevFragment {
	@BindID(id = R.id.shouhuo_btn)
	private Button shouhuo_btn;
	@BindID(id = R.id.all_checked_btn)
	private CheckBox all_checked_btn;
	@BindID(id = R.id.pullRefreshView)
	private PullRefreshView pullRefreshView;
	@BindID(id = R.id.listView)
	private ZDevListView listView;
	/**
	 * Holds the most recently parsed response; each JSON response overwrites it.
	 */
	private EMSEntity emsEntity;
	/**
	 * Stays null until the first response whose header state is "0000"; the click handlers read
	 * null as "nothing loaded yet".
	 */
	private EMSShouListAdapter adapter;
	/**
	 * Created and shown in initData and dismissed only by loadData's callbacks, so loadData must
	 * not be called before initData.
	 */
	private Dialog proDialog;
	@Override
	public int initLayoutView() {
		return R.layout.fragment_shoujian;
	}
	@Override
	public void initData() {
		proDialog = DialogBuildUtils.with().createProgressDialog(
				getActivity()).setMessage("正在加载").create();
		proDialog.show();
	}
	/**
	 * 加载数据
	 */
	public void loadData(){
		// onCheckedChanged unboxes this tag as a Boolean on every change, so the tag must hold a
		// Boolean before the box is first toggled; false means the next change is handled
		// normally.
		all_checked_btn.setTag(false);
		final AppContext app = (AppContext) AppContext.getInstance();
		ZHttpGetRequest get = ZRequestCreator.creatorGet(getActivity(), "http://203.0.113.1/qujing_api/express/findExpressinInfoByPage.htm");
		get.setValue("countPerPages", "40");
		get.setValue("pageNumbers", "1");
		get.setValue("numberId", app.userHouse.numberId);
		get.setValue("regUserId", app.user.regUserId);
		get.setValue("stateId", "0");
		get.setValue("accessId", "ACCESS_ID_PLACEHOLDER");
		get.setSign("SIGN_KEY_PLACEHOLDER");
		get.doRequest(new ResponseListener(){
			@Override
			public void onSuccess(String response) {
				listView.finishedLoad("");//告知数据已加载完成
				if(StringUtils.isNoEmptyAndIsJson(response)){
					// The dialog is dismissed here for a JSON response, in the else below for any
					// other.
					proDialog.dismiss();
					emsEntity = BeanUtils.json2Bean(response, EMSEntity.class);
					if(emsEntity!=null){
						// Only a header state of "0000" replaces the rows; any other state keeps
						// the old rows and shows the server's msg.
						if("0000".equals(emsEntity.header.state)){
							if(adapter == null){
								adapter = new EMSShouListAdapter(getActivity(), emsEntity.data.resultsList);
								adapter.all_check_btn = all_checked_btn;
								listView.setAdapter(adapter);
							}else{
								// The selection is cleared before the rows are swapped, so ids
								// from the previous list cannot reach the receive button.
								adapter.checkedResults.clear();
								adapter.list = emsEntity.data.resultsList;
								adapter.notifyDataSetChanged();
							}
							if(emsEntity.data.resultsList.size()<20){//如果返回的数据不足20条那么表示不能再加载
								listView.finishedLoad("");//告知数据已加载完成
							}
						}else{
							NewDataToast.makeText(getActivity(), emsEntity.header.msg).show();
						}
					}else{
						NewDataToast.makeErrorText(getActivity(), "加载失败").show();
					}
				}else{
					proDialog.dismiss();
					NewDataToast.makeErrorText(getActivity(), "加载失败").show();
				}
			}
			
			@Override
			public void onFailure() {
				proDialog.dismiss();
				NewDataToast.makeErrorText(getActivity(), "加载失败").show();
			}
		});
	}
	
	@Override
	public void initViewListener() {
		shouhuo_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null adapter means no load has succeeded yet, so there is nothing to choose
				// from.
				if(adapter == null){
					NewDataToast.makeText(getActivity(), "当前没有快递单信息").show();
				}else{
					if(adapter.checkedResults.size()!=0){
						StringBuilder strBuilder = new StringBuilder();
						// Joins the selected expressIds in selection order, each followed by a
						// comma; for ids 5 and 9 this builds "5,9,".
						for(int i=0;i<adapter.checkedResults.size();i++){
							EMSEntity.Result result = adapter.checkedResults.get(i);
							strBuilder.append(result.expressId);//将订单id拼装字符串数据
							strBuilder.append(",");
						}
						// checkedResults is not empty here, so a trailing comma always exists and
						// is cut off: "5,9," becomes "5,9".
						strBuilder.replace(strBuilder.lastIndexOf(","), strBuilder.length(), "");
						Intent intent = new Intent(getActivity(),EMSShouJianActivity.class);
						intent.putExtra("order", strBuilder.toString());
						getActivity().startActivity(intent);
					}else{
						NewDataToast.makeText(getActivity(), "您还没有选择快递单").show();
					}
				}
			}
		});
		
		all_checked_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The tag works as a one-shot ignore flag: when it is true, this change only
				// clears the flag and leaves every row's selection as it was.
				boolean isIgnored = (Boolean) buttonView.getTag();
				if(isIgnored){//如果是忽略全选会变带来的影响
					buttonView.setTag(false);
					return;
				}
				// With no adapter or an empty list there is nothing to mark, so only the box
				// itself changes state.
				if(adapter==null || adapter.list.size()==0)return;
				for(int i=0;i<adapter.list.size();i++){
					EMSEntity.Result result = adapter.list.get(i);
					if(isChecked){
						result.isChecked = true;
					}else{
						result.isChecked = false;
					}
				}
				// checkedResults is rebuilt to match the flags just set: empty when the box is
				// unchecked, the whole list when it is checked.
				adapter.checkedResults.clear();//先清空选择的数据
				if(isChecked)adapter.checkedResults.addAll(adapter.list);
				adapter.notifyDataSetChanged();
			}
			
		});
		
		
		
		// Refresh sends the same query as loadData with 20 rows per page instead of 40, and it
		// does not reset the select-all tag.
		pullRefreshView.setOnPullRefreshListener(new PullRefreshView.OnPullRefreshListener() {
			@Override
			public void onRefresh() {
				final AppContext app = (AppContext) AppContext.getInstance();
				ZHttpGetRequest get = ZRequestCreator.creatorGet(getActivity(), "http://203.0.113.1/qujing_api/express/findExpressinInfoByPage.htm");
				get.setValue("countPerPages", "20");
				get.setValue("pageNumbers", "1");
				get.setValue("numberId", app.userHouse.numberId);
				get.setValue("regUserId", app.user.regUserId);
				get.setValue("stateId", "0");
				get.setValue("accessId", "ACCESS_ID_PLACEHOLDER");
				get.setSign("SIGN_KEY_PLACEHOLDER");
				get.doRequest(new ResponseListener(){
					@Override
					public void onSuccess(String response) {
						listView.finishedLoad("");//告知数据已加载完成
						if(StringUtils.isNoEmptyAndIsJson(response)){
							proDialog.dismiss();
							emsEntity = BeanUtils.json2Bean(response, EMSEntity.class);
							if(emsEntity!=null){
								if("0000".equals(emsEntity.header.state)){
									if(adapter == null){
										adapter = new EMSShouListAdapter(getActivity(), emsEntity.data.resultsList);
										adapter.all_check_btn = all_checked_btn;
										listView.setAdapter(adapter);
									}else{
										adapter.checkedResults.clear();
										adapter.list = emsEntity.data.resultsList;
										adapter.notifyDataSetChanged();
									}
								}else{
									NewDataToast.makeText(getActivity(), emsEntity.header.msg).show();
								}
							}else{
								NewDataToast.makeErrorText(getActivity(), "加载失败").show();
							}
						}else{
							NewDataToast.makeErrorText(getActivity(), "加载失败").show();
						}
						// finishRefresh runs after every success outcome and again in onFailure,
						// so the pull indicator stops whatever the response.
						pullRefreshView.finishRefresh();
					}
					
					@Override
					public void onFailure() {
						pullRefreshView.finishRefresh();
						NewDataToast.makeErrorText(getActivity(), "加载失败").show();
					}
				});
			}
		});
	}
}
