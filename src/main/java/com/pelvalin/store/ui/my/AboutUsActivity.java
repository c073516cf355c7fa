/*
 * Shows the about page in a WebView whose address comes from the application's shared setting
 * object. initView must run before initData, because initData uses the WebView bound there. The
 * attached WebViewClient switches the title between a loading label and the about label as pages
 * start and finish.
 */
package com.pelvalin.store.ui.my;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvalin.store.BaseActivity;
import com.pelvalin.store.MyApplication;
import com.pelvalin.store.R;

/**
 * 关于我们界面
 *
 */

public class AboutUsActivity extends BaseActivity {

    private WebView webView;

    TextView titleTextView;

    ImageView backImageView;



    @Override
    public void initView() {

        setContentView(R.layout.activity_about_us);

        webView = (WebView)findViewById(R.id.webview);

        titleTextView = (TextView)findViewById(R.id.txt_title);

        backImageView = (ImageView)findViewById(R.id.img_back);



        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });



    }

    @Override
    public void initData() {



        webView.loadUrl(MyApplication.getInstance().setting.getAbout_url());
        // getDimension returns the dimension resource in pixels as a float, which is truncated to
        // an int before it becomes the WebView default font size.
        int fontSize = (int)getResources().getDimension(R.dimen.x15);  //文字大小
        webView.getSettings().setDefaultFontSize(fontSize);
        webView.setWebViewClient(webViewClient);

    }

    /**
     * Keeps link navigation inside this screen and mirrors the load state in the title bar.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            titleTextView.setText("加载中");
            // The WebView loads the tapped link itself, and onPageFinished resets the title.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            titleTextView.setText("加载中");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            titleTextView.setText("关于");
        }
    };





}
