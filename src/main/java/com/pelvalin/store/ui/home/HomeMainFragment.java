/*
 * Builds the store home page: a banner, four image tiles, category, recommended and hot sections,
 * a paged guess-you-like grid, a search bar and a message button. onCreateView inflates the layout
 * and initUI binds views and click handlers. initData then reads the logged-in member id and fires
 * six HomeIndexNet requests, whose answers arrive through lis; each callback fills its own section
 * and stores the list that the click handlers read. Pulling up for more swaps the net listener to
 * morelis, which appends pages, and page and hasmoredata carry the paging state between the two.
 * Taps open GoodsListAvtivity, GoodDetailActivity or other screens by Intent, except search and
 * cancel, which show and hide the search bar.
 */
package com.pelvalin.store.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvalin.store.MyApplication;
import com.pelvalin.store.R;
import com.pelvalin.store.WebViewActivity;
import com.pelvalin.store.data.MemberDAO;
import com.pelvalin.store.model.HomeIndex;
import com.pelvalin.store.net.HomeIndexNet;
import com.pelvalin.store.ui.classify.GoodDetailActivity;
import com.pelvalin.store.ui.classify.GoodsListAvtivity;
import com.pelvalin.store.ui.home.adapter.HomeCategoriesGridViewAdapter;
import com.pelvalin.store.ui.home.adapter.HomeGuessYouLikeListAdapter;
import com.pelvalin.store.ui.home.adapter.HomeHotListAdapter;
import com.pelvalin.store.ui.home.adapter.HomeRecommendListAdapter;
import com.pelvalin.store.ui.my.MessageActivity;
import com.pelvalin.store.widget.GlideImageLoader;
import com.pelvalin.store.widget.GridViewForScrollView;
import com.pelvalin.store.widget.ListViewForScrollView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.squareup.picasso.Picasso;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;

