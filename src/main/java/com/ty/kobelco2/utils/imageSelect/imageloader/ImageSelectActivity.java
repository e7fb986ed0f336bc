package com.ty.kobelco2.utils.imageSelect.imageloader;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ty.kobelco2.R;
import com.ty.kobelco2.utils.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The album: a grid of the device's pictures, newest first. A tap returns RESULT_OK with the
 * picture's absolute path in the "pic_return" extra; Back returns no data.
 */
public class ImageSelectActivity extends BaseActivity {

    /**
     * The caller must read the result with this same key.
     */
    private static final String PIC_RETURN = "pic_return";
    /**
     * Filled only by readImages during onCreate and never refreshed, so pictures added while the
     * grid is open do not appear.
     */
    private List<String> paths = new ArrayList<String>();
    private ImageLoader loader = ImageLoader.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_select);
        TAG = "ImageSelectActivity";
        // Runs before setAdapter, so the adapter's first count is already final; with no rows the
        // grid shows tv_image_select_empty instead.
        readImages();
        GridView gvImage = (GridView) findViewById(R.id.gv_image_select);
        gvImage.setEmptyView(findViewById(R.id.tv_image_select_empty));
        gvImage.setAdapter(new ImageAdapter());
        gvImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The adapter's items are the entries of paths in order, so the position indexes
                // it directly.
                data.putExtra(PIC_RETURN, paths.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        findViewById(R.id.tv_image_select_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Reads the file paths of every picture in the media store.
     */
    private void readImages() {
        // With DATA as the only projected column, getString(0) below reads the path, and the DESC
        // sort puts the most recently modified picture first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // A null cursor leaves the list empty, and the empty view shows.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            paths.add(cursor.getString(0));
        }
        cursor.close();
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Items have no id of their own, so the position serves as one.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The inflated root is cast to ImageView below, so item_image_select's root view
                // must be an ImageView.
                convertView = getLayoutInflater().inflate(R.layout.item_image_select, parent, false);
            }
            loader.displayImage("file://" + paths.get(position), (ImageView) convertView);
            return convertView;
        }
    }
}
