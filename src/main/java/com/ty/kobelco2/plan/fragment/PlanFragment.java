/*
 * Hosts the two plan tabs, swapping a child fragment into fl_plan when the radio group's selection
 * changes. It hides the tab bar for users whose stored role is not 1. The first tab is shown as
 * soon as the view is built. Each switch creates fresh child fragments, so the shown tab starts
 * over and reloads its own data.
 */
package com.ty.kobelco2.plan.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ty.kobelco2.R;

public class PlanFragment extends Fragment {
    private View view;
    private RadioGroup rgPlan;
    private RadioButton rbMyPlan;
    private RadioButton rbStorage;
    FragmentManager fragmentManager;
    FragmentTransaction transaction;
    MyPlanFragment myPlanFragment;
    StorageFragment storageFragment;
    private SharedPreferences loginInfo;
    private String role;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_plan, null);
        initView();
        return view;
    }

    private void initView() {
        rgPlan = (RadioGroup) view.findViewById(R.id.rg_plan);
        rbMyPlan = (RadioButton) view.findViewById(R.id.rb_my_plan);
        rbStorage = (RadioButton) view.findViewById(R.id.rb_storage);
        // Shows the first tab before the listener is attached, so the initial content does not
        // depend on a checked-change event.
        addFragment(0);
        rgPlan.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_my_plan:
                        addFragment(0);
                        break;
                    case R.id.rb_storage:
                        addFragment(1);
                        break;
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        loginInfo = getActivity().getSharedPreferences("KB_info", Context.MODE_PRIVATE);
        // The role comes from the KB_info preferences; any value other than 1, including a missing
        // key that yields the empty default, hides the radio group, so only the first tab's
        // content can be reached.
        if (loginInfo.getString("role", "") != null && !loginInfo.getString("role", "").equals("1"))
            rgPlan.setVisibility(View.GONE);
    }

    private void addFragment(int index) {
        // New instances on every call mean the state of a previously shown tab is not kept;
        // replace then removes whatever fragment fl_plan held.
        myPlanFragment = new MyPlanFragment();
        storageFragment = new StorageFragment();
        fragmentManager = getChildFragmentManager();
        transaction = fragmentManager.beginTransaction();
        if (transaction != null) {
            switch (index) {
                case 0:
                    transaction.replace(R.id.fl_plan, myPlanFragment);
                    break;
                case 1:
                    transaction.replace(R.id.fl_plan, storageFragment);
                    break;
            }
        } else {
            transaction.add(R.id.fl_plan, myPlanFragment);
        }
        transaction.commit();
    }
}
