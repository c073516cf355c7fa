/*
 * Collects a text comment and up to three photos for an order, then submits them through
 * OrderOperateNet. Tapping a photo slot records its number in whichimg and opens a bottom dialog.
 * The dialog's camera, gallery and cancel buttons are handled by the same onClick. Camera and
 * gallery results both pass through a square crop, and the cropped bitmap comes back in
 * onActivityResult, where it is shown in its slot and compressed to a file in filelist. Submit
 * sends the launching Intent's user and order ids with the text and filelist, and the inner
 * listener closes the screen on success.
 */
package com.pelvalin.store.ui.my;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvalin.store.BaseActivity;
import com.pelvalin.store.R;
import com.pelvalin.store.model.Express;
import com.pelvalin.store.model.OrderResult;
import com.pelvalin.store.net.OrderOperateNet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AddGoodCommentActivity extends BaseActivity implements OnClickListener{
	ImageView backImageView;
	ImageView img1, img2, img3;
	EditText ecitText;
	TextView submittv;
	Dialog mCameraDialog;
	OrderOperateNet orderOperateNet;
	String order_id;
	/**
	 * userid is 0 when the launching Intent has no "userid" extra. whichimg holds the slot (1 to
	 * 3) for the next cropped photo; it is set before the dialog opens because onActivityResult
	 * reads it much later.
	 */
	int userid, whichimg = 1;
	/**
	 * Compressed photo files in slot order, passed as they are to SubmitComment; submit does not
	 * require any entry here.
	 */
	ArrayList<File> filelist = new  ArrayList<File>();
	/* 用来标识请求照相功能的activity */
	private static final int PHOTO_REQUEST_CAREMA = 1;
	/* 用来标识请求gallery的activity */
	private static final int PHOTO_REQUEST_GALLERY = 2;
	/* 用来标识请求裁剪图片后的activity */
	private static final int PHOTO_REQUEST_CUT = 3;

	/**
	 * The camera writes its full-size shot to tempFile under this name. tempFile is set only when
	 * the camera button is pressed with storage mounted, and is null until then.
	 */
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	/* 拍照的照片存储位置 */
	private File tempFile;
	@Override
	public void initView() {
		setContentView(R.layout.activity_add_good_comment);
		Intent intent = getIntent();
		userid=intent.getIntExtra("userid", 0);
		order_id=intent.getStringExtra("orderid");
		backImageView = (ImageView) findViewById(R.id.img_back);
		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);
		img3 = (ImageView) findViewById(R.id.img3);
		ecitText = (EditText) findViewById(R.id.edittext);
		submittv = (TextView) findViewById(R.id.submit);
		backImageView.setOnClickListener(this);
		img1.setOnClickListener(this);
		img2.setOnClickListener(this);
		img3.setOnClickListener(this);
		submittv.setOnClickListener(this);
	}

	@Override
	public void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		  
		case R.id.img_back:
			finish();
			break;
			
		case R.id.img1:
			whichimg=1;
			initDialog();
			break; 
		case R.id.img2:
			whichimg=2;
			initDialog();
			break; 
		case R.id.img3:
			whichimg=3;
			initDialog();
			break; 
		// initDialog wires the three dialog buttons to this same listener, so their cases sit here
		// beside the slot taps.
		case R.id.btn_open_camera:
			Intent intentFromCapture = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// 判断存储卡是否可用，存储照片文件
			if (hasSdcard()) {
				// Without mounted storage no EXTRA_OUTPUT is set; the camera still starts, and
				// onActivityResult then shows the no-card message instead of cropping.
				tempFile = new File(Environment.getExternalStorageDirectory()+"/tuxiaobei/picture/",PHOTO_FILE_NAME);
				tempFile.getParentFile().mkdirs();
				// 从文件中创建uri
				Uri uri = Uri.fromFile(tempFile);
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			}
			startActivityForResult(intentFromCapture, PHOTO_REQUEST_CAREMA);

			break;
		case R.id.btn_choose_img:
			Intent intentFromGallery = new Intent(Intent.ACTION_PICK);
			intentFromGallery.setType("image/*"); // 设置文件类型
			startActivityForResult(intentFromGallery, PHOTO_REQUEST_GALLERY);
			break;
		case R.id.btn_cancel:
			if (mCameraDialog != null) {
				mCameraDialog.dismiss();
			}
			break;
		case R.id.submit:
			String content=ecitText.getText().toString();
			// A comment is sent only when the text is non-empty; photos alone are not enough. Each
			// tap creates a new OrderOperateNet with its own listener.
			if ((content!=null)&&(content.length()>0)) {
				orderOperateNet=new OrderOperateNet();
				orderOperateNet.SubmitComment(userid, order_id, content, filelist);
				orderOperateNet.onSetOrderOperateListener(new lis());
				
			}else {
				Toast.makeText(AddGoodCommentActivity.this, "您还没填写具体内容", Toast.LENGTH_SHORT).show();
			}
			

			break;
		}

	}
	/**
	 * Reacts only to the comment callbacks. A data success shows the server message and closes the
	 * screen; data and system failures show the message and leave the screen open for another try.
	 * The pay and express callbacks do nothing.
	 */
	class lis implements OrderOperateNet.onGetOrderOperateListener{

		@Override
		public void onPaySuccess(OrderResult result) {
			
		}

		@Override
		public void onPayFail(int state, String message) {
			
		}

		@Override
		public void onDataSuccess(String message) {
			Toast.makeText(AddGoodCommentActivity.this, message, Toast.LENGTH_SHORT).show();
			finish();
		}

		@Override
		public void onDataFail(int state, String message) {
			Toast.makeText(AddGoodCommentActivity.this, message, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onExpressSuccess(ArrayList<Express> list) {
			
		}

		@Override
		public void onExpressFail(int state, String message) {
			
		}

		@Override
		public void onSystemFail(int state, String message) {
			Toast.makeText(AddGoodCommentActivity.this, message, Toast.LENGTH_SHORT).show();
		}
		
	}

	
	
	
	
	/**
	 * Re-encodes as JPEG, starting at quality 100 and lowering it by 10 while the output is over
	 * 500 KB. Because of integer division, the loop runs until the size drops below 501 × 1024 =
	 * 513024 bytes. For example, 600 KB at quality 100 and 480 KB at 90 stops after one step, at
	 * 90.
	 */
	public static File compressImage(Bitmap image) {   

        ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        int options = 100;
        image.compress(Bitmap.CompressFormat.JPEG, options, baos);  
        while ( baos.toByteArray().length / 1024>500) {  
            options -= 10; 
            baos.reset(); 
            image.compress(Bitmap.CompressFormat.JPEG, options, baos); 
            int length=baos.toByteArray().length;  
        }  
        //生成图片名称
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");  
        // The name is the current time to the second, so two images compressed within the same
        // second share a name, and the later write replaces the earlier one.
        Date date = new Date(System.currentTimeMillis());
        String imagename=format.format(date);
        File dir=Environment.getExternalStorageDirectory();
        File file = new File(dir,imagename+".png");
        FileOutputStream out=null;
        // An open or write failure is only printed. The File is returned either way, so the caller
        // may get a path with no image in it.
        try {
			out=new FileOutputStream(file);
			try {
				out.write(baos.toByteArray());
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
        return file;  
    }
	
	
	
	
	

	/**
	 * Builds a fresh dialog on each call and keeps it in mCameraDialog, so the cancel button and
	 * the crop result can dismiss it.
	 */
	private void initDialog() {
		mCameraDialog = new Dialog(AddGoodCommentActivity.this,
				R.style.my_dialog);
		LinearLayout root = (LinearLayout) LayoutInflater.from(
				AddGoodCommentActivity.this).inflate(
				R.layout.layout_changelogodialog, null);
		// 初始化视图
		root.findViewById(R.id.btn_open_camera).setOnClickListener(this);
		root.findViewById(R.id.btn_choose_img).setOnClickListener(this);
		root.findViewById(R.id.btn_cancel).setOnClickListener(this);

		mCameraDialog.setContentView(root);
		Window dialogWindow = mCameraDialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.dialogstyle); // 添加动画
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		lp.x = 0;
		lp.y = -20;
		lp.width = getResources().getDisplayMetrics().widthPixels;
		// measure(0, 0) passes UNSPECIFIED specs, so the window takes the layout's natural height,
		// while its width spans the whole screen.
		root.measure(0, 0);
		lp.height = root.getMeasuredHeight();

		lp.alpha = 9f;
		dialogWindow.setAttributes(lp);
		mCameraDialog.show();
	}

	/**
	 * True only for MEDIA_MOUNTED; a card mounted read-only counts as absent.
	 */
	private boolean hasSdcard() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Requests a 1:1 selection scaled to 250 × 250. With return-data, the cropped bitmap comes
	 * back in the result Intent under "data", which is where the PHOTO_REQUEST_CUT branch reads
	 * it, so no output file is involved.
	 */
	private void crop(Uri uri) {
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");// 图片格式
		intent.putExtra("noFaceDetection", true);// 取消人脸识别
		intent.putExtra("return-data", true);
		// 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CUT
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	// 将进行剪裁后的图片显示到UI界面上

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			if (data != null) {
				// 得到图片的全路径
				Uri uri = data.getData();
				crop(uri);
			}
		} else if (requestCode == PHOTO_REQUEST_CAREMA) {
			// The mount check is repeated here because tempFile is set only when storage was
			// mounted at launch.
			if (hasSdcard()) {
				crop(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(AddGoodCommentActivity.this, "未找到存储卡，无法存储照片！",
						Toast.LENGTH_SHORT).show();
			}

		} else if (requestCode == PHOTO_REQUEST_CUT) {
			if (data != null) {
				Bitmap bitmap = data.getParcelableExtra("data");
				// Filling slot 1 reveals slot 2, and filling slot 2 reveals slot 3. Three photos
				// is the most the screen offers. Slots fill in order, so slot n's file sits at
				// index n-1, and a new photo for a filled slot replaces its file.
				if (filelist.size() >= whichimg) filelist.remove(whichimg - 1);
				// Example: with two photos taken and slot 1 retaken, size 2 >= 1 removes index 0,
				// then add(0, ...) puts the new file back at index 0, and the size stays 2.
				if (whichimg==1) {
					img1.setImageBitmap(bitmap);
					img2.setVisibility(View.VISIBLE);
					filelist.add(0, compressImage(bitmap));

				}
				if (whichimg==2) {
					img2.setImageBitmap(bitmap);
					img3.setVisibility(View.VISIBLE);
					filelist.add(1, compressImage(bitmap));					
				}
				if (whichimg==3) {
					img3.setImageBitmap(bitmap);
					filelist.add(2, compressImage(bitmap));
				}

				if (mCameraDialog != null) {
					mCameraDialog.dismiss();
				}
			}
			// The temporary shot is removed after every crop result, with or without a bitmap.
			// When the photo came from the gallery, tempFile may never have been set, and the
			// catch absorbs that.
			try {
				tempFile.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

}
