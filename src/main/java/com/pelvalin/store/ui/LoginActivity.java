package com.pelvalin.store.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.pelvalin.store.BaseActivity;
import com.pelvalin.store.MainActivity;
import com.pelvalin.store.MyApplication;
import com.pelvalin.store.R;
import com.pelvalin.store.data.MemberDAO;
import com.pelvalin.store.model.Member;
import com.pelvalin.store.net.LoginMemberNet;
import com.umeng.message.PushAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * Sign-in entry: by phone (PhoneLoginActivity) or by WeChat. A WeChat account that no member has
 * bound yet goes on to the phone sign-in, which binds its unionid.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	Button phoneButton, wechatButton;
	LoginMemberNet net;
	String unionid = "", nickname = "", avater = "";

	@Override
	public void initView() {
		setContentView(R.layout.activity_login);
		MyApplication.getInstance().addActivity(this);
		phoneButton = (Button) findViewById(R.id.btn_phonelogin);
		wechatButton = (Button) findViewById(R.id.btn_wechatlogin);
		phoneButton.setOnClickListener(this);
		wechatButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_phonelogin:
			startActivity(new Intent(LoginActivity.this, PhoneLoginActivity.class));
			break;
		case R.id.btn_wechatlogin:
			UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
				@Override
				public void onStart(SHARE_MEDIA platform) {
				}

				@Override
				public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
					unionid = data.get("unionid");
					nickname = data.get("name");
					avater = data.get("iconurl");
					// No member yet, so the user id is empty.
					net = new LoginMemberNet();
					net.loginmemberBysnsURL(unionid, "", PushAgent.getInstance(LoginActivity.this).getRegistrationId());
					net.setonGetMemberListener(new lis());
				}

				@Override
				public void onError(SHARE_MEDIA platform, int action, Throwable t) {
					Toast.makeText(LoginActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onCancel(SHARE_MEDIA platform, int action) {
				}
			});
			break;
		}
	}

	class lis implements LoginMemberNet.onGetMemberListener {

		@Override
		public void onLoginSuccess(Member member) {
			loginSucess(member);
		}

		@Override
		public void onLoginFail(int messageType, String message) {
			// "401": no member has bound this WeChat account; the phone sign-in binds it.
			if ("401".equals(message)) {
				Intent intent = new Intent(LoginActivity.this, PhoneLoginActivity.class);
				intent.putExtra("isBand", 1);
				intent.putExtra("unionid", unionid);
				intent.putExtra("nickname", nickname);
				intent.putExtra("avater", avater);
				startActivity(intent);
			} else {
				Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onGetSMScodeSuccess(int require_invite_code) {
		}

		@Override
		public void onGetSMScodeFail(int messageType, String message) {
		}
	}

	/**
	 * Stores the member as PhoneLoginActivity does, then opens MainActivity and calls exit.
	 */
	private void loginSucess(Member member) {
		MemberDAO memberdao = new MemberDAO(LoginActivity.this);
		if (memberdao.isLogin(member.getMemberid())) {
			ContentValues values = new ContentValues();
			values.put("isLogin", 1);
			values.put("user_token", member.getUser_token());
			values.put("im_token", member.getIm_token());
			memberdao.UpdateMember(values, "userid=?", new String[]{"" + member.getMemberid()});
		} else {
			memberdao.setMember(member);
		}
		Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
		startActivity(new Intent(LoginActivity.this, MainActivity.class));
		MyApplication.getInstance().exit();
	}
}
