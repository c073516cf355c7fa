/*
 * Shows the signed-in member's account page and opens the matching screen for each tile.
 * onCreateView inflates the layout and initUI binds the views and listeners. initData then fills
 * the header from the member stored by MemberDAO and asks GetMemberInfoNet for live figures, which
 * the inner listener writes into badges and totals. Some of those figures are kept as strings, and
 * onClick later passes them to other screens as extras. initData runs again whenever the hidden
 * fragment is shown, so the member field and the figures follow the current login.
 */
package com.pelvalin.store.ui.my;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvalin.store.Content;
import com.pelvalin.store.R;
import com.pelvalin.store.data.MemberDAO;
import com.pelvalin.store.model.Member;
import com.pelvalin.store.model.MemberInfo;
import com.pelvalin.store.net.GetMemberInfoNet;
import com.pelvalin.store.ui.LoginActivity;
import com.sobot.chat.SobotApi;
import com.sobot.chat.api.model.Information;
import com.squareup.picasso.Picasso;

/**
 * The fragment itself is the click listener for every view bound in initUI, so onClick picks its
 * action by view id.
 */
public class MyMainFragment extends Fragment implements View.OnClickListener {
	ImageView messageImageView;
	TextView nicknameTextView, inviteTextView;
	TextView vipTextView;
	ImageView avatarImageView;
	ImageView settingImageView;
	ImageView copyImageView;

	TextView balanceTextView, couponTextview, pointTextView;
	RelativeLayout pointLayout;
	RelativeLayout myinfoLayout, mybalanceLayout,inviteLayout;
	RelativeLayout myorderLayout, mycollectLayout,rl_myaddress;
	RelativeLayout rl_mypoint_detail, mycouponLayout;
	RelativeLayout payLayout, sendLayout, reciveLayout,
			commentLayout, refundLayout,rl_mymitang;
	RelativeLayout feedbackLayout, serviceLayout;

	/**
	 * number1 to number5 show the wait-pay, wait-send, wait-receive, wait-comment and service
	 * counts, in that order.
	 */
	TextView number1, number2, number3, number4, number5,txt_mitang;
	
