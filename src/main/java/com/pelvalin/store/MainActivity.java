/*
 * Hosts the five-tab main screen. initView, called from BaseActivity.onCreate, sends a user with
 * no signed-in member to LoginActivity and closes; otherwise it registers with MyApplication,
 * wires each tab view to onClick and shows tab 0. onClick turns a view id into a tab index for
 * showTab, which builds each fragment on first use and afterwards only hides or shows it.
 */
package com.pelvalin.store;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.pelvalin.store.data.MemberDAO;
import com.pelvalin.store.ui.LoginActivity;
import com.pelvalin.store.ui.classify.ClassifyMainFragment;
import com.pelvalin.store.ui.home.HomeMainFragment;
import com.pelvalin.store.ui.my.MyMainFragment;
import com.pelvalin.store.ui.shopcart.ShopcartMainFragment;
import com.pelvalin.store.ui.vip.VIPMainFragment;

/**
 * The launcher: five tabs (home, classify, VIP, cart, my) over their fragments. With no signed-in member it
 * opens the sign-in instead.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	final int[] tabIds = {R.id.tab_home, R.id.tab_classify, R.id.tab_vip, R.id.tab_cart, R.id.tab_my};
	/**
	 * Same order as tabIds; an entry stays null until its tab is first shown, and the same
	 * fragment is then reused.
	 */
	final Fragment[] fragments = new Fragment[tabIds.length];
	/**
	 * -1 means no tab is shown yet, so the first showTab hides nothing.
	 */
	int current = -1;

	@Override
	public void initView() {
		if (new MemberDAO(this).getLoginMember() == null) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			// The return skips the layout and tab setup for a screen that is already closing.
			return;
		}
		setContentView(R.layout.activity_main);
		MyApplication.getInstance().addActivity(this);
		for (int id : tabIds) {
			findViewById(id).setOnClickListener(this);
		}
		showTab(0);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabIds.length; i++) {
			if (tabIds[i] == v.getId()) {
				showTab(i);
			}
		}
	}

	void showTab(int index) {
		if (index == current) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (current >= 0) {
			transaction.hide(fragments[current]);
		}
		if (fragments[index] == null) {
			fragments[index] = newTab(index);
			transaction.add(R.id.main_content, fragments[index]);
		} else {
			transaction.show(fragments[index]);
		}
		transaction.commit();
		for (int i = 0; i < tabIds.length; i++) {
			((TextView) findViewById(tabIds[i])).setTextColor(getResources().getColor(i == index ? R.color.gold : R.color.text_gray));
		}
		current = index;
	}

	Fragment newTab(int index) {
		switch (index) {
			case 0:
				return new HomeMainFragment();
			case 1:
				return new ClassifyMainFragment();
			case 2:
				return new VIPMainFragment();
			case 3:
				return new ShopcartMainFragment();
			default:
				return new MyMainFragment();
		}
	}
}
