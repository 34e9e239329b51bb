/*
 * A parcel-sending form. initData loads the courier companies into the spinner; the submit button
 * checks the fields and posts them with the chosen company and the user and house ids, then clears
 * the form on success. The spinner holds only names, so submit maps its selected position back
 * into express.data to get the company id. The progress dialog is created once in initData but
 * shown only around the submit request.
 */
package com.belvirix.dlife.fragment;

import android.app.Dialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.belvirix.dlife.app.AppContext;
import com.belvirix.dlife.bean.Express;
import com.belvirix.dlife.bean.ResponseStatus;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.fragment.ZDevFragment;
import com.lanrilor.net.ResponseListener;
import com.lanrilor.net.ZHttpGetRequest;
import com.lanrilor.net.ZHttpPostRequest;
import com.lanrilor.net.ZRequestCreator;
import com.lanrilor.util.BeanUtils;
import com.lanrilor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 寄件
 */
public class EMSSendFragment extends ZDevFragment {

	@BindID(id = R.id.summary_edit)
	private EditText summary_edit;
	@BindID(id = R.id.jijian_name_edit)
	private EditText jijian_name_edit;
	@BindID(id = R.id.jijian_phone_edit)
	private EditText jijian_phone_edit;
	@BindID(id = R.id.shouaddress_edit)
	private EditText shouaddress_edit;
	@BindID(id = R.id.targetname_edit)
	private EditText targetname_edit;
	@BindID(id = R.id.targetphone_edit)
	private EditText targetphone_edit;
	@BindID(id = R.id.targetaddress_edit)
	private EditText targetaddress_edit;
	@BindID(id = R.id.ems_spinner)
	private Spinner ems_spinner;
	@BindID(id = R.id.ems_btn_ok)
	private Button ems_btn_ok;
	/**
	 * The parsed company list. It backs both the spinner names and the id lookup on submit, which
	 * depend on both being in the same order.
	 */
	private Express express;
	private Dialog proDialog;

	@Override
	public int initLayoutView() {
		return R.layout.fragment_sendems;
	}

	@Override
	public void initData() {
		// Built here but shown only when submitting.
		proDialog = DialogBuildUtils.with().createProgressDialog(getActivity())
				.setMessage("正在提交").create();
		ZHttpGetRequest get = ZRequestCreator.creatorGet(getActivity(),
				"http://203.0.113.10/qujing_api/express/findExpressCompanyList.htm");
		get.setValue("accessId", "YOUR_ACCESS_ID");
		get.setSign("YOUR_SIGN_KEY");
		get.doRequest(new ResponseListener() {

			@Override
			public void onSuccess(String response) {
				if (StringUtils.isNoEmptyAndIsJson(response)) {
					express = BeanUtils.json2Bean(response, Express.class);
				}
				// Names are added in express.data order, so spinner position i maps to
				// express.data.get(i).
				if (express != null && "0000".equals(express.header.state)) {
					List<String> names = new ArrayList<String>();
					for (Express.Data data : express.data) {
						names.add(data.expressCompanyName);
					}
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
							android.R.layout.simple_spinner_item, names);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					ems_spinner.setAdapter(adapter);
				} else {
					NewDataToast.makeErrorText(getActivity(), "快递公司加载失败").show();
				}
			}

			@Override
			public void onFailure() {
				NewDataToast.makeErrorText(getActivity(), "快递公司加载失败").show();
			}
		});
	}

	@Override
	public void initViewListener() {
		ems_btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order matters: index 0 is the summary, which the loop skips, and all seven
				// fields are cleared together after a successful send.
				final EditText[] edits = { summary_edit, jijian_name_edit, jijian_phone_edit,
						shouaddress_edit, targetname_edit, targetphone_edit, targetaddress_edit };
				// 备注可不填
				for (int i = 1; i < edits.length; i++) {
					// length counts characters, so a field holding only spaces passes this check.
					if (edits[i].length() == 0) {
						NewDataToast.makeText(getActivity(), "请填写完整的寄件信息").show();
						return;
					}
				}
				// With no adapter or an empty list, getSelectedItemPosition returns -1
				// (INVALID_POSITION), which stops the submit here.
				if (ems_spinner.getSelectedItemPosition() < 0) {
					NewDataToast.makeText(getActivity(), "请选择快递公司").show();
					return;
				}
				proDialog.show();
				AppContext app = (AppContext) AppContext.getInstance();
				ZHttpPostRequest post = ZRequestCreator.creatorPost(getActivity(),
						"http://203.0.113.10/qujing_api/express/addSendExpress.htm");
				post.setPostValue("summary", summary_edit.getText().toString());
				post.setPostValue("sendName", jijian_name_edit.getText().toString());
				post.setPostValue("sendPhone", jijian_phone_edit.getText().toString());
				post.setPostValue("sendAddress", shouaddress_edit.getText().toString());
				post.setPostValue("targetName", targetname_edit.getText().toString());
				post.setPostValue("targetPhone", targetphone_edit.getText().toString());
				post.setPostValue("targetAddress", targetaddress_edit.getText().toString());
				// The company id comes from the same index as the spinner selection.
				post.setPostValue("expressId",
						express.data.get(ems_spinner.getSelectedItemPosition()).expressCompanyId);
				post.setPostValue("regUserId", app.user.regUserId);
				// The house id comes from the current house on AppContext, next to the user id.
				post.setPostValue("houseId", app.userHouse.numberId);
				post.setPostValue("accessId", "YOUR_ACCESS_ID");
				post.setSign("YOUR_SIGN_KEY");
				post.doRequest(new ResponseListener() {

					@Override
					public void onSuccess(String response) {
						// The dialog is dismissed first on both success and failure, so it never
						// stays on screen.
						proDialog.dismiss();
						ResponseStatus status = BeanUtils.json2Bean(response, ResponseStatus.class);
						if (status != null && "0000".equals(status.header.state)) {
							NewDataToast.makeSuccessText(getActivity(), "寄件成功").show();
							// All seven fields are cleared, the optional summary included; the
							// spinner keeps its selection.
							for (EditText edit : edits) {
								edit.setText("");
							}
						} else {
							NewDataToast.makeText(getActivity(),
									status != null ? status.header.msg : "寄件失败").show();
						}
					}

					@Override
					public void onFailure() {
						proDialog.dismiss();
						NewDataToast.makeErrorText(getActivity(), "寄件失败").show();
					}
				});
			}
		});
	}
}
