/*
 * Collects a feedback report: the user picks one of four categories, writes text and may attach up
 * to three photos, then submits them to FeedBackNet. Tapping a photo slot records the slot in
 * whichimg and opens a bottom dialog whose camera, gallery and cancel buttons route back to
 * onClick. A camera or gallery result goes to the system crop screen. onActivityResult takes the
 * cropped bitmap, shows it in the slot, compresses it to a file and stores it in filelist at that
 * slot's index. whichimg must still name the tapped slot when the crop result arrives, since that
 * is where the image lands.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvalin.store.BaseActivity;
import com.pelvalin.store.R;
import com.pelvalin.store.model.FeedBack;
import com.pelvalin.store.net.FeedBackNet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 此类为反馈界面
 *
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    ImageView backImageView,img1,img2,img3;
    Dialog mCameraDialog;
    TextView exceptiontv,goodstv,advicetv,othertv,submittv;
    EditText ecitText;
    /**
     * Sent as is with the report; each category tap sets it to one of "exception", "goods",
     * "advice" or "other".
     */
    String type = "exception";//反馈类型
    /**
     * Number of the slot last tapped, from 1 to 3; onActivityResult reads it to choose which view
     * and which filelist index receive the cropped image.
     */
    int whichimg = 1;
    /**
     * Defaults to 0 when the launching intent carries no user id.
     */
    int userid;
    FeedBackNet feedBackNet;
    /**
     * Files attached on submit, one a slot in slot order. Cropping the same slot again replaces
     * its file.
     */
    ArrayList<File> filelist = new ArrayList<>();

    private static final int PHOTO_REQUEST_CAREMA = 1;// 拍摄照片
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 裁剪图片
    private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * Where the camera writes its full photo. It is set only on the camera path when storage is
     * mounted, and deletion is attempted after each crop result.
     */
    private File tempFile;

    @Override
    public void initView() {
        setContentView(R.layout.activity_feed_back);
        userid = getIntent().getIntExtra("userid",0);
        backImageView = findViewById(R.id.img_back);
        img1 = findViewById(R.id.img1);
        img2 = findViewById(R.id.img2);
        img3 = findViewById(R.id.img3);
        exceptiontv = findViewById(R.id.txt_exception);
        goodstv = findViewById(R.id.txt_goods);
        advicetv = findViewById(R.id.txt_advice);
        othertv = findViewById(R.id.txt_other);
        ecitText = findViewById(R.id.edittext);
        submittv = findViewById(R.id.submit);
        backImageView.setOnClickListener(this);
        img1.setOnClickListener(this);
        img2.setOnClickListener(this);
        img3.setOnClickListener(this);
        exceptiontv.setOnClickListener(this);
        goodstv.setOnClickListener(this);
        advicetv.setOnClickListener(this);
        othertv.setOnClickListener(this);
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
                whichimg = 1;
                initDialog();
                break;
            case R.id.img2:
                whichimg = 2;
                initDialog();
                break;
            case R.id.img3:
                whichimg = 3;
                initDialog();
                break;
            case R.id.txt_exception:
                // The four category cases follow one pattern: the tapped label gets a solid gold
                // background with white text, and the other three get the gold outline shape with
                // gold text. After any tap, only that label looks selected.
                type = "exception";
                exceptiontv.setBackgroundResource(R.color.gold);
                exceptiontv.setTextColor(getResources().getColor(R.color.white));

                goodstv.setBackgroundResource(R.drawable.shape_goldrectangle);
                goodstv.setTextColor(getResources().getColor(R.color.gold));

                advicetv.setBackgroundResource(R.drawable.shape_goldrectangle);
                advicetv.setTextColor(getResources().getColor(R.color.gold));

                othertv.setBackgroundResource(R.drawable.shape_goldrectangle);
                othertv.setTextColor(getResources().getColor(R.color.gold));
                break;
            case R.id.txt_goods:
                type = "goods";
                goodstv.setBackgroundResource(R.color.gold);
                goodstv.setTextColor(getResources().getColor(R.color.white));

                exceptiontv.setBackgroundResource(R.drawable.shape_goldrectangle);
                exceptiontv.setTextColor(getResources().getColor(R.color.gold));

                advicetv.setBackgroundResource(R.drawable.shape_goldrectangle);
                advicetv.setTextColor(getResources().getColor(R.color.gold));

                othertv.setBackgroundResource(R.drawable.shape_goldrectangle);
                othertv.setTextColor(getResources().getColor(R.color.gold));
                break;
            case R.id.txt_advice:
                type = "advice";
                advicetv.setBackgroundResource(R.color.gold);
                advicetv.setTextColor(getResources().getColor(R.color.white));

                exceptiontv.setBackgroundResource(R.drawable.shape_goldrectangle);
                exceptiontv.setTextColor(getResources().getColor(R.color.gold));

                goodstv.setBackgroundResource(R.drawable.shape_goldrectangle);
                goodstv.setTextColor(getResources().getColor(R.color.gold));

                othertv.setBackgroundResource(R.drawable.shape_goldrectangle);
                othertv.setTextColor(getResources().getColor(R.color.gold));
                break;
            case R.id.txt_other:
                type = "other";
                othertv.setBackgroundResource(R.color.gold);
                othertv.setTextColor(getResources().getColor(R.color.white));

                exceptiontv.setBackgroundResource(R.drawable.shape_goldrectangle);
                exceptiontv.setTextColor(getResources().getColor(R.color.gold));

                goodstv.setBackgroundResource(R.drawable.shape_goldrectangle);
                goodstv.setTextColor(getResources().getColor(R.color.gold));

                advicetv.setBackgroundResource(R.drawable.shape_goldrectangle);
                advicetv.setTextColor(getResources().getColor(R.color.gold));
                break;
            case R.id.btn_open_camera:// 打开相机
                Intent intentFromCapture = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // 判断存储卡是否可用，存储照片文件
                if (hasSdcard()) {
                    // When storage is not mounted, no output file is given, and the later camera
                    // result gets a toast instead of a crop.
                    tempFile = new File(
                            Environment.getExternalStorageDirectory() + "/tuxiaobei/picture/", PHOTO_FILE_NAME);
                    // Creates the folder first so the camera has an existing directory to write
                    // the photo into.
                    tempFile.getParentFile().mkdirs();
                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(tempFile));
                }
                // The result comes back to onActivityResult with PHOTO_REQUEST_CAREMA.
                startActivityForResult(intentFromCapture, PHOTO_REQUEST_CAREMA);
                break;
            case R.id.btn_choose_img:// 选择本地图片
                Intent intentFromGallery = new Intent(Intent.ACTION_PICK);
                intentFromGallery.setType("image/*"); // 设置文件类型
                startActivityForResult(intentFromGallery, PHOTO_REQUEST_GALLERY);
                break;
            case R.id.btn_cancel:
                // The dialog stays open while the camera, gallery and crop screens run; it is
                // closed here or after a crop result.
                if (mCameraDialog != null) {
                    mCameraDialog.dismiss();
                }
                break;
            case R.id.submit:
                String content = ecitText.getText().toString();
                // Only the text is required; submitting with no photos sends an empty filelist.
                if(content!=null&&content.length()>0){
                    feedBackNet = new FeedBackNet();
                    feedBackNet.SubmitFeedback(userid,type,content,filelist);
                    // On success the listener thanks the user and closes the screen; on failure it
                    // shows the server's message.
                    feedBackNet.onSetFeedbackListener(new lis());
                }else{
                    Toast.makeText(this,"您还没填写具体内容",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void initDialog() {

        // A new dialog is built on each slot tap, and mCameraDialog keeps only the latest one for
        // the dismiss calls.
        mCameraDialog = new Dialog(this, R.style.my_dialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.layout_changelogodialog, null);

        root.findViewById(R.id.btn_open_camera).setOnClickListener(this);
        root.findViewById(R.id.btn_choose_img).setOnClickListener(this);
        root.findViewById(R.id.btn_cancel).setOnClickListener(this);
        mCameraDialog.setContentView(root);

        Window window = mCameraDialog.getWindow();

        window.setGravity(Gravity.BOTTOM);//此处可以设置dialog显示的位置
        window.setWindowAnimations(R.style.dialogstyle);


        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;// 新位置X坐标

        lp.y = -20; // 新位置Y坐标

        // Full screen width. The height is then taken from measuring the inflated layout with no
        // limits, so the dialog fits its buttons.
        lp.width = getResources().getDisplayMetrics().widthPixels; // 宽度

        root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        lp.height = root.getMeasuredHeight();

        lp.alpha = 9f; // 透明度

        window.setAttributes(lp);

        mCameraDialog.show();
    }

    /**
     * 判断sdcard是否被挂载
     */
    private boolean hasSdcard() {
        // Only MEDIA_MOUNTED counts, so a card mounted read-only is treated as absent.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 调用系统的裁剪功能
     *
     * @param uri
     */
    private void crop(Uri uri) {
        // Asks for a 1:1 crop with 250 by 250 output. Because return-data is set, the cropped
        // bitmap comes back in the result's "data" extra, which onActivityResult reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());// 返回格式
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {

        // The three request codes form a chain: camera and gallery results both feed crop, and
        // only the crop result stores a file.
        if (requestCode == PHOTO_REQUEST_GALLERY) {
            // 从相册返回的数据
            if (data != null) {

                // A null result intent ends the chain here and leaves the slot unchanged.
                crop(data.getData());
            }

        } else if (requestCode == PHOTO_REQUEST_CAREMA) {
            // 从相机返回的数据
            if (hasSdcard()) {
                // The photo is read back from tempFile, the path handed to the camera as
                // EXTRA_OUTPUT.
                crop(Uri.fromFile(tempFile));
            } else {
                Toast.makeText(this,
                        "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT)
                        .show();
            }

        } else if (requestCode == PHOTO_REQUEST_CUT) {
            // 从剪切图片返回的数据
            if (data != null) {
                // Filling slot 1 reveals slot 2, and filling slot 2 reveals slot 3, so slots open
                // in order and slot n's file sits at index n-1.
                Bitmap bitmap = data.getParcelableExtra("data");
                // Clears the old file for this slot before the insert below. For example, with
                // slots 1 and 2 filled the list holds 2 files; cropping slot 1 again removes index
                // 0 (size 1), and the insert puts the new file back at index 0 (size 2).
                if (filelist.size() >= whichimg) filelist.remove(whichimg - 1);
                if(whichimg ==1){
                    img1.setImageBitmap(bitmap);
                    img2.setVisibility(View.VISIBLE);
                    File file =compressImage(bitmap);
                    filelist.add(0, file);
                }
                if(whichimg ==2){
                    img2.setImageBitmap(bitmap);
                    img3.setVisibility(View.VISIBLE);
                    File file =compressImage(bitmap);
                    filelist.add(1, file);
                }
                if(whichimg ==3){
                    img3.setImageBitmap(bitmap);
                    File file =compressImage(bitmap);
                    filelist.add(2, file);
                }
                // Closes the slot dialog only once a cropped image has arrived.
                if (mCameraDialog != null) {
                    mCameraDialog.dismiss();
                }
            }
            try {
                // Runs after every crop result, even one with no data. The catch also absorbs the
                // exception when tempFile was never set because only the gallery was used.
                tempFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Re-encodes the bitmap as JPEG, lowering quality from 100 in steps of 10 until the bytes fit,
     * then writes them to a timestamp-named file in external storage and returns that file.
     */
    public static File compressImage(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        // With integer division, the loop continues while the size is at least 501 × 1024 =
        // 513,024 bytes. For example, 520,000 bytes gives 507 and another pass, while 512,000
        // gives 500 and stops.
        while ( baos.toByteArray().length / 1024>500) {    //循环判断如果压缩后图片是否大于500kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            options -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            int length = baos.toByteArray().length;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        // The name has one-second precision and is built from the current clock time.
        String filename = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        File file = new File(Environment.getExternalStorageDirectory(),filename+".png");
        FileOutputStream fileOutputStream = null;


        try {
            fileOutputStream = new FileOutputStream(file);
            try {
                fileOutputStream.write(baos.toByteArray());
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            // Errors are only printed and the File is returned either way, so the caller always
            // adds an entry to filelist.
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Success shows a thank-you toast and closes the screen, and a submit failure shows the
     * server's message; the type and system callbacks do nothing.
     */
    class lis implements FeedBackNet.onGetFeedBackListener{

        @Override
        public void onSubmitSuccess(String Message) {
            Toast.makeText(FeedBackActivity.this,"提交成功，谢谢您的反馈",Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        public void onSubmitFail(int code, String msg) {
            Toast.makeText(FeedBackActivity.this,msg,Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetFeedBackTypeSuccess(FeedBack feedType) {

        }

        @Override
        public void onGetFeedBackTypeFail(int code, String msg) {

        }

        @Override
        public void onSystemFail(int code, String msg) {

        }
    }
}
