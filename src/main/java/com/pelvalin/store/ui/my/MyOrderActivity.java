/*
 * Shows five fragment pages in a ViewPager under a row of five tab labels, with a cursor image one
 * fifth of the screen wide that slides under the selected tab. onCreate reads the starting tab
 * from the "currIndex" intent extra, then builds the labels, the cursor and its offsets, the
 * fragment list and finally the ViewPager, which needs all three. Tab clicks only change the pager
 * page; MyOnPageChangeListener then animates the cursor from the old tab's offset to the new one
 * and recolours the labels. currIndex is the shared state: the tab the cursor rests at, updated
 * after each page change.
 */
package com.pelvalin.store.ui.my;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvalin.store.R;
import com.pelvalin.store.ui.my.Adapter.MFragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 我的订单
 */
public class MyOrderActivity extends FragmentActivity {
    public  Context                     context;
    private TextView                    oneTextView;
    private TextView                    twoTextView;
    private TextView                    threeTextView;
    private TextView                    fourTextView;
    private TextView                    fiveTextView;
    private ImageView                   backImageview;
    private ImageView                   cursor;
    /**
     * Cursor x offset for tab 0; it stays 0, so every animation to or from tab 0 starts or ends at
     * the cursor's layout position.
     */
    private int                         offset        = 0;
    /**
     * Tab index 0–4 where the cursor currently sits; set from the intent extra in onCreate, read
     * by onPageSelected as the animation start and then overwritten with the new page.
     */
    private int                         currIndex     = 0;
    /**
     * Cursor width in pixels, one fifth of the screen width, so five cursor widths span the
     * screen.
     */
    private int                         bmpW;
    private ViewPager                   mViewPager;
    private ArrayList<Fragment>         fragmentArrayList;
    private FragmentManager             fragmentManager;
    /**
     * Cursor x offsets for tabs 1–4, multiples of one fifth of the screen width; on a
     * 1080-pixel-wide screen they are 216, 432, 648 and 864.
     */
    private int                         position1;
    private int                         position2;
    private int                         position3;
    private int                         position4;
    public static final String          TAG          = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        context = this;
        // Starting tab, 0 when the extra is absent; it is read before the init calls below because
        // InitImageView and InitViewPager both use it.
        currIndex = getIntent().getIntExtra("currIndex", 0);
        Log.i("currIndex", "" + currIndex);
        // Order matters: the labels must exist before InitViewPager recolours them, and
        // InitImageView and InitFragment prepare the cursor offsets, the fragment list and the
        // fragment manager that InitViewPager and its listener rely on.
        InitTextView();
        InitImageView();
        InitFragment();
        InitViewPager();
        // The back arrow only finishes the activity.
        backImageview = (ImageView) findViewById(R.id.img_back);
        backImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onResume() {
        // Requests portrait on every resume unless it is already set; the cursor width and offsets
        // are computed only once, from the screen width at creation.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    /*******************************************************************************************************************
     *                                                                TextView初始化
     */
    private void InitTextView() {
        oneTextView = (TextView) findViewById(R.id.txt_allorder);
        twoTextView = (TextView) findViewById(R.id.txt_waitforpay);
        threeTextView = (TextView) findViewById(R.id.txt_waitforfahuo);
        fourTextView = (TextView) findViewById(R.id.txt_waitforrecive);
        fiveTextView = (TextView) findViewById(R.id.txt_waitforcomment);
        // Each label gets the page index it selects; these indices must match the fragment order
        // built in InitFragment.
        oneTextView.setOnClickListener(new MyOnClickListener(0));
        twoTextView.setOnClickListener(new MyOnClickListener(1));
        threeTextView.setOnClickListener(new MyOnClickListener(2));
        fourTextView.setOnClickListener(new MyOnClickListener(3));
        fiveTextView.setOnClickListener(new MyOnClickListener(4));



    }

    /*******************************************************************************************************************
     *                                                                ViewPager初始化
     */
    private void InitViewPager() {


        mViewPager = (ViewPager) findViewById(R.id.vPager);
        // The adapter receives the five fragments in list order, so page i is the fragment added
        // i-th in InitFragment.
        mViewPager.setAdapter(new MFragmentPagerAdapter(fragmentManager, fragmentArrayList));
        // Keeps up to three pages on each side of the current page alive; with five pages, from
        // page 0 only page 4 can be released.
        mViewPager.setOffscreenPageLimit(3);// 设置缓存三页
        // The start page is set before the listener is attached, so no onPageSelected runs for it;
        // the initial label colour is set just below, and the initial cursor slide was already
        // started by InitImageView.
        mViewPager.setCurrentItem(currIndex);
        resetTextViewTextColor();
        // Only the starting tab's label turns gold; a currIndex outside 0–4 leaves all five labels
        // black.
        if (currIndex == 0) {
            oneTextView.setTextColor(getResources().getColor(R.color.gold));
        } else if (currIndex == 1) {
            twoTextView.setTextColor(getResources().getColor(R.color.gold));
        }else if(currIndex==2){
            threeTextView.setTextColor(getResources().getColor(R.color.gold));
        }else if(currIndex==3){
            fourTextView.setTextColor(getResources().getColor(R.color.gold));
        }else if(currIndex==4){
            fiveTextView.setTextColor(getResources().getColor(R.color.gold));
        }
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /*******************************************************************************************************************
     *                                                                自定义MyOnPageChangeListener
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Builds a TranslateAnimation from the offset of the previous tab (currIndex) to the
         * offset of the new tab (index), then makes the new tab's label gold and the rest black.
         * For example, going from tab 1 to tab 3 on a 1080-pixel screen slides from 216 to 648
         * pixels. The start uses the old offset because fill-after leaves the cursor drawn where
         * the last animation ended, while its layout position stays at offset 0.
         */
        @Override
        public void onPageSelected(int index) {


            Animation animation = null;
            switch (index) {
                case 0:
                    if (currIndex == 1) {
                        animation = new TranslateAnimation(position1, 0f, 0f, 0f);
                        resetTextViewTextColor();
                        oneTextView.setTextColor(getResources().getColor(R.color.gold));
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(position2, 0f, 0f, 0f);
                        resetTextViewTextColor();
                        oneTextView.setTextColor(getResources().getColor(R.color.gold));
                    }
                    else if(currIndex==3){
                        animation = new TranslateAnimation(position3, 0f, 0f, 0f);
                        resetTextViewTextColor();
                     oneTextView.setTextColor(getResources().getColor(R.color.gold));
                    }else if(currIndex==4){
                        animation = new TranslateAnimation(position4, 0f, 0f, 0f);
                        resetTextViewTextColor();
                        oneTextView.setTextColor(getResources().getColor(R.color.gold));
                    }
                    break;
                case 1:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(offset, position1, 0f, 0f);
                        resetTextViewTextColor();

                        twoTextView.setTextColor(getResources().getColor(R.color.gold));
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(position2, position1, 0f, 0f);
                        resetTextViewTextColor();

                        twoTextView.setTextColor(getResources().getColor(R.color.gold));
                    }
                    else if(currIndex==3){
                        animation = new TranslateAnimation(position3, position1, 0f, 0f);
                        resetTextViewTextColor();

                       twoTextView.setTextColor(getResources().getColor(R.color.gold));
                    }else if(currIndex==4){
                        animation = new TranslateAnimation(position4, position1, 0f, 0f);
                        resetTextViewTextColor();

                      twoTextView.setTextColor(getResources().getColor(R.color.gold));
                    }
                    break;
                case 2:
                    if (currIndex == 1) {
                        animation = new TranslateAnimation(position1, position2, 0f, 0f);
                        resetTextViewTextColor();

                        threeTextView.setTextColor(getResources().getColor(R.color.gold));
                    } else if (currIndex == 3) {
                        animation = new TranslateAnimation(position3, position2, 0f, 0f);
                        resetTextViewTextColor();

                        threeTextView.setTextColor(getResources().getColor(R.color.gold));
                    }
                    else if(currIndex==0){
                        animation = new TranslateAnimation(offset, position2, 0f, 0f);
                        resetTextViewTextColor();
                        threeTextView.setTextColor(getResources().getColor(R.color.gold));
                    }else if(currIndex==4){
                        animation = new TranslateAnimation(position4, position2, 0f, 0f);
                        resetTextViewTextColor();
                        threeTextView.setTextColor(getResources().getColor(R.color.gold));
                    }
                    break;
                case 3:
                    if (currIndex == 2) {
                        animation = new TranslateAnimation(position2, position3, 0f, 0f);
                        resetTextViewTextColor();

                        fourTextView.setTextColor(getResources().getColor(R.color.gold));
                    } else if (currIndex == 4) {
                        animation = new TranslateAnimation(position4, position3, 0f, 0f);
                        resetTextViewTextColor();

                        fourTextView.setTextColor(getResources().getColor(R.color.gold));
                    }
                    else if(currIndex==1){
                        animation = new TranslateAnimation(position1, position3, 0f, 0f);
                        resetTextViewTextColor();
                       fourTextView.setTextColor(getResources().getColor(R.color.gold));
                    }
                    else if(currIndex==0){
                        animation = new TranslateAnimation(  offset,  position3, 0f,0f);
                        resetTextViewTextColor();
                        fourTextView.setTextColor(getResources().getColor(R.color.gold));
                    }

                    break;
                case 4:
                    if (currIndex == 3) {
                        animation = new TranslateAnimation(position3, position4, 0f, 0f);
                        resetTextViewTextColor();

                        fiveTextView.setTextColor(getResources().getColor(R.color.gold));
                    }
                    else if(currIndex==1){
                        animation = new TranslateAnimation(position1, position4, 0f, 0f);
                        resetTextViewTextColor();
                        fiveTextView.setTextColor(getResources().getColor(R.color.gold));
                    }
                    else if(currIndex==0){
                        animation = new TranslateAnimation(offset, position4, 0f, 0f);
                        resetTextViewTextColor();
                        fiveTextView.setTextColor(getResources().getColor(R.color.gold));
                    }else if(currIndex==2){
                        animation = new TranslateAnimation(position2, position4, 0f, 0f);
                        resetTextViewTextColor();
                        fiveTextView.setTextColor(getResources().getColor(R.color.gold));
                    }
                    break;
                default:
                    break;
            }
            // Updated only after the animation start has been chosen, since every branch above
            // reads the old value.
            currIndex = index;

            // Fill-after keeps the cursor drawn at the end offset after the 300 ms slide, which
            // the next page change takes as its starting point.
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(300);
            cursor.startAnimation(animation);

        }

    }

