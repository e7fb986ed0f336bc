/*
 * Shows photo files full-screen in a title-less swipeable pager, opening at a chosen index.
 * onCreate reads the "photosPath" list, "position" and "goneOrVisible" from the launching intent's
 * extras. It copies the paths into pathsList, which PhotosPagerAdapter and the page counter both
 * read. The activity listens to its own pager, so the "n/total" label in show_page follows each
 * swipe.
 */
package com.ty.kobelco2.newAssessment.utils;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ty.kobelco2.R;
import com.ty.kobelco2.newAssessment.imageVideo.adapter.PhotosPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ImageShowActivity extends Activity implements ViewPager.OnPageChangeListener{

    private TextView show_page;
    //用于存储viewpager中显示的图片资源
    List<String> pathsList = new ArrayList<String>();
    private ViewPager viewpager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_image_show);
        viewpager = (ViewPager) findViewById(R.id.image_show_vPager_Sc);
        show_page = (TextView) this.findViewById(R.id.show_page);
        Bundle bundle = getIntent().getExtras();
        int position =bundle.getInt("position");
        boolean goneOrVisible =  bundle.getBoolean("goneOrVisible");
        List<String> photos = bundle.getStringArrayList("photosPath");
        bundle.getStringArrayList("photoName");

        //初始化viewpager数据的方法
        if (photos.size() != 0){
            pathsList.clear();
            for (int k = 0; k < photos.size(); k++) {
                pathsList.add(photos.get(k));
            }
        }

        viewpager.setAdapter(new PhotosPagerAdapter(this,pathsList));
        viewpager.setCurrentItem(position);
        // Keeps two pages on each side of the current one in memory.
        viewpager.setOffscreenPageLimit(2);
        viewpager.setOnPageChangeListener(this);
        viewpager.setEnabled(true);

        if (goneOrVisible){
            // position is zero-based, so the label is one-based: index 0 of 5 photos shows "1/5".
            show_page.setText(position+1+"/"+pathsList.size());
        } else {
            show_page.setVisibility(View.GONE);
            show_page.setText("");
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        show_page.setText(position+1+"/"+pathsList.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
