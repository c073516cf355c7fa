/*
 * Shows the member VIP page in a WebView and lets the user share an invitation card. On creation
 * it loads the logged-in member from MemberDAO and opens the VIP address from the app settings,
 * with that member's id and the platform appended. It also turns on JavaScript and exposes a
 * bridge named "android" whose methods open the goods detail screen or the upgrade list. A
 * WebViewClient shows a loading title while pages load and keeps followed links inside the
 * WebView. The share icon opens a bottom dialog whose two entries send a web card through the
 * Umeng ShareAction, with each outcome reported by a toast.
 */
package com.pelvalin.store.ui.vip;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvalin.store.MyApplication;
import com.pelvalin.store.R;
import com.pelvalin.store.data.MemberDAO;
import com.pelvalin.store.model.Member;
import com.pelvalin.store.ui.classify.GoodDetailActivity;
import com.pelvalin.store.ui.home.UpgradeGoodListActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * VIP首页
 */
public class VIPMainFragment extends Fragment implements View.OnClickListener {

    View view;

    private WebView webView;
    /**
     * Set by initData and read again when share links are built, so onClick depends on
     * onCreateView having run first.
     */
    Member member;
    TextView titleTextView;
    ImageView shareImageView;
    /**
     * A new dialog is built on each tap of the share icon; the cancel and share branches dismiss
     * the newest one.
     */
    Dialog serviceDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_vipmain, container, false);

        webView = (WebView) view.findViewById(R.id.webview);
        titleTextView = (TextView) view.findViewById(R.id.txt_title);

        shareImageView = (ImageView) view.findViewById(R.id.img_share);
        shareImageView.setOnClickListener(this);

        // Must run after webView and titleTextView are bound, because initData and the
        // WebViewClient callbacks use both.
        initData();

        return view;
    }

    private void initData() {
        member = new MemberDAO(getActivity()).getLoginMember();

        String url = MyApplication.getInstance().setting.getVip_url();
        // The member id is appended as user_id and platform=android as a fixed second parameter,
        // both after a single question mark.
        webView.loadUrl(url + "?user_id=" + member.getMemberid() + "&platform=android");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Page script reaches the bridge as the global object android, and only methods marked
        // @JavascriptInterface are callable on it.
        webView.addJavascriptInterface(new JavaScriptinterface(getActivity()), "android");
        webView.setWebViewClient(webViewClient);
    }

    /**
     * The title shows the loading label on every page start and every followed link, and switches
     * back to VIP when a load finishes.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        // 网页开始加载的时候
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            titleTextView.setText("加载中");
        }

        // 网页加载结束的时候
        @Override
        public void onPageFinished(WebView view, String url) {
            titleTextView.setText("VIP");
        }

        // 网页发生跳转的时候
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            titleTextView.setText("加载中");
            // The link is loaded in this WebView; returning true says the app has handled it.
            view.loadUrl(url);
            return true;
        }
    };

    /**
     * The start callback does nothing; every other outcome shows a long toast, and the error toast
     * adds the throwable's message.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(getContext(), "成功了", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(getContext(), "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(getContext(), "取消了", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    public void onClick(View v) {
        // One handler serves the share icon and the three dialog controls; clicks from any other
        // id fall through with no action.
        switch (v.getId()) {
            case R.id.img_share:
                initServiceDialog();
                break;
            case R.id.btn_cancelshare:
                serviceDialog.dismiss();
                break;
            case R.id.ll_wechatfriend:
                // 微信分享
                UMImage image = new UMImage(getContext(), R.mipmap.icon_logo);
                // The card links to the invite page for this member's id and uses the app logo as
                // its thumbnail.
                UMWeb web = new UMWeb("http://share.shop.example/h5/share?user_id=" + member.getMemberid());
                web.setTitle("加入好物VIP");
                web.setThumb(image);
                web.setDescription("加入好物VIP，享受更多优惠！");
                new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN)
                        .withMedia(web)
                        .setCallback(shareListener)
                        .share();
                // The dialog is dismissed as soon as share() is started, not in a callback, so it
                // closes whatever the share result turns out to be.
                serviceDialog.dismiss();
                break;
            case R.id.ll_wechatcircle:
                // 微信朋友圈分享
                UMImage image2 = new UMImage(getContext(), R.mipmap.icon_logo);
                // Builds the same card as the friend share but sends it to the WEIXIN_CIRCLE
                // target.
                UMWeb web2 = new UMWeb("http://share.shop.example/h5/share?user_id=" + member.getMemberid());
                web2.setTitle("加入好物VIP");
                web2.setThumb(image2);
                web2.setDescription("加入好物VIP，享受更多优惠！");
                new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withMedia(web2)
                        .setCallback(shareListener)
                        .share();
                serviceDialog.dismiss();
                break;
        }
    }

    /**
     * Each call inflates dialog_share again and wires its three controls back to this fragment's
     * onClick.
     */
    private void initServiceDialog() {
        serviceDialog = new Dialog(getContext(), R.style.my_dialog);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.dialog_share, null);
        layout.findViewById(R.id.ll_wechatfriend).setOnClickListener(this);
        layout.findViewById(R.id.ll_wechatcircle).setOnClickListener(this);
        layout.findViewById(R.id.btn_cancelshare).setOnClickListener(this);

        serviceDialog.setContentView(layout);
        Window dialogWindow = serviceDialog.getWindow();
        // BOTTOM gravity pins the dialog to the screen's lower edge, and x and y below are offsets
        // from that anchor.
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.dialogstyle);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = -20;
        // The width fills the whole screen in pixels, so the sheet spans edge to edge.
        lp.width = getResources().getDisplayMetrics().widthPixels;
        // measure(0, 0) passes UNSPECIFIED specs on both axes, so getMeasuredHeight gives the
        // layout's natural content height, which becomes the window height.
        layout.measure(0, 0);
        lp.height = layout.getMeasuredHeight();
        lp.alpha = 9f;
        dialogWindow.setAttributes(lp);
        serviceDialog.show();
    }

    /**
     * define a class to call android method in javascript
     */
    public class JavaScriptinterface {

        Context context;

        /**
         * Instantiate the interface and set the context
         */
        public JavaScriptinterface(Context c) {
            context = c;
        }

        /**
         * Called from page script with a goods id, which is passed to GoodDetailActivity as the
         * int extra goodsid.
         */
        @JavascriptInterface
        public void h5GoodsView(int goodsid){
            Intent intent = new Intent(getActivity(), GoodDetailActivity.class);
            intent.putExtra("goodsid", goodsid);
            startActivity(intent);
        }

        /**
         * Called from page script with no arguments, and opens UpgradeGoodListActivity without
         * extras.
         */
        @JavascriptInterface
        public void h5ListUpgrade(){
            Intent intent = new Intent(getActivity(), UpgradeGoodListActivity.class);
            startActivity(intent);
        }
    }
}
