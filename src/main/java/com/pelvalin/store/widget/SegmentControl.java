/*
 * Builds a horizontal row of equal-width text segments by splitting the layout's text attribute on
 * "|", and tracks one selected index. A segment's click handler updates the index, repaints every
 * segment and then notifies the listener, but only when the tapped segment differs from the
 * current one. paint recolours all children from selectedIndex, so it must run after every index
 * change.
 */
package com.pelvalin.store.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvalin.store.R;

/**
 * A row of text segments with one selected, the first at start. The words come from the layout's
 * android:text, separated by "|". Tapping another segment selects it and reports its index.
 */
public class SegmentControl extends LinearLayout {
    /**
     * Starts at 0, so the first segment is highlighted from the start without any listener call.
     */
    private int selectedIndex = 0;
    private OnSegmentChangedListener listener;

    public interface OnSegmentChangedListener {
        void onSegmentChanged(int index);
    }

    public SegmentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence text = a.getText(0);
        a.recycle();
        // For example, "A|B|C" gives three segments, and a missing text attribute gives none. The
        // pipe is escaped because split takes a regular expression.
        String[] words = text == null ? new String[0] : text.toString().split("\\|");
        for (int i = 0; i < words.length; i++) {
            TextView segment = new TextView(context);
            segment.setText(words[i]);
            segment.setGravity(Gravity.CENTER);
            segment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // A final copy of the loop index is needed because the anonymous listener can only
            // capture effectively final locals.
            final int index = i;
            segment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (index != selectedIndex) {
                        selectedIndex = index;
                        paint();
                        if (listener != null) {
                            listener.onSegmentChanged(index);
                        }
                    }
                }
            });
            // Zero width with weight 1 shares the row's width equally among the segments.
            addView(segment, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        paint();
    }

    public void setOnSegmentChangedListener(OnSegmentChangedListener listener) {
        this.listener = listener;
    }

    private void paint() {
        for (int i = 0; i < getChildCount(); i++) {
            // This cast holds because the constructor adds only TextViews as children.
            TextView segment = (TextView) getChildAt(i);
            boolean selected = i == selectedIndex;
            segment.setBackgroundColor(getResources().getColor(selected ? R.color.gold : R.color.white));
            segment.setTextColor(getResources().getColor(selected ? R.color.white : R.color.text_black));
        }
    }
}
