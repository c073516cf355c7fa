/*
 * Holds one named group and its string items as a single flat list. Position 0 is the group name
 * itself and positions 1 onward are the added items, so a list view can draw a header row followed
 * by the group's rows.
 */
package com.pelvalin.store.model;

import java.util.ArrayList;
import java.util.List;

public class BankCategory {
    private String mCategoryName; //分组名称
    private List<String> mCategoryItem = new ArrayList<>(); //分组下的子item


    public BankCategory(String categoryName) {
        mCategoryName = categoryName;
    }

    public String getmCategoryName(){
        return mCategoryName;
    }

    /**
     * 添加一个item到分组下
     * @param item
     */
    public void addItem(String item) {
        mCategoryItem.add(item);
    }

    /**
     * 获取分组下某个位置的item
     * @param position
     * @return
     */
    public String getItem(int position) {
        if (position == 0)
            return mCategoryName;
        // Position 2 maps to the second added item at index 1; a position of getItemCount() or
        // more throws from the list.
        return mCategoryItem.get(position - 1);
    }

    /**
     * 获取分组下的item个数
     * @return
     */
    public int getItemCount() {
        return mCategoryItem.size()+1; //每个分组额外包含一个分组显示的item，即分组名
    }

}
