package com.pelvalin.store.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A GridView that is as tall as all its rows, for use inside a scroll view, as GridViewForScrollView.
 */
public class NoScrollGridView extends GridViewForScrollView {

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