public class HomeMainFragment extends Fragment implements View.OnClickListener  {
    Banner banner;
    View view;
    /**
     * Banner entries from the last non-empty response. A banner tap reads the entry at the tapped
     * position.
     */
    ArrayList<HomeIndex> bannerlist;
    ArrayList<HomeIndex> categorylist;
    /**
     * Tile entries: indexes 0 to 3 back img1 to img4, and each tile click checks the size before
     * indexing.
     */
    ArrayList<HomeIndex> gridlist;
    /**
     * The list behind the guess-you-like adapter. morelis appends to this same object, so the
     * adapter shows new pages after notifyDataSetChanged.
     */
    ArrayList<HomeIndex> guessyoulikelist;
    HomeIndexNet homeIndexNet;
    GridView categoriesgridView;//类别网格列表
    GridView recommandGridView;//推荐产品网格列表
    ImageView img1,img2,img3,img4,message,search;//img1-4是宫格图片，message是消息，search是搜索
    ListViewForScrollView hotlistView;
    GridViewForScrollView gridView;
    HomeGuessYouLikeListAdapter adapter;
    RelativeLayout searchLayout;
    TextView cancel;
    EditText edt_search;
    /**
     * Page number of the guess-you-like list, starting at 1 with 9 items per request. It is raised
     * before each load-more request and lowered again by morelis on failure.
     */
    int page=1;
    private RefreshLayout mRefreshLayout;
    /**
     * Logged-in member id, sent with every home request and appended to the free-goods web page
     * URL.
     */
    int userid;
    /**
     * Holds the server's flag. While it is true, a load-more pull requests the next page;
     * otherwise the footer switches to its no-more-data state.
     */
    boolean hasmoredata=true;
    /**
     * Tracks whether searchLayout is visible, so the search and cancel buttons each act only in
     * the matching state.
     */
    boolean issearch=false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view= inflater.inflate(R.layout.fragment_home_main,container,false);
        // initUI must run before initData, because initData uses mRefreshLayout and other views
        // that initUI looks up.
        initUI();
        initData();
        return view;
    }

    private void initUI(){
        banner=view.findViewById(R.id.banner);
        categoriesgridView=view.findViewById(R.id.gv_category);
        recommandGridView=view.findViewById(R.id.gv_recommend);
        hotlistView=view.findViewById(R.id.lv_hot);
        img1=view.findViewById(R.id.img1);
        img2=view.findViewById(R.id.img2);
        img3=view.findViewById(R.id.img3);
        img4=view.findViewById(R.id.img4);
        message=view.findViewById(R.id.img_message);
        search=view.findViewById(R.id.img_search);
        gridView=view.findViewById(R.id.gridview);
        searchLayout=view.findViewById(R.id.ll_search);
        edt_search=view.findViewById(R.id.edt_search);
        mRefreshLayout=view.findViewById(R.id.refreshLayout);
        cancel=view.findViewById(R.id.txt_cancle);

        img1.setOnClickListener(this);
        img2.setOnClickListener(this);
        img3.setOnClickListener(this);
        img4.setOnClickListener(this);
        message.setOnClickListener(this);
        search.setOnClickListener(this);
        cancel.setOnClickListener(this);

        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // A banner opens the goods list with category 0 and the entry's link data as the
                // search keyword.
                initKeywordIntent(0,bannerlist.get(position).getLink_data());
            }
        });

        categoriesgridView.setOnItemClickListener(new categoryGridViewClick());

        edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String keyword=edt_search.getText().toString();
                // Submitting hides the search bar and clears issearch before leaving, so the bar
                // is closed and the flag matches it.
                searchLayout.setVisibility(View.GONE);
                issearch=false;
                Intent intent=new Intent(getActivity(), GoodsListAvtivity.class);
                intent.putExtra("category_id",0);
                intent.putExtra("keyword",keyword);
                startActivity(intent);
                return false;
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                initDetailIntent(guessyoulikelist.get(position).getGoods_id());
            }
        });
    }

    private void initData(){
        // Every request below uses this id. The listener is registered only after all six requests
        // are issued.
        userid=new MemberDAO(getActivity()).getLoginMember().getMemberid();
        homeIndexNet=new HomeIndexNet();
        homeIndexNet.GetBannerList(userid);
        homeIndexNet.GetCategryList(userid);
        homeIndexNet.GetGridList(userid);
        homeIndexNet.GetRecommendList(userid);
        homeIndexNet.GetHotList(userid);
        homeIndexNet.GetGuessYouLikeList(userid,page,9);
        homeIndexNet.onSetHomeIndexListener(new lis());

        // Pull-to-refresh is off. Only pulling up at the bottom is enabled, and that loads the
        // next guess-you-like page.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setEnableLoadMore(true);
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                refreshlayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs 1000 ms after the pull. finishLoadMore is called right after the
                        // request is issued, not when its answer arrives. Example: page 1 is
                        // loaded, a pull raises page to 2 and requests page 2; if that fails,
                        // morelis sets page back to 1, so the next pull asks for 2 again.
                        if(hasmoredata){
                            page++;
                            homeIndexNet.GetGuessYouLikeList(userid,page,9);
                            // Registers morelis, whose guess-you-like callback appends the new
                            // page instead of replacing the grid, and whose failure callbacks
                            // lower page again. Its other callbacks do nothing.
                            homeIndexNet.onSetHomeIndexListener(new morelis());
                            mRefreshLayout.finishLoadMore();
                        }
                        else{
                            Toast.makeText(getActivity(),"数据全部加载完毕",Toast.LENGTH_SHORT).show();
                            mRefreshLayout.finishLoadMoreWithNoMoreData();
                        }

                    }
                }, 1000L);
            }
        });
    }

    /**
     * Handles the initial load: each success callback with a non-empty list stores it and binds
     * its section. Empty lists are ignored, and so are the grid, recommend, hot, category and
     * guess-you-like failures. System and banner failures show the reason as a toast.
     */
    class lis implements HomeIndexNet.onGetHomeIndexListener{
        @Override
        public void onSystemFail(int code, String reason) {
            // getActivity() is null once the fragment is detached, and a toast needs a context, so
            // the reason is dropped then.
            if(getActivity()==null) return;
            Toast.makeText(getActivity(),reason,Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetBannerListSuccess(ArrayList<HomeIndex> banner) {
            if(banner.size()>0){
                bannerlist=banner;
                // Collects only the image URLs, in response order, so banner position i matches
                // bannerlist entry i for the click handler.
                ArrayList<String> imgs=new ArrayList<>();
                for(int i=0;i<bannerlist.size();i++){
                    imgs.add(bannerlist.get(i).getImage());
                }
                HomeMainFragment.this.banner.setImages(imgs)
                        .setImageLoader(new GlideImageLoader())
                        .start();
            }
        }

        @Override
        public void onGetBannerListFail(int code, String reason) {
            if(getActivity()==null) return;
            Toast.makeText(getActivity(),reason,Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onGetGridListSuccess(ArrayList<HomeIndex> gridlist) {
            if(getActivity()==null) return;
            if(gridlist.size()>0){
                HomeMainFragment.this.gridlist=gridlist;
                // Images load only when at least four entries exist. With one to three entries,
                // the list is still stored and the matching tiles stay clickable but show no
                // image.
                if(gridlist.size()>3){
                    Picasso.with(getActivity()).load(gridlist.get(0).getImage()).into(img1);
                    Picasso.with(getActivity()).load(gridlist.get(1).getImage()).into(img2);
                    Picasso.with(getActivity()).load(gridlist.get(2).getImage()).into(img3);
                    Picasso.with(getActivity()).load(gridlist.get(3).getImage()).into(img4);
                }
            }
        }

        @Override
        public void onGetGridListFail(int code, String reason) {
        }

        @Override
        public void onGetRecommendListSuccess(ArrayList<HomeIndex> recommandlist) {
            if(recommandlist.size()>0){
                HomeRecommendListAdapter homeRecommendListAdapter=new HomeRecommendListAdapter(getActivity(),recommandlist);
                recommandGridView.setAdapter(homeRecommendListAdapter);

                // The click handler captures this response's list, so each position maps to the
                // entry the adapter shows there.
                recommandGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        initDetailIntent(recommandlist.get(position).getGoods_id());
                    }
                });
            }
        }

        @Override
        public void onGetRecommendListFail(int code, String reason) {

        }

        @Override
        public void onGetHotListSuccess(ArrayList<HomeIndex> hotlist) {
            if (hotlist.size()>0){
                HomeHotListAdapter homeHotListAdapter=new HomeHotListAdapter(getActivity(),hotlist);
                hotlistView.setAdapter(homeHotListAdapter);
            }
        }

        @Override
        public void onGetHotListFail(int code, String reason) {

        }

        @Override
        public void onGetCategoriesListSuccess(ArrayList<HomeIndex> categories) {
            if(categories.size()>0){
                categorylist=categories;
                HomeCategoriesGridViewAdapter homeCategoriesGridViewAdapter=new HomeCategoriesGridViewAdapter(getActivity(),categories);
                categoriesgridView.setAdapter(homeCategoriesGridViewAdapter);
            }
        }

        @Override
        public void onGetCategoriesListFail(int code, String reason) {

        }

        @Override
        public void onGetGuessYouLikeListSuccess(ArrayList<HomeIndex> guessyoulikelist,boolean hasmoredata) {
            if(guessyoulikelist.size()>0){
                HomeMainFragment.this.guessyoulikelist=guessyoulikelist;
                // hasmoredata is updated only for a non-empty page, so an empty first page leaves
                // it at its initial true and load-more stays possible.
                HomeMainFragment.this.hasmoredata=hasmoredata;
                // A new adapter replaces any earlier one, so this path shows only this response's
                // items.
                adapter=new HomeGuessYouLikeListAdapter(getActivity(),guessyoulikelist);
                gridView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onGetGuessYouLikeListFail(int code, String reason) {

        }
    }

    class morelis implements HomeIndexNet.onGetHomeIndexListener{
        @Override
        public void onSystemFail(int code, String reason) {
            page--;
        }

        @Override
        public void onGetBannerListSuccess(ArrayList<HomeIndex> banner) {

        }

        @Override
        public void onGetBannerListFail(int code, String reason) {
        }

        @Override
        public void onGetGridListSuccess(ArrayList<HomeIndex> gridlist) {

        }

        @Override
        public void onGetGridListFail(int code, String reason) {

        }

        @Override
        public void onGetRecommendListSuccess(ArrayList<HomeIndex> recommandlist) {

        }

        @Override
        public void onGetRecommendListFail(int code, String reason) {

        }

        @Override
        public void onGetHotListSuccess(ArrayList<HomeIndex> hotlist) {

        }

        @Override
        public void onGetHotListFail(int code, String reason) {

        }

        @Override
        public void onGetCategoriesListSuccess(ArrayList<HomeIndex> categories) {
        }

        @Override
        public void onGetCategoriesListFail(int code, String reason) {

        }

        @Override
        public void onGetGuessYouLikeListSuccess(ArrayList<HomeIndex> guessyoulikelist,boolean hasmoredata) {
            // The flag is updated before the size check, so the server's value takes effect even
            // for an empty page. While there is no list yet (the first page was empty), lis
            // takes the page.
            HomeMainFragment.this.hasmoredata=hasmoredata;
            if(HomeMainFragment.this.guessyoulikelist==null){
                new lis().onGetGuessYouLikeListSuccess(guessyoulikelist,hasmoredata);
                return;
            }
            if(guessyoulikelist.size()>0){
                // Items are added to the list the current adapter already holds, so earlier pages
                // stay and notifyDataSetChanged redraws the grown grid.
                for (HomeIndex m:guessyoulikelist){
                    HomeMainFragment.this.guessyoulikelist.add(m);
                }
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onGetGuessYouLikeListFail(int code, String reason) {
            page--;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.img_search:
                // The search icon only shows the bar; a tap while the bar is already open changes
                // nothing.
                if(!issearch){
                    issearch=true;
                    searchLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.img_message:
                Intent intent=new Intent(getActivity(), MessageActivity.class);
                startActivity(intent);
                break;
            case R.id.img1:
                // link_data must be a decimal goods id here, because Integer.parseInt throws
                // NumberFormatException on anything else. A slot with no entry (none yet, or fewer
                // than four) does nothing.
                if(gridlist!=null&&gridlist.size()>0) initDetailIntent(Integer.parseInt(gridlist.get(0).getLink_data()));
                break;
            case R.id.img2:
                if(gridlist!=null&&gridlist.size()>1) initDetailIntent(Integer.parseInt(gridlist.get(1).getLink_data()));
                break;
            case R.id.img3:
                if(gridlist!=null&&gridlist.size()>2) initDetailIntent(Integer.parseInt(gridlist.get(2).getLink_data()));
                break;
            case R.id.img4:
                if(gridlist!=null&&gridlist.size()>3) initDetailIntent(Integer.parseInt(gridlist.get(3).getLink_data()));
                break;
            case R.id.txt_cancle://取消搜索
                if(issearch){
                    issearch=false;
                    searchLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Opens the goods list for a category or a keyword. Callers pass category 0 for keyword
     * searches and an empty keyword for category browsing.
     */
    private void initKeywordIntent(int categoryid,String keyword){
        Intent intent=new Intent(getActivity(),GoodsListAvtivity.class);
        intent.putExtra("category_id",categoryid);
        intent.putExtra("keyword",keyword);
        startActivity(intent);
    }

    /**
     * Opens the detail screen for one goods id, passed under the extra name goodsid.
     */
    private void initDetailIntent(int goodid){
        Intent intent=new Intent(getActivity(),GoodDetailActivity.class);
        intent.putExtra("goodsid",goodid);
        startActivity(intent);
    }

    class categoryGridViewClick implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Each data_type selects one target and the checks don't overlap, so at most one
            // screen opens. Values below 3 open the goods list for the entry's category, 3 opens
            // the upgrade list, 4 the classify screen and 5 a web page; anything above 5 does
            // nothing.
            int datatype=categorylist.get(position).getData_type();
            if(datatype<3){
                initKeywordIntent(categorylist.get(position).getCategory_id(),"");
            }
            if(datatype==3){
                Intent intent=new Intent(getActivity(),UpgradeGoodListActivity.class);
                startActivity(intent);
            }
            if(datatype==4){//分类
                Intent intent=new Intent(getActivity(),ClassifyActivity.class);
                startActivity(intent);
            }

            if(datatype==5){
                Intent intent=new Intent(getContext(),WebViewActivity.class);
                // Builds the URL from the app setting's free URL plus the member id as a query
                // parameter. For member 42 the result is that URL followed by ?user_id=42.
                intent.putExtra("url",MyApplication.getInstance().setting.getFree_url()+"?user_id="+userid);
                startActivity(intent);
            }
        }
    }
}
