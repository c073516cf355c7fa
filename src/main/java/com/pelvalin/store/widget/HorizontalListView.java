/*
 * Shows an adapter's items in one horizontal row and scrolls it with a finger drag. When the
 * adapter is replaced or reports a change, the data is marked dirty and a layout is requested.
 * onMeasure then rebuilds every child from the adapter and measures each one at its natural width.
 * onLayout places the children edge to edge, records the total content width and clamps the scroll
 * offset to it. onTouchEvent scrolls through the same clamp once a drag passes the touch slop, and
 * turns a release without a drag into an item click on the touched child.
 */
package com.pelvalin.store.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list that lays the adapter's views out left to right, scrolls by a sideways drag and reports
 * taps through the item click listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * Set by the observer and by setAdapter. onMeasure clears it once the children are recreated,
     * so views are rebuilt only after a data or adapter change.
     */
    private boolean dataChanged;
    /**
     * Padding-inclusive width of all laid-out children. onLayout writes it and clamp reads it.
     */
    private int contentWidth;
    /**
     * downX is where the gesture started and is used for the slop test. lastX is the previous move
     * position and is used for the step-by-step scroll delta.
     */
    private float downX, lastX;
    private boolean dragging;
    private final int touchSlop;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering from the old adapter stops its later changes from relaying out this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // The offset into the old content means nothing for the new adapter, so the row starts
        // again at the left edge.
        scrollTo(0, 0);
        dataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dataChanged) {
            dataChanged = false;
            removeAllViewsInLayout();
            // Children are never recycled: each item gets a fresh view from getView with a null
            // convertView. So the child count equals the item count and a child's index equals its
            // adapter position, which the click handling relies on.
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                }
                addViewInLayout(child, -1, params, true);
            }
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int padding = getPaddingTop() + getPaddingBottom();
        // Children get the available height minus the vertical padding as an upper bound, or the
        // unconstrained spec unchanged. For example, exactly 200px with 10px top and bottom
        // padding gives children at most 180px.
        int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED ? heightMeasureSpec
                : MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - padding), MeasureSpec.AT_MOST);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // An unspecified width lets each child take its natural width, so the row can be wider
            // than the view and scroll.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        // Own height is the tallest child plus padding, limited by the parent's spec. Width
        // follows the parent.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height + padding, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
        // For example, three 100px children with 8px left and right padding end at 308, giving a
        // content width of 316.
        contentWidth = left + getPaddingRight();
        // Clamping again keeps the offset in range when the content has become narrower after a
        // data change.
        scrollTo(clamp(getScrollX()), 0);
    }

    private int clamp(int x) {
        // Keeps the offset between 0 and content width minus view width. For example, content 316
        // and view 200 allow 0 to 116. When the content is narrower than the view the bound goes
        // negative, and max turns it into 0.
        return Math.max(0, Math.min(x, contentWidth - getWidth()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true for DOWN is what delivers the following MOVE and UP events to
                // this view.
                downX = lastX = event.getX();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Small jitters within the system touch slop do not start a drag, so they still
                // end as taps.
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    // Keeps the enclosing vertical list from taking the sideways drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    // A finger moving left gives a positive delta and moves the content left. For
                    // example, lastX 150 to x 130 adds 20 to scrollX.
                    scrollTo(clamp(getScrollX() + (int) (lastX - event.getX())), 0);
                }
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging && adapter != null) {
                    // Adds the scroll offset to get content coordinates, which is what the
                    // children's layout positions are in.
                    int x = (int) event.getX() + getScrollX();
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        if (x >= child.getLeft() && x < child.getRight()) {
                            // The child index can serve as the adapter position because onMeasure
                            // adds exactly one child per item, in order.
                            performItemClick(child, i, adapter.getItemId(i));
                            break;
                        }
                    }
                }
                return true;
        }
        // Cancel and other actions get default handling. The dragging flag is reset on the next
        // DOWN.
        return super.onTouchEvent(event);
    }
}
