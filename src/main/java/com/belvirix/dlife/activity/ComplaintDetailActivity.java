/*
 * Fetches one complaint work order by the id passed in the intent and fills a read-only detail
 * screen from it. initData reads suitWorkId, sets the title and calls getData. getData sends a GET
 * request. Its success callback parses the JSON and, when the header state is "0000", fills the
 * time, type, description and image grid. It then shows the reply and evaluation parts according
 * to suitStateId. Tapping a grid image opens PicActivity, and showPhoneDialog asks for
 * confirmation before dialing a number.
 */
package com.belvirix.dlife.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belvirix.dlife.adapter.RepairsImgFlowAdapter;
import com.belvirix.dlife.bean.ComplaintDetial;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.net.ResponseListener;
import com.lanrilor.net.ZHttpGetRequest;
import com.lanrilor.net.ZRequestCreator;
import com.lanrilor.util.BeanUtils;
import com.lanrilor.util.StringUtils;

import java.text.DateFormat;
import java.util.Date;

/**
 * 投诉单详情
 */
public class ComplaintDetailActivity  extends ZDevActivity {
	@BindID(id = R.id.head_title)
	private TextView head_title;
	@BindID(id = R.id.head_return)
	private Button head_return;
	@BindID(id=R.id.pingjia_btn)
	private LinearLayout pingjia_btn;//评价投诉按钮
	@BindID(id=R.id.userRecontent_et)
     private EditText userRecontent_et;//用户评价
	@BindID(id = R.id.repairs_time)
	private TextView repairs_time;//时间
	@BindID(id = R.id.repairs_type)
	private TextView repairs_type;//类型
	@BindID(id = R.id.repairs_zp)
	private GridView repairs_zp;//图片
	@BindID(id = R.id.repairs_hou_zp)
	private ImageView repairs_hou_zp;//图片
	@BindID(id = R.id.repairs_mx)
	private TextView repairs_mx;//描述
	@BindID(id = R.id.wc_time)
	private TextView wc_time;//回复时间
	@BindID(id=R.id.rb_service_zl)
	private RatingBar rb_service_zl;//评级
	@BindID(id = R.id.wx_wc)
	private TextView wx_wc;//回复内容
	@BindID(id = R.id.wx_jg)
	private TextView wx_jg;
	@BindID(id = R.id.title)
	private TextView title;//评价标题
	@BindID(id = R.id.show_progressBar)
	private LinearLayout show_progressBar;
	@BindID(id = R.id.repairs_shree)
	private LinearLayout repairs_shree;
	@BindID(id = R.id.repairs_two)
	private LinearLayout repairs_two;
	@BindID(id = R.id.huif_img)
	private LinearLayout huif_img;
	@BindID(id = R.id.repairs_fo)
	private LinearLayout repairs_fo;
	/**
	 * Null until the detail response is parsed; the image grid only gets an adapter after this is
	 * set, and its click handler indexes this object's imgList.
	 */
	private ComplaintDetial complaintDetail;
	/**
	 * Read from the "suitWorkId" extra, which ComplaintListActivity puts from the tapped row; sent
	 * as the request's suitWorkId parameter.
	 */
	private String suitWorkId;
	@Override
	public int initLayoutView() {
		return R.layout.activity_detailcomplaint;
	}

	@Override
	public void initData() {
		suitWorkId=getIntent().getStringExtra("suitWorkId");
		head_title.setText("投诉单");
		// Runs once per creation of the screen; nothing else in this class reloads the detail.
		getData();
	}

