/*
 * Shows one page of a pregnancy schedule: a picture, a title and a description chosen by the index
 * stored under ARG_OBJECT in the fragment's arguments. The same index selects from the 14-entry
 * image array and from the titals and contents lists of PregnancyScheduleActivity, so it must be
 * valid for all three.
 */
package com.elterio.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elterio.activities.mainActivity.PregnancyScheduleActivity;

public class PregnancyScheduleFragment extends Fragment {
	public static final String ARG_OBJECT = "object";
	
	/**
	 * Index 0 maps to scheduler_1 and index 13 to scheduler_14, matching the order of the title
	 * and content lists.
	 */
	int image[] = {R.drawable.scheduler_1,R.drawable.scheduler_2,
			R.drawable.scheduler_3,R.drawable.scheduler_4,
			R.drawable.scheduler_5,R.drawable.scheduler_6,
			R.drawable.scheduler_7,R.drawable.scheduler_8,
			R.drawable.scheduler_9,R.drawable.scheduler_10,
			R.drawable.scheduler_11,R.drawable.scheduler_12,
			R.drawable.scheduler_13,R.drawable.scheduler_14};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The last two arguments ensure LayoutParams are inflated
		// properly.
		View rootView = inflater.inflate(R.layout.activity_pregnancy_schedule,
				container, false);
		// The arguments bundle must have been set before the view is created, and the index
		// defaults to 0 if the key is absent.
		Bundle args = getArguments();
		int pos = args.getInt(ARG_OBJECT);
		
		ImageView imageView = (ImageView) rootView.findViewById(R.id.ivPic);
		imageView.setImageResource(image[pos]);
		
		TextView tvTital = (TextView) rootView.findViewById(R.id.tvTital);		
		tvTital.setText(PregnancyScheduleActivity.titals.get(pos).toString());
		
		TextView tvDesc = (TextView) rootView.findViewById(R.id.tvDesc);
		tvDesc.setText(PregnancyScheduleActivity.contents.get(pos).toString());
				
		return rootView;

	}

}
