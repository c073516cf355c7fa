/*
 * Shows three coupon lists as swipeable pages under three tab titles, with a cursor image one
 * third of the screen wide sliding under the selected title. onCreate runs InitTextView,
 * InitImageView, InitFragment and InitViewPager in that order. InitViewPager needs the fragment
 * list and manager from InitFragment and the titles from InitTextView. Tapping a title pages the
 * ViewPager, and MyOnPageChangeListener then moves the cursor and recolours the titles, tracking
 * the selected page in currIndex. onResume locks the screen to portrait.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvalin.store.R;
import com.pelvalin.store.ui.my.Adapter.MFragmentPagerAdapter;

import java.util.ArrayList;

public class MyCouponActivity extends FragmentActivity{
    public static final String TAG = "MainActivity";
    public Context context;
    private ViewPager mViewPager;
    private TextView oneTextView,twoTextView,threeTextView;

    private ImageView cursor;
    /**
     * Start x of the cursor at tab 0; it stays 0 here.
     */
    private int offset = 0;
    /**
     * Index of the selected page, compared in onPageSelected to pick the cursor's start x; it
     * starts at 0 to match the first page.
     */
    private int currIndex = 0;
    private int bmpW;
    /**
     * Cursor x positions for tabs 1 and 2, set from the screen width in InitImageView.
     */
    private int position1, position2;

    private ArrayList<Fragment> fragmentArrayList;
    private FragmentManager fragmentManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupon);
        context=MyCouponActivity.this;
        InitTextView();
        InitImageView();
        InitFragment();
        InitViewPager();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onResume() {
        // Each resume re-applies portrait if another orientation is requested.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    private void InitTextView() {
        oneTextView = (TextView) findViewById(R.id.txt_allcoupon);
        twoTextView = (TextView) findViewById(R.id.txt_weishengxiao);
        threeTextView = (TextView) findViewById(R.id.txt_yishengxiao);
        // Indexes 0 to 2 match the order of the fragments added in InitFragment.
        oneTextView.setOnClickListener(new MyOnClickListener(0));
        twoTextView.setOnClickListener(new MyOnClickListener(1));
        threeTextView.setOnClickListener(new MyOnClickListener(2));
    }



    private void InitViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.vPager);
        mViewPager.setAdapter(new MFragmentPagerAdapter(fragmentManager, fragmentArrayList));
        // With three pages, a limit of 2 keeps all three fragments alive while any one is shown.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setCurrentItem(0);
        // Only the first title starts gold, matching page 0 and currIndex 0.
        resetTextViewTextColor();
        oneTextView.setTextColor(getResources().getColor(R.color.gold));
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }


    private void InitImageView() {
        cursor = (ImageView) findViewById(R.id.cursor);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        // On a 1080-pixel-wide screen the cursor is 360 wide, position1 is 360 and position2 is
        // 720, giving one slot per tab.
        bmpW = screenW / 3 ;
        setBmpW(cursor, bmpW);
        offset = 0;
        position1 = (int) (screenW / 3.0);
        position2 = position1 * 2;
    }


    private void InitFragment() {
        fragmentArrayList = new ArrayList<Fragment>();
        fragmentArrayList.add(new CouponFragment1());
        fragmentArrayList.add(new CouponFragment2());
        fragmentArrayList.add(new CouponFragment3());
        fragmentManager = getSupportFragmentManager();
    }

    /**
     * Resizes the view through its existing layout params, so the cursor must already have params
     * from the inflated layout.
     */
    private void setBmpW(ImageView iv, int w) {
        ViewGroup.LayoutParams para;
        para = iv.getLayoutParams();
        para.width = w;
        iv.setLayoutParams(para);
    }

    /**
     * Click handler for a tab title; holds the page index it switches to.
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            this.index = i;
        }

        @Override
        public void onClick(View v) {
            mViewPager.setCurrentItem(index);
        }
    }


    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Stays null when the selected page equals currIndex, so neither the cursor nor the
            // colours change.
            Animation animation = null;
            // The cursor slides from the old tab to the new one, also on a jump between tabs 0
            // and 2, and the new tab's title turns gold.
            switch (arg0) {
                case 0:
                    if (currIndex == 1) {
                        animation = new TranslateAnimation(position1, 0, 0, 0);
                        resetTextViewTextColor();
                        oneTextView.setTextColor(getResources().getColor(R.color.gold));
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(position2, 0, 0, 0);
                        resetTextViewTextColor();
                        oneTextView.setTextColor(getResources().getColor(R.color.gold));
                    }
                    break;
                case 1:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(offset, position1, 0, 0);
                        resetTextViewTextColor();
                        twoTextView.setTextColor(getResources().getColor(R.color.gold));
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(position2, position1, 0, 0);
                        resetTextViewTextColor();
                        twoTextView.setTextColor(getResources().getColor(R.color.gold));
                    }
                    break;
                case 2:
                    if (currIndex == 1) {
                        animation = new TranslateAnimation(position1, position2, 0, 0);
                        resetTextViewTextColor();
                        threeTextView.setTextColor(getResources().getColor(R.color.gold));

                    } else if (currIndex == 0) {
                        // On a 1080-pixel screen this slide runs from x 0 to 720 in one step.
                        animation = new TranslateAnimation(offset, position2, 0, 0);
                        resetTextViewTextColor();
                        threeTextView.setTextColor(getResources().getColor(R.color.gold));
                    }
                    break;
            }
            // Updated after the switch so that the next selection animates from this page.
            currIndex = arg0;
            if (animation != null) {
                // Fill-after keeps the cursor at the end x once the 300 ms slide ends; without it
                // the cursor would snap back to its layout position.
                animation.setFillAfter(true);
                animation.setDuration(300);
                cursor.startAnimation(animation);
            }
        }
    }

    /**
     * Sets all three titles black so the caller can then turn only the selected one gold.
     */
    private void resetTextViewTextColor() {
        oneTextView.setTextColor(getResources().getColor(R.color.text_black));
        twoTextView.setTextColor(getResources().getColor(R.color.text_black));
        threeTextView.setTextColor(getResources().getColor(R.color.text_black));
    }
}
