/*
 * Shows and edits the signed-in user's account. The form is filled from the shared AppContext user
 * and house, and a spinner switches the current house. Changes go to four server endpoints.
 * Nickname, name and email edits are only sent when leaving the screen, through a save-or-discard
 * prompt reached from either the header back button or the system back key. Picking an image
 * uploads it at once as avatar or background, chosen by the isPhoto flag set before the picker
 * starts, and password changes use a separate dialog. A request counts as successful only when the
 * parsed response header state is "0000".
 */
package com.belvirix.dlife.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvirix.dlife.app.AppContext;
import com.belvirix.dlife.bean.LoginUser;
import com.belvirix.dlife.bean.Success;
import com.belvirix.wisdomqujing.R;
import com.lanrilor.activity.base.ZDevActivity;
import com.lanrilor.annotation.BindID;
import com.lanrilor.custom.view.DialogBuildUtils;
import com.lanrilor.custom.view.NewDataToast;
import com.lanrilor.custom.view.RoundImageView;
import com.lanrilor.img.ZImgLoaders;
import com.lanrilor.net.ResponseListener;
import com.lanrilor.net.ZHttpPostRequest;
import com.lanrilor.net.ZRequestCreator;
import com.lanrilor.util.BeanUtils;
import com.lanrilor.util.BitmapUtils;
import com.lanrilor.util.DeviceInfoUtils;
import com.lanrilor.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 修改账号
 */
public class AccountActivity extends ZDevActivity {

    @BindID(id = R.id.head_return)
    private Button head_return;

    // 用户名
    @BindID(id = R.id.name)
    private EditText name;
    // 昵称
    @BindID(id = R.id.user_name)
    private EditText user_name;
    //房间
    @BindID(id = R.id.address)
    private TextView address;
    //电话
    @BindID(id = R.id.tell_pone)
    private TextView tell_pone;
    //邮箱
    @BindID(id = R.id.email)
    private EditText email;


    /**
     * Shows the cell name of the current house, filled by settingUserInfor.
     */
    @BindID(id = R.id.cellName)
    private TextView cellName;


    @BindID(id = R.id.avatar)
    private RoundImageView avatar;

    @BindID(id = R.id.nickname)
    private TextView nickname;


    /**
     * Progress for an avatar or background upload; both upload callbacks dismiss it.
     */
    private Dialog loaddialog;

    /**
     * Progress for saving nickname, name and email when leaving the screen.
     */
    private Dialog baodialogs;

    /**
     * Rebuilt on every showPopoModifyPassWold call, so the password callbacks always act on the
     * most recently built dialog.
     */
    private AlertDialog passWolddialog;


    @BindID(id = R.id.passWrold_btn)
    private TextView passWrold_btn;
    @BindID(id = R.id.my_bg)
    private ImageView my_bg;

    @BindID(id = R.id.modify_bgimage)
    private Button modify_bgimage;
    @BindID(id = R.id.modify_photo)
    private Button modify_photo;


    private Dialog pwdProgressDialog;


    //详情头部
    @BindID(id = R.id.head_title)
    private TextView head_title;


    protected static final int CAPTURE_CODE = 1;

    /**
     * Request code shared by both image pickers; onActivityResult never checks it and tells the
     * two apart by isPhoto.
     */
    private int IMAGE_CODE = 0;

    /**
     * Points at the compressed copy of the picked image that is written to the image cache before
     * an upload.
     */
    private File imgfile = null;

    /**
     * Last decoded and rotated image, kept so the upload success callback can show it without
     * fetching it from the returned URL.
     */
    private Bitmap baoxiuBitmap;

    private AppContext appContext = (AppContext) AppContext.getInstance();

    /**
     * Stored email normalised to an empty string, recomputed before each change check so that an
     * unset email matches an empty field.
     */
    private String email_str;

    /* 头像文件 */
    private String filePath;
    // 房子信息
    @BindID(id = R.id.sp_cellName)
    private Spinner sp_cellName;

    /**
     * Upload request kept in a field and replaced on every picker result; the info and password
     * requests use locals instead.
     */
    private ZHttpPostRequest post;

    /**
     * Cell names in the same order as user.rhUserHouseList, so a spinner position indexes that
     * list directly.
     */
    private List<String> identityList = new ArrayList<String>();


    @Override
    public int initLayoutView() {
        return R.layout.activity_my;
    }