	/**
	 * The logged-in member, or null when there is none; each initData run sets it, and onClick
	 * checks it first.
	 */
	Member member;
	MemberDAO memberdao;
	GetMemberInfoNet memberInfoNet;
	TextView parentTv;
	View view;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initUI must run before initData, because initData writes into the views initUI finds.
		// Passing false keeps inflate from attaching the view to container, since the fragment
		// manager attaches it.
		view = inflater.inflate(R.layout.fragment_my_main, container, false);
		initUI();
		initData();
		return view;
	}

	private void initUI() {

		nicknameTextView = (TextView) view.findViewById(R.id.txt_username);
		inviteTextView = (TextView) view.findViewById(R.id.txt_invite);
		vipTextView = (TextView) view.findViewById(R.id.txt_vip);
		avatarImageView = (ImageView) view.findViewById(R.id.img_avatar);
		settingImageView = (ImageView) view.findViewById(R.id.img_setting);
		copyImageView=(ImageView) view.findViewById(R.id.img_copy);

		myinfoLayout = (RelativeLayout) view.findViewById(R.id.rl_myinfo);
		mybalanceLayout = (RelativeLayout) view.findViewById(R.id.rl_mybalance);
		serviceLayout = (RelativeLayout) view.findViewById(R.id.rl_service);
		myorderLayout = (RelativeLayout) view.findViewById(R.id.rl_myorder);
		mycouponLayout = (RelativeLayout) view.findViewById(R.id.rl_mycoupon);
		rl_mypoint_detail = (RelativeLayout) view.findViewById(R.id.rl_mypoint_detail);
		rl_myaddress=(RelativeLayout) view.findViewById(R.id.rl_myaddress);
		parentTv=(TextView) view.findViewById(R.id.parentTv);
		mycollectLayout = (RelativeLayout) view.findViewById(R.id.rl_mycollection);
		feedbackLayout = (RelativeLayout) view.findViewById(R.id.rl_feedback);

		payLayout = (RelativeLayout) view.findViewById(R.id.pay);
		sendLayout = (RelativeLayout) view.findViewById(R.id.send);
		reciveLayout = (RelativeLayout) view.findViewById(R.id.recive);
		commentLayout = (RelativeLayout) view.findViewById(R.id.comment);
		refundLayout = (RelativeLayout) view.findViewById(R.id.refund);
		
	    rl_mymitang=(RelativeLayout) view.findViewById(R.id.rl_mymitang);
		messageImageView = (ImageView) view.findViewById(R.id.img_message);

		number1 = (TextView) view.findViewById(R.id.number1);
		number2 = (TextView) view.findViewById(R.id.number2);
		number3 = (TextView) view.findViewById(R.id.number3);
		number4 = (TextView) view.findViewById(R.id.number4);
		number5 = (TextView) view.findViewById(R.id.number5);

		balanceTextView = (TextView) view.findViewById(R.id.txt_balance);
		couponTextview = (TextView) view.findViewById(R.id.txt_coupon);
		pointTextView = (TextView) view.findViewById(R.id.txt_point);

		pointLayout = (RelativeLayout) view.findViewById(R.id.rl_mypoint);

	    inviteLayout=(RelativeLayout) view.findViewById(R.id.rl_myinvite);
		
		txt_mitang=(TextView) view.findViewById(R.id.txt_mitang);
		
		// A view registered here with no matching case in onClick, such as refundLayout, does
		// nothing when tapped.
		mybalanceLayout.setOnClickListener(this);
		pointLayout.setOnClickListener(this);
		settingImageView.setOnClickListener(this);
		myinfoLayout.setOnClickListener(this);

		rl_mymitang.setOnClickListener(this);
		copyImageView.setOnClickListener(this);
		serviceLayout.setOnClickListener(this);
		myorderLayout.setOnClickListener(this);
		mycouponLayout.setOnClickListener(this);
		rl_mypoint_detail.setOnClickListener(this);

		mycollectLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		payLayout.setOnClickListener(this);
		sendLayout.setOnClickListener(this);
		reciveLayout.setOnClickListener(this);
		commentLayout.setOnClickListener(this);
		refundLayout.setOnClickListener(this);
		messageImageView.setOnClickListener(this);
		inviteLayout.setOnClickListener(this);
		rl_myaddress.setOnClickListener(this);
	}

	private void initData() {
		member = new Member();
		memberdao = new MemberDAO(getActivity());
		// A null result means no login: the header stays unfilled, no request is sent, and onClick
		// sends every tap to LoginActivity.
		member = memberdao.getLoginMember();

		if (member != null) {
			inviteTextView.setText("邀请码:"+member.getInvite_code());
			nicknameTextView.setText(member.getNickname());
			// Only a level equal to this literal gets the gray background. Any other level keeps
			// whatever background the view already has, including the gray one if an earlier
			// initData run set it.
			if("普通会员".equals(member.getLevel())){
				vipTextView.setText(member.getLevel());
				vipTextView.setBackgroundResource(R.drawable.shape_semicircle_gray_forvip);
			}else{
				vipTextView.setText(member.getLevel());
			}

			// Picasso fetches the avatar asynchronously, so the image can appear after the rest of
			// the header.
			Picasso.with(getActivity()).load(member.getAvatar())
					.into(avatarImageView);
		}

		// The live request is keyed by the local member's id, and its result arrives through lis.
		if (member != null) {
			memberInfoNet = new GetMemberInfoNet();
			memberInfoNet.setonGetMemberListener(new lis());
			memberInfoNet.GetMemberInfo(member.getMemberid());
		}

	}

	/**
	 * Only a successful member-info reply fills these, and onClick reads them as intent extras. A
	 * tap before the first reply therefore passes null for the balance, point or mitang values.
	 */
	String balancestr,integralStr,pointstr,freezeStr;
	/**
	 * Receives GetMemberInfoNet's result. Both failure callbacks leave the screen as initData
	 * filled it from the local member.
	 */
	class lis implements GetMemberInfoNet.onGetMemberListener{

		@Override
		public void onGetMemberInfoSuccess(MemberInfo member) {
			// Here member is the MemberInfo reply, which hides the fragment's Member field of the
			// same name.
			if(member!=null){
				// A badge is shown and set only for a count above zero. A count of zero leaves the
				// badge as it already was.
				if(member.getOrder().getWait_pay()>0){
					number1.setVisibility(View.VISIBLE);
					number1.setText(""+member.getOrder().getWait_pay());
					}
					if(member.getOrder().getWait_send()>0){
						number2.setVisibility(View.VISIBLE);
						number2.setText(""+member.getOrder().getWait_send());
					}
					if(member.getOrder().getWait_receive()>0){
						number3.setVisibility(View.VISIBLE);
						number3.setText(""+member.getOrder().getWait_receive());
					}
					if(member.getOrder().getWait_comment()>0){
						number4.setVisibility(View.VISIBLE);
						number4.setText(""+member.getOrder().getWait_comment());
					}
					if(member.getOrder().getService()>0){
						number5.setVisibility(View.VISIBLE);
						number5.setText(""+member.getOrder().getService());
					}
					
					balancestr=member.getBalance();
					pointstr=member.getCredit();
					integralStr=member.getIntegral();
					freezeStr=member.getFreezeAmount();
					
					// Level text is replaced by the server's value, while its background stays as
					// initData set it.
					txt_mitang.setText(integralStr);
					pointTextView.setText(member.getCredit());
					// The balance string gets the currency suffix appended, e.g. 12.50 shows as
					// 12.50元.
					balanceTextView.setText(member.getBalance()+"元");
					couponTextview.setText(""+member.getCoupon_num());
					vipTextView.setText(member.getLevel());
					parentTv.setText(member.getParent());
			}
		}

		@Override
		public void onGetMemberInfoFail(int errno, String error) {
		
		}

		@Override
		public void onSystemFail(int errno, String error) {
		
		}
		
	}
	@Override
	public void onClick(View v) {
		// Every tile is the member's own, so with no member logged in each opens the sign-in, as
		// the app's start does.
		if (member == null) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
			return;
		}
		switch (v.getId()) {
		case R.id.rl_myinfo:
			startActivity(new Intent(getActivity(),MyAccountSettingActivity.class));
			break;
		case R.id.rl_mybalance:
	      // balancestr holds the balance from the last successful reply, or null before one
	      // arrives.
	      Intent balanceintent=new Intent(getActivity(),MyBalanceActivity.class);
	      balanceintent.putExtra("userid", member.getMemberid());
	      balanceintent.putExtra("balance", balancestr);
	      startActivity(balanceintent);
			break;
		case R.id.rl_mycoupon:
			Intent couponintent=new Intent(getActivity(),MyCouponActivity.class);
			couponintent.putExtra("userid", member.getMemberid());
			startActivity(couponintent);
			break;
		case R.id.rl_mypoint:
			Intent pointintent=new Intent(getActivity(),MyPointActivity.class);
			pointintent.putExtra("userid", member.getMemberid());
			pointintent.putExtra("balance", pointstr);
			startActivity(pointintent);
			break;
		case R.id.rl_mycollection:
			startActivity(new Intent(getActivity(),MyCollectActivity.class));
			break;
		case R.id.rl_myaddress:

			Intent intent1=new Intent(getActivity(),MyAddressActivity.class);
			intent1.putExtra("userid", member.getMemberid());
			intent1.putExtra("isfromOrder", false);
			startActivity(intent1);
			break;	
		case R.id.rl_myinvite:
			Intent inviteintent=new Intent(getActivity(),MyCustomerActivity.class);
			inviteintent.putExtra("userid", member.getMemberid());
			startActivity(inviteintent);
			break;
		// Order tiles open MyOrderActivity with an empty status and a currIndex that picks the
		// tab: 0 here for all orders, then 1 pay, 2 send, 3 receive, 4 comment below.
		case R.id.rl_myorder:
			Intent intent = new Intent(getActivity(), MyOrderActivity.class);
			intent.putExtra("userid", member.getMemberid());
			intent.putExtra("status", "");
			intent.putExtra("currIndex", 0);
			startActivity(intent);
			break;
		case R.id.rl_mymitang:
		      Intent mintangintent=new Intent(getActivity(),MyMitangActivity.class);
		      mintangintent.putExtra("userid", member.getMemberid());
		      // MyMitangActivity shows these two strings as its balance and frozen-amount labels.
		      mintangintent.putExtra("balance", integralStr);
		      mintangintent.putExtra("freeze", freezeStr);
		      startActivity(mintangintent);
				break;
		case R.id.rl_mypoint_detail:
			startActivity(new Intent(getActivity(),MessageRebateActivity.class));
			break;
		case R.id.img_copy:
			ClipboardManager copy = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		    // Concatenating with the empty string always yields text, so a null invite code is
		    // copied as the word null.
		    copy.setText(""+member.getInvite_code());
		    Toast.makeText(getActivity(), "复制成功，可以发给朋友们了。", Toast.LENGTH_LONG).show();
			break;
		case R.id.pay:
			Intent intent1pay = new Intent(getActivity(), MyOrderActivity.class);
			intent1pay.putExtra("userid", member.getMemberid());
			intent1pay.putExtra("status", "");
			intent1pay.putExtra("currIndex", 1);
			startActivity(intent1pay);
			break;
		case R.id.send:
			Intent intent1send = new Intent(getActivity(), MyOrderActivity.class);
			intent1send.putExtra("userid", member.getMemberid());
			intent1send.putExtra("status", "");
			intent1send.putExtra("currIndex", 2);
			startActivity(intent1send);
			break;
		case R.id.recive:
			Intent intent1receive = new Intent(getActivity(), MyOrderActivity.class);
			intent1receive.putExtra("userid", member.getMemberid());
			intent1receive.putExtra("status", "");
			intent1receive.putExtra("currIndex", 3);
			startActivity(intent1receive);
			break;
		case R.id.comment:
			Intent intent1comment = new Intent(getActivity(), MyOrderActivity.class);
			intent1comment.putExtra("userid", member.getMemberid());
			intent1comment.putExtra("status", "");
			intent1comment.putExtra("currIndex", 4);
			startActivity(intent1comment);	
			break;
		case R.id.img_setting:
			startActivity(new Intent(getActivity(),MyAccountSettingActivity.class));
			break;
		case R.id.img_message:
			startActivity(new Intent(getActivity(),MessageActivity.class));
			break;
		case R.id.rl_feedback:
			Intent intentfeedback = new Intent(getActivity(), FeedBackActivity.class);
			intentfeedback.putExtra("userid", member.getMemberid());
			startActivity(intentfeedback);
			break;
		case R.id.rl_service:
			Information information = new Information();
			// The chat session carries the member's id as text, plus the nickname and avatar, to
			// identify the member to the Sobot service.
			information.setAppkey(Content.SOBOT_APPKEY);
			information.setUid(""+member.getMemberid());
			information.setUname(member.getNickname());
			information.setRobotCode("1");
			information.setFace(member.getAvatar());
			information.setVisitTitle("客服");
			SobotApi.startSobotChat(getActivity(),information);
			break;
		default:
			break;
		}
	}

	/**
	 * Only calls the superclass; the data refresh happens in onHiddenChanged.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Switching with hide and show does not call onCreateView again, so this reload is what
		// refreshes the member and the counts. A logout while hidden shows up here as member
		// becoming null.
		if (!hidden) {
			initData();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	

}
