package com.elterio.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.elterio.activities.PregnancyScheduleFragment;
import com.elterio.activities.mainActivity.PregnancyScheduleActivity;

/**
 * The pages of the pregnancy schedule: one PregnancyScheduleFragment per picture it has, given
 * its page index under ARG_OBJECT, and titled from the titles PregnancyScheduleActivity read.
 */
public class ShedulePagerAdapter extends FragmentStatePagerAdapter {

	/* PregnancyScheduleFragment has 14 pictures, scheduler_1 to scheduler_14 */
	private static final int PAGES = 14;

	public ShedulePagerAdapter(FragmentManager fm, Context context) {
		super(fm);
	}

	@Override
	public Fragment getItem(int i) {
		Fragment fragment = new PregnancyScheduleFragment();
		Bundle args = new Bundle();
		args.putInt(PregnancyScheduleFragment.ARG_OBJECT, i);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return PAGES;
	}

	/**
	 * No title when the titles were not read or have no entry for this page.
	 */
	@Override
	public CharSequence getPageTitle(int position) {
		if (PregnancyScheduleActivity.titals == null || position >= PregnancyScheduleActivity.titals.size()) {
			return null;
		}
		return PregnancyScheduleActivity.titals.get(position);
	}
}
