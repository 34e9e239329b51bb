/*
 * Lets the user rate and review a finished repair work order, optionally with one photo, and posts
 * the review. initData reads repairWorkId from the launching intent and picks filePath as the
 * camera's output file. The photo button toggles between opening a gallery or camera chooser and
 * clearing the attached photo. onActivityResult decodes the chosen or captured image at reduced
 * size and corrects its rotation. It then writes a copy through ZImgLoaders and points imgfile at
 * it. Submit checks that the title and content are filled in, then posts the order id, texts,
 * whole-number score and the photo if present, and closes on success.
 */
package com.belvirix.dlife.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belvirix.dlife.bean.Success;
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
import com.lanrilor.util.BitmapUtils;
import com.lanrilor.util.DeviceInfoUtils;
import com.lanrilor.util.StringUtils;

import java.io.File;

/**
 * 维修单完成后评价
 * */
public class CommentActivity extends ZDevActivity{

    @BindID(id=R.id.head_return)
    private Button head_return;
    @BindID(id=R.id.head_title)
    private TextView head_title;
    @BindID(id=R.id.rb_service_zl)
    private RatingBar rb_service_zl;
    @BindID(id=R.id.replyTitle)
    private EditText replyTitle;
    @BindID(id=R.id.userRecontent)
    private EditText userRecontent;
    @BindID(id=R.id.add_img)
    private ImageButton add_img;
    @BindID(id=R.id.show_img)
    private ImageView show_img;
    @BindID(id=R.id.commit_btn)
    private Button commit_btn;
    
    
    //图片
    private String repairWorkId;//维修id
    /**
     * Request codes 1 and 0 tell camera results from gallery results in onActivityResult.
     */
    protected static final int CAPTURE_CODE = 1;;
    private int IMAGE_CODE=0;
    /**
     * Null means no photo is attached; set in onActivityResult, cleared by the toggle, and read at
     * submit.
     */
    private File imgfile=null;
    private Bitmap baoxiuBitmap;
    private String filePath;
    /**
     * True while no photo is attached, which makes the photo button open the chooser; false makes
     * it clear the photo instead.
     */
    private boolean isAddimg=true;
    private Dialog dialog;

    /**
     * Created once in initData; shown at submit and dismissed in both the success and failure
     * callbacks.
     */
    private Dialog loaddialog;
    @Override
    public int initLayoutView() {
        return R.layout.activity_comment;
    }

