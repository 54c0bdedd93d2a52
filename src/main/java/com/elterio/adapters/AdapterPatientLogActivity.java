/*
 * Shows a patient's logged test entries as rows of label, value and time. getView turns each
 * entry's numeric type into a label through type() and rewrites the stored value text into a
 * readable form that depends on that type. It formats created_date, a millisecond timestamp kept
 * as a string, with a short month, day and time pattern. Entries of type 10 or 11 have their
 * values cleared in the shared list as they are shown.
 */
package com.elterio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elterio.activities.R;
import com.elterio.objects.PatientTests;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AdapterPatientLogActivity extends BaseAdapter {

	private Context mContext;
	private ArrayList<PatientTests> mTests;

	public AdapterPatientLogActivity(Context context, ArrayList<PatientTests> tests) {
		this.mContext = context;
		this.mTests = tests;
	}

	@Override
	public int getCount() {
		return mTests.size();
	}

	@Override
	public Object getItem(int position) {
		return mTests.get(position);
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
					R.layout.item_log_list, null);

			viewHolder = new ViewHolder();

			viewHolder.parentLayout = (RelativeLayout) convertView
					.findViewById(R.id.item_parentLayout);

			viewHolder.txtType = (TextView) convertView.findViewById(R.id.txtType);
			viewHolder.txtValue = (TextView) convertView.findViewById(R.id.txtValues);
			viewHolder.txtDate = (TextView) convertView.findViewById(R.id.txtTime);
			

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Built on each bind. Minutes are not zero-padded, so five past three in the afternoon
		// prints as 3:5 PM.
		SimpleDateFormat sdf = new SimpleDateFormat("MMM d h:m a");
		// created_date must hold a whole number, or parseLong throws NumberFormatException.
		Date date = new Date(Long.parseLong(mTests.get(position).getCreated_date()));
		viewHolder.txtType.setText(type(mTests.get(position).getType()));
		
		String val = mTests.get(position).getValues();
		int typ = mTests.get(position).getType();
		if(typ==10){
			// Clears the value on the list entry itself, not just in the row. Later binds still
			// show "Image", because only the type is checked.
			mTests.get(position).setValues(null);
			viewHolder.txtValue.setText("Image");
		} else if(typ==11) {
			mTests.get(position).setValues(null);
			viewHolder.txtValue.setText("Audio");
		} else if(typ == 9){
			// Symptom answers are slash-separated. "10" is swapped to "11" first so that replacing
			// zeros leaves it alone, then swapped back. Example: "1/0/10" becomes 1, NA and 10 on
			// separate lines, under the matching label lines.
			val = val.replace("/", "\n").replace("10", "11").replace("0", "NA").replace("11","10");
			viewHolder.txtValue.setText(val);
		} else{
			// For other types, -1 reads as NA and the true/false flag shows as fbs or ppbs. For
			// example, "-1" shows "NA".
			val = val.replace("-1", "NA").replace("true","fbs").replace("false","ppbs");
			viewHolder.txtValue.setText(val);
		}
		
		viewHolder.txtDate.setText(sdf.format(date));

		return convertView;
	}

	/**
	 * Maps test types 1 to 11 to a label, and any other type to an empty label. Type 9 gives six
	 * label lines to pair with its six answer lines.
	 */
	private String type(int type){
		String test = "";
		switch (type) {
		case 1:
			test = "Weight : ";
			break;
			
		case 2:
			test = "Temperature : ";
			break;
			
		case 3:
			test = "HB : ";
			break;
			
		case 4:
			test = "BP Sys/Dia : ";
			break;
			
		case 5:
			test = "Urine Sugar/Protein : ";
			break;
			
		case 6:
			test = "FHR : ";
			break;
			
		case 7:
			test = "Blood Sugar ppbs/fbs: ";
			break;
			
		case 8:
			test = "Kick Counts(10): ";
			break;
			
		case 9:
			test = "Headache :\nBlurring :\nVomiting :\nMovements :\nBleeding :\nConvulsion :";
			break;
			
		case 10:
			test = "Report : ";
			break;
			
		case 11:
			test = "FHR Sound : ";
			break;
		default:
			break;
		}
		return test;
	}
	
	static class ViewHolder {
		RelativeLayout parentLayout;
		TextView txtType, txtValue, txtDate;
	}
}
