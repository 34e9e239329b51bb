/*
 * Presents a menu of payment entries that only route to other screens. Three buttons open
 * BillActivity with a typeId string extra of "1", "0" or "2". Seven text views open
 * OnlineBuyActivity with a head_name title and a url extra. The activity keeps no state and makes
 * no requests of its own.
 */
package com.belvirix.dlife.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvirix.wisdomqujing.R;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;

/**
 * 物业缴费页面
 */
public class PayActivity extends ZDevActivity {
	@BindID(id = R.id.stop_char)
	private Button stop_char;
	@BindID(id = R.id.property_pay)
	private Button property_pay;
	@BindID(id = R.id.gas_pay)
	private Button gas_pay;
	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.mobile_btn)
	private TextView mobile_btn;
	@BindID(id = R.id.unicom_btn)
	private TextView unicom_btn;
	@BindID(id = R.id.telecom_btn)
	private TextView telecom_btn;
	@BindID(id = R.id.tv_btn)
	private TextView tv_btn;
	@BindID(id = R.id.btn_3)
	private TextView btn_3;
	@BindID(id = R.id.btn_2)
	private TextView btn_2;
	@BindID(id = R.id.btn_4)
	private TextView btn_4;
	@Override
	public int initLayoutView() {
		return R.layout.activity_pay;
	}

	@Override
	public void initData() {
		head_title.setText("物业缴费");
	}

	@Override
	public void initViewListener() {
		head_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PayActivity.this.finish();
			}
		});
		// stop_char sends typeId "1", property_pay sends "0" and gas_pay sends "2". The three
		// intents differ only in this extra.
		stop_char.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PayActivity.this,BillActivity.class);
				// putExtra with a String stores a String extra. Reading it on the other side as an
				// int extra would return the default value instead.
				intent.putExtra("typeId", "1");
				PayActivity.this.startActivity(intent);
			}
		});
		property_pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PayActivity.this,BillActivity.class);
				intent.putExtra("typeId", "0");
				PayActivity.this.startActivity(intent);
			}
		});
		gas_pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PayActivity.this,BillActivity.class);
				intent.putExtra("typeId", "2");
				PayActivity.this.startActivity(intent);
			}
		});
		
		// Each of the three carrier entries differs only in the title and start page it passes.
		// OnlineBuyActivity receives both through the head_name and url extras.
		mobile_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PayActivity.this, OnlineBuyActivity.class);
				intent.putExtra("head_name","移动缴费");
				intent.putExtra("url","http://wap.10086.cn/czjf/czjf.jsp");
				PayActivity.this.startActivity(intent);
			}
		});
		unicom_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PayActivity.this, OnlineBuyActivity.class);
				intent.putExtra("head_name","联通缴费");
				intent.putExtra("url","http://wap.10010.com/t/home.htm");
				PayActivity.this.startActivity(intent);
			}
		});
		telecom_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PayActivity.this, OnlineBuyActivity.class);
				intent.putExtra("head_name","电信缴费");
				intent.putExtra("url","http://wapzt.189.cn");
				PayActivity.this.startActivity(intent);
			}
		});
		// tv_btn, btn_3, btn_2 and btn_4 all send the same url and differ only in head_name, so
		// the title is the only thing that distinguishes these screens.
		tv_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PayActivity.this, OnlineBuyActivity.class);
				intent.putExtra("head_name","数字电视");
				intent.putExtra("url","https://jiaofei.alipay.com/jiaofei.htm");
				PayActivity.this.startActivity(intent);
			}
		});
		btn_3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PayActivity.this, OnlineBuyActivity.class);
				intent.putExtra("head_name","预存水费");
				intent.putExtra("url","https://jiaofei.alipay.com/jiaofei.htm");
				PayActivity.this.startActivity(intent);
			}
			
		});
		btn_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PayActivity.this, OnlineBuyActivity.class);
				intent.putExtra("head_name","预存网费");
				intent.putExtra("url","https://jiaofei.alipay.com/jiaofei.htm");
				PayActivity.this.startActivity(intent);
			}
		});
		btn_4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PayActivity.this, OnlineBuyActivity.class);
				intent.putExtra("head_name","预存电费");
				intent.putExtra("url","https://jiaofei.alipay.com/jiaofei.htm");
				PayActivity.this.startActivity(intent);
			}
		});
	}

}
