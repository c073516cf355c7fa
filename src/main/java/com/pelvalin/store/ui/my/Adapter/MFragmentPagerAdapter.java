package com.pelvalin.store.ui.my.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.pelvalin.store.widget.TabFragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages through the tab fragments in list order, as TabFragmentPagerAdapter does.
 */
public class MFragmentPagerAdapter extends TabFragmentPagerAdapter {

    public MFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
        super(fm, fragmentList);
    }
}
