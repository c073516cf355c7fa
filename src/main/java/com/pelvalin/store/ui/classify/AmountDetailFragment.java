/*
 * Lists one kind of account record, income or payout, for a user, paging through AmountNet with a
 * load-more gesture. onCreateView reads type and user_id from the fragment arguments, then
 * initData fetches page 1 through lis, which replaces the list and builds the adapter. Each
 * load-more waits a second, increments page and fetches through morelis, which appends results.
 * Any failure in morelis rolls page back so the same page is asked for again. The server's
 * hasmoredata flag, stored by both listeners, stops further paging.
 */
package com.pelvalin.store.ui.classify;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.pelvalin.store.R;
import com.pelvalin.store.model.Bill;
import com.pelvalin.store.net.AmountNet;
import com.pelvalin.store.ui.classify.adapter.BillListAdapter;
import com.pelvalin.store.widget.CircleLoading;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

public class AmountDetailFragment extends Fragment implements View.OnClickListener {
	
	View view;
	
	CircleLoading loading;
	
	ListView listView;
	BillListAdapter adapter;
	/**
	 * Replaced wholesale by lis and appended to by morelis; the adapter is given this list each
	 * time.
	 */
	ArrayList<Bill> list =new ArrayList<Bill>();
	AmountNet amountNet;
	int user_id = 0;
	String type = null;
	int goods_id = 0;
	/**
	 * Last page requested; getList always asks for page 1 without touching it.
	 */
	int page = 1;
	int pagesize = 10;
	boolean hasmoredata = true;
	private RefreshLayout mRefreshLayout;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.frag_amount_detail, container, false);
		Bundle b=getArguments();
		user_id = b.getInt("user_id");
		type = b.getString("type");
		loading = CircleLoading.getInstance(getActivity());
		initUI();
		initData();
		return view;
	}
	private void initUI() {

		loading.setMessage("加载中......");
		loading.setSpinnerType(2);
		listView=(ListView)view.findViewById(R.id.listview);
		mRefreshLayout=(RefreshLayout)view.findViewById(R.id.refreshLayout);
	}
	private void initData() {
		hasmoredata = true;
		getList();
		//refresh start
		mRefreshLayout.setEnableRefresh(false);
		mRefreshLayout.setEnableLoadMore(true);
		mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				mRefreshLayout.getLayout().postDelayed(new Runnable() {
					@Override
					public void run() {
						getList();
					}
				}, 1000);
			}
		});
		mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(final RefreshLayout refreshLayout) {
				refreshLayout.getLayout().postDelayed(new Runnable() {
					@Override
					public void run() {
						// With page at 1, the first load-more asks for page 2 of size 10; if it
						// fails, page drops back to 1 and the next attempt asks for page 2 again.
						if(hasmoredata){
							page++;
							getmoreList();
							// The footer is closed right after the request is sent, in both
							// branches.
							mRefreshLayout.finishLoadMore();
						}else{
							Toast.makeText(getActivity(), "数据全部加载完毕", Toast.LENGTH_SHORT).show();
							mRefreshLayout.finishLoadMore();
						}

					}
				}, 1000);
			}
		});
	}
	/**
	 * Sends the request first and attaches lis afterwards; results are handled on whichever
	 * listener AmountNet holds when it replies.
	 */
	private void getList() {
		amountNet = new AmountNet();
		amountNet.getAmountList(user_id,type,1,pagesize);
		amountNet.onSetAmountListener(new lis());
	}
	private void getmoreList() {
		amountNet = new AmountNet();
		amountNet.getAmountList(user_id,type,page,pagesize);
		amountNet.onSetAmountListener(new morelis());
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	class morelis implements AmountNet.onGetAmountListener {

		@Override
		public void onSystemFail(int errorcode, String errormsg) {
			loading.dismiss();
			page--;
			if (getActivity() != null) Toast.makeText(getActivity(), errormsg, Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onGetAmountListSuccess(ArrayList<Bill> list, boolean hasmoredata) {
			loading.dismiss();
			AmountDetailFragment.this.hasmoredata = hasmoredata;
			// If the first page was empty, no adapter exists yet, so this result is handled as a
			// first load by lis.
			if (adapter == null) {
				new lis().onGetAmountListSuccess(list, hasmoredata);
				return;
			}
			if(list.size()>0){
				// Appends onto the fragment's list, not the incoming one, so earlier pages stay
				// visible.
				AmountDetailFragment.this.list.addAll(list);
				adapter.setData(AmountDetailFragment.this.list);
			}
		}

		@Override
		public void onGetAmountListFail(int errorcode, String errormsg) {
			page--;
			if (getActivity() != null) Toast.makeText(getActivity(), errormsg, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onDataSuccess(String msg) {

		}

		@Override
		public void onDataFail(int errorcode, String errormsg) {
			page--;
			if (getActivity() != null) Toast.makeText(getActivity(), errormsg, Toast.LENGTH_SHORT).show();
		}
	}
	class lis implements AmountNet.onGetAmountListener {

		@Override
		public void onSystemFail(int errorcode, String errormsg) {
			loading.dismiss();
			if (getActivity() != null) Toast.makeText(getActivity(), errormsg, Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onGetAmountListSuccess(ArrayList<Bill> list, boolean hasmoredata) {
			loading.dismiss();
			// Returns if the fragment is detached, since getActivity is needed to build the
			// adapter.
			if (getActivity() == null) return;
			AmountDetailFragment.this.hasmoredata = hasmoredata;
			if(list.size()>0){
				listView.setVisibility(View.VISIBLE);
				AmountDetailFragment.this.list=list;
				adapter=new BillListAdapter(getActivity(),AmountDetailFragment.this.list);
				listView.setAdapter(adapter);
			}else{
				// An empty first page hides the list and leaves adapter null, which morelis checks
				// for.
				listView.setVisibility(View.GONE);
			}
		}

		@Override
		public void onGetAmountListFail(int errorcode, String errormsg) {
			if (getActivity() != null) Toast.makeText(getActivity(), errormsg, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onDataSuccess(String msg) {

		}

		@Override
		public void onDataFail(int errorcode, String errormsg) {
			if (getActivity() != null) Toast.makeText(getActivity(), errormsg, Toast.LENGTH_SHORT).show();
		}
	}
}
