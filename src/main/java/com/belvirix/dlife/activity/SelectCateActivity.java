/*
 * Shows a grid of convenience categories chosen by the "cate" extra: "1" selects the 2 km
 * life-circle title, anything else the nearby-shops title. getData runs an AsyncExecutor whose
 * background step fetches the categories through BBKPropertyService into convenience_data. Its
 * foreground step hides the progress bar and fills the grid only when the header state is "0000"
 * and the list is non-empty. Tapping a cell opens ConvenienceDetailActivity with that category's
 * id and name, read from the same list.
 */
package com.belvirix.dlife.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.dlife.adapter.SelectCateGridViewAdapter;
import com.belvirix.dlife.bean.BBKConvenience;
import com.belvirix.dlife.net.BBKPropertyService;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.exception.NetConnectErrorException;
import com.lanrilor.util.AsyncExecutor;

public class SelectCateActivity extends ZDevActivity {

	@BindID(id=R.id.head_return)
	private Button head_return;
	@BindID(id=R.id.head_title)
	private TextView head_title;
	@BindID(id=R.id.show_progressBar)
	private LinearLayout show_progressBar;
	@BindID(id=R.id.gridView)
	private GridView gridView;
	private String cate;//1表示2公里生活圈 其他表示周边商家
	/**
	 * Written by the background task; read by the foreground step and the item-click listener.
	 */
	private BBKConvenience  convenience_data;
	@Override
	public int initLayoutView() {
		return R.layout.activity_selectcate;
	}

	@Override
	public void initData() {
		cate = getIntent().getStringExtra("cate");
		// The extra must be present, since equals is called on it directly.
		if (cate.equals("1")) {
			head_title.setText("2公里生活圈");
		}else{
			head_title.setText("周边商家");
		}
		getData();
	}

	private void getData() {
		new AsyncExecutor(){

			@Override
			public void doForegroundTask(Message status) {
				show_progressBar.setVisibility(View.GONE);
				if (convenience_data!=null) {
					if (convenience_data.header.state.equals("0000")) {
						if (convenience_data.data.size()>0) {
							gridView.setAdapter(new SelectCateGridViewAdapter(SelectCateActivity.this, convenience_data.data));
						}
					}
				}
			}

			@Override
			public Message doBackgroundTask() {
				try {
					BBKPropertyService propertyService = new BBKPropertyService();
					// On a network error the field keeps its previous value (null on first load)
					// and a toast is shown; the message is still returned, so the foreground step
					// runs and hides the progress bar.
					convenience_data = propertyService.getConvenieceCate(cate);
				} catch (NetConnectErrorException e) {
					e.showErrorToast();
				}
				Message message = new Message();
				// doForegroundTask never reads this status, so arg1 has no effect there.
				message.arg1 = 1;
				return message;
			}
			
		}.execute();
	}

	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SelectCateActivity.this, ConvenienceDetailActivity.class);
				// position indexes the same list the adapter was built from.
				intent.putExtra("shopTypeId", convenience_data.data.get(position).shopTypeId);
				intent.putExtra("shopTypeName", convenience_data.data.get(position).shopTypeName);
				startActivity(intent);
			}
		});
	}

}
