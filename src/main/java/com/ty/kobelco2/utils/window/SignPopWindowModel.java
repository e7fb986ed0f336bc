/*
 * A concrete sign-choice popup that keeps the base class's adapter so callers can read the
 * selected row.
 */
package com.ty.kobelco2.utils.window;

import android.content.Context;
import android.view.View;

import com.ty.kobelco2.newAssessment.baseInfo.adapter.SignChoiceAdapter;

import java.util.List;

public class SignPopWindowModel extends AbstractSignChoicePopWindow
{

    public SignPopWindowModel(Context context, View parentView,
                              List<String> list,int[] listImgData,boolean ImgVisible)
    {
        super(context, parentView, list, listImgData,ImgVisible);
        // brandAdapter is created in the base constructor's initView, so it can only be copied
        // once super has returned.
        mSingleChoicAdapter = brandAdapter;
    }

    /**
     * Delegates to the adapter, which tracks the selected row.
     */
    public int getSelectItem() {
        return mSingleChoicAdapter.getSelectItem();
    };

    private SignChoiceAdapter mSingleChoicAdapter;



}
