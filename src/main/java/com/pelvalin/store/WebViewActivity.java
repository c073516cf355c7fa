/*
 * Shows a web page whose address comes from the launching Intent's "url" extra, keeps the header
 * title in step with page loads, and lets page script start a purchase through an object exposed
 * as "android". initData needs initView to have run first, because it loads into the webView found
 * there and the page client writes into titleTextView. The share icon opens a bottom sheet whose
 * two rows share the same url through the Umeng ShareAction to the WEIXIN_CIRCLE or WEIXIN
 * platform. One onClick handles both the icon and the sheet's rows.
 */
package com.pelvalin.store;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvalin.store.data.MemberDAO;
import com.pelvalin.store.model.Member;
import com.pelvalin.store.ui.LoginActivity;
import com.pelvalin.store.ui.classify.OrderActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class WebViewActivity extends BaseActivity implements View.OnClickListener{
    private WebView webView;
    TextView titleTextView;
    ImageView backImageView,shareImageView;
    /**
     * Page address taken from the Intent; it is also the link that both share targets send.
     */
    String url;

    @Override
    public void initView() {
        setContentView(R.layout.activity_webview);
        webView = findViewById(R.id.webview);
        titleTextView = findViewById(R.id.txt_title);
        backImageView = findViewById(R.id.img_back);
        shareImageView = findViewById(R.id.img_share);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        shareImageView.setOnClickListener(this);
        // Limits the title to eight ems on a single line, so a long page title set in
        // onPageFinished does not grow the header.
        titleTextView.setMaxEms(8);
        titleTextView.setMaxLines(1);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initData() {

        Intent intent=getIntent();
        // Callers must put a "url" extra, because the value is used unchecked both for loading and
        // for sharing.
        url=intent.getStringExtra("url");
        webView.loadUrl(url);
        // getDimension turns the dimension resource into pixels, and the cast truncates it to an
        // int for the default font size.
        int fontSize=(int)getResources().getDimension(R.dimen.x15);
        webView.getSettings().setDefaultFontSize(fontSize);
        // Script must be on for the page to reach the bridge object registered on the next line.
        webView.getSettings().setJavaScriptEnabled(true);
        // JS calls into Android through the "android" object
        webView.addJavascriptInterface(new JavaScriptinterface(this), "android");
        // webViewClient is a field initializer, so it already exists when initData runs after
        // construction.
        webView.setWebViewClient(webViewClient);
        // Sends page console output to logcat under the MyApplication tag; returning true marks
        // each message as handled.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d("MyApplication", consoleMessage.message() + " -- From line "
                        + consoleMessage.lineNumber() + " of "
                        + consoleMessage.sourceId());
                return true;
            };
        });
    }
    /**
     * Shows a placeholder title whenever navigation starts and replaces it with the page's own
     * title once loading finishes.
     */
    private WebViewClient webViewClient =new WebViewClient(){
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            titleTextView.setText("加载中");
            // Returning false lets this WebView load the new address itself instead of handing it
            // to another app.
            return false;
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            titleTextView.setText("加载中");
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            titleTextView.setText(view.getTitle());
        }
    };

    class JavaScriptinterface {
        Context context;
        public JavaScriptinterface(Context context) {
            this.context = context;
        }
        @JavascriptInterface
        public void buyGoods(int id){
            MemberDAO memberDAO ;
            Member member = new Member();
            memberDAO = new MemberDAO(WebViewActivity.this);
            member = memberDAO.getLoginMember();
            // With no member logged in, the sign-in opens instead, as at the app's start.
            if (member == null) {
                startActivity(new Intent(WebViewActivity.this, LoginActivity.class));
                return;
            }
            // Example: buyGoods(42) with member id 7 starts OrderActivity with goodid 42, userid
            // 7, qty 1, type "goods", and empty skuid and ids.
            Intent buygoodsintent=new Intent(WebViewActivity.this,OrderActivity.class);
            buygoodsintent.putExtra("goodid",id);
            buygoodsintent.putExtra("userid",member.getMemberid());
            buygoodsintent.putExtra("qty",1);
            buygoodsintent.putExtra("type","goods");
            buygoodsintent.putExtra("skuid","");
            buygoodsintent.putExtra("ids","");
            startActivity(buygoodsintent);
        }
    }
    @Override
    public void onClick(View view) {
        // The row ids exist only inside the dialog built by initServiceDialog, which assigns
        // serviceDialog before wiring them, so serviceDialog is set whenever those cases run.
        switch (view.getId()){
            case R.id.img_share:
                initServiceDialog();
                break;
            case R.id.ll_wechatcircle:
                // Both share cases build the same UMWeb card from url with the app logo as
                // thumbnail; they differ only in the target platform.
                UMImage image = new UMImage(this,R.mipmap.icon_logo);
                UMWeb  web = new UMWeb(url);
                web.setTitle("免费获取商品");//标题
                web.setThumb(image);  //缩略图
                web.setDescription("邀请朋友体验蜜商，免费获取商品！");//描述
                new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withMedia(web)
                        .setCallback(shareListener)
                        .share();
                // The dialog closes right after share() is called and does not wait for
                // shareListener's callbacks.
                serviceDialog.dismiss();
                break;
            case R.id.ll_wechatfriend:
                UMImage imageforfriend = new UMImage(this,R.mipmap.icon_logo);
                UMWeb webforfriend = new UMWeb(url);
                webforfriend.setTitle("免费获取商品");//标题
                webforfriend.setThumb(imageforfriend);  //缩略图
                webforfriend.setDescription("邀请朋友体验蜜商，免费获取商品！");//描述
                new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN)
                        .withMedia(webforfriend)
                        .setCallback(shareListener)
                        .share();
                serviceDialog.dismiss();
                break;
            case R.id.btn_cancelshare:
                serviceDialog.dismiss();
            default:
                break;
        }
    }
    /**
     * Reports each share outcome as a long Toast; onError adds the Throwable's message to the
     * text, and onStart does nothing.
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
            Toast.makeText(WebViewActivity.this,"成功了",Toast.LENGTH_LONG).show();
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(WebViewActivity.this,"失败"+t.getMessage(),Toast.LENGTH_LONG).show();
        }
        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(WebViewActivity.this,"取消了",Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Rebuilt on every tap of the share icon, so the rows always dismiss the most recently built
     * instance.
     */
    Dialog serviceDialog;
    /**
     * Builds the share sheet from dialog_share, wires its three rows back to this activity's
     * onClick, and then sizes the window to the full screen width and to the layout's own height,
     * anchored at the bottom.
     */
    private void initServiceDialog() {
        serviceDialog = new Dialog(this,R.style.my_dialog);
        RelativeLayout rootView = (RelativeLayout) LayoutInflater.from(
                this).inflate(R.layout.dialog_share, null);
        rootView.findViewById(R.id.ll_wechatfriend).setOnClickListener(this);
        rootView.findViewById(R.id.ll_wechatcircle).setOnClickListener(this);
        rootView.findViewById(R.id.btn_cancelshare).setOnClickListener(this);
        serviceDialog.setContentView(rootView);
        Window dialogWindow = serviceDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.dialogstyle); // 添加动画
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0; // 新位置X坐标
        // With BOTTOM gravity, y is an offset from the bottom edge, so -20 moves the window 20
        // pixels downward.
        lp.y = -20; // 新位置Y坐标
        lp.width = getResources().getDisplayMetrics().widthPixels; // 宽度
        // A spec value of 0 means UNSPECIFIED with size 0, so getMeasuredHeight then gives the
        // layout's natural height.
        rootView.measure(0, 0);
        lp.height = rootView.getMeasuredHeight();

        lp.alpha = 9f; // 透明度
        dialogWindow.setAttributes(lp);
        serviceDialog.show();
    }
}
