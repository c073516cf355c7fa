/*
 * Shows the logged-in member's income and payout records as two swipeable pages of
 * AmountDetailFragment. Both fragments are built once in initData, each with a type and the member
 * id from MemberDAO as arguments. Page 0 is income and page 1 is payout. Tapping a tab label and
 * swiping a page both move the pink highlight, so the two code paths must keep the same index
 * mapping. A share listener only reports the share result with a toast.
 */
package com.pelvalin.store.ui.classify;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvalin.store.R;
import com.pelvalin.store.data.MemberDAO;
import com.pelvalin.store.model.Member;
import com.pelvalin.store.widget.TabFragmentPagerAdapter;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

public class AmountDetailActivity extends FragmentActivity implements
		View.OnClickListener {
	
	ViewPager myViewPager;
	TextView incomeTextView, payoutTextView;

	private List<Fragment> list;
	private TabFragmentPagerAdapter adapter;

	AmountDetailFragment frag1, frag2;

	ImageView backImageView,shareImageView;
	
	int goods_id;
	String title,description,url,coverimg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_amount_detail);
		Intent intent = getIntent();
		// Defaults to 0 when the extra is missing.
		goods_id = intent.getIntExtra("goodsid", 0);
		initView();
		initData();
	}

	public void initView() {
		shareImageView = (ImageView) findViewById(R.id.img_share);
		backImageView = (ImageView) findViewById(R.id.img_back);
		incomeTextView = (TextView) this.findViewById(R.id.text1);
		payoutTextView = (TextView) this.findViewById(R.id.text2);
		myViewPager = (ViewPager) this.findViewById(R.id.mViewPager);
		incomeTextView.setOnClickListener(this);
		payoutTextView.setOnClickListener(this);
		// Keeps the tab colours in step when the user swipes instead of tapping a label.
		myViewPager.setOnPageChangeListener(new MyPagerChangeListener());
		backImageView.setOnClickListener(this);
		shareImageView.setOnClickListener(this);
	}

	public void initData() {
		// The new Member is replaced at once by the stored logged-in member, whose id goes into
		// both fragments.
		Member member=new Member();
		MemberDAO dao=new MemberDAO(this);
		member=dao.getLoginMember();
		frag1 = new AmountDetailFragment();
		Bundle b1=new Bundle();
		// "type" and "user_id" are the keys AmountDetailFragment reads in onCreateView; "income"
		// and "payout" are passed on unchanged to AmountNet.
		b1.putString("type", "income");
		b1.putInt("user_id", member.getMemberid());
		frag1.setArguments(b1);
		
		frag2 = new AmountDetailFragment();
		Bundle b2=new Bundle();
		b2.putString("type", "payout");
		b2.putInt("user_id", member.getMemberid());
		frag2.setArguments(b2);
		
		list = new ArrayList<Fragment>();
		list.add(frag1);
		list.add(frag2);

		// The list order fixes the page indices: frag1 is index 0 and frag2 is index 1.
		adapter = new TabFragmentPagerAdapter(
				getSupportFragmentManager(), list);
		myViewPager.setAdapter(adapter);
		myViewPager.setCurrentItem(0);
		// Only income is highlighted at start, to match setCurrentItem(0); payout keeps its layout
		// colour.
		incomeTextView.setTextColor(getResources().getColor(
				R.color.pink));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.text1:
			// Moving the pager also fires onPageSelected, which sets the same colours again.
			myViewPager.setCurrentItem(0);
			incomeTextView.setTextColor(getResources().getColor(
					R.color.pink));
			payoutTextView.setTextColor(getResources().getColor(
					R.color.text_black));
			break;
		case R.id.text2:
			myViewPager.setCurrentItem(1);
			incomeTextView.setTextColor(getResources().getColor(
					R.color.text_black));
			payoutTextView.setTextColor(getResources().getColor(
					R.color.pink));
			break;
		}
	}

	public class MyPagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				incomeTextView.setTextColor(getResources().getColor(
						R.color.pink));
				payoutTextView.setTextColor(getResources().getColor(
						R.color.text_black));
				break;
			case 1:
				incomeTextView.setTextColor(getResources().getColor(
						R.color.text_black));
				payoutTextView.setTextColor(getResources().getColor(
						R.color.pink));
				break;
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		
	}
		/**
		 * Shows a long toast for success, error with the throwable's message, and cancel; start is
		 * ignored.
		 */
		private UMShareListener shareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(AmountDetailActivity.this, "成功了", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(AmountDetailActivity.this, "失败"+t.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(AmountDetailActivity.this, "取消了", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onStart(SHARE_MEDIA platform) {
		}
	};

}
