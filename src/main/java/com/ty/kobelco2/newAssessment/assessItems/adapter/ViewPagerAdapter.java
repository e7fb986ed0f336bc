/*
 * Serves the pager its pages from a caller-supplied fragment list, keeping a reference to that
 * list instead of a copy so that later changes to it are seen by getItem and getCount.
 */
package com.ty.kobelco2.newAssessment.assessItems.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    List<Fragment> listData;

    public ViewPagerAdapter(FragmentManager fm,  List<Fragment> listData) {
        super(fm);
        this.listData = listData;
    }

    @Override
    public Fragment getItem(int position) {

        // A null or empty list yields no page. Otherwise the position must be below the list size,
        // which is the value getCount reports.
        if (listData == null || listData.size()==0) {
            return null;
        }else{
            return listData.get(position);
        }

    }

    @Override
    public int getCount() {
        return listData==null?0:listData.size();
    }
}
