/*
 * Phone-number login screen that requests an SMS code and sends phone, code, push device token and
 * an optional invite id to LoginMemberNet. Its inner listener carries the server replies back into
 * this activity. The reply to the code request sets invitecode, which decides whether the invite
 * field is shown and required on the next login tap. A successful login first binds the social
 * unionid when the launching intent asked for it, otherwise it saves the member locally. It then
 * opens MainActivity and calls the application-wide exit.
 */
package com.pelvalin.store.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvalin.store.BaseActivity;
import com.pelvalin.store.MainActivity;
import com.pelvalin.store.MyApplication;
import com.pelvalin.store.R;
import com.pelvalin.store.data.MemberDAO;
import com.pelvalin.store.model.Member;
import com.pelvalin.store.net.LoginMemberNet;
import com.pelvalin.store.widget.CircleLoading;
import com.umeng.message.PushAgent;

public class PhoneLoginActivity extends BaseActivity implements
		View.OnClickListener {
	EditText phoneEditText, captchaEditText,inviteidEditText;
	TextView loginTextView,captchaTextView;
	ImageView backImageView;
	LinearLayout inviteLayout;
	LoginMemberNet net;
	CircleLoading loading;
	MemberDAO memberdao;
// device_token 设备唯一标识
	String devicetoken="",phone="",captcha="",inviteid="";
	/**
	 * Set only by onGetSMScodeSuccess; it stays 0 until a code has been requested, so the invite
	 * id is not required before that.
	 */
	int invitecode;
	/**
	 * Taken from the launching intent in initView; a non-empty nickname is later written onto the
	 * stored member together with the avatar.
	 */
	String avater="",nickname="",unionid="";
	/**
	 * 1 means the login that follows must be bound to unionid; onLoginSuccess resets it to 0 after
	 * issuing the bind call.
	 */
	int isBand = 0 ;

	@Override
	public void initView() {
		setContentView(R.layout.activity_phone_login);
		// Registering here is what lets the MyApplication exit call in loginSucess close this
		// screen along with the others.
		MyApplication.getInstance().addActivity(this);
		Intent intent = getIntent();
		avater = intent.getStringExtra("avater");
		nickname = intent.getStringExtra("nickname");
		unionid = intent.getStringExtra("unionid");
		isBand = intent.getIntExtra("isBand",0);
		backImageView = (ImageView) findViewById(R.id.img_back);
		loading = CircleLoading.getInstance(this);
		loginTextView = (TextView) findViewById(R.id.txt_login);
		phoneEditText = (EditText) findViewById(R.id.edt_phone);
		captchaEditText = (EditText) findViewById(R.id.edt_smscode);
		captchaTextView = (TextView) findViewById(R.id.txt_captcha);
		inviteLayout = (LinearLayout) findViewById(R.id.ll_invite);
		inviteidEditText = (EditText) findViewById(R.id.edt_inviteid);

		backImageView.setOnClickListener(this);
		loginTextView.setOnClickListener(this);
		captchaTextView.setOnClickListener(this);
	}

	@Override
	public void initData() {
		// Push registration id, sent with every login request as devicetoken.
		devicetoken =PushAgent.getInstance(this).getRegistrationId();
		Log.i("devicetoken", devicetoken);
		loading.setMessage("加载中......");
		loading.setSpinnerType(2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			this.finish();
			break;
		case R.id.txt_login://登录
			phone = phoneEditText.getText().toString();
			captcha = captchaEditText.getText().toString();
			inviteid = inviteidEditText.getText().toString();
			// Mode 1 requires phone, code and invite id, and mode 0 requires only phone and code;
			// any other value makes the tap do nothing.
			if(invitecode ==1) {

				if(phone!=null&&phone.length()>0
						&&captcha!=null&&captcha.length()>0
						&&inviteid!=null&&inviteid.length()>0){
					loading.show();
					net = new LoginMemberNet();
					net.onLoginMember(phone,captcha,devicetoken,inviteid);
					net.setonGetMemberListener(new lis());
				}else{
					// Only two messages are given: a phone of length 1 to 10 such as "12345" gets
					// the bad-number toast, and an empty phone gets the not-entered toast; an
					// 11-digit phone with an empty code matches neither, so nothing is shown.
					if(phone.length() > 0 && phone.length() < 11){
						Toast.makeText(PhoneLoginActivity.this, "您输入手机号有误，请检查后重新输入", Toast.LENGTH_SHORT).show();
					}else if (phone == null || phone.length() == 0) {
						Toast.makeText(PhoneLoginActivity.this, "您未输入手机号", Toast.LENGTH_SHORT).show();
					}else if (inviteid == null || inviteid.length() == 0) {
						Toast.makeText(PhoneLoginActivity.this, "您未输入邀请码", Toast.LENGTH_SHORT).show();
					}
				}
			}else if(invitecode == 0) {
				if(phone!=null&&phone.length()>0
						&&captcha!=null&&captcha.length()>0){
					loading.show();
					net = new LoginMemberNet();
					net.onLoginMember(phone,captcha,devicetoken,inviteid);
					net.setonGetMemberListener(new lis());
				}else{
					if(phone.length() > 0 && phone.length() < 11){
						Toast.makeText(PhoneLoginActivity.this, "您输入手机号有误，请检查后重新输入", Toast.LENGTH_SHORT).show();
					}else if (phone == null || phone.length() == 0) {
						Toast.makeText(PhoneLoginActivity.this, "您未输入手机号", Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		case R.id.txt_captcha://获取验证码
			phone = phoneEditText.getText().toString();
			if(phone!=null&&phone.length()>0){
				//开始倒计时
				new CountDownTimerUtils(60*1000,1000).start();
				// The 60-second timer, 60*1000 ms ticking every 1000 ms, starts before the
				// request, so the button stays locked for the full minute even if sending the code
				// fails.
				net = new LoginMemberNet();
				net.onGetCaptcha(phone,"注册");
				net.setonGetMemberListener(new lis());
			}else{
				if(phone.length() > 0 && phone.length() < 11){
					Toast.makeText(PhoneLoginActivity.this, "您输入手机号有误，请检查后重新输入", Toast.LENGTH_SHORT).show();
				}else if (phone == null || phone.length() == 0) {
					Toast.makeText(PhoneLoginActivity.this, "您未输入手机号", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}

	class lis implements LoginMemberNet.onGetMemberListener {

		@Override
		public void onLoginFail(int errncode, String msg) {
			loading.dismissWithFailure("登录失败");
			Toast.makeText(PhoneLoginActivity.this, msg, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onLoginSuccess(Member member) {
			if(!PhoneLoginActivity.this.isFinishing()){ // 在activity结束之前去取消一下dialog
				if(loading!=null && loading.isShowing()){
					loading.dismiss();
				}
			}
			//绑定unionid  如果进入登录前isBand=1，登录完去绑定
			if(isBand == 1){
				// Reuses the net object from the login call with the id of the member just
				// returned; because isBand is cleared, the next onLoginSuccess takes the direct
				// branch into loginSucess.
				net.loginmemberBysnsURL(unionid,String.valueOf(member.getMemberid()),devicetoken);
				isBand = 0;
			}else{
				//直接登录
				loginSucess(member);
			}
		}

		@Override
		public void onGetSMScodeSuccess(int code) {
			// 0 hides the invite row and any other code shows it, so the onClick check for mode 1
			// applies.
			invitecode = code;
			if(invitecode == 0){
				inviteLayout.setVisibility(View.GONE);
			}else{
				inviteLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onGetSMScodeFail(int errncode, String msg) {
			Toast.makeText(PhoneLoginActivity.this, msg, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Stores the logged-in member through MemberDAO: if isLogin finds the member id, the login
	 * flag and tokens are updated on the row matched by userid, otherwise the whole member is
	 * inserted.
	 */
	private void loginSucess(Member member){
		memberdao =new MemberDAO(PhoneLoginActivity.this);
		boolean b = memberdao.isLogin(member.getMemberid());
		ContentValues values = new ContentValues();
		if(b){//更新
			values.put("isLogin",1);
			values.put("user_token", member.getUser_token());
			values.put("im_token",member.getIm_token());
			memberdao.UpdateMember(values,"userid=?",new String[]{""+member.getMemberid()});

		}else{// 添加
			memberdao.setMember(member);
		}
		Toast.makeText(PhoneLoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
		// The same values object is reused, so after an update it still holds isLogin and the
		// tokens alongside avatar and nickname; after an insert it holds only avatar and nickname.
		if(nickname != null && !nickname.equals("")){
			values.put("avatar", avater);
			values.put("nickname",nickname);
			memberdao.UpdateMember(values,"userid=?",new String[]{""+member.getMemberid()});
		}
		startActivity(new Intent(PhoneLoginActivity.this,MainActivity.class));
		// Runs after startActivity so MainActivity is already launched when the registered
		// activities are closed.
		MyApplication.getInstance().exit();
	}
	/* 定义一个倒计时的内部类 */
	public class CountDownTimerUtils extends CountDownTimer {
		/**
		 * Counts from millisInFuture in countDownInterval steps; the caller passes 60000 and 1000.
		 */
		public CountDownTimerUtils(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/**
		 * Integer division floors, so 59999 ms shows "59秒后重新获取"; the label is not clickable while
		 * the count runs.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			captchaTextView.setClickable(false);
			captchaTextView.setText(millisUntilFinished / 1000 + "秒后重新获取");
			SpannableString spannableString = new SpannableString(captchaTextView.getText().toString());
			captchaTextView.setText(spannableString);
			captchaTextView.setTextColor(PhoneLoginActivity.this.getResources().getColor(R.color.text_gray));
		}

		/**
		 * Restores the label text, the pink colour and clicking once the minute is over.
		 */
		@Override
		public void onFinish() {
			captchaTextView.setText("获取验证码");
			captchaTextView.setTextColor(PhoneLoginActivity.this.getResources().getColor(R.color.pink));
			captchaTextView.setClickable(true);//重新获得点击
		}
	}
    @Override
    protected void onDestroy() {
        // Dismisses the shared loading dialog before the window is torn down.
        loading.dismiss();
        super.onDestroy();
    }
}
