/*
 * Account settings screen that shows the logged-in member's avatar, nickname, masked phone number
 * and the app version, and sends taps on each row to the matching screen. initData runs again on
 * every onResume, so changes made on other screens show up on return. Changing the avatar is a
 * chain of activity results: a camera shot or gallery pick goes to the system crop intent. The
 * cropped bitmap is then shown, compressed to a file on external storage and uploaded through
 * MemberInfoNet, and the callback class lis writes the returned avatar URL into the local member
 * table. Logging out deletes the local member row, exits the application and opens the login
 * screen.
 */
package com.pelvalin.store.ui.my;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvalin.store.BaseActivity;
import com.pelvalin.store.MyApplication;
import com.pelvalin.store.R;
import com.pelvalin.store.data.MemberDAO;
import com.pelvalin.store.model.Member;
import com.pelvalin.store.net.MemberInfoNet;
import com.pelvalin.store.ui.LoginActivity;
import com.pelvalin.store.widget.CircleImageView;
import com.pelvalin.store.widget.CircleLoading;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyAccountSettingActivity extends BaseActivity implements View.OnClickListener{
    ImageView backImageView;
    RelativeLayout avatarLayout;
    RelativeLayout nicknameLayout;
    RelativeLayout addressLayout;
    RelativeLayout bankcardLayout;
    RelativeLayout paypasswordLayout;
    RelativeLayout changephoneLayout;
    RelativeLayout cleancacheLayout;
    RelativeLayout aboutLayout;
    CircleImageView avatarImageView;
    TextView phoneTextView;
    TextView nicknameTextView;
    TextView cacheTextView;
    TextView versionTextView;
    TextView logoutTextView;
    Dialog mCameraDialog;
    CircleLoading loading;
    Member member;
    MemberDAO memberdao;
    MemberInfoNet memberInfoNet;

    /**
     * These three request codes are how onActivityResult tells camera, gallery and crop results
     * apart.
     */
    private static final int PHOTO_REQUEST_CAREMA = 1;
    private static final int PHOTO_REQUEST_GALLERY = 2;
    private static final int PHOTO_REQUEST_CUT = 3;
    private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * Set only when the camera is started while storage is mounted; the camera result crops this
     * file and the crop result deletes it.
     */
    private File tempFile;
    @Override
    public void initView() {
     setContentView(R.layout.activity_my_account_setting);
     // A single loading indicator serves both the avatar upload and logout; the upload callbacks
     // dismiss it.
     loading=CircleLoading.getInstance(MyAccountSettingActivity.this);
     loading.setMessage("加载中......");
     loading.setSpinnerType(2);

     backImageView= (ImageView) findViewById(R.id.img_back);
     avatarImageView= (CircleImageView) findViewById(R.id.img_avatar);
     avatarLayout= (RelativeLayout) findViewById(R.id.rl_myavatar);
     nicknameLayout= (RelativeLayout) findViewById(R.id.rl_mynickname);
     addressLayout= (RelativeLayout) findViewById(R.id.rl_myaddress);
     paypasswordLayout= (RelativeLayout) findViewById(R.id.rl_paypassword);
     bankcardLayout= (RelativeLayout) findViewById(R.id.rl_bankcard);
     changephoneLayout= (RelativeLayout) findViewById(R.id.rl_changephone);
     cleancacheLayout= (RelativeLayout) findViewById(R.id.rl_cleancache);
     aboutLayout= (RelativeLayout) findViewById(R.id.rl_about);
     phoneTextView= (TextView) findViewById(R.id.txt_phone);
     nicknameTextView= (TextView) findViewById(R.id.txt_nickname);
     cacheTextView= (TextView) findViewById(R.id.txt_cache);
     versionTextView= (TextView) findViewById(R.id.txt_version);
     logoutTextView= (TextView) findViewById(R.id.txt_quit);

     backImageView.setOnClickListener(this);
     avatarLayout.setOnClickListener(this);
     nicknameLayout.setOnClickListener(this);
     addressLayout.setOnClickListener(this);
     paypasswordLayout.setOnClickListener(this);
     bankcardLayout.setOnClickListener(this);
     changephoneLayout.setOnClickListener(this);
     cleancacheLayout.setOnClickListener(this);
     aboutLayout.setOnClickListener(this);
     logoutTextView.setOnClickListener(this);
    }

    @Override
    public void initData() {
     member =new Member();
     memberdao=new MemberDAO(MyAccountSettingActivity.this);
     // The freshly built Member is replaced by the stored login member, which can be null, so each
     // use below is guarded.
     member=memberdao.getLoginMember();
    if (member!=null) {
        Picasso.with(this).load(member.getAvatar()).into(avatarImageView);
        nicknameTextView.setText(member.getNickname());
        // The regex keeps the first three and last four digits of an 11-digit run and masks the
        // middle four, so 12345678901 becomes 123****8901. A shorter number does not match and is
        // shown unchanged.
        phoneTextView.setText(member.getPhone().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
    }
    // If the package lookup fails, the version name is empty and only "v" is shown.
    versionTextView.setText("v"+getLocalVersionName(MyAccountSettingActivity.this));
        if (member!=null) {
            Log.i("avater",member.getAvatar());
        }
    }
    //获取本地软件版本号
    public static String getLocalVersionName( Context ctx) {
        String localVersion = "";
        try {
            PackageInfo packageInfo = ctx.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);
            localVersion = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }
    @Override
    public void onClick(View view) {
     // Besides this screen's views, this handler also receives the three buttons of the avatar
     // dialog, because initDialog registers this activity as their listener.
     switch (view.getId()){
         case R.id.img_back:
             finish();
             break;
         case R.id.rl_about:
             startActivity(new Intent(this,AboutUsActivity.class));
             break;
         case R.id.rl_bankcard:
          Intent intent =new Intent(this,MyBankCardActivity.class);
          intent.putExtra("userid",member.getMemberid());
          startActivity(intent);
             break;
            case R.id.rl_myaddress:
             Intent intent1 =new Intent(MyAccountSettingActivity.this,MyAddressActivity.class);
                intent1.putExtra("userid",member.getMemberid());
                intent1.putExtra("isfromOrder",false);
             startActivity(intent1);
             break;
        case R.id.rl_myavatar:
             initDialog();
             break;
         case R.id.rl_mynickname:
             Intent intent2 =new Intent(this,EditNickNameActivity.class);
             intent2.putExtra("nickname",member.getNickname());
             intent2.putExtra("userid",member.getMemberid());
             startActivity(intent2);
             break;
         case R.id.txt_quit:
             showDialog();
             break;
         //打开摄像头
         case R.id.btn_open_camera:
             // When storage is mounted, EXTRA_OUTPUT makes the camera write the photo into
             // tempFile, after its parent folders have been created. Without mounted storage no
             // output file is set and tempFile keeps its earlier value.
             Intent intent3 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
             //判断内存卡是否可用，可用的话就将拍摄的图片存到sd卡
             if (hasSdcard()) {
                 tempFile = new File(Environment.getExternalStorageDirectory()+"/tuxiaobei/picture/",PHOTO_FILE_NAME);
                 tempFile.getParentFile().mkdirs();
                 intent3.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
             }
             startActivityForResult(intent3, PHOTO_REQUEST_CAREMA);
             break;
         //从相册选取图片
         case R.id.btn_choose_img:
             // The picked image's URI comes back in the result Intent and goes straight to crop.
             Intent intent4 = new Intent(Intent.ACTION_PICK);
             intent4.setType("image/*");
             startActivityForResult(intent4, PHOTO_REQUEST_GALLERY);
             break;
         //取消弹窗
         case R.id.btn_cancel:
             if (mCameraDialog != null)
                 mCameraDialog.dismiss();
             break;
     }
    }
    /**
     * 弹出Dialog
     */
    private void initDialog() {
        // A new bottom dialog is built on every avatar tap and replaces the previous one in
        // mCameraDialog, the one that cancel and upload success later dismiss.
        mCameraDialog = new Dialog(this, R.style.my_dialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.layout_changelogodialog, null);
        root.findViewById(R.id.btn_open_camera).setOnClickListener(this);
        root.findViewById(R.id.btn_choose_img).setOnClickListener(this);
        root.findViewById(R.id.btn_cancel).setOnClickListener(this);
        mCameraDialog.setContentView(root);
        Window dialogWindow = mCameraDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.dialogstyle); // 添加动画
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.x = 0; // 新位置X坐标
        lp.y = -20; // 新位置Y坐标
        lp.width = getResources().getDisplayMetrics().widthPixels; // 宽度
        // Measuring with 0, 0 (UNSPECIFIED) gives the layout its natural height, which becomes the
        // window height, while the width spans the full screen.
        root.measure(0, 0);
        lp.height = root.getMeasuredHeight();
        lp.alpha = 9f; // 透明度
        dialogWindow.setAttributes(lp);
        mCameraDialog.show();
    }
    /**
     * 判断sdcard是否被挂载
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
     * 裁剪
     */
    private void crop(Uri uri) {
        // Asks the system crop activity for a square 250 by 250 image. Because of return-data, the
        // bitmap comes back inside the result under the "data" extra, with the PHOTO_REQUEST_CUT
        // code.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("outputFormat", "JPEG");// 返回格式
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are told apart by requestCode alone. A gallery result with no data Intent is
        // ignored.
        if (requestCode == PHOTO_REQUEST_GALLERY) {
            if (data != null)
                crop(data.getData());
        }
        // 从相机返回的数据
        else if (requestCode == PHOTO_REQUEST_CAREMA) {
            // The camera branch crops the file the camera was told to write to, so it relies on
            // tempFile having been set when the camera was started.
            if (hasSdcard()) {
                crop(Uri.fromFile(tempFile));
            } else {
                Toast.makeText(MyAccountSettingActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == PHOTO_REQUEST_CUT) {
            if (data != null) {
                // The cropped bitmap is shown at once. The upload then sends its compressed file,
                // and the listener is attached after the request call.
                Bitmap bitmap = data.getParcelableExtra("data");
                avatarImageView.setImageBitmap(bitmap);
                //上传图片
                loading.show();
                memberInfoNet=new MemberInfoNet();
                memberInfoNet.EditMemberAvatar(member.getMemberid(),"",MyAccountSettingActivity.compressImage(bitmap));
                memberInfoNet.setonGetMemberListener(new lis());
            }
            // The temporary camera file is removed after every crop result; any exception is
            // printed and ignored.
            try {
                tempFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Encodes at JPEG quality 100, then while the output is still over 500 KB it lowers the
     * quality by 10 and encodes again. If quality 100 gives 900 KB and quality 90 gives 480 KB,
     * the loop runs once and quality 90 is kept.
     */
    public static File compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 100;
        // Integer division means the loop continues while the data is at least 501 × 1024 =
        // 513,024 bytes.
        while (baos.toByteArray().length / 1024 > 500) {  //循环判断如果压缩后图片是否大于500kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            options -= 10;//每次都减少10
            //这里压缩options%，把压缩后的数据存放到baos中
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            int length = baos.toByteArray().length;
        }
        // The file name comes from the current time to the second, so two calls within the same
        // second write to the same file.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");//设置日期格式为下例，用于给图片命名
        String date = df.format(new Date(System.currentTimeMillis()));
        File photoFile = new File(Environment.getExternalStorageDirectory(), date + ".png");

        FileOutputStream fileOutputStream = null;
        try {
            // If writing fails, the stack trace is printed and the File is still returned, so it
            // may be missing or incomplete.
            fileOutputStream = new FileOutputStream(photoFile);
            fileOutputStream.write(baos.toByteArray());//将baos存放到文件
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return photoFile;
    }
    /**
     * Only the system-failure and avatar-edit callbacks act here; each of them dismisses the
     * loading indicator.
     */
    class lis implements MemberInfoNet.onGetMemberListener{

        @Override
        public void onGetMemberSuccess(Member member) {

        }

        @Override
        public void onGetMemberFail(int errorCode, String message) {

        }

        @Override
        public void onSystemFail(int errorCode, String message) {
            loading.dismiss();
        }

        @Override
        public void onEditMemberInfoSuccess(Member member) {
        }

        @Override
        public void onEditMemberInfoFail(int errorCode, String message) {

        }

        @Override
        public void onEditMemberAvatarSuccess(String aviter) {
            loading.dismiss();
            //更新数据库
            if(aviter!=null) {
                ContentValues values=new ContentValues();
                values.put("avatar",aviter);
                memberdao.UpdateMember(values,"userid=?",new String[]{member.getMemberid()+""});
            }
            // The chooser dialog stays open through camera, crop and upload and is closed here
            // only on success.
            mCameraDialog.dismiss();
            Toast.makeText(MyAccountSettingActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
            // Picasso loads the server's URL into the view in place of the local cropped bitmap.
            Picasso.with(MyAccountSettingActivity.this).load(aviter).into(avatarImageView);
        }

        @Override
        public void onEditMemberAvatarFail(int errorCode, String message) {
            loading.dismiss();
            Toast.makeText(MyAccountSettingActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Asks for confirmation before logging out. Confirming deletes this user's MEMBER row, so
     * getLoginMember no longer finds a logged-in member. It then finishes this screen, calls exit
     * on the application and starts LoginActivity, in that order.
     */
    private void showDialog(){
        AlertDialog.Builder dialog=new AlertDialog.Builder(MyAccountSettingActivity.this);
        dialog.setTitle("注意");
        dialog.setMessage("确定退出账号吗?");
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
            }
        });
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loading.setMessage("加载中......");
                loading.setSpinnerType(2);
                loading.show();
              String[] condition={member.getMemberid()+""};
              memberdao.delete("MEMBER","userid=?",condition);
              finish();
                MyApplication.getInstance().exit();
                Intent intent= new Intent(MyAccountSettingActivity.this,LoginActivity.class);
                startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * Reloading here keeps the nickname and avatar current after returning from the edit screens.
     */
    @Override
    public void onResume(){
     super.onResume();
     initData();
    }
    @Override
    public void onPause(){
        super.onPause();
    }
}