    @Override
    public void initData() {
    	loaddialog = DialogBuildUtils.with().createProgressDialog(this).setMessage("正在提交...").create();
        repairWorkId=getIntent().getStringExtra("repairWorkId");
        head_title.setText("评价");
        if (DeviceInfoUtils.ExistSDCard()) {
            try {
                // getExternalCacheDir can return null when external storage is unavailable; the
                // resulting exception falls back to internal cache.
                filePath = getExternalCacheDir().getAbsolutePath()+"temp";
            } catch (Exception e) {
                filePath = getCacheDir().getAbsolutePath() + "temp";
            }
        } else {
            filePath = getCacheDir().getAbsolutePath() + "temp";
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
        add_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isAddimg) {
					showPopoPhone();
				}else {
					// Clearing resets the file, both images and the flag together, so the next
					// submit sends no file part.
					imgfile=null;
					add_img.setImageResource(R.drawable.pic_add);
					show_img.setImageResource(R.drawable.my_bg);
					isAddimg=true;
				}
			}
		});
        
        commit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StringUtils.isEmpty(replyTitle.getText().toString())) {
					NewDataToast.makeText(CommentActivity.this, "请填写评价的标题").show();
				}else if (StringUtils.isEmpty(userRecontent.getText().toString())) {
					NewDataToast.makeText(CommentActivity.this, "请填写评价内容").show();
				}else {
					loaddialog.show();
					ZHttpPostRequest post=ZRequestCreator.creatorPost(CommentActivity.this, "http://203.0.113.10/qujing_api/repair/modiRepairWorkOver.htm");
					post.setPostValue("accessId", "YOUR_ACCESS_ID");
					post.setPostValue("repairWorkId",repairWorkId);
					post.setPostValue("userRecontent",userRecontent.getText().toString());//内容
					post.setPostValue("replyTitle",replyTitle.getText().toString()); //标题
					// The rating is cast to int, so 3.5 stars is sent as "3".
					post.setPostValue("score",""+(int)rb_service_zl.getRating()); //评分
					post.setSign("YOUR_SIGN_KEY");
					// The file part is added only when a photo is attached; otherwise only the
					// text fields are posted.
					if (imgfile!=null) {
						post.setPostValue("file", imgfile);
					}	
					post.doRequest(new ResponseListener() {
						@Override
						public void onSuccess(String response) {
							loaddialog.dismiss();
							Success success=BeanUtils.json2Bean(response, Success.class);
			    			// Success closes the screen. Any other parsed reply shows the server
			    			// message and keeps the form open. An unparsable reply or a network
			    			// failure only dismisses the dialog.
			    			if (success!=null&&success.header.state.equals("0000")) {
			    				NewDataToast.makeSuccessText(CommentActivity.this, "评价成功").show();
			    				finish();
							}else if (success!=null) {
								NewDataToast.makeSuccessText(CommentActivity.this,success.header.msg).show();
			    			}
						}
						
						@Override
						public void onFailure() {
							loaddialog.dismiss();
						}
					});
				}
		    }
		});
    }
    
    private void showPopoPhone() {
        // The dialog is shown before its window content is replaced, because AlertDialog installs
        // its own layout when first shown and would overwrite earlier content.
        dialog = new AlertDialog.Builder(CommentActivity.this).create();
        dialog.show();
        Window window = dialog.getWindow();
        View view = getLayoutInflater().inflate(R.layout.pop_pone, null);
        window.setContentView(view);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        Button pic_btn_xc = (Button)window.findViewById(R.id.pic_btn_xc);
        Button pic_btn_pz = (Button)window.findViewById(R.id.pic_btn_pz);
        Button chooseOK_btn = (Button)window.findViewById(R.id.chooseOK_btn);
        chooseOK_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        pic_btn_pz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The camera writes the full image to filePath, which the non-gallery branch of
                // onActivityResult reads back.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(filePath)));
                startActivityForResult(intent, CAPTURE_CODE);
            }
        });

        pic_btn_xc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent picture = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(picture, IMAGE_CODE);
            }
        });
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
         // Any result other than a gallery pick with data, including a camera capture, is handled
         // by the else branch, which decodes filePath.
         if (resultCode!=RESULT_CANCELED) {
             if (requestCode==IMAGE_CODE&&data!=null) {
                     String[] proj ={MediaStore.Images.Media.DATA};
                     String img_path = null;
                     // Resolves the picked content URI to a file path through the DATA column.
                     // img_path stays null if the URI, cursor or column is missing, and then no
                     // bitmap is built.
                     Cursor actualimagecursor = data.getData()==null ? null : this.getContentResolver().query(data.getData(), proj, null, null,null);
                     if (actualimagecursor!=null) {
                         int actual_image_column_index = actualimagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
                         if (actual_image_column_index>=0&&actualimagecursor.moveToFirst()) {
                             img_path = actualimagecursor.getString(actual_image_column_index);
                         }
                         actualimagecursor.close();
                     }
                     baoxiuBitmap=null;
                     if (!StringUtils.isEmpty(img_path)) {
                         BitmapFactory.Options options = new BitmapFactory.Options();
                         // The first decode reads only the image size into options. The second
                         // decode uses the computed inSampleSize to load a reduced bitmap.
                         options.inJustDecodeBounds = true;
                         BitmapFactory.decodeFile(img_path, options);
                         // Integer division: a 250-pixel-wide image gives scalefactor 2 and a
                         // requested height of twice its own height.
                         int scalefactor = 500 / options.outWidth;
                         int height=scalefactor* options.outHeight;
                         options.inSampleSize = calculateInSampleSize(options, 500,height);
                         options.inJustDecodeBounds = false;
                         baoxiuBitmap = BitmapFactory.decodeFile(img_path,options);
                         // Rotation comes from the file's stored orientation; a non-zero angle
                         // replaces the bitmap with a rotated one.
                         int degress=BitmapUtils.readPictureDegree(img_path);
                         if (degress!=0) {
                             baoxiuBitmap=BitmapUtils.rotateBitmap(baoxiuBitmap, degress);
                         }
                     }
             }else {
                 BitmapFactory.Options options = new BitmapFactory.Options();
                 options.inJustDecodeBounds = true;
                 BitmapFactory.decodeFile(new File(filePath).getAbsolutePath(),options);
                 int scalefactor = 500 / options.outWidth;
                 int height=scalefactor* options.outHeight;
                 options.inSampleSize = calculateInSampleSize(options, 500,height);
                 options.inJustDecodeBounds = false;
                 baoxiuBitmap = BitmapFactory.decodeFile(new File(filePath).getAbsolutePath(),options);
                 int degress=BitmapUtils.readPictureDegree(filePath);
                 if (degress!=0) {
                     baoxiuBitmap=BitmapUtils.rotateBitmap(baoxiuBitmap, degress);
                 }
             }
             // A null bitmap leaves the previous attachment and the button state unchanged.
             if (baoxiuBitmap!=null) {
                 // The millisecond timestamp name gives each attached photo its own file in the
                 // loader's cache directory, and imgfile points there for upload.
                 String imgName=System.currentTimeMillis()+".jpg";
                 ZImgLoaders.with(this).writeImgToSDCard(imgName, baoxiuBitmap,  false, 30);
                 imgfile=new File(ZImgLoaders.with(this).getImgCacheDir()+imgName);
                 show_img.setImageBitmap(baoxiuBitmap);
                 add_img.setImageResource(R.drawable.pic_jian);
                 isAddimg=false;
             }
          }
     }

     /**
      * Returns the smaller of the rounded height and width ratios, or 1 when the image already
      * fits. For example, a 3000x2000 image asked for 500x500 gives heightRatio 4 and widthRatio
      * 6. It picks 4, so the decode is about 750x500, not smaller than requested on either side.
      */
     public int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) {
         final int height = options.outHeight;
         final int width = options.outWidth;
         int inSampleSize = 1;

         if (height > reqHeight || width > reqWidth) {
             final int heightRatio = Math.round((float) height / (float) reqHeight);
             final int widthRatio = Math.round((float) width / (float) reqWidth);
             inSampleSize =heightRatio < widthRatio ? heightRatio : widthRatio; 
         }
         return inSampleSize;
     }
}