    @Override
    public void initData() {
        nickname.setText(appContext.user.nickName);

        // Index i here must match index i of rhUserHouseList, because the spinner listener looks
        // the house up by position.
        for (LoginUser.UserHouse userHouse : appContext.user.rhUserHouseList){
            identityList.add(userHouse.cellName);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, identityList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_cellName.setAdapter(adapter);
        // Selects the entry whose numberId matches the current house; with duplicates the last
        // match wins, and with no match the spinner keeps its default first position.
        for (int i = 0; i < appContext.user.rhUserHouseList.size(); i++)
            if (appContext.user.rhUserHouseList.get(i).numberId.equals(appContext.userHouse.numberId))
                sp_cellName.setSelection(i);

        // The three progress dialogs are built once here and reused by the save, upload and
        // password flows.
        loaddialog = DialogBuildUtils.with().createProgressDialog(this).setMessage("正在设置...").create();
        baodialogs = DialogBuildUtils.with().createProgressDialog(this).setMessage("正在保存...").create();
        pwdProgressDialog = DialogBuildUtils.with().createProgressDialog(this).setMessage("正在修改...").create();
        head_title.setText("账号设置");

        // Needs appContext.user and appContext.userHouse already set, since every field is read
        // from them without null checks.
        settingUserInfor();
        if (DeviceInfoUtils.ExistSDCard()) {
            try {
                // getExternalCacheDir can return null; the resulting exception is caught and the
                // path falls back to the internal cache.
                filePath = getExternalCacheDir().getAbsolutePath() + "temp";
            } catch (Exception e) {
                filePath = getCacheDir().getAbsolutePath() + "temp";
            }
        } else {
            filePath = getCacheDir().getAbsolutePath() + "temp";
        }
    }


    public void onclick_sp(View v) {
    }

    /**
     * Images load asynchronously with placeholder and error drawables and are skipped entirely
     * when their URL is empty, so the layout default stays.
     */
    private void settingUserInfor() {
        if (!StringUtils.isEmpty(appContext.user.photoFull))
            ZImgLoaders.with(this).prepare().placeHoldImg(R.drawable.load_zhong).errorLoadImg(R.drawable.loadingpicz)
                    .load(appContext.user.photoFull).into(avatar).start();
        if (!StringUtils.isEmpty(appContext.user.bgImgFull))
            ZImgLoaders.with(this).prepare().placeHoldImg(R.drawable.load_zhong).errorLoadImg(R.drawable.loadingpicz)
                    .load(appContext.user.bgImgFull).into(my_bg).start();
        user_name.setText(appContext.user.nickName);
        name.setText(appContext.user.regUserName);
        tell_pone.setText(appContext.user.mobileNo);
        email.setText(appContext.user.email);
        // A stored email makes the field unfocusable, so once set it cannot be retyped here and
        // the change check sees it unchanged.
        if (!StringUtils.isEmpty(appContext.user.email))
            email.setFocusable(false);
        // Joins cell, region, building, unit and number names with single spaces into one line.
        address.setText(
                new StringBuilder().append(appContext.userHouse.cellName).append(" ")
                        .append(appContext.userHouse.regionName).append(" ")
                        .append(appContext.userHouse.buildingName).append(" ")
                        .append(appContext.userHouse.unitName).append(" ")
                        .append(appContext.userHouse.numberName)
                        .toString());
        cellName.setText(appContext.userHouse.cellName);
    }

    @Override
    public void initViewListener() {

        sp_cellName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Writes the chosen house straight into AppContext, with no server call or
                // confirmation.
                appContext.userHouse = appContext.user.rhUserHouseList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // 头部返回
        head_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppContext appContext = (AppContext) AppContext.getInstance();
                // Normalises the stored email so an unset value compares equal to an empty field
                // instead of counting as an edit.
                if (StringUtils.isEmpty(appContext.user.email))
                    email_str = "";
                else
                    email_str = appContext.user.email;
                // Prompts only when at least one of the three editable fields differs from the
                // stored user; phone and address are read-only views and are not compared.
                if (!(user_name.getText().toString().equals(appContext.user.nickName))
                        || !(name.getText().toString().equals(appContext.user.regUserName))
                        || !(email.getText().toString().equals(email_str))
                        ) {
                    DialogBuildUtils.with().createHintDialog(AccountActivity.this).setTitle("提示").setMessage("是否保存修改?").setLeftButton
                            ("保存", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            baodialogs.show();
                            final AppContext appContext = (AppContext) AppContext.getInstance();
                            ZHttpPostRequest post = ZRequestCreator.creatorPost(AccountActivity.this, "http://203.0.113.10/qujing_api/regUser/modiUserInfo.htm");
                            post.setPostValue("accessId", "ACCESS_ID_PLACEHOLDER");
                            post.setPostValue("regUserId", appContext.user.regUserId);
                            post.setPostValue("nickName", user_name.getText().toString());
                            post.setPostValue("regUserName", name.getText().toString());
                            // An empty email field adds no email key at all, so clearing the field
                            // does not send an empty value.
                            if (!StringUtils.isEmpty(email.getText().toString()))
                                post.setPostValue("email", email.getText().toString());
                            post.setSign("SIGN_KEY_PLACEHOLDER");
                            post.doRequest(new ResponseListener() {
                                @Override
                                public void onSuccess(String response) {
                                    baodialogs.dismiss();
                                    Success success = BeanUtils.json2Bean(response, Success.class);
                                    // Only a parsed response with state "0000" updates AppContext
                                    // from the fields and closes the screen; otherwise the screen
                                    // stays open, showing the server message if the response
                                    // parsed and nothing if it did not.
                                    if (success != null && success.header.state.equals("0000")) {
                                        NewDataToast.makeSuccessText(AccountActivity.this, "保存成功").show();
                                        appContext.user.nickName = user_name.getText().toString();
                                        appContext.user.regUserName = name.getText().toString();
                                        appContext.user.email = email.getText().toString();
                                        finish();
                                    } else {
                                        if (success != null)
                                            NewDataToast.makeText(AccountActivity.this, success.header.msg).show();
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    baodialogs.dismiss();
                                    NewDataToast.makeText(AccountActivity.this, "保存失败，请重试...").show();
                                }
                            });

                        }
                    }).setRigthButton("不保存", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }).create().show();
                } else {
                    finish();
                }
            }
        });

        /*
        修改头像
         */
        modify_photo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Must be set before the picker starts, because onActivityResult reads it to
                // choose the avatar or background endpoint and the success branch.
                isPhoto = true;
                Intent picture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(picture, IMAGE_CODE);
            }
        });

         /*
        修改背景
         */
        modify_bgimage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPhoto = false;
                Intent picture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(picture, IMAGE_CODE);
            }
        });

        passWrold_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopoModifyPassWold();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result except a cancel is handled, whatever the request code.
        if (resultCode != RESULT_CANCELED) {
            if (data != null) {
                // 压缩图片
                // 系统媒体库里照片得路径
                String[] proj = {MediaStore.Images.Media.DATA};
                // Resolves the picked content Uri to a file path through the media store DATA
                // column; a null cursor, missing column or empty cursor leaves img_path null, and
                // nothing is decoded.
                Cursor actualimagecursor = this.getContentResolver().query(data.getData(), proj, null, null, null);
                String img_path = null;
                baoxiuBitmap = null;
                if (actualimagecursor != null) {
                    int actual_image_column_index = actualimagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (actual_image_column_index >= 0 && actualimagecursor.moveToFirst())
                        img_path = actualimagecursor.getString(actual_image_column_index);
                    actualimagecursor.close();
                }
                if (!StringUtils.isEmpty(img_path)) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // First pass reads only the dimensions into options, so no pixels are
                    // allocated.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(img_path, options);
                    // Integer division: for widths over 500 this is 0, so height is 0, and
                    // calculateInSampleSize then gets a float division by zero. Example,
                    // 2000x1500: heightRatio rounds infinity to Integer.MAX_VALUE, widthRatio is
                    // 4, so the sample size is 4 and the bitmap decodes at 500x375.
                    int scalefactor = 500 / options.outWidth;
                    int height = scalefactor * options.outHeight;
                    options.inSampleSize = calculateInSampleSize(options, 500, height);
                    options.inJustDecodeBounds = false;
                    baoxiuBitmap = BitmapFactory.decodeFile(img_path, options);
                    // The rotation is applied to the already subsampled bitmap, so the smaller
                    // image is the one turned.
                    int degress = BitmapUtils.readPictureDegree(img_path);// 获取被旋转的角度
                    if (degress != 0) {
                        baoxiuBitmap = BitmapUtils.rotateBitmap(baoxiuBitmap, degress);// 旋转图片
                    }
                }
            } else {
                // 压缩图片
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(new File(filePath).getAbsolutePath(), options);
                int scalefactor = 500 / options.outWidth;
                int height = scalefactor * options.outHeight;
                options.inSampleSize = calculateInSampleSize(options, 500, height);
                options.inJustDecodeBounds = false;
                baoxiuBitmap = BitmapFactory.decodeFile(new File(filePath).getAbsolutePath(), options);
                int degress = BitmapUtils.readPictureDegree(filePath);// 获取被旋转的角度
                if (degress != 0) {
                    baoxiuBitmap = BitmapUtils.rotateBitmap(baoxiuBitmap, degress);// 旋转图片
                }
            }

            // A failed decode leaves baoxiuBitmap null and skips the upload without any message.
            if (baoxiuBitmap != null) {
                // A millisecond timestamp name gives each upload its own file; imgfile is rebuilt
                // from getImgCacheDir plus that name so it points at the copy just written.
                final String imgName = System.currentTimeMillis() + ".jpg";
                ZImgLoaders.with(this).writeImgToSDCard(imgName, baoxiuBitmap, false, 30);
                imgfile = new File(ZImgLoaders.with(this).getImgCacheDir() + imgName);
                loaddialog.show();
                final AppContext appContext = (AppContext) AppContext.getInstance();
                if (isPhoto) {
                    post = ZRequestCreator.creatorPost(this, "http://203.0.113.10/qujing_api/regUser/changeUserPhoto.htm");
                } else {
                    post = ZRequestCreator.creatorPost(this, "http://203.0.113.10/qujing_api/regUser/changeUserBgImg.htm");
                }
                post.setPostValue("accessId", "ACCESS_ID_PLACEHOLDER");
                if (imgfile != null)
                    post.setPostValue("file", imgfile);
                post.setPostValue("regUserId", appContext.user.regUserId);
                post.setSign("SIGN_KEY_PLACEHOLDER");
                post.doRequest(new ResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        loaddialog.dismiss();
                        Success success = BeanUtils.json2Bean(response, Success.class);
                        // On success the returned data becomes the new image URL in AppContext and
                        // the local bitmap is shown directly; a response with any other state only
                        // dismisses the progress dialog.
                        if (success != null && success.header.state.equals("0000")) {
                            if (isPhoto) {
                                appContext.user.photoFull = success.data;
                                NewDataToast.makeSuccessText(AccountActivity.this, "头像上传成功").show();
                                avatar.setImageBitmap(baoxiuBitmap);
                            } else {
                                appContext.user.bgImgFull = success.data;
                                NewDataToast.makeSuccessText(AccountActivity.this, "背景修改成功").show();
                                my_bg.setImageBitmap(baoxiuBitmap);
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        loaddialog.dismiss();
                        NewDataToast.makeText(AccountActivity.this, "上传失败，请重试...").show();
                    }
                });
            }


        }


    }

    private boolean isPhoto;

    /**
     * Returns the smaller of the rounded height and width ratios, or 1 when neither side exceeds
     * the target. Example, 1200x900 against 500x375: both ratios are round(2.4) = 2, giving 2.
     * With 400x300 from the picker flow the target becomes 500x300, nothing exceeds it, and the
     * result is 1. Because the smaller ratio wins, one side can stay above the target.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    private void showPopoModifyPassWold() {
        // A fresh dialog is built on each call; show() comes before setContentView because the
        // custom layout must replace the content of a window the dialog has already set up.
        passWolddialog = new AlertDialog.Builder(this).create();
        passWolddialog.show();
        Window window = passWolddialog.getWindow();
        View view = getLayoutInflater().inflate(R.layout.modify_passwrold, null);
        window.setContentView(view);
        window.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard open for the EditTexts inside this
        // AlertDialog.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        final EditText original_et = (EditText) window.findViewById(R.id.original_et);
        final EditText new_btn = (EditText) window.findViewById(R.id.new_btn);
        final EditText repeat_btn = (EditText) window.findViewById(R.id.repeat_btn);
        Button chooseOK_btn = (Button) window.findViewById(R.id.chooseOK_btn);
        Button commit_btn = (Button) window.findViewById(R.id.commit_btn);

        chooseOK_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passWolddialog.dismiss();
            }
        });
        // 提交修改密码
        commit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passWolddialog.show();
                // Checks run in order and stop at the first failure: new password of at least 6
                // characters ("abc12" is rejected, "abc123" passes), old password present, and
                // repeat equal to new. Only when all three pass is the request sent.
                if (StringUtils.isEmpty(new_btn.getText().toString()) || new_btn.getText().toString().length() < 6)
                    NewDataToast.makeText(AccountActivity.this, "请填写6位以上的新密码").show();
                else if (StringUtils.isEmpty(original_et.getText().toString()))
                    NewDataToast.makeText(AccountActivity.this, "请填写旧密码").show();
                else if (!repeat_btn.getText().toString().equals(new_btn.getText().toString())) {
                    NewDataToast.makeText(AccountActivity.this, "密码输入不一致").show();

                } else {
                    pwdProgressDialog.dismiss();
                    AppContext appContext = (AppContext) AppContext.getInstance();
                    // Sends the user id with both passwords; nothing in AppContext changes on
                    // success.
                    ZHttpPostRequest post = ZRequestCreator.creatorPost(AccountActivity.this, "http://203.0.113.10/qujing_api/regUser/changeUserPwd.htm");
                    post.setPostValue("accessId", "ACCESS_ID_PLACEHOLDER");
                    post.setPostValue("regUserId", appContext.user.regUserId);
                    post.setPostValue("password", new_btn.getText().toString());
                    post.setPostValue("oldPassword", original_et.getText().toString());
                    post.setSign("SIGN_KEY_PLACEHOLDER");
                    post.doRequest(new ResponseListener() {
                        @Override
                        public void onSuccess(String response) {
                            // The dialog closes on any server answer, so after a failure the user
                            // reopens it from passWrold_btn and retypes everything.
                            passWolddialog.dismiss();
                            Success success = BeanUtils.json2Bean(response, Success.class);
                            if (success != null && success.header.state.equals("0000")) {
                                NewDataToast.makeSuccessText(AccountActivity.this, "修改成功").show();
                            } else {
                                if (success != null)
                                    NewDataToast.makeText(AccountActivity.this, success.header.msg).show();
                            }
                        }

                        @Override
                        public void onFailure() {
                            passWolddialog.dismiss();
                            NewDataToast.makeText(AccountActivity.this, "修改失败，请重试...").show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Repeats the header back button's change check and save prompt, so the two copies must be
     * kept in step when editable fields are added.
     */
    @Override
    public void onBackPressed() {
        AppContext appContext = (AppContext) AppContext.getInstance();
        if (StringUtils.isEmpty(appContext.user.email))
            email_str = "";
        else
            email_str = appContext.user.email;
        if (!(user_name.getText().toString().equals(appContext.user.nickName))
                || !(name.getText().toString().equals(appContext.user.regUserName))
                || !(email.getText().toString().equals(email_str))
                ) {
            DialogBuildUtils.with().createHintDialog(AccountActivity.this).setTitle("提示").setMessage("是否保存修改?").setLeftButton
                    ("保存", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    baodialogs.show();
                    AppContext appContext = (AppContext) AppContext.getInstance();
                    ZHttpPostRequest post = ZRequestCreator.creatorPost(AccountActivity.this, "http://203.0.113.10/qujing_api/regUser/modiUserInfo.htm");
                    post.setPostValue("accessId", "ACCESS_ID_PLACEHOLDER");
                    post.setPostValue("regUserId", appContext.user.regUserId);
                    post.setPostValue("nickName", user_name.getText().toString());
                    post.setPostValue("regUserName", name.getText().toString());

                    // As in the header-button flow, an empty email field sends no email key.
                    if (!StringUtils.isEmpty(email.getText().toString()))
                        post.setPostValue("email", email.getText().toString());
                    post.setSign("SIGN_KEY_PLACEHOLDER");
                    post.doRequest(new ResponseListener() {
                        @Override
                        public void onSuccess(String response) {
                            baodialogs.dismiss();
                            Success success = BeanUtils.json2Bean(response, Success.class);
                            // On "0000" AppContext takes the field values and the screen closes;
                            // any other outcome keeps the screen open so the user can retry or
                            // discard.
                            if (success != null && success.header.state.equals("0000")) {
                                NewDataToast.makeSuccessText(AccountActivity.this, "保存成功").show();
                                appContext.user.nickName = user_name.getText().toString();
                                appContext.user.regUserName = name.getText().toString();
                                appContext.user.email = email.getText().toString();
                                finish();
                            } else {
                                if (success != null)
                                    NewDataToast.makeText(AccountActivity.this, success.header.msg).show();
                            }
                        }

                        @Override
                        public void onFailure() {
                            baodialogs.dismiss();
                            NewDataToast.makeText(AccountActivity.this, "保存失败，请重试...").show();
                        }
                    });

                }
            }).setRigthButton("不保存", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }).create().show();
        } else {
            finish();
        }
    }
}
