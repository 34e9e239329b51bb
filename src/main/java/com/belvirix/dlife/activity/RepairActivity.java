/*
 * Property repair report form. Contact name, phone and house are prefilled from the logged-in user
 * and house in AppContext, and the user adds a title, an optional description, an urgency rating
 * and up to three photos. Photo slots live in rep_add_ll and are managed by ImageChoiceListener,
 * which keeps imgList in step with the slots. Submitting validates the required fields and posts
 * them with any image files that still exist. On success it clears the text and rating and opens
 * RepairListActivity, which head_service also opens directly.
 */
package com.belvirix.dlife.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belvirix.dlife.app.AppContext;
import com.belvirix.dlife.bean.LoginTotal;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.net.ResponseListener;
import com.lanrilor.net.ZHttpPostRequest;
import com.lanrilor.net.ZRequestCreator;
import com.lanrilor.util.BeanUtils;
import com.lanrilor.util.ImgChoiceUtils;
import com.lanrilor.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 物业报事
 */
public class RepairActivity extends ZDevActivity {

    @BindID(id = R.id.head_title)
    private TextView head_title;
    @BindID(id = R.id.head_return)
    private Button head_return;
    @BindID(id = R.id.head_service)
    private TextView head_service;
    @BindID(id = R.id.repair_contacts)
    private EditText repair_contacts;
    @BindID(id = R.id.repair_phone)
    private EditText repair_phone;
    @BindID(id = R.id.repairs_house)
    private EditText repairs_house;
    @BindID(id = R.id.description_ed)
    private EditText repairContent;
    @BindID(id = R.id.repairTitle)
    private EditText repairTitle;
    @BindID(id = R.id.commit_btn)
    private Button commit_btn;
    private Dialog dialog;
    @BindID(id = R.id.rep_add_ll)
    private LinearLayout rep_add_ll;
    @BindID(id = R.id.rep_img)
    private ImageView rep_img;
    /**
     * File paths of the chosen photos in the order picked. Each path is also the tag of its slot
     * view, so removing a slot removes the matching path.
     */
    private List<String> imgList;
    @BindID(id = R.id.rb_service_zl)
    private RatingBar urgentDegree;


