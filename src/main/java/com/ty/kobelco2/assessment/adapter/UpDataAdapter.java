/*
 * Binds saved assessments awaiting upload to rows of the item_plan_lv layout, showing their basic
 * data plus an upload status label. The status value picks the label: 2 means waiting, 3 means
 * uploading with its progress percentage, and 1 means retry. Views are recycled through a
 * ViewHolder in each row's tag. The list passed in is read directly, so progress changes appear
 * only after the owner calls notifyDataSetChanged.
 */
package com.ty.kobelco2.assessment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ty.kobelco2.R;
import com.ty.kobelco2.assessment.activity.UpDataActivity;
import com.ty.kobelco2.assessment.model.DraftModel;

import java.util.List;

public class UpDataAdapter extends BaseAdapter{

    LayoutInflater inflater = null;
    private List<DraftModel> data;
    private UpDataActivity context;

    public UpDataAdapter(Context context,List<DraftModel> data){
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The context is cast to UpDataActivity, so constructing this adapter from any other
        // Context throws ClassCastException.
        this.context = (UpDataActivity) context;
        this.data = data;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_plan_lv, null);
            holder = new ViewHolder();
            holder.tvModel = (TextView) convertView.findViewById(R.id.tv_model);
            holder.tvDevNumber = (TextView) convertView.findViewById(R.id.tv_dev_number);
            holder.tvWorkTime1 = (TextView) convertView.findViewById(R.id.tv_work_time1);
            holder.tvWorkTime2 = (TextView) convertView.findViewById(R.id.tv_work_time2);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.ivDraft = (ImageView) convertView.findViewById(R.id.iv_draft);
            holder.tvUp = (TextView) convertView.findViewById(R.id.tv_up);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvUp.setVisibility(View.VISIBLE);
        holder.tvModel.setText(data.get(position).getModel());
        holder.tvDevNumber.setText(data.get(position).getDev_number());
        if (!TextUtils.isEmpty(data.get(position).getMake_date())) {
            // Uses the same year label as the draft list: the first four characters of a non-empty
            // make_date, which must have at least four.
            holder.tvWorkTime1.setText(data.get(position).getMake_date().substring(0, 4) + "年产" + "|");
        } else {
            holder.tvWorkTime1.setText("");
        }
        if(!TextUtils.isEmpty(""+data.get(position).getSmr())){
            holder.tvWorkTime2.setText(data.get(position).getSmr() + "小时");
        }

        // Status 2 shows the waiting label. Status 3 shows progress, so a progress of 40 gives
        // "40% 上传中", and both of these use the same background. Status 1 shows the retry label.
        if(data.get(position).getStatus() == 2){
            holder.tvUp.setText("待上传");
            holder.tvUp.setBackgroundResource(R.drawable.shp_no_add_friends);
        }else if(data.get(position).getStatus() == 3) {
            holder.tvUp.setText(data.get(position).getProgress() + "% 上传中");
            holder.tvUp.setBackgroundResource(R.drawable.shp_no_add_friends);
        }else if(data.get(position).getStatus() == 1){
            holder.tvUp.setText("重传");
        }

        // Unlike the draft list, the appraisal time is shown as stored, without trimming or
        // reformatting.
        holder.tvTime.setText(data.get(position).getAppraise_time());

        return convertView;
    }


    static class ViewHolder {
        TextView tvModel, tvDevNumber, tvWorkTime1, tvWorkTime2, tvTime, tvUp;
        ImageView ivDraft;
    }
}
