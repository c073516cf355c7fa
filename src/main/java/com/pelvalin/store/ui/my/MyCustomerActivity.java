/*
 * Shows a paged list of a user's customers, switching between a VIP list and a normal list and
 * filtering by a search keyword. initView wires the views and the search box. Then initData,
 * initnormalData or initSearchData each issue a first-page request and install load-more handlers
 * that fetch further pages after a one-second delay. Every request builds a fresh ChildrenNet
 * stored in net, and the result arrives in one of the inner listeners, which replace or extend the
 * shared list and push it to the adapter. The fields type, keyword, page and hasmoredata carry the
 * current mode and paging position between these calls.
 */
package com.pelvalin.store.ui.my;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvalin.store.BaseActivity;
import com.pelvalin.store.R;
import com.pelvalin.store.model.Children;
import com.pelvalin.store.net.ChildrenNet;
import com.pelvalin.store.ui.my.Adapter.MyCustomerAdapter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

public class MyCustomerActivity extends BaseActivity implements View.OnClickListener{

    ImageView backImageView;
    private ListView listView;
    private RefreshLayout mRefreshLayout;
    ArrayList<Children> list;
    /**
     * page is the 1-based index of the last page requested. It is reset to 1 on search and on each
     * toggle, and each load-more raises it by one. For example, after two load-mores the request
     * asks for page 3 with 10 rows.
     */
    int page = 1;
    MyCustomerAdapter adapter;
    ChildrenNet net;
    /**
     * type is sent to GetList as the list kind. The code uses "vip" and "normal" and starts in
     * "vip".
     */
    String type = "vip";
    TextView totalcountTextView,normalnumberTextView,customerTextview;
    RelativeLayout normalLayout;
    EditText editText;
    /**
     * Only the search requests send keyword. The VIP and normal fetches pass an empty string
     * instead.
     */
    String  keyword = "";
    /**
     * hasmoredata is set to true before every first-page request and then overwritten by the
     * hasmore flag of a non-empty first page.
     */
    boolean hasmoredata = true;
    /**
     * userid comes from the launching intent, defaults to 0 when the extra is absent, and is sent
     * with every request.
     */
    int userid;