    /*******************************************************************************************************************
     *                                                                自定义MyOnClickListener
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int position) {
            index = position;
        }

        @Override
        public void onClick(View v) {
            // Only moves the pager; the cursor animation and label colours follow from
            // onPageSelected.
            mViewPager.setCurrentItem(index);
        }
    }

    /*******************************************************************************************************************
     *                                                                ImageView平移动画初始化
     */
    private void InitImageView() {
        cursor = (ImageView) findViewById(R.id.cursor);


        // The screen width in pixels decides the cursor width and the tab offsets; for 1080
        // pixels, bmpW and position1 are both 216.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        bmpW = screenW / 5;
        setBmpW(cursor, bmpW);
        offset = 0;
        position1 = (int) ((screenW / 5.0));// 1/5屏幕宽
        position2 = position1 * 2;
        position3 = position1 * 3;
        position4 = position1 * 4;
        Animation animation = null;
        // Tab 0 needs no animation because the cursor's layout position already is offset 0; any
        // other starting tab slides there from 0 in 300 ms and stays because of fill-after.
        if (currIndex > 0) {
            if (currIndex == 1) {
                animation = new TranslateAnimation(offset, position1, 0f, 0f);
            }
            if (currIndex == 2) {
                animation = new TranslateAnimation(offset, position2, 0f, 0f);
            }
            if (currIndex == 3) {
                animation = new TranslateAnimation(offset, position3, 0f, 0f);
            }
            if (currIndex == 4) {
                animation = new TranslateAnimation(offset, position4, 0f, 0f);
            }

            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(300);
            cursor.startAnimation(animation);
        }

    }

