/*
 * Hosts the assessment tab, where a radio group swaps a draft list and a report list in the
 * fl_assessment container. An upload icon opens UpDataActivity and is shown only when the current
 * user has main_table rows with status 1, 2 or 3, the same statuses the upload list labels. That
 * check runs on every onResume. It runs again whenever the broadcast action
 * com.ty.kobelco2.plan.af arrives, through a receiver registered in onCreateView and unregistered
 * in onDestroy.
 */
package com.ty.kobelco2.assessment.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ty.kobelco2.R;
import com.ty.kobelco2.assessment.activity.UpDataActivity;
import com.ty.kobelco2.utils.MyApplication;

public class AssessmentFragment extends Fragment {

    View view;
    private TextView tvNewAssess;

    private FrameLayout flAssessment;
    private RadioGroup rgAssessment;
    private ImageView ivUpdata;
    FragmentManager fragmentManager;
    FragmentTransaction transaction;
    DraftFragment draftFragment;
    ReportFragment reportFragment;
    /**
     * Created with the fragment, so the same instance is both registered and later unregistered.
     */
    private BaseServiceReceiver receiver = new BaseServiceReceiver();


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tab2, null);
        // Runs after inflation because it looks up children of view; it also shows the draft list
        // straight away.
        initView();//这边开始调用
        mRegisterReceiver();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecks on each resume, so returning from another screen updates the icon.
        initData();
    }

    private void initData() {
        if(upLogo()){
            ivUpdata.setVisibility(View.VISIBLE);
        }else{
            ivUpdata.setVisibility(View.GONE);
        }
    }

    /**
     * Runs one query per status for the logged-in user's id and returns true if any of them finds
     * a row. For example, with no status 2 or 3 rows but one status 1 row, it still returns true.
     */
    private boolean upLogo() {
        Cursor tempCursor = MyApplication.db.findDatas("main_table", "appraiserid = ? and status = ?",
                new String[]{MyApplication.loginMessage.getUserid(), "2"});
        boolean flag = false;
        if (tempCursor != null) {
            if(tempCursor.getCount() > 0){
                flag = true;
            }
            tempCursor.close();
        }

        tempCursor = MyApplication.db.findDatas("main_table", "appraiserid = ? and status = ?",
                new String[]{MyApplication.loginMessage.getUserid(), "3"});
        if (tempCursor != null) {
            if(tempCursor.getCount() > 0){
                flag = true;
            }
            tempCursor.close();
        }

        tempCursor = MyApplication.db.findDatas("main_table", "appraiserid = ? and status = ?",
                new String[]{MyApplication.loginMessage.getUserid(), "1"});
        if (tempCursor != null) {
            if(tempCursor.getCount() > 0){
                flag = true;
            }
        }

        tempCursor.close();
        return flag;
    }


    private void initView() {
        tvNewAssess = (TextView) view.findViewById(R.id.tv_new_assess);
        ivUpdata = (ImageView) view.findViewById(R.id.iv_updata);
        flAssessment = (FrameLayout) view.findViewById(R.id.fl_assessment);
        rgAssessment = (RadioGroup) view.findViewById(R.id.rg_assessment);
        // Shows the draft list before any radio button change.
        addFragment(0);
        rgAssessment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rb_draft:
                        addFragment(0);
                        break;
                    case R.id.rb_report:
                        addFragment(1);
                        break;
                }
            }
        });
        tvNewAssess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        ivUpdata.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), UpDataActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds new DraftFragment and ReportFragment instances on every call and replaces the
     * container's content with the one chosen by pos (0 for drafts, 1 for reports). Switching tabs
     * therefore always starts a fresh list. The child fragment manager ties both lists to this
     * fragment's lifecycle.
     */
    private void addFragment(int pos) {
        draftFragment = new DraftFragment();
        reportFragment = new ReportFragment();
        fragmentManager = getChildFragmentManager();
        transaction = fragmentManager.beginTransaction();
        if (transaction != null) {
            switch (pos) {
                case 0:
                    transaction.replace(R.id.fl_assessment, draftFragment);
                    break;
                case 1:
                    transaction.replace(R.id.fl_assessment, reportFragment);
                    break;
            }
        } else {
            transaction.add(R.id.fl_assessment, draftFragment);
        }
        transaction.commit();
    }


    /**
     * Registers on the activity with a filter for the single action com.ty.kobelco2.plan.af; any
     * failure, including a missing activity, is only logged.
     */
    private void mRegisterReceiver() {
        try {
            IntentFilter filter = new IntentFilter();// 创建IntentFilter对象
            filter.addAction("com.ty.kobelco2.plan.af");
            getActivity().registerReceiver(receiver, filter);
            Log.i("BaseService", "BaseService registerReceiver success.");
        } catch (Exception e) {
            Log.e("BaseService", "BaseService registerReceiver error.", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the same activity the receiver was registered on.
        getActivity().unregisterReceiver(receiver);// 取消广播的注册
    }

    // 自定义广播监听类
    private class BaseServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any matching broadcast just reruns the icon check; the intent's extras are not read.
            initData();
        }
    }
}
