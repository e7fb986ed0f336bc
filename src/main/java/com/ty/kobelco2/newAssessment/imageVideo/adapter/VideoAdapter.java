/*
 * Backs the grid of photo slots. The grid size is fixed, whatever the size of the list. Each cell
 * is sized to the width and height given once in the constructor. It shows either the photo file
 * or the slot's sample picture.
 */
package com.ty.kobelco2.newAssessment.imageVideo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ty.kobelco2.R;
import com.ty.kobelco2.utils.view.ShowImage;

import java.util.List;

/**
 * The 27 photo slots. Slot i shows the photo at data.get(i), or its sample picture while that
 * path is empty. The list set by setdata is the caller's own object.
 */
public class VideoAdapter extends BaseAdapter {
    /**
     * data must hold at least this many entries, since getView reads data.get(position) for every
     * slot up to 26.
     */
    private static final int SLOT_COUNT = 27;

    LayoutInflater inflater = null;
    private int height;
    private int width;
    private List<String> data;
    private DisplayImageOptions options;
    private ImageLoader loader = ImageLoader.getInstance();

    public VideoAdapter(Context context, int height, int width) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.height = height;
        this.width = width;
        // Photos are decoded down to the cell size and not cached, like the draft thumbnails.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false).cacheOnDisk(false).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Must be called before the grid asks for views, because getView reads data with no null
     * check.
     */
    public void setdata(List<String> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return SLOT_COUNT;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_video, parent, false);
            holder = new ViewHolder();
            holder.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_photo);
            // The size is set only when a view is first inflated; recycled views keep it.
            holder.ivPhoto.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String path = data.get(position);
        if (TextUtils.isEmpty(path)) {
            // Cancelling matters for recycled views: an unfinished load for the photo that used
            // this view earlier would otherwise cover the sample picture.
            loader.cancelDisplayTask(holder.ivPhoto);
            // Sample pictures are numbered from 1, so slot 0 asks for picture 1.
            holder.ivPhoto.setImageResource(ShowImage.showImage(position + 1));
        } else {
            loader.displayImage("file://" + path, holder.ivPhoto, options, null);
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView ivPhoto;
    }
}