    /*******************************************************************************************************************
     *                                                                Fragment初始化
     */
    private void InitFragment() {
        // List order defines page order: indices 0 to 4 match the label indices and the cursor
        // offsets.
        fragmentArrayList = new ArrayList<Fragment>();
        OrderFragment1 orderFragment1 = new OrderFragment1();
        OrderFragment2 orderFragment2 = new OrderFragment2();
        OrderFragment3 orderFragment3 = new OrderFragment3();
        OrderFragment4 orderFragment4 = new OrderFragment4();
        OrderFragment5 orderFragment5 = new OrderFragment5();

        fragmentArrayList.add(orderFragment1);
        fragmentArrayList.add(orderFragment2);
        fragmentArrayList.add(orderFragment3);
        fragmentArrayList.add(orderFragment4);
        fragmentArrayList.add(orderFragment5);

        // The support fragment manager is handed to the pager adapter in InitViewPager.
        fragmentManager = getSupportFragmentManager();

    }

    /**
     * Changes only the width in the cursor's existing layout parameters, which come from the
     * inflated layout, and reapplies them so the view is laid out again.
     */
    private void setBmpW(ImageView imageView, int width) {
        ViewGroup.LayoutParams para1;
        para1 = imageView.getLayoutParams();
        para1.width = width;

        imageView.setLayoutParams(para1);

    }

    /**
     * Sets all five labels to the black text colour; callers then colour the selected label gold
     * so only that tab stands out.
     */
    private void resetTextViewTextColor() {
        oneTextView.setTextColor(getResources().getColor(R.color.text_black));
        twoTextView.setTextColor(getResources().getColor(R.color.text_black));
        threeTextView.setTextColor(getResources().getColor(R.color.text_black));
        fourTextView.setTextColor(getResources().getColor(R.color.text_black));
        fiveTextView.setTextColor(getResources().getColor(R.color.text_black));

    }

}
