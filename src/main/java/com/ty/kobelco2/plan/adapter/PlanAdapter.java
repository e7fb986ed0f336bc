/*
 * Binds a list of plan rows to list items built from item_plan_lv, showing model, dev_number,
 * build year, smr hours and plan time for each row. The adapter keeps the caller's list by
 * reference, so the owner changes that list and then calls notifyDataSetChanged to refresh it.
 * getView reuses recycled views through a ViewHolder stored as the view's tag, so each item layout
 * is inflated and searched for its fields once.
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
import com.ty.kobelco2.plan.model.GetPlanListModel;

import java.util.List;

public class PlanAdapter extends BaseAdapter {
    LayoutInflater inflater = null;
    /**
     * Held by reference, not copied: rows that the owning fragment adds or clears show up after
     * its next notifyDataSetChanged.
     */
    private List<GetPlanListModel.Planlist> data;

    public PlanAdapter(Context context, List<GetPlanListModel.Planlist> data) {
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
        // Returns the position itself rather than the row; code that needs the row reads it from
        // its own list by position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        // A null convertView means no recycled item is available, so a new one is inflated and its
        // ViewHolder is stored as the tag; otherwise the tag set here is read back.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_plan_lv, null);
            vh = new ViewHolder();
            vh.tvModel = (TextView) convertView.findViewById(R.id.tv_model);
            vh.tvDevNumber = (TextView) convertView.findViewById(R.id.tv_dev_number);
            vh.tvWorkTime1 = (TextView) convertView.findViewById(R.id.tv_work_time1);
            vh.tvWorkTime2 = (TextView) convertView.findViewById(R.id.tv_work_time2);
            vh.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.tvModel.setText(data.get(position).getModel());   //设置型号
        vh.tvDevNumber.setText(data.get(position).getDev_number());  //设置机号
        // The year is the first four characters of make_date, so a value starting yyyy shows
        // "yyyy年|". A null or empty date shows no year.
        if (!TextUtils.isEmpty(data.get(position).getMake_date()))
            vh.tvWorkTime1.setText(data.get(position).getMake_date().substring(0, 4) + "年|");
        else
            vh.tvWorkTime1.setText("");
        // Hours are shown as the smr value followed by 小时, so a value of 3500 shows 3500小时.
        vh.tvWorkTime2.setText(data.get(position).getSmr() + "小时");
        vh.tvTime.setText(data.get(position).getPlan_time());
        return convertView;
    }

    static class ViewHolder {
        TextView tvModel;
        TextView tvDevNumber;
        TextView tvWorkTime1;
        TextView tvWorkTime2;
        TextView tvTime;
    }
}