    @Override
    public void initView() {
        setContentView(R.layout.activity_my_customer);
        userid = getIntent().getIntExtra("userid",0);
        backImageView = findViewById(R.id.img_back);
        backImageView.setOnClickListener(this);
        listView = findViewById(R.id.listview);
        totalcountTextView = findViewById(R.id.txt_totalcount);
        normalLayout = findViewById(R.id.rl_normal);
        normalnumberTextView = findViewById(R.id.txt_normalnumber);
        customerTextview = findViewById(R.id.txt_customer);
        editText = findViewById(R.id.edt_search);
        normalLayout.setOnClickListener(this);
        // Every editor action, whatever its id or key event, takes the current text as the keyword
        // and restarts the search from page 1. Returning false leaves the action unconsumed, so
        // the default handling still runs.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                keyword = editText.getText().toString();
                page = 1;
                initSearchData();
                return false;
            }
        });
        // list is still null here. Rows reach the adapter later through setData in the listeners.
        adapter = new MyCustomerAdapter(this,list);
        listView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        // This lookup relies on initView having already set the content view. Each init method
        // repeats it.
        mRefreshLayout = findViewById(R.id.refreshLayout);
        hasmoredata = true;
        // Loads page 1 of the current type through lis, which replaces the list and sets the total
        // label.
        getList();
        // Pull-to-refresh is switched off and load-more on. The refresh listener below is
        // registered anyway.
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
                },1000);
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // When hasmoredata is false, page is left unchanged and only the
                        // all-loaded toast shows.
                        if (hasmoredata) {
                            page++;
                            getmoreList();
                            // The footer is closed as soon as the request is issued, before its
                            // listener runs.
                            mRefreshLayout.finishLoadMore();
                        } else{
                            Toast.makeText(MyCustomerActivity.this, "数据全部加载完毕", Toast.LENGTH_SHORT).show();
                            mRefreshLayout.finishLoadMore();
                        }
                    }
                },1000);
            }
        });
        // This is a second first-page request, for the normal members. Its listener, normallis,
        // only fills their count label, while getList's lis fills the list itself.
        net = new ChildrenNet();
        net.GetList(userid,"normal","",1,10);
        net.onSetListener(new normallis());
    }

    /**
     * getList replaces the list through lis. getmoreList appends through morelist using the
     * current page. Both send type with no keyword.
     */
    private void getList() {
        net = new ChildrenNet();
        net.GetList(userid,type,"",1,10);
        net.onSetListener(new lis());
    }
    private void getmoreList() {
        net = new ChildrenNet();
        net.GetList(userid,type,"",page,10);
        net.onSetListener(new morelist());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            // isvip starts true, so the first tap switches to the normal list and relabels the
            // button for VIP. The second tap returns to the VIP list through initData, which also
            // refetches the normal count.
            case R.id.rl_normal:
                // type is set to normal before the branch, so the else branch must reset it to vip
                // before initData reads it.
                type = "normal";
                page = 1;
                if(isvip){
                    isvip = false;
                    initnormalData();
                    customerTextview.setText("VIP用户");
                }else{
                    isvip =true;
                    type= "vip";
                    initData();
                    customerTextview.setText("普通用户");
                }
                break;
        }
    }

    /**
     * isvip is true while the VIP list is showing and flips on every tap of rl_normal.
     */
    boolean isvip = true;

    /**
     * Sets up paging the same way as initData, but the first page goes to normalfirstlis, which
     * also updates the normal count. No separate count request is sent.
     */
    public void initnormalData() {
        mRefreshLayout = findViewById(R.id.refreshLayout);
        hasmoredata = true;
        getnormalList();
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setEnableLoadMore(true);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                mRefreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getnormalList();
                    }
                }, 1000);
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (hasmoredata) {
                            page++;
                            getmorenormalList();
                            mRefreshLayout.finishLoadMore();
                        } else {
                            Toast.makeText(MyCustomerActivity.this, "数据全部加载完毕", Toast.LENGTH_SHORT).show();
                            mRefreshLayout.finishLoadMore();
                        }
                    }
                }, 1000);
            }
        });
    }
    /**
     * Both normal fetches read type, which onClick sets to normal before calling initnormalData.
     */
    private void getnormalList() {
        net = new ChildrenNet();
        net.GetList(userid,type,"",1,10);
        net.onSetListener(new normalfirstlis());
    }
    private void getmorenormalList() {
        net = new ChildrenNet();
        net.GetList(userid,type,"",page,10);
        net.onSetListener(new morelist());
    }


    /**
     * Keeps the current type and filters by keyword. The first page goes through lis, and
     * load-more sends the keyword with the raised page. The refresh listener here reloads through
     * getList, which sends no keyword.
     */
    public void initSearchData() {
        mRefreshLayout = findViewById(R.id.refreshLayout);
        hasmoredata = true;
        getSearchList();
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
                },1000);
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (hasmoredata) {
                            page++;
                            getmoreSearchList();
                            mRefreshLayout.finishLoadMore();
                        } else{
                            Toast.makeText(MyCustomerActivity.this, "数据全部加载完毕", Toast.LENGTH_SHORT).show();
                            mRefreshLayout.finishLoadMore();
                        }
                    }
                },1000);
            }
        });
        // Like initData, this ends with an unfiltered first-page request for the normal count.
        net = new ChildrenNet();
        net.GetList(userid,"normal","",1,10);
        net.onSetListener(new normallis());
    }
    private void getSearchList() {
        net = new ChildrenNet();
        net.GetList(userid,type,keyword,1,10);
        net.onSetListener(new lis());
    }
    private void getmoreSearchList() {
        net = new ChildrenNet();
        net.GetList(userid,type,keyword,page,10);
        net.onSetListener(new morelist());
    }



    /**
     * Writes only the normal count label. It leaves list, page and hasmoredata as they were.
     */
    class normallis implements ChildrenNet.onGetListener {

        @Override
        public void onSystemFail(int statusCode, String message) {
            Toast.makeText(MyCustomerActivity.this,message,Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetListSuccess(ArrayList<Children> alist, boolean hasmore, int totalcount) {
            // An empty page sets the label to zero whatever totalcount says.
            if(alist.size()>0){
                // The label uses totalcount from the response, not alist.size(). A page of 10
                // rows can therefore show a larger total.
                normalnumberTextView.setText(totalcount+"人");
            }else{
                normalnumberTextView.setText("0人");
            }
        }

        @Override
        public void onGetListFail(int statusCode, String message) {
            Toast.makeText(MyCustomerActivity.this,message,Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Handles the first normal page. A non-empty result replaces list, sets both count labels and
     * shows the list view. An empty one hides the list view and zeroes only the total label.
     */
    class normalfirstlis implements ChildrenNet.onGetListener {

        @Override
        public void onSystemFail(int statusCode, String message) {
            Toast.makeText(MyCustomerActivity.this,message,Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetListSuccess(ArrayList<Children> alist, boolean hasmore, int totalcount) {
            if(alist.size()>0){
                listView.setVisibility(View.VISIBLE);
                list = alist;
                // hasmoredata takes the hasmore flag as it comes. The load-more runnables read it
                // to decide whether to bump page and fetch again.
                hasmoredata = hasmore;
                normalnumberTextView.setText(totalcount+"人");
                totalcountTextView.setText(totalcount+"人");
                adapter.setData(list);
            }else{
                listView.setVisibility(View.GONE);
                totalcountTextView.setText("0人");
            }
        }

        @Override
        public void onGetListFail(int statusCode, String message) {
            Toast.makeText(MyCustomerActivity.this,message,Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Same handling as normalfirstlis but for the normal count, used for the VIP and search first
     * pages.
     */
    class lis implements ChildrenNet.onGetListener {

        @Override
        public void onSystemFail(int statusCode, String message) {
            Toast.makeText(MyCustomerActivity.this,message,Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetListSuccess(ArrayList<Children> alist, boolean hasmore, int totalcount) {
            // Success here sets only the total label, so in VIP and search mode the normal count
            // comes from normallis alone.
            if(alist.size()>0){
                listView.setVisibility(View.VISIBLE);
                list = alist;
                hasmoredata = hasmore;
                totalcountTextView.setText(totalcount+"人");
                adapter.setData(list);
            }else{
                // An empty page hides the list view but keeps the previous list and hasmoredata
                // values.
                listView.setVisibility(View.GONE);
                totalcountTextView.setText("0人");
            }
        }

        @Override
        public void onGetListFail(int statusCode, String message) {
            Toast.makeText(MyCustomerActivity.this,message,Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * All three callbacks have empty bodies, so a request using this listener changes no state and
     * shows no message.
     */
    class morenormallist implements ChildrenNet.onGetListener {

        @Override
        public void onSystemFail(int statusCode, String message) {
        }

        @Override
        public void onGetListSuccess(ArrayList<Children> alist, boolean hasmore, int totalcount) {
        }

        @Override
        public void onGetListFail(int statusCode, String message) {
        }
    }
    /**
     * hasmore is not read here, so hasmoredata keeps the value from the last non-empty first page.
     */
    class morelist implements ChildrenNet.onGetListener {

        /**
         * Failures on later pages show no message and leave list unchanged.
         */
        @Override
        public void onSystemFail(int statusCode, String message) {
        }

        @Override
        public void onGetListSuccess(ArrayList<Children> alist, boolean hasmore, int totalcount) {
            System.out.print(alist);
            // the first page may have come back empty and left no list
            if (list == null) {
                list = new ArrayList<>();
            }
            // addAll keeps the earlier rows. For example, a first page of 10 plus a second page of
            // 4 gives the adapter 14 rows.
            list.addAll(alist);
            adapter.setData(list);
        }

        @Override
        public void onGetListFail(int statusCode, String message) {
        }
    }
}
