/*
 * Lists the logged-in user's repair reports. Every onResume requests the first page of up to 20
 * records for the user and the house's cell, sorted by the "starttime-desc" value sent, and binds
 * them to repair_list through RepairListAdapter. The parsed response is kept in repairList so an
 * item click can open RepairsDetailActivity with that record's repairWorkId.
 */
package com.belvirix.dlife.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belvirix.dlife.adapter.RepairListAdapter;
import com.belvirix.dlife.app.AppContext;
import com.belvirix.dlife.bean.RepairList;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.net.ResponseListener;
import com.lanrilor.net.ZHttpGetRequest;
import com.lanrilor.net.ZRequestCreator;
import com.lanrilor.util.BeanUtils;

public class RepairListActivity extends ZDevActivity {

    @BindID(id = R.id.repair_list)
    private ListView repair_list;
    @BindID(id = R.id.head_return)
    private Button head_return;
    @BindID(id = R.id.head_title)
    private TextView head_title;
    private Dialog dialog;
    private RepairList repairList;

    @Override
    public int initLayoutView() {
        return R.layout.activity_repairlist;
    }

    @Override
    public void initData() {
        dialog = DialogBuildUtils.with().createProgressDialog(RepairListActivity.this).setMessage("正在加载...").create();
        head_title.setText("我的报修");
    }

    @Override
    protected void onResume() {
        // Reloading on each resume refreshes the list after coming back from a detail screen or
        // after a new report has been submitted.
        getData();
        super.onResume();
    }

    private void getData() {
        dialog.show();
        AppContext appContext = (AppContext) AppContext.getInstance();
        ZHttpGetRequest request = ZRequestCreator.creatorGet(RepairListActivity.this, "http://203.0.113.10/qujing_api/repair/findRepairWorkByPage.htm");
        request.setValue("accessId", "YOUR_ACCESS_ID");
        // Only page 1 is requested, so at most 20 records appear.
        request.setValue("countPerPages", "20");
        request.setValue("pageNumbers", "1");
        request.setValue("regUserId", appContext.user.regUserId);
        request.setValue("cellId", appContext.userHouse.cellId);
        request.setValue("sort", "starttime-desc");
        request.setSign("YOUR_SIGN_KEY");
        request.doRequest(new ResponseListener() {
            @Override
            public void onSuccess(String response) {
                dialog.dismiss();
                repairList = BeanUtils.json2Bean(response, RepairList.class);
                // A body that fails to parse or has a state other than "0000" only dismisses the
                // dialog. An empty result list shows a toast and leaves any earlier adapter in
                // place.
                if (repairList != null && repairList.header.state.equals("0000")) {
                    if (repairList.data.resultsList.size() > 0) {
                        repair_list.setAdapter(new RepairListAdapter(RepairListActivity.this, repairList.data.resultsList));
                    } else {
                        NewDataToast.makeText(RepairListActivity.this, "还没有您的报修记录").show();
                    }
                }
            }

            @Override
            public void onFailure() {
                NewDataToast.makeText(RepairListActivity.this, "数据加载失败").show();
                dialog.dismiss();
            }
        });
    }

    @Override
    public void initViewListener() {
        head_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RepairListActivity.this.finish();
            }
        });
        repair_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or beyond the loaded list size are ignored.
                if (position < repairList.data.resultsList.size()) {
                    Intent intent = new Intent(RepairListActivity.this, RepairsDetailActivity.class);
                    intent.putExtra("repairWorkId", repairList.data.resultsList.get(position).repairWorkId);
                    startActivity(intent);
                }
            }
        });
    }
}
