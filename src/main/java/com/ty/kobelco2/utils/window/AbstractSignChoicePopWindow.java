/*
 * Builds a bottom-anchored popup list of choices, with a title and a cancel button, and passes row
 * clicks on to an optional listener. The constructor calls initView, which inflates the layout,
 * attaches a SignChoiceAdapter over the given strings and sizes the ListView to its rows. It then
 * wraps everything in a PopupWindow. Callers use show(true) to display the popup; a row click or
 * the cancel button dismisses it. Subclasses can change what cancel does by overriding
 * onButtonCancel.
 */
package com.ty.kobelco2.utils.window;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ty.kobelco2.R;
import com.ty.kobelco2.newAssessment.baseInfo.adapter.SignChoiceAdapter;

import java.util.List;

/**
 * A PopupWindow shown at the bottom of the parent view, containing a title,
 * a ListView backed by a SignChoiceAdapter and a cancel button.
 */
public abstract class AbstractSignChoicePopWindow
        implements
        View.OnClickListener,

        AdapterView.OnItemClickListener
{
    protected PopupWindow mPopupWindow;
    protected Context mContext;
    protected View mParentView;
    protected Button mButtonCancel;
    protected ListView mListView;
    protected TextView mTVTitle;
    protected AdapterView.OnItemClickListener mListViewItemListener;
    protected List<String> mList;
    public SignChoiceAdapter brandAdapter;

    /**
     * Image ids and visibility flag passed to the adapter; the three-argument constructor leaves
     * them at null and false.
     */
    int[] mlistImgData;
    boolean mImgVisible;

    /**
     * Fields must be assigned before initView, because the adapter is built from them there.
     */
    public AbstractSignChoicePopWindow(Context context, View parentView,
                                       List<String> list,int[] listImgData,boolean ImgVisible)
    {
        mContext = context;
        mParentView = parentView;
        mList = list;
        mlistImgData = listImgData;
        mImgVisible = ImgVisible;
        initView(mContext);
    }

    /**
     * Without image data the adapter receives null images and a false visibility flag.
     */
    public AbstractSignChoicePopWindow(Context context, View parentView, List<String> list) {
        mContext = context;
        mParentView = parentView;
        mList = list;
        initView(mContext);
    }

    /**
     * This runs from the base constructor, so an overriding subclass sees its own fields not yet
     * initialized.
     */
    protected void initView(Context context) {
        View contentView = LayoutInflater.from(context)
                .inflate(R.layout.base_info_popwindow_layout, null);

        mTVTitle = (TextView) contentView
                .findViewById(R.id.base_info_popwindow_Title);

        mListView = (ListView) contentView
                .findViewById(R.id.base_info_popwindow_listView);


        // The adapter object is public so subclasses can reach it after construction.
        brandAdapter = new SignChoiceAdapter(mContext, mList, mlistImgData,R.drawable.sel_checkbox2 , mImgVisible);


        mListView.setAdapter(brandAdapter);
        mListView.setOnItemClickListener(this);

        // Called after setAdapter because the height is computed by measuring every row the
        // adapter produces.
        PopwindowUtils.setListViewHeightBasedOnChildren(mListView);

        mButtonCancel = (Button) contentView
                .findViewById(R.id.base_info_popwindow_btnCancel);
        mButtonCancel.setOnClickListener(this);

        // The popup spans the full width and is only as tall as its content, which is why the list
        // height is fixed above.
        mPopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Focusable lets the popup receive key events such as back and close when the user taps
        // outside it.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        /**
         * 有了背景才能点击空白处消失,也可以自定义shape图片
         */
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        mPopupWindow.setAnimationStyle(R.style.base_info_popwindow_AnimationPreview);
        mPopupWindow.update();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_info_popwindow_btnCancel:
                onButtonCancel(v);
                break;
            default:
                break;
        }
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        onListViewItemClick(parent, view, position, id);
    }

    private void onListViewItemClick(AdapterView<?> parent, View view,
                                     int position, long id) {
        // The popup is dismissed first, then the click is forwarded; with no listener set, a row
        // click only closes it.
        show(false);
        if (mListViewItemListener != null)
            mListViewItemListener.onItemClick(parent, view, position, id);
    }

    public void setListViewItemListener(
            AdapterView.OnItemClickListener listViewItemListener) {
        this.mListViewItemListener = listViewItemListener;
    }

    public void setTitle(String title) {
        mTVTitle.setText(title);
    }



    /**
     * The popup opens at the bottom of the parent view's window with no offset.
     */
    public void show(boolean isToShow) {
        if (isToShow)
            mPopupWindow.showAtLocation(mParentView, Gravity.BOTTOM, 0, 0);
        else
            mPopupWindow.dismiss();
    }




    /**
     * override this method and no super call needed for customize
     *
     * @param view
     */
    protected void onButtonCancel(View view) {
        // Default cancel behaviour is just to dismiss.
        show(false);
    };

}
