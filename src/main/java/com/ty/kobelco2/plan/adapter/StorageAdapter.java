/*
 * Binds stock notice rows to list items built from item_storage_lv, showing the same machine
 * fields as the plan list plus a notice time and an executed marker. The caller's list is kept by
 * reference and refreshed through notifyDataSetChanged. Recycled views carry a ViewHolder in their
 * tag, so the field lookups happen once per inflated item.
 */
package com.ty.kobelco2.plan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ty.kobelco2.R;
import com.ty.kobelco2.plan.model.NewStockNoticeListModel;

import java.util.List;

public class StorageAdapter extends BaseAdapter {
    LayoutInflater inflater = null;
    /**
     * Shared with the caller, not copied, so the caller's changes to the list are what the adapter
     * shows.
     */
    private List<NewStockNoticeListModel.Notice> data;

    public StorageAdapter(Context context, List<NewStockNoticeListModel.Notice> data) {
        super();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the notice at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        // Only a fresh inflate fills the holder, including the status field; recycled views reuse
        // the holder that was set as their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_storage_lv, null);
            vh = new ViewHolder();
            vh.tvModel = (TextView) convertView.findViewById(R.id.tv_model);
            vh.tvDevNumber = (TextView) convertView.findViewById(R.id.tv_dev_number);
            vh.tvWorkTime1 = (TextView) convertView.findViewById(R.id.tv_work_time1);
            vh.tvWorkTime2 = (TextView) convertView.findViewById(R.id.tv_work_time2);
            vh.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            vh.tvExecuteStatus = (TextView) convertView.findViewById(R.id.tv_execute_status);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.tvModel.setText(data.get(position).getModel());   //设置型号
        vh.tvDevNumber.setText(data.get(position).getDev_number());  //设置机号
        // The year is the first four characters of make_date, so "yyyy..." shows "yyyy年|". A null
        // or empty date shows no year.
        if (!TextUtils.isEmpty(data.get(position).getMake_date()))
            vh.tvWorkTime1.setText(data.get(position).getMake_date().substring(0, 4) + "年|");
        else
            vh.tvWorkTime1.setText("");
        vh.tvWorkTime2.setText(data.get(position).getSmr() + "小时");
        // Shows the first 16 characters of newstock_time, so a value in yyyy-MM-dd HH:mm:ss form
        // keeps yyyy-MM-dd HH:mm; the value must be non-null and at least 16 characters long,
        // because substring throws otherwise.
        vh.tvTime.setText(data.get(position).getNewstock_time().substring(0, 16));
        // Only execute_status 2 shows a status text; other values clear it.
        if (data.get(position).getExecute_status()==2){
            vh.tvExecuteStatus.setText("已执行");
        } else {
            // The else branch matters because views are recycled: without clearing it, a reused
            // view would keep 已执行 from an earlier row.
            vh.tvExecuteStatus.setText("");
        }
        return convertView;
    }

    static class ViewHolder {
        TextView tvModel;
        TextView tvDevNumber;
        TextView tvWorkTime1;
        TextView tvWorkTime2;
        TextView tvTime;
        TextView tvExecuteStatus;
    }
}