    @Override
    public int initLayoutView() {
        return R.layout.activity_repair;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initData() {
        head_title.setText("物业报修");
        imgList = new ArrayList<String>();
        dialog = DialogBuildUtils.with()
                .createProgressDialog(RepairActivity.this)
                .setMessage("正在提交...").create();
        AppContext appContext = (AppContext) AppContext.getInstance();
        // Needs appContext.userHouse and appContext.user to be set. The house text is the cell,
        // building and number names joined by spaces.
        repairs_house.setText(appContext.userHouse.cellName + " " + appContext.userHouse.buildingName + " " + appContext.userHouse.numberName);
        repair_phone.setText(appContext.user.mobileNo);
        repair_contacts.setText(appContext.user.regUserName);
    }

    @Override
    public void initViewListener() {
        head_return.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RepairActivity.this.finish();
            }
        });
        commit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Required fields are checked in this order and stop at the first empty one. The
                // description is optional.
                if (StringUtils.isEmpty(repairTitle.getText().toString())) {
                    NewDataToast.makeText(RepairActivity.this, "请填写标题").show();
                } else if (StringUtils.isEmpty(repairs_house.getText().toString())) {
                    NewDataToast.makeText(RepairActivity.this, "请填写房屋信息").show();
                } else if (StringUtils.isEmpty(repair_phone.getText().toString())) {
                    NewDataToast.makeText(RepairActivity.this, "请填写联系人电话").show();
                } else if (StringUtils.isEmpty(repair_contacts.getText().toString())) {
                    NewDataToast.makeText(RepairActivity.this, "请填写联系人姓名").show();
                } else {
                    dialog.show();
                    AppContext appContext = (AppContext) AppContext.getInstance();
                    ZHttpPostRequest post = ZRequestCreator.creatorPost(RepairActivity.this, "http://203.0.113.10/qujing_api/repair/addRepairWork.htm");
                    post.setPostValue("accessId", "YOUR_ACCESS_ID");
                    post.setPostValue("repairTitle", repairTitle.getText().toString());
                    // repairContent is sent only when it is not empty.
                    if (!StringUtils.isEmpty(repairContent.getText().toString())) {
                        post.setPostValue("repairContent", repairContent.getText().toString());
                    }
                    // The rating is truncated to a whole number, so 2.5 stars is sent as "2".
                    post.setPostValue("urgentDegree", (int) urgentDegree.getRating() + "");
                    post.setPostValue("regUserId", appContext.user.regUserId);
                    post.setPostValue("contactPerson", repair_contacts.getText().toString());
                    post.setPostValue("contactPhone", repair_phone.getText().toString());
                    post.setPostValue("houseName", repairs_house.getText().toString());
                    post.setPostValue("numberId", appContext.userHouse.numberId);
                    post.setSign("YOUR_SIGN_KEY");
                    // Each path becomes a file field named img plus its list index. A path whose
                    // file no longer exists is skipped without renumbering, so if the second file
                    // is missing the fields are img0 and img2.
                    if (imgList.size() > 0) {
                        for (int i = 0; i < imgList.size(); i++) {
                            File file = new File(imgList.get(i));
                            if (file.exists()) {
                                post.setPostValue("img" + i, file);
                            }
                        }
                    }
                    post.doRequest(new ResponseListener() {
                        @Override
                        public void onSuccess(String response) {
                            dialog.dismiss();
                            // An unparseable body only dismisses the dialog, while a parsed
                            // failure shows the server's message.
                            LoginTotal loginTotal = BeanUtils.json2Bean(response, LoginTotal.class);
                            if (loginTotal != null && loginTotal.header.state.equals("0000")) {
                                NewDataToast.makeSuccessText(RepairActivity.this, "报修成功").show();
                                // After success the title, description and rating are cleared.
                                // Photos and contact fields are kept, and startActivity is called
                                // without finishing this screen.
                                repairTitle.setText("");
                                repairContent.setText("");
                                urgentDegree.setRating(0);
                                startActivity(new Intent(RepairActivity.this, RepairListActivity.class));
                            } else if (loginTotal != null && !loginTotal.header.state.equals("0000")) {
                                NewDataToast.makeText(RepairActivity.this, loginTotal.header.msg).show();
                            }
                        }

                        @Override
                        public void onFailure() {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });

        head_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RepairActivity.this, RepairListActivity.class));
            }
        });
        // rep_img is the first slot. It has no tag, so its first click opens the picker.
        rep_img.setOnClickListener(new ImageChoiceListener());
    }

    /**
     * One handler serves every photo slot. An untagged slot is the add placeholder and opens the
     * picker for a single image. A slot tagged with a path is a chosen photo and is removed when
     * clicked.
     */
    private class ImageChoiceListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            if (v.getTag() != null) {
                String path = (String) v.getTag();
                imgList.remove(path);
                rep_add_ll.removeView(v);
                // With three photos there is no placeholder, so dropping back to two adds one:
                // three photos minus one gives two photos plus a new add slot. With fewer photos a
                // placeholder already exists.
                if (imgList.size() == 2) {
                    ImageView imageView = new ImageView(RepairActivity.this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    params.weight = 1.0f;
                    imageView.setLayoutParams(params);
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                    imageView.setImageResource(R.drawable.pic_add);
                    imageView.setOnClickListener(new ImageChoiceListener());
                    rep_add_ll.addView(imageView);
                }
            } else {
                ImgChoiceUtils.getInstance().setImgChoiceCount(1).setImgChoiceListener(new ImgChoiceUtils.ImgChoiceListener() {
                    @Override
                    public void imgChoiced(List<String> imgs) {
                        // A pick turns the clicked placeholder into a photo slot, tagged with its
                        // path so the next click removes it.
                        if (imgs.size() > 0) {
                            ImageView img = (ImageView) v;
                            String path = imgs.get(0);
                            img.setTag(path);
                            imgList.add(path);
                            ZImgLoaders.with(RepairActivity.this).prepare().attachBg(true).load(new File(path)).into(img).start();
                            img.setImageResource(R.drawable.pic_jian);
                            // A new add slot is appended only while the row holds fewer than three
                            // views, which caps the row at three photos.
                            if (rep_add_ll.getChildCount() < 3) {
                                ImageView imageView = new ImageView(RepairActivity.this);
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                params.weight = 1.0f;
                                imageView.setLayoutParams(params);
                                imageView.setScaleType(ImageView.ScaleType.CENTER);
                                imageView.setImageResource(R.drawable.pic_add);
                                imageView.setOnClickListener(new ImageChoiceListener());
                                rep_add_ll.addView(imageView);
                            }
                        }
                    }

                    @Override
                    public void cancel() {

                    }
                }).doChoiceImg(RepairActivity.this, rep_img);
            }
        }
    }
}
