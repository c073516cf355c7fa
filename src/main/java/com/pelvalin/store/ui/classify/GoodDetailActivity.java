/*
 * Hosts a goods detail screen with two pages in a ViewPager: GoodDetailFragment at index 0 and
 * GoodCommandFragment at index 1. Both pages get the goods_id read from the goodsid extra. The
 * header labels text1 and text2 switch pages on tap, and the page-change listener recolours them
 * on swipe, so the pink label tracks the visible page either way. A GoodDetailNet request fetches
 * the item for the logged-in member, and its reply fills the share fields. The share icon opens a
 * bottom dialog whose buttons are routed back into onClick, which sends a web link through Umeng
 * ShareAction to WEIXIN or WEIXIN_CIRCLE.
 */
package com.pelvalin.store.ui.classify;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvalin.store.R;
import com.pelvalin.store.data.MemberDAO;
import com.pelvalin.store.model.GoodDetail;
import com.pelvalin.store.net.GoodDetailNet;
import com.pelvalin.store.widget.TabFragmentPagerAdapter;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

public class GoodDetailActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Read from the goodsid extra and 0 when it is absent; passed to both pages and to the detail
     * request.
     */
    int goods_id;
    GoodDetailFragment frag1;
    GoodCommandFragment frag2;
    ImageView shareImageView;
    ImageView backImageView;
    TextView commandTextView, detailTextView;
    ViewPager myViewPager;

    private TabFragmentPagerAdapter adapter;
    private List<Fragment> list;
    Dialog serviceDialog;
    /**
     * Share fields; they stay null until DetailListener receives a non-null detail.
     */
    String url, title, coverimg, description;


    /**
     * Reports the share outcome with a long toast; onStart does nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(GoodDetailActivity.this, "成功了", Toast.LENGTH_LONG).show();

        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(GoodDetailActivity.this, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();

        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(GoodDetailActivity.this, "取消了", Toast.LENGTH_LONG).show();

        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_detail);

        Intent intent = getIntent();
        // The extra key here is goodsid, while the fragments read goods_id from their arguments.
        goods_id = intent.getIntExtra("goodsid", 0);
        initView();
        initData();
    }

    public void initView() {
        shareImageView = (ImageView) this.findViewById(R.id.img_share);
        backImageView = (ImageView) this.findViewById(R.id.img_back);
        detailTextView = (TextView) this.findViewById(R.id.text1);
        commandTextView = (TextView) this.findViewById(R.id.text2);
        myViewPager = (ViewPager) this.findViewById(R.id.mViewPager);
        detailTextView.setOnClickListener(this);
        commandTextView.setOnClickListener(this);
        // Keeps the label colours in step with swipes; taps in onClick set the page and the
        // colours directly.
        myViewPager.setOnPageChangeListener(new MyPagerChangeListener());
        backImageView.setOnClickListener(this);
        shareImageView.setOnClickListener(this);

    }

    public void initData() {
        frag1 = new GoodDetailFragment();
        frag2 = new GoodCommandFragment();


        // One Bundle is shared by both fragments, so both read the same goods_id.
        Bundle bundle = new Bundle();
        bundle.putInt("goods_id", goods_id);
        frag1.setArguments(bundle);
        frag2.setArguments(bundle);

        list = new ArrayList<Fragment>();

        list.add(frag1);
        list.add(frag2);

        adapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), list);
        myViewPager.setAdapter(adapter);
        // Page 0 is the detail page, so its label starts pink to match.
        myViewPager.setCurrentItem(0);
        detailTextView.setTextColor(getResources().getColor(R.color.pink));

        // The detail request carries the logged-in member's id from MemberDAO along with goods_id.
        int member_id = new MemberDAO(GoodDetailActivity.this).getLoginMember().getMemberid();
        GoodDetailNet goodDetailNet = new GoodDetailNet();
        goodDetailNet.GetGoodDetail(goods_id, member_id);
        goodDetailNet.onSetGoodDetailListener(new DetailListener());


    }

    /**
     * Handles the header, back and share taps and also the share dialog's buttons, because
     * initServiceDialog registers this activity as their listener.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                this.finish();

                break;

            case R.id.text1:
                myViewPager.setCurrentItem(0);
                detailTextView.setTextColor(getResources().getColor(R.color.pink));
                commandTextView.setTextColor(getResources().getColor(R.color.text_black));
                break;
            case R.id.text2:
                myViewPager.setCurrentItem(1);
                detailTextView.setTextColor(getResources().getColor(R.color.text_black));
                commandTextView.setTextColor(getResources().getColor(R.color.pink));
                break;
            case R.id.img_share:
                initServiceDialog();
                break;
            case R.id.btn_cancelshare:
                serviceDialog.dismiss();
                break;
            // Builds a web share card from the fields DetailListener filled, sends it to WEIXIN
            // and closes the dialog; ll_wechatcircle does the same for WEIXIN_CIRCLE.
            case R.id.ll_wechatfriend:
                UMImage image = new UMImage(GoodDetailActivity.this, coverimg);//网络图片
                UMWeb web = new UMWeb(url);
                web.setTitle(title);//标题
                web.setThumb(image);  //缩略图
                web.setDescription(description);//描述
                new ShareAction(GoodDetailActivity.this)
                        .setPlatform(SHARE_MEDIA.WEIXIN)
                        .withMedia(web)
                        .setCallback(shareListener)
                        .share();

                serviceDialog.dismiss();
                break;
            case R.id.ll_wechatcircle:
                UMImage umImage = new UMImage(GoodDetailActivity.this, coverimg);//网络图片
                UMWeb umWeb = new UMWeb(url);
                umWeb.setTitle(title);//标题
                umWeb.setThumb(umImage);  //缩略图
                umWeb.setDescription(description);//描述
                new ShareAction(GoodDetailActivity.this)
                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withMedia(umWeb)
                        .setCallback(shareListener)
                        .share();
                serviceDialog.dismiss();
                break;
        }

    }

    /**
     * A new dialog and layout are built on each share tap; serviceDialog always points to the
     * latest one, which the dialog buttons dismiss.
     */
    private void initServiceDialog() {
        serviceDialog = new Dialog(GoodDetailActivity.this, R.style.my_dialog);
        RelativeLayout root = (RelativeLayout) LayoutInflater.from(GoodDetailActivity.this).inflate(R.layout.dialog_share, null);
        View wechatfriend = root.findViewById(R.id.ll_wechatfriend);
        wechatfriend.setOnClickListener(this);
        View wechatcircle = root.findViewById(R.id.ll_wechatcircle);
        wechatcircle.setOnClickListener(this);
        View cancelshare = root.findViewById(R.id.btn_cancelshare);
        cancelshare.setOnClickListener(this);


        serviceDialog.setContentView(root);
        Window dialogWindow = serviceDialog.getWindow();
        // Anchors the dialog to the bottom of the screen; the width set below stretches it across
        // the full screen.
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.dialogstyle); // 添加动画
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.x = 0; // 新位置X坐标
        lp.y = -20; // 新位置Y坐标
        lp.width = getResources().getDisplayMetrics().widthPixels; // 宽度
        // Measuring with 0 and 0 passes UNSPECIFIED MeasureSpecs, so the layout reports its
        // natural height, which becomes the window height.
        root.measure(0, 0);
        lp.height = root.getMeasuredHeight();

        lp.alpha = 9f; // 透明度

        dialogWindow.setAttributes(lp);
        serviceDialog.show();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    public class MyPagerChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @SuppressWarnings("deprecation")
        @Override
        public void onPageSelected(int position) {

            // Applies the same colour rules as the text1 and text2 taps in onClick when a swipe
            // changes the page.
            switch (position) {
                case 0:
                    detailTextView.setTextColor(getResources().getColor(R.color.pink));
                    commandTextView.setTextColor(getResources().getColor(R.color.text_black));
                    break;
                case 1:
                    detailTextView.setTextColor(getResources().getColor(R.color.text_black));
                    commandTextView.setTextColor(getResources().getColor(R.color.pink));
                    break;
            }
        }
    }

    class DetailListener implements GoodDetailNet.onGetGoodDetailListener {


        @Override
        public void onGetDetailSuccess(GoodDetail detail) {
            // A null detail leaves the share fields unchanged; the failure callbacks do nothing.
            if (detail != null) {
                url = detail.getShare_url();
                title = detail.getShare_title();
                coverimg = detail.getCover_image();
                description = detail.getShare_description();
            }
        }

        @Override
        public void onGetDetailListFail(int errorCode, String errorMessage) {

        }

        @Override
        public void onSystemFail(int errorcode, String errormsg) {

        }
    }

}
