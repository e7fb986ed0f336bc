/*
 * Binds server-side assessment reports (GetReportListModel.Report) to the same item_draft_lv row
 * layout used for drafts. Text fields are filled much as in the draft list. The thumbnail is
 * fetched from a remote URL built from the host saved in the KB_info preferences plus the report's
 * left_anterior path. Views are recycled through a ViewHolder kept in each row's tag, and the
 * passed list is read directly, so changes to it need notifyDataSetChanged.
 */
package com.ty.kobelco2.assessment.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ty.kobelco2.R;
import com.ty.kobelco2.assessment.model.GetReportListModel;

import java.util.List;

public class ReportAdapter extends BaseAdapter {

    LayoutInflater inflater = null;
    private List<GetReportListModel.Report> data;
    private DisplayImageOptions options;

    private ImageLoader loader = ImageLoader.getInstance();
    SharedPreferences loginInfo;

    public ReportAdapter(Context context, List<GetReportListModel.Report> data) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.data = data;
        // The private KB_info preferences supply the host prefix for image URLs. The host is read
        // again on every bind, so a changed host shows up on the next scroll.
        loginInfo = context.getSharedPreferences("KB_info", context.MODE_PRIVATE);
        // Unlike the draft list, images here are remote, so both memory and disk caching are on to
        // avoid refetching while scrolling. One drawable covers the loading, empty and failed
        // states.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.finish_unfinishen_upload_icon)
                .showImageForEmptyUri(R.drawable.finish_unfinishen_upload_icon)
                .showImageOnFail(R.drawable.finish_unfinishen_upload_icon).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getCount() {
        return data.size();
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
            convertView = inflater.inflate(R.layout.item_draft_lv, null);
            holder = new ViewHolder();
            holder.tvModel = (TextView) convertView.findViewById(R.id.tv_model);
            holder.tvDevNumber = (TextView) convertView.findViewById(R.id.tv_dev_number);
            holder.tvWorkTime1 = (TextView) convertView.findViewById(R.id.tv_work_time1);
            holder.tvWorkTime2 = (TextView) convertView.findViewById(R.id.tv_work_time2);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.rlDraft = (RelativeLayout) convertView.findViewById(R.id.rl_draft);
            holder.tvNumber = (TextView) convertView.findViewById(R.id.tv_number);
            holder.ivDraft = (ImageView) convertView.findViewById(R.id.iv_draft);
            holder.ivState = (ImageView) convertView.findViewById(R.id.iv_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvModel.setText(data.get(position).getModel());
        holder.tvDevNumber.setText(data.get(position).getDev_number());
        if (!TextUtils.isEmpty(data.get(position).getMake_date())) {
            // Shows the first four characters of make_date plus the year suffix; a non-empty
            // make_date needs at least four characters.
            holder.tvWorkTime1.setText(data.get(position).getMake_date().substring(0, 4) + "年|");
        } else {
            holder.tvWorkTime1.setText("");
        }
        // There is no empty check here: smr is always shown with the hours suffix.
        holder.tvWorkTime2.setText(data.get(position).getSmr() + "小时");

        // Shows the first 16 characters of the datetime unchanged; the value needs at least 16
        // characters.
        holder.tvTime.setText(data.get(position).getDatetime().substring(0,16));
        holder.tvNumber.setText(data.get(position).getPrictureCount());

        // The URL is the saved host followed by left_anterior with every ';' removed, so a stored
        // value such as 'a/b.jpg;' becomes host + 'a/b.jpg'. With no saved host, the path is used
        // alone.
        String path = loginInfo.getString("host", "") + data.get(position).getLeft_anterior().replace(";", "");
        loader.displayImage(path, holder.ivDraft, options, null);
        return convertView;
    }

    static class ViewHolder {
        TextView tvModel, tvDevNumber, tvWorkTime1, tvWorkTime2, tvTime, tvNumber;
        ImageView ivDraft,ivState;
        RelativeLayout rlDraft;
    }
}
