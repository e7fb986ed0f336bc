/*
 * Lists servicers by name in rows that are inflated once and then reused. It reads directly from
 * the list it was given, so changes to that list show after the adapter is notified.
 */
package com.ty.kobelco2.plan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ty.kobelco2.R;
import com.ty.kobelco2.plan.model.GetServicerListModel;

import java.util.List;

/**
 * Adapter for the servicer list: one row per servicer, showing the name.
 */
public class SelectServicerIdAdapter extends BaseAdapter {
    LayoutInflater inflater = null;
    private List<GetServicerListModel.ServicerId> data;

    public SelectServicerIdAdapter(Context context, List<GetServicerListModel.ServicerId> data) {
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
        // Returns the position, not the servicer; callers have to look up data.get(position)
        // themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            // With a null parent, the row's root layout parameters from XML are dropped.
            convertView = inflater.inflate(R.layout.item_servicer, null);
            vh = new ViewHolder();
            vh.tvName = (TextView) convertView.findViewById(R.id.tv_servicer_name);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.tvName.setText(data.get(position).getServicer_name());
        return convertView;
    }

    static class ViewHolder {
        TextView tvName;
    }
}
