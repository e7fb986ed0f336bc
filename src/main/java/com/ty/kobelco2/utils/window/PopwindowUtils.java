/*
 * Sets a ListView's height to the sum of all its rows so it shows every item without scrolling.
 */
package com.ty.kobelco2.utils.window;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Helper methods for popup windows.
 */
public class PopwindowUtils {

    /**方法:动态设置listview的高度*/
    public static void setListViewHeightBasedOnChildren(ListView listView) {  
        // 获取ListView对应的Adapter  
        ListAdapter listAdapter = listView.getAdapter();   
        // With no adapter the layout params are left as they are.
        if (listAdapter == null) {  
            return;  
        }  
  
        int  height = 0;
        for (int i = 0; i <listAdapter.getCount(); i++) {  
            View listItem = listAdapter.getView(i, null, listView);  
            // Measuring with 0, 0 means unspecified in both dimensions, so each row reports its
            // natural height.
            listItem.measure(0, 0);  // 计算子项View 的宽高  
            height += listItem.getMeasuredHeight();  // 统计所有子项的总高度  

            listItem.getMeasuredHeight();
        }
        
        // Adds 10 pixels of extra space below the rows.
        int space = 10;
        height += space;
        
        // Dividers sit only between rows, so they are counted once fewer than the rows: three
        // 40-pixel rows with 2-pixel dividers give 120 + 10 + 4 = 134.
        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        //listView.getDividerHeight()获取子项间分隔符占用的高度  
        params.height = height
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // params.height最后得到整个ListView完整显示需要的高度  
        listView.setLayoutParams(params);  
    }  

    
	
}
