/*
 * Backs a single-choice list where each row shows a label, a check box and, when enabled, an
 * image. Strings and image ids are read by position, and mSelectItem is the one index whose check
 * box getView marks. setSelectItem and refreshData move that index, and notifyDataSetChanged
 * redraws the rows. A caller builds the adapter with the row data, can swap the list with
 * refreshData and reads the choice back with getSelectItem.
 */
package com.ty.kobelco2.newAssessment.baseInfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ty.kobelco2.R;

import java.util.ArrayList;
import java.util.List;

public class SignChoiceAdapter extends BaseAdapter {
    private Context mContext;	
	private LayoutInflater mInflater;
	/**
	 * Starts as an empty list, so the adapter reports zero rows when the constructor gets null. A
	 * non-null list passed in is kept by reference, so clear empties the caller's list as well.
	 */
	private List<String> mObjects = new ArrayList<String>();
	/**
	 * Zero means no custom check box drawable is applied.
	 */
	private int mCheckBoxResourceID = 0;
	public int mSelectItem = 0;
	/**
	 * Read by position in getView while images are visible, so it needs an entry for every row in
	 * that case.
	 */
	public int[] mlistImgData;
	boolean mImgVisible;
	public SignChoiceAdapter(Context context, List<String> objects ,int[] listImgData,  int checkBoxResourceID,boolean isImgVisible){
		init(context, checkBoxResourceID,isImgVisible);		
		if( null!= objects ){
			mObjects = objects;
		}
		if(null!=listImgData){
			mlistImgData = listImgData;
		}
	}	
	
	@SuppressWarnings("unchecked")
	private void init(Context context, int checkBoxResourceID,boolean isImgVisible){
		mContext = context;
		mImgVisible = isImgVisible;
		mInflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mCheckBoxResourceID = checkBoxResourceID;
	}	
	/**
	 * A null list is ignored. A new non-empty list resets the selection to row 0, and any new list,
	 * an empty one too, refreshes the rows.
	 */
	public void refreshData(List<String> objects ){
		if( null!= objects ){
			mObjects = objects;
			setSelectItem(0);
			notifyDataSetChanged();
		}
		
	}	
	public void setSelectItem(int location){
		
		// Out-of-range positions are ignored: with 3 rows, a location of 3 or -1 leaves the
		// selection as it was.
		if(location>=0&&location<mObjects.size()){
			mSelectItem = location;
			notifyDataSetChanged();
		}
	}	
	public int getSelectItem (){
		return mSelectItem;
	}
	public void clear(){
		mObjects.clear();
		notifyDataSetChanged();			
	}
	
	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public String getItem(int position) {
		return mObjects.get(position);
	}
	
	public int getPosition(String item) {
		return mObjects.indexOf(item);
	}
	
	@SuppressWarnings("static-access")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.sign_list_item_layout,null);
			holder = new ViewHolder();
			holder.mImageView=(ImageView) convertView.findViewById(R.id.sign_choice_list_item_imageView);
			holder.mTextView = (TextView) convertView.findViewById(R.id.sign_choice_list_item_textView);
			holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.sign_choice_list_item_checkBox);
			convertView.setTag(holder);
			//修改CheckBox的选择图片
			if(0 != mCheckBoxResourceID){
				holder.mCheckBox.setButtonDrawable(mCheckBoxResourceID);
			}
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Every bound row is explicitly checked or unchecked, since a recycled view may still show
		// the state of another position.
		holder.mCheckBox.setChecked(mSelectItem == position);
		if(mImgVisible){
			holder.mImageView.setVisibility(View.VISIBLE);
	        holder.mImageView.setBackgroundDrawable (mContext.getResources().getDrawable(mlistImgData[position]));  
		}else{
			holder.mImageView.setVisibility(View.GONE);
		}
        
		Object item = getItem(position);
		if(item instanceof CharSequence){
			holder.mTextView.setText((CharSequence)item);
		}else{
			holder.mTextView.setText(item.toString());
		}	
		
		return convertView;
	}
	
	public static class ViewHolder
	{
		public TextView mTextView;
		public CheckBox mCheckBox;
		public ImageView mImageView;

	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
