/*
 * Shows the signed-in user's complaints for their current house, newest first, in a list and opens
 * ComplaintDetailActivity for a tapped row. initData creates one progress dialog and sets the
 * title. Every onResume calls getData, which shows that dialog, requests the first page of 20 and
 * puts the results in a new adapter. The click handler reads the complaintList field from the
 * latest successful response.
 */
package com.belvirix.dlife.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belvirix.dlife.adapter.ComplaintListAdapter;
import com.belvirix.dlife.app.AppContext;
import com.belvirix.dlife.bean.ComplaintList;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.net.ResponseListener;
import com.lanrilor.net.ZHttpGetRequest;
import com.lanrilor.net.ZRequestCreator;
import com.lanrilor.util.BeanUtils;

public class ComplaintListActivity extends ZDevActivity{
	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.repair_list)
	private ListView repair_list;
	/**
	 * Replaced by every response parse, including failed parses, which yield null; the item click
	 * handler reads it.
	 */
	private ComplaintList complaintList;
	/**
	 * Created once in initData and reused by every load; getData relies on it already existing.
	 */
	private Dialog dialog;
	@Override
	public int initLayoutView() {
		return R.layout.activity_repairlist;
	}

	@Override
	public void initData() {
		dialog = DialogBuildUtils.with()
				.createProgressDialog(ComplaintListActivity.this)
				.setMessage("正在加载...").create();
		head_title.setText("我的投诉");
	}
	
	@Override
	protected void onResume() {
		// Reloading on every resume means returning from the detail screen fetches the list again.
		getData();
		super.onResume();
	}

	private void getData() {
		dialog.show();
		// Needs both appContext.user and appContext.userHouse to be set, since their regUserId and
		// cellId are read here.
		AppContext appContext=(AppContext) AppContext.getInstance();
		ZHttpGetRequest request = ZRequestCreator.creatorGet(this,
				"http://203.0.113.1/qujing_api/suit/findSuitWorkByPage.htm");
		request.setValue("accessId", "YOUR_ACCESS_ID");
		// Only page 1 with 20 rows is ever requested, so at most 20 complaints are listed.
		request.setValue("countPerPages","20");
		request.setValue("pageNumbers","1");
		request.setValue("regUserId", appContext.user.regUserId);
		request.setValue("cellId",appContext.userHouse.cellId);
		// Orders by start time, newest first.
		request.setValue("sort","starttime-desc");
		request.setSign("YOUR_SIGN_KEY");
		request.doRequest(new ResponseListener() {
			@Override
			public void onSuccess(String responseJson) {
				// Dismissed before parsing, so the dialog closes even when the state is not
				// "0000".
				dialog.dismiss();
				complaintList = BeanUtils.json2Bean(responseJson,ComplaintList.class);
				// A non-"0000" state shows nothing and no toast; an empty list shows a toast and
				// does not set an adapter.
				if (complaintList != null && complaintList.header.state.equals("0000")) {
					if( complaintList.data.resultsList.size()>0){
						ComplaintListAdapter adapter = new ComplaintListAdapter(
								ComplaintListActivity.this,complaintList.data.resultsList);
						repair_list.setAdapter(adapter);
					} else {
						NewDataToast.makeText(ComplaintListActivity.this,
								"还没有您的投诉记录").show();

					}
				} 
			}

			@Override
			public void onFailure() {
				NewDataToast.makeText(ComplaintListActivity.this, "数据加载失败").show();
				dialog.dismiss();
			}
		});
	}

	@Override
	public void initViewListener() {
		//返回
		head_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		repair_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Guards against positions beyond the data list before indexing it.
				if (position < complaintList.data.resultsList.size()) {
					Intent intent = new Intent(ComplaintListActivity.this,ComplaintDetailActivity.class);
					// The id is read by ComplaintDetailActivity.initData to request that
					// complaint.
					intent.putExtra("suitWorkId", complaintList.data.resultsList.get(position).suitWorkId);
					startActivity(intent);
				}
			}
		});
	}

}
