/*
 * Binds locally saved draft assessments (DraftModel rows) to list items in the item_draft_lv
 * layout. Each row shows model, device number, build year, hours, a reformatted appraisal time,
 * the picture count and a thumbnail that Universal Image Loader decodes from a local file path.
 * Rows reuse inflated views through a ViewHolder kept in the view tag. The adapter reads the list
 * it was given directly, so the owner must call notifyDataSetChanged after changing that list.
 */
package com.ty.kobelco2.assessment.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ty.kobelco2.R;
import com.ty.kobelco2.assessment.model.DraftModel;

import java.util.List;

public class DraftAdapter extends BaseAdapter {

    LayoutInflater inflater = null;
    private List<DraftModel> data;
    private DisplayImageOptions options;

    /**
     * Shared Universal Image Loader singleton; it must be initialized with a configuration before
     * displayImage is first called.
     */
    private ImageLoader loader = ImageLoader.getInstance();

    public DraftAdapter(Context context, List<DraftModel> data) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.data = data;
        initLoader();
    }

    private void initLoader() {
        // Loading, empty-uri and failure states all show the avatar drawable. Memory and disk
        // caching are off, so every bind decodes the file again. RGB_565 uses two bytes per pixel
        // instead of four, and EXIF orientation is applied.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_avatar)
                .showImageForEmptyUri(R.drawable.img_avatar)
                .showImageOnFail(R.drawable.img_avatar).cacheInMemory(false)
                .cacheOnDisk(false).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the DraftModel; code that needs the model reads
        // it from its own list by position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means there is no row to recycle, so the layout is inflated once and
        // its child views are cached in a ViewHolder stored as the tag. Recycled rows then skip
        // findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_draft_lv, null);
            holder = new ViewHolder();
            holder.tvModel = (TextView) convertView.findViewById(R.id.tv_model);
            holder.tvDevNumber = (TextView) convertView.findViewById(R.id.tv_dev_number);
            holder.tvWorkTime1 = (TextView) convertView.findViewById(R.id.tv_work_time1);
            holder.tvWorkTime2 = (TextView) convertView.findViewById(R.id.tv_work_time2);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvNumber = (TextView) convertView.findViewById(R.id.tv_number);
            holder.ivDraft = (ImageView) convertView.findViewById(R.id.iv_draft);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvModel.setText(data.get(position).getModel());
        holder.tvDevNumber.setText(data.get(position).getDev_number());
        if (!TextUtils.isEmpty(data.get(position).getMake_date())) {
            // Keeps the first four characters of make_date, followed by the build-year suffix and
            // a separator; a non-empty make_date needs at least four characters.
            holder.tvWorkTime1.setText(data.get(position).getMake_date().substring(0, 4) + "年产" + "|");
        } else {
            holder.tvWorkTime1.setText("");
        }
        if(!TextUtils.isEmpty(""+data.get(position).getSmr())){
                holder.tvWorkTime2.setText(data.get(position).getSmr() + "小时");
        }

        // Takes the first 16 characters of the appraisal time and turns every 年, 月 and 日 into '-';
        // the value needs at least 16 characters.
        holder.tvTime.setText(data.get(position).getAppraise_time().substring(0, 16).replace("年", "-").replace("月", "-").replace("日", "-"));
        holder.tvNumber.setText(""+data.get(position).getPicnum());

        if(!TextUtils.isEmpty(data.get(position).getPic())){
            loader.displayImage("file://" + data.get(position).getPic(), holder.ivDraft, options, null);
        } else {
            // An empty uri shows the options' empty-uri image and drops a recycled row's load.
            loader.displayImage(null, holder.ivDraft, options, null);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView tvModel, tvDevNumber, tvWorkTime1, tvWorkTime2, tvTime, tvNumber;
        ImageView ivDraft;
    }
}
