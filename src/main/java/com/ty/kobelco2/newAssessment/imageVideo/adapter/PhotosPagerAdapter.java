/*
 * Pages through photo files, one view per path, each scaled to fit. Each page is created when the
 * pager asks for it, loaded through the shared image loader, and removed again when the pager
 * drops it.
 */
package com.ty.kobelco2.newAssessment.imageVideo.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * One full-size image page per local file path.
 */
public class PhotosPagerAdapter extends PagerAdapter {
    private Context context;
    private List<String> paths;
    private ImageLoader loader = ImageLoader.getInstance();

    public PhotosPagerAdapter(Context context, List<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so a plain identity check
        // is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loader.displayImage("file://" + paths.get(position), imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view is removed; the list of paths does not change.
        container.removeView((View) object);
    }
}
