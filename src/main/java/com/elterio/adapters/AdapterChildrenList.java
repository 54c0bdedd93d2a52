/*
 * Shows a list of children as rows, each with a sex radio group and an age range control, and
 * writes every change straight back into the Children list passed to the constructor. getView
 * reuses row views through a ViewHolder and rebinds the listeners on each call, so edits land on
 * the child at the row's current position. Callers see the edits by reading the same list object
 * they supplied.
 */
package com.elterio.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elterio.activities.R;
import com.elterio.objects.Children;
import com.elterio.utils.RangeControl;

import java.util.ArrayList;

public class AdapterChildrenList extends BaseAdapter {

	private Context mContext;
	/**
	 * The caller's list object; the row listeners change its entries in place.
	 */
	private ArrayList<Children> mChildrenList;

	public AdapterChildrenList(Context context,
			ArrayList<Children> childrenList) {
		this.mContext = context;
		this.mChildrenList = childrenList;
	}

	@Override
	public int getCount() {
		return mChildrenList.size();
	}

	@Override
	public Object getItem(int position) {
		return mChildrenList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they change if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		int res = R.layout.item_child_list;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(res, parent,
					false);
			viewHolder = new ViewHolder();
			viewHolder.parentLayout = (LinearLayout) convertView
					.findViewById(R.id.itemChildernList);
			viewHolder.rgbMale = (RadioButton) convertView
					.findViewById(R.id.rgbMale);
			viewHolder.rcAge = (RangeControl) convertView
					.findViewById(R.id.rcAge);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Set on every bind, not only when the row is first inflated.
		viewHolder.rcAge.setRange(0, 20);
		viewHolder.rcAge.setEditable(false);

		// A recycled row drops the watcher of the child it showed before, then shows the bound
		// child's age.
		viewHolder.rcAge.removeTextWatcher(viewHolder.ageWatcher);
		viewHolder.rcAge.setText(mChildrenList.get(position).getAge());
		
		// keep the child's age in sync with the range control
		viewHolder.rcAge.addTextWatcher(viewHolder.ageWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				mChildrenList.get(position).setAge(s.toString());

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			
			}
		});
		// setOnCheckedChangeListener replaces the listener from the previous bind, so unlike the
		// watcher it needs no explicit removal.
		viewHolder.rgbMale
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						mChildrenList.get(position).setSex(isChecked);
					}
				});
		// Shows the bound child's sex. This runs after the listener is attached, which then writes
		// the same sex back to the bound child.
		((RadioGroup) viewHolder.rgbMale.getParent()).check(mChildrenList.get(position).getSex() ? R.id.rgbMale : R.id.rgbFemale);

		return convertView;
	}

	/**
	 * Caches the row's child views and its current age watcher, and is stored as the row view's
	 * tag.
	 */
	static class ViewHolder {
		LinearLayout parentLayout;
		RadioButton rgbMale;
		RangeControl rcAge;
		TextWatcher ageWatcher;
	}
}
