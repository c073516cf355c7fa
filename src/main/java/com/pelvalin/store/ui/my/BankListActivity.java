/*
 * Shows banks grouped under headings and returns the one the user picks. initData requests the
 * normal list. Its success fills title and namelist from index 1, one group per first letter, then
 * requests the recommended list. That result goes into index 0 before getData builds the adapter's
 * categories. Picking an item returns it under "bank" with result code 2.
 */
package com.pelvalin.store.ui.my;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.pelvalin.store.BaseActivity;
import com.pelvalin.store.R;
import com.pelvalin.store.model.BankCard;
import com.pelvalin.store.model.BankCategory;
import com.pelvalin.store.net.MySettingNet;
import com.pelvalin.store.ui.my.Adapter.BankCategoryAdapter;
import com.pelvalin.store.widget.CircleLoading;

import java.util.ArrayList;

public class BankListActivity extends BaseActivity implements
		OnClickListener {
	ImageView backImageView;
	ListView listView;
	BankCategoryAdapter adapter;
	MySettingNet banknet;
	CircleLoading loading;
	/**
	 * size is one more than the number of normal groups, which leaves index 0 of title and
	 * namelist for recommended banks. It stays 0 until the normal list arrives.
	 */
	int size = 0;
	String[] title;
	String[][] namelist;

	@Override
	public void initView() {
		setContentView(R.layout.activity_bank_list);
		loading = CircleLoading.getInstance(BankListActivity.this);
		listView = (ListView) findViewById(R.id.listView_list);
		backImageView = (ImageView) findViewById(R.id.img_back);

		backImageView.setOnClickListener(this);
		listView.setOnItemClickListener(new ItemClickListener());

	}
	@Override
	public void initData() {
		loading.setMessage("加载中......");
		loading.setSpinnerType(2);
		loading.show();
		banknet = new MySettingNet();
		banknet.GetNormalBankList();
		banknet.onSetBankListener(new lis());
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		}
	}
	/**
	 * Makes one BankCategory per filled index, in index order, so recommended banks come first
	 * when present. For example, with size 3 and namelist[0] null, the result holds the two normal
	 * groups.
	 */
	private ArrayList<BankCategory> getData() {
		ArrayList<BankCategory> list = new ArrayList<BankCategory>();
		for (int i = 0; i < size; i++) {
			// Index 0 stays empty when no recommended banks came.
			if (namelist[i] == null) continue;
			BankCategory category = new BankCategory(title[i]);
			for (int j = 0; j < namelist[i].length; j++) {
				category.addItem(namelist[i][j]);
			}
			list.add(category);
		}
		return list;
	}
	private class ItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			Intent intent = new Intent();
 			// The adapter's item at the tapped position is cast to String and handed back as the
 			// chosen bank.
 			intent.putExtra("bank", (String)adapter.getItem(position));
 			setResult(2, intent);
 			finish();
		}
	}

	class lis implements MySettingNet.onGetBankListListener {

		@Override
		public void onGetBankListSuccess(ArrayList<BankCard> banklist) {
			loading.dismiss();
			// A null or empty normal list ends the sequence here. No recommended request is sent
			// and no adapter is set, so the list stays blank.
			if ((banklist != null) && banklist.size() > 0) {
				size = banklist.size() + 1;
				title = new String[size];
				namelist = new String[size][];
				// Server group i lands at index i + 1. For example, three groups give size 4, with
				// their letters and bank names in slots 1 to 3.
				for (int i = 0; i < banklist.size(); i++) {
					title[i + 1] = new String();
					title[i + 1] = banklist.get(i).getFirst_word();
					namelist[i + 1] = new String[banklist.get(i)
							.getFirst_wordbanklist().length];
					for (int j = 0; j < namelist[i + 1].length; j++) {
						namelist[i + 1][j] = new String();
						namelist[i + 1][j] = banklist.get(i)
								.getFirst_wordbanklist()[j];
					}
				}
				// The spinner is shown again for the second request; each recommended callback
				// dismisses it.
				loading.show();
				banknet.GetRecommandBankList();
			} else {
				loading.dismiss();
				Toast.makeText(BankListActivity.this, "暂无数据",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onGetBankListFail(int state, String message) {
			// A failed normal list also leaves the screen with no adapter.
			loading.dismiss();
			Toast.makeText(BankListActivity.this, message, Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onGetRecommendBankListSuccess(String[] bankdata) {
			loading.dismiss();
			if ((bankdata != null) && (bankdata.length > 0)) {
				title[0] = new String();
				title[0] = "常用银行";
				namelist[0] = new String[bankdata.length];
				for (int i = 0; i < bankdata.length; i++) {
					namelist[0][i] = bankdata[i];
				}
				// The adapter is only built once both lists have arrived. An empty or failed
				// recommended list builds it on the normal groups alone.
				ArrayList<BankCategory> list = getData();
 				adapter = new BankCategoryAdapter(getBaseContext(), list);
				listView.setAdapter(adapter);
			} else {
				Toast.makeText(BankListActivity.this, "暂无数据",
						Toast.LENGTH_SHORT).show();
				adapter = new BankCategoryAdapter(getBaseContext(), getData());
				listView.setAdapter(adapter);
			}

		}

		@Override
		public void onGetRecommendBankListFail(int state, String message) {
			loading.dismiss();
			Toast.makeText(BankListActivity.this, message, Toast.LENGTH_SHORT)
					.show();
			adapter = new BankCategoryAdapter(getBaseContext(), getData());
			listView.setAdapter(adapter);
		}
	}
}
