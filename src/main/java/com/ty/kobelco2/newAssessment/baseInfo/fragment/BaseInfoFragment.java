/*
 * Shows and edits the base information of the assessment identified by MyApplication.main_id,
 * writing each edit straight back to base_info_table. onCreateView inflates the layout, binds the
 * views and attaches the text watchers, fills the five device status labels, then loads the row
 * with setData. That order matters because setData indexes the label list and its setText calls
 * already reach the watchers. After loading, the switch, the date dialog and the two watchers each
 * build a ContentValues with the changed column and pass it to MyApplication.db.update keyed on
 * main_id.
 */
package com.ty.kobelco2.newAssessment.baseInfo.fragment;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.ty.kobelco2.R;
import com.ty.kobelco2.utils.DateUtil;
import com.ty.kobelco2.utils.DateUtils;
import com.ty.kobelco2.utils.MyApplication;
import com.ty.kobelco2.utils.Utils;
import com.ty.kobelco2.utils.window.SignPopWindowModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BaseInfoFragment extends Fragment implements View.OnClickListener{
    private TextView tvModel;
    private EditText etDevNumber;
    private EditText etAgent;
    private LinearLayout llAssessTime;
    private EditText etSalePrice;
    private EditText etWorkTime;
    private EditText etModelType;
    private EditText etStockName;
    private EditText etStockAddress;
    private LinearLayout llView;
    private View view;
    private TextView tvMakeTime;
    private TextView tvSaleTime;
    private TextView tvAssessTime;
    private Switch swiUnappraise;
    private EditText etUnappraiseCause;
    private SignPopWindowModel DeviceStatusPopWindow = null;
    private TextView tvDevStatus;
    List<String> list_device_status_data = new ArrayList<String>();
    private TextView tvUnsold;
    private TextView tvSalePrice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_base_info, null);
        initView();
        initData();
        setData();
        return view;
    }


    //取出数据库数据并设置进页面
    private void setData() {
        // Queries the rows whose main_id matches the current assessment. Only the first row is
        // read, and the cursor is closed once the views are filled.
        Cursor info = MyApplication.db.findDatas("base_info_table", "main_id = ?", new String[]{MyApplication.main_id + ""});
        if (info!=null){
            info.moveToFirst();
            String model = info.getString(info.getColumnIndex("model"));
            String dev_number = info.getString(info.getColumnIndex("dev_number"));
            String make_date = info.getString(info.getColumnIndex("make_date"));
            String sale_date = info.getString(info.getColumnIndex("sale_date"));
            String agent = info.getString(info.getColumnIndex("agent"));
            String appraise_time = info.getString(info.getColumnIndex("appraise_time"));
            String price = info.getString(info.getColumnIndex("price"));
            int smr = info.getInt(info.getColumnIndex("smr"));
            int dev_status = info.getInt(info.getColumnIndex("dev_status"));
            String model_type = info.getString(info.getColumnIndex("model_type"));
            String stock_name = info.getString(info.getColumnIndex("stock_name"));
            String stock_address = info.getString(info.getColumnIndex("stock_address"));
            int unappraise = info.getInt(info.getColumnIndex("unappraise"));
            int unsold = info.getInt(info.getColumnIndex("unsold"));
            String unappraiseCause = info.getString(info.getColumnIndex("unappraise_cause"));

            tvModel.setText(model);
            etDevNumber.setText(dev_number);
            String make_dates = DateUtils.getDateFromBar(make_date);
            tvMakeTime.setText(make_dates);
            String sale_dates = DateUtils.getDateFromBar(sale_date);
            tvSaleTime.setText(sale_dates);
            etAgent.setText(agent);
            tvAssessTime.setText(appraise_time);
            // The sale price watcher is already attached, so this setText runs it. The text is
            // checked, tvSalePrice gets the text from Utils.changeToBig, and the price is written
            // back to the table.
            etSalePrice.setText(price+"");
            // A stored smr of 0 leaves the working-hours field empty rather than showing 0.
            if(smr==0){
                etWorkTime.setText("");
            }else {
                etWorkTime.setText(smr+"");
            }
            // The stored dev_status counts from 1, so a value of 1 shows the first label from
            // initData and 5 shows the last.
            tvDevStatus.setText(list_device_status_data.get(dev_status-1));
            etModelType.setText(model_type);
            etStockName.setText(stock_name);
            etStockAddress.setText(stock_address);

            // unappraise 0 leaves the switch off and shows the cause field; any other value turns
            // the switch on and hides the field.
            if(unappraise==0){
                swiUnappraise.setChecked(false);
                etUnappraiseCause.setVisibility(View.VISIBLE);
            }else {
                swiUnappraise.setChecked(true);
                etUnappraiseCause.setVisibility(View.GONE);
            }
            // 0 shows "否" and any non-zero value shows "是".
            if (unsold==0){
                tvUnsold.setText("否");
            }else {
                tvUnsold.setText("是");
            }
            // As with the price, the cause watcher fires here and writes the same text back to
            // unappraise_cause.
            etUnappraiseCause.setText(unappraiseCause);

            // The listener is attached only after the switch has been set from the row, so loading
            // neither writes to the table nor clears the cause text. If no cursor came back, the
            // switch stays without a listener.
            swiUnappraise.setOnCheckedChangeListener(swiUnappraiseOnchecked);

            info.close();
        }
    }

    private void initData() {
        list_device_status_data.clear();
        list_device_status_data.add("以旧换新");
        list_device_status_data.add("债权车");
        list_device_status_data.add("问题车辆回收");
        list_device_status_data.add("自购车辆");
        list_device_status_data.add("其他");
    }

    private void initView() {
        tvModel = (TextView) view.findViewById(R.id.tv_model);
        etDevNumber = (EditText) view.findViewById(R.id.et_dev_number);
        etAgent = (EditText) view.findViewById(R.id.et_agent);
        llAssessTime = (LinearLayout) view.findViewById(R.id.ll_assess_time);
        tvAssessTime = (TextView) view.findViewById(R.id.tv_assess_time);
        tvMakeTime = (TextView) view.findViewById(R.id.tv_make_time);
        etSalePrice = (EditText) view.findViewById(R.id.et_sale_price);
        tvSalePrice = (TextView) view.findViewById(R.id.tv_sale_price);
        etWorkTime = (EditText) view.findViewById(R.id.et_work_time);
        tvSaleTime = (TextView) view.findViewById(R.id.tv_sale_time);
        tvDevStatus = (TextView) view.findViewById(R.id.tv_dev_status);
        llView = (LinearLayout) view.findViewById(R.id.ll_view);
        swiUnappraise = (Switch) view.findViewById(R.id.swi_unappraise);
        etUnappraiseCause = (EditText) view.findViewById(R.id.et_unappraise_cause);
        etModelType = (EditText) view.findViewById(R.id.et_model_type);
        etStockName = (EditText) view.findViewById(R.id.et_stock_name);
        etStockAddress = (EditText) view.findViewById(R.id.et_stock_address);
        tvUnsold = (TextView) view.findViewById(R.id.tv_unsold);

        initClick();
        onClickEditText();

    }
    private void initClick() {
        llAssessTime.setOnClickListener(this);
    }

    /**
     * Keeps the switch and the row in step. Turning it on hides the cause field and stores 1;
     * turning it off shows the field, empties it and stores 0. Emptying the field also runs the
     * cause watcher, which stores an empty unappraise_cause.
     */
    CompoundButton.OnCheckedChangeListener swiUnappraiseOnchecked = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

            ContentValues values = new ContentValues();
            if (b){
                    etUnappraiseCause.setVisibility(View.GONE);
                    values.put("unappraise", 1);

            }else {
                    etUnappraiseCause.setVisibility(View.VISIBLE);
                    etUnappraiseCause.setText("");
                    values.put("unappraise", 0);
            }

            MyApplication.db.update("base_info_table", values, "main_id", MyApplication.main_id+"");

        }
    };

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.ll_assess_time){
            // Type 0 selects the assessment time; popupDateDialog also handles 1 for the make date
            // and 2 for the sale date.
            popupDateDialog(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (DeviceStatusPopWindow!=null){

            DeviceStatusPopWindow.show(false);
        }
    }

    /**
     * These values are read once, when the fragment object is created, so the picker opens on that
     * day rather than the day of the click. mMonth is 0-based, as Calendar gives it.
     */
    final Calendar c = Calendar.getInstance();
    final int mYear = c.get(Calendar.YEAR); //获取当前年份
    final int mMonth = c.get(Calendar.MONTH);//获取当前月份
    final int mDate = c.get(Calendar.DATE);//获取当前天
    /**
     * dateType picks which view and column receive the chosen date: 0 for appraise_time, 1 for
     * make_date, 2 for sale_date.
     */
    private void popupDateDialog(final int dateType){
        DatePickerDialog datePickerDialog = null;
        datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.
                OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                Log.e("BaseInfoFragment", "onDateSet: int i, int i1, int i2"+i+i1+i2);
                // The picker's month is 0-based, so 1 is added before formatting; index 2 becomes
                // month 3. The result is the year, "年", the formatted month, "月", the day and "日",
                // and that same text is both shown and stored.
                StringBuilder dateBuilder = new StringBuilder().
                        append(i).append("年").
                        append(DateUtil.fomat(i1 + 1)).append("月")
                        .append(i2).append("日");
                String date = new String(dateBuilder);
                ContentValues values = new ContentValues();
                if (dateType==0){
                    tvAssessTime.setText(date);
                    values.put("appraise_time", date);
                }else if (dateType==1){
                    tvMakeTime.setText(date);
                    values.put("make_date", date);
                }else if (dateType==2){
                    tvSaleTime.setText(date);
                    values.put("sale_date", date);
                }
                MyApplication.db.update("base_info_table", values, "main_id", MyApplication.main_id+"");


            }
        }, mYear, mMonth, mDate);
        datePickerDialog.show();
    }


    /**
     * Registers the two text watchers. It runs from initView before setData, so loaded values also
     * pass through them.
     */
    private void onClickEditText() {

        etSalePrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                ContentValues values = new ContentValues();
                // Every branch below writes price, so each keystroke updates the row. An empty
                // field stores an empty string and clears tvSalePrice.
                int len = editable.length();
                if (len>0){
                    // The length limit is 6 characters once a point is present and 5 without one,
                    // so "123.45" still fits. The filter governs later input only, since the
                    // current text has already been entered.
                    if (editable.toString().indexOf(".")!=-1){
                        etSalePrice.setFilters(new InputFilter[]{
                                new InputFilter.LengthFilter(6)
                        });
                    }else {
                        etSalePrice.setFilters(new InputFilter[]{
                                new InputFilter.LengthFilter(5)
                        });
                    }
                    // The allowed forms are a single 0, a run of zeros followed by a point and up
                    // to 2 decimals, or 1 to 3 integer digits without a leading zero, optionally
                    // followed by a point and up to 2 decimals, so "12." can be typed on the way
                    // to 12.5. For example, 12.5 passes, while 012 and 1234 fail.
                    if (editable.toString().matches("^[0]+(\\.[0-9]{0,2})$|^[1-9][0-9]{0,2}(\\.[0-9]{0,2})$|^[1-9][0-9]{0,2}$|[0]{1}")&&len<=10){
                        // Since len is positive, the text here is non-empty. It is parsed to a
                        // double for the amount text in tvSalePrice and stored as typed.
                        if (editable.toString()!=null&&!editable.toString().equals("")){
                            tvSalePrice.setText(Utils.changeToBig(Double.parseDouble(editable.toString())));
                            values.put("price", editable.toString());
                            MyApplication.db.update("base_info_table", values, "main_id", MyApplication.main_id+"");
                        }else {
                            tvSalePrice.setText("");
                            values.put("price", "");
                            MyApplication.db.update("base_info_table", values, "main_id", MyApplication.main_id+"");
                        }
                    }else { //当用户输入的不符合要求时
                        // Editing the Editable here runs this watcher again on the shorter text,
                        // which is checked anew. For example, typing a fourth integer digit after
                        // "123" cuts it back to "123".
                        editable.delete(len-1, len); //把最新输入的文字删除掉
                        // The shortened text is written as well. Empty text clears the amount text
                        // and stores an empty price; otherwise it is shown and stored like valid
                        // input.
                        if(editable.toString().equals("")){
                            tvSalePrice.setText("");
                            values.put("price", "");
                            MyApplication.db.update("base_info_table", values, "main_id", MyApplication.main_id+"");
                        }else {
                            tvSalePrice.setText(Utils.changeToBig(Double.parseDouble(editable.toString())));
                            values.put("price", editable.toString());
                            MyApplication.db.update("base_info_table", values, "main_id", MyApplication.main_id+"");
                        }
                    }
                }else {
                    tvSalePrice.setText("");
                    values.put("price", "");
                    MyApplication.db.update("base_info_table", values, "main_id", MyApplication.main_id+"");
                }


            }
        });

        etUnappraiseCause.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                ContentValues values = new ContentValues();
                // The cause is stored on every change, including the empty text set by the switch
                // listener.
                values.put("unappraise_cause", editable.toString());
                MyApplication.db.update("base_info_table", values, "main_id", MyApplication.main_id+"");

            }
        });

    }

}