	private void getData() {
		ZHttpGetRequest request = ZRequestCreator.creatorGet(this,
				"http://203.0.113.1/qujing_api/suit/findSuitWorkDetail.htm");
		request.setValue("accessId", "YOUR_ACCESS_ID");
		request.setValue("suitWorkId", suitWorkId);
		request.setSign("YOUR_SIGN_KEY");
		request.doRequest(new ResponseListener() {
			@Override
			public void onSuccess(String responseJson) {
				// json2Bean's result can be null, which the next check covers.
				complaintDetail = BeanUtils.json2Bean(responseJson,ComplaintDetial.class);
				// "0000" is the success state; any other state, or an unparsable body, leaves
				// every view untouched and the progress overlay still visible.
				if (complaintDetail != null && complaintDetail.header.state.equals("0000")) {	
					// starttime goes to Date(long) as milliseconds since the epoch, and
					// getDateTimeInstance formats it in the device's default locale and time zone.
					Date d=new Date(complaintDetail.data.starttime);
					DateFormat format=DateFormat.getDateTimeInstance();
					repairs_time.setText(format.format(d));//投诉开始时间					
					repairs_type.setText(complaintDetail.data.suitTitle);//类型
					//描述
					if(StringUtils.isEmpty(complaintDetail.data.suitContent)){
						repairs_mx.setText("无");
					}else{
						repairs_mx.setText(complaintDetail.data.suitContent);
					}
					//判断图片是否为空
					if(complaintDetail.data.imgList.size()>0){
						RepairsImgFlowAdapter adapter = new RepairsImgFlowAdapter(
								ComplaintDetailActivity.this, complaintDetail.data.imgList);
						repairs_zp.setAdapter(adapter);
					}
					// suitStateId must be a numeric string. 0 hides both the repairs_shree and
					// repairs_fo groups. 1 hides only repairs_fo and fills the reply. 2 fills the
					// reply, the evaluation title, rating, image and text. Any other number leaves
					// the layout as inflated.
					switch (Integer.parseInt(complaintDetail.data.suitStateId)) {
					case 0:
						repairs_shree.setVisibility(View.GONE);
						repairs_fo.setVisibility(View.GONE);
						break;
					case 1:
						repairs_fo.setVisibility(View.GONE);
						// replyTimeStamp is turned into display text by StringUtils.getStrTime.
						wc_time.setText(StringUtils.getStrTime(complaintDetail.data.suitReply.replyTimeStamp));
						wx_wc.setText(complaintDetail.data.suitReply.replyContent);	
						break;
					case 2:
						wc_time.setText(StringUtils.getStrTime(complaintDetail.data.suitReply.replyTimeStamp));
						wx_wc.setText(complaintDetail.data.suitReply.replyContent);
						title.setText(complaintDetail.data.suitResult.replyTitle);
						// score is a numeric string, e.g. "4" gives a rating of 4.0.
						rb_service_zl.setRating(Float.parseFloat(complaintDetail.data.suitResult.score));
						// A result image URL loads into repairs_hou_zp with a placeholder while
						// loading and a fallback image on error; without a URL the whole huif_img
						// container is hidden.
						if(!StringUtils.isEmpty(complaintDetail.data.suitResult.imgUrlFull)){
							ZImgLoaders.with(ComplaintDetailActivity.this)
							.prepare()
							.placeHoldImg(R.drawable.load_zhong)
							.errorLoadImg(R.drawable.loadingpicz)
							.load(complaintDetail.data.suitResult.imgUrlFull)
							.into(repairs_hou_zp)
							.start();
						}else{
							huif_img.setVisibility(View.GONE);
						}
						
						userRecontent_et.setText(complaintDetail.data.suitResult.userRecontent);
						// Disabled so the stored user evaluation can only be read here.
						userRecontent_et.setEnabled(false);
						break;
					default:
						break;
					}
					// The progress overlay is hidden only on this success path.
					show_progressBar.setVisibility(View.GONE);
				} 
				
			}

			// Failure does nothing, so the progress overlay stays shown.
			@Override
			public void onFailure() {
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
		repairs_zp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes imgList directly, the same list the grid adapter was built
				// from, and the full image URL goes to PicActivity under "pic".
				Intent intent=new Intent(ComplaintDetailActivity.this,PicActivity.class);
				intent.putExtra("pic", complaintDetail.data.imgList.get(position).imgUrlFull);
				startActivity(intent);				
			}
		});
	}
	
	/**
	 * 确认后拨打电话
	 */
	public void showPhoneDialog(final String phoneNumber) {
		// Only the left button places the call, using ACTION_CALL, which dials without a further
		// prompt and on Android needs the CALL_PHONE permission; the right button has a null
		// listener. For phoneNumber "12345" the data URI is "tel:12345".
		DialogBuildUtils.with()
		.createHintDialog(ComplaintDetailActivity.this)
		.setTitle("提示:")
		.setMessage("是否拨打: " + phoneNumber)
		.setLeftButton("拨打", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setAction(Intent.ACTION_CALL);
				i.setData(Uri.parse("tel" + ":" + phoneNumber));
				startActivity(i);
			}
		}).setRigthButton("取消", null).create().show();
	}
}
