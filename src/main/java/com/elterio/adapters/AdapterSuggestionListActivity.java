/*
 * Lists suggested actions (recommendation, immunization, referral, visit or other) with a checkbox
 * each, and keeps each item's selected flag in the shared list in step with its checkbox. A
 * checkbox change also sends the com.ElteRio.ACTION_LIST_ITEM_CHECKED broadcast. It then calls the
 * OnClickEventListener given at construction with the new state. Row views are recycled, so each
 * view's single checkbox listener finds its item through the position stored in the checkbox tag.
 */
package com.elterio.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elterio.activities.R;
import com.elterio.objects.SuggestActions;

import java.util.ArrayList;

public class AdapterSuggestionListActivity extends BaseAdapter {

	private Context mContext;
	private ArrayList<SuggestActions> mSuggestions;
	private OnClickEventListener listener;
	
	public AdapterSuggestionListActivity(Context context,
			ArrayList<SuggestActions> suggestions, OnClickEventListener _listener){
		this.mContext = context;
		this.mSuggestions = suggestions;
		this.listener = _listener;
	}

	@Override
	public int getCount() {
		// A null list counts as empty; getItem still needs a non-null list.
		return mSuggestions == null ? 0 : mSuggestions.size();
	}

	@Override
	public Object getItem(int position) {
		return mSuggestions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;

		if (convertView == null) {
			convertView = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.item_suggestions_list, null);

			viewHolder = new ViewHolder();

			viewHolder.parentLayout = (RelativeLayout) convertView
					.findViewById(R.id.visits_listView_parent);

			viewHolder.txtType = (TextView) convertView
					.findViewById(R.id.txtType);

			viewHolder.txtMsg = (TextView) convertView
					.findViewById(R.id.txtMsg);

			viewHolder.txtDate = (TextView) convertView
					.findViewById(R.id.txtDate);

			viewHolder.checkBox = (CheckBox)convertView
					.findViewById(R.id.checkBox);

			// Created once per inflated view. It does not capture position, which changes as the
			// view is recycled, so it reads the tag set during binding instead.
			viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	            @Override
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	                int getPosition = (Integer) buttonView.getTag();
	                mSuggestions.get(getPosition).setSelected(buttonView.isChecked());
	                // send broadcast
	                Intent broadcastIntent = new Intent();
	                broadcastIntent.setAction("com.ElteRio.ACTION_LIST_ITEM_CHECKED");
	                mContext.sendBroadcast(broadcastIntent);
	                // listener is not null-checked, so a null passed to the constructor throws
	                // here on the first change.
	                listener.OnItemSelectedChanged(isChecked);
	            }
	        });
			convertView.setTag(viewHolder);
			// Also stores the checkbox under its id key. The ViewHolder tag above is the one
			// getView reads back.
			convertView.setTag(R.id.checkBox, viewHolder.checkBox);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.txtType.setText(type(mSuggestions.get(position).getType()));
		viewHolder.txtMsg.setText(mSuggestions.get(position).getDescription());
		viewHolder.txtDate.setVisibility(View.GONE);
		// The date is shown only when it is at least ten characters long. It is hidden first, so a
		// recycled row never keeps an old date.
		if(mSuggestions.get(position).getFollowup_date()!=null && mSuggestions.get(position).getFollowup_date().length()>=10){
			viewHolder.txtDate.setVisibility(View.VISIBLE);
			viewHolder.txtDate.setText("Date : " + mSuggestions.get(position).getFollowup_date());
		}
		// Set before setChecked, because setChecked fires the listener when the state changes and
		// the listener must then read this row's position. So binding a recycled row can itself
		// update the item, send the broadcast and call the listener.
		viewHolder.checkBox.setTag(position); 
	    viewHolder.checkBox.setChecked(mSuggestions.get(position).isSelected());

		return convertView;
	}

	/**
	 * Types 1 to 4 have names; any other value, including 0, shows as "Suggestion".
	 */
	String type(int t){
		return (t==1? "Recommendation" : t==2? "Immunization" : t==3? "Referral" : t==4? "Visit" : "Suggestion");
	}

	/**
	 * Callback that receives the new checked state whenever any row's checkbox changes.
	 */
	public interface OnClickEventListener {
		public abstract void OnItemSelectedChanged(Boolean isSelected);
	}
	
	static class ViewHolder {
		RelativeLayout parentLayout;
		TextView txtType, txtMsg, txtDate;
		CheckBox checkBox;
	}
}
