/*
 * Shows a swipeable series of pages for one topic chosen by the "strText" extra, each page with an
 * image, a title and body text. onCreate picks the topic's action-bar title, its list of drawable
 * names and its JSON asset file. parseSliderInformationFileForValues fills titals and contents
 * from that file's "Title" and "Content" arrays, and getIntId turns the drawable names into
 * resource IDs in mImages. The pager adapter makes one SliderFragment per index, and each fragment
 * reads all three lists from the hosting activity at its position. Page count comes from mImages,
 * so titals and contents need at least as many entries as the chosen image array.
 */
package com.elterio.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elterio.classes.Common;
import com.elterio.utils.CircleIndicator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SliderDetailsActivity extends AppCompatActivity {

	/**
	 * Bundle key under which each fragment receives its page index.
	 */
	public static final String ARG_OBJECT = "object";

	ActionBar actionBar;

	private ArrayList<String> contents, titals;

	/**
	 * Drawable names are resolved at runtime by getIntId, and their order sets the order of the
	 * pages.
	 */
	private String[] fileName, dosDontsImageArray = { "dos_0", "dos_1", "dos_2", "donts_0", "donts_1", "donts_2" }, nutritionImageArray = { "nut_0", "nut_1", "nut_2", "nut_3",
			"nut_4", "nut_5", "nut_6" }, askImageArray = { "ask_1", "ask_2", "ask_3", "ask_4", "ask_5", "ask_6" };
	private String[] exerciseImageArray = { "exercise_7", "exercise_8", "exercise_9", "exercise_10", "exercise_11", "exercise_12", "exercise_13", "exercise_1", "exercise_2",
			"exercise_3", "exercise_4", "exercise_5" };
	private String[] familyPlanningImageArray = { "planning_1", "planning_2", "planning_3", "planning_4", "planning_5", "planning_6", "planning_7" };
	private String[] kickCountArray = { "kick_0", "kick_1", "kick_2", "kick_3", "kick_4" };

	int clickedImageResourceId;
	public int height, imageCount;
	public int[] mImages;
	LayoutInflater inflater;
	private ViewPager mViewPager;
	private CircleIndicator circleIndicator;

	int currentIndex = 0;

	/**
	 * Stays on the dos and don'ts images when strText matches none of the cases below.
	 */
	String[] imageArray = dosDontsImageArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_slider_details);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		// The extra must be present, since equals is called on it directly.
		String strText = getIntent().getStringExtra("strText");
		fileName = getResources().getStringArray(R.array.slider_file_arrays);
		String[] tital = getResources().getStringArray(R.array.slider_arrays);
		// Cases 0 to 4 take the title and asset file at the same index of the two string arrays,
		// paired with the ask, dos/don'ts, exercise, family planning and nutrition images; case 5
		// uses string resources instead.
		if (strText.equals("slider_image_0")) {
			actionBar.setTitle(tital[0]);
			imageArray = askImageArray;
			parseSliderInformationFileForValues(fileName[0]);
		} else if (strText.equals("slider_image_1")) {
			actionBar.setTitle(tital[1]);
			parseSliderInformationFileForValues(fileName[1]);
			imageArray = dosDontsImageArray;
		} else if (strText.equals("slider_image_2")) {
			actionBar.setTitle(tital[2]);
			parseSliderInformationFileForValues(fileName[2]);
			imageArray = exerciseImageArray;
		} else if (strText.equals("slider_image_3")) {
			actionBar.setTitle(tital[3]);
			parseSliderInformationFileForValues(fileName[3]);
			imageArray = familyPlanningImageArray;
		} else if (strText.equals("slider_image_4")) {
			actionBar.setTitle(tital[4]);
			parseSliderInformationFileForValues(fileName[4]);
			imageArray = nutritionImageArray;
		} else if (strText.equals("slider_image_5")) {
			actionBar.setTitle(R.string.kick_title_label);
			parseSliderInformationFileForValues(getString(R.string.kick_slider_info_label));
			imageArray = kickCountArray;

		}

		// imageCount must be set before getIntId, and mImages must be filled before the adapter is created,
		// since getCount reads it.
		imageCount = imageArray.length;
		getIntId();
		SliderPagerAdapter adapter = new SliderPagerAdapter(getSupportFragmentManager(), this);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mViewPager.setAdapter(adapter);
		circleIndicator = (CircleIndicator) findViewById(R.id.indicator);
		circleIndicator.setViewPager(mViewPager);
		Toast.makeText(this, R.string.slider_swipe_note_label, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Builds a fresh SliderFragment for each index and passes only the index; the page content
	 * stays in the activity.
	 */
	public class SliderPagerAdapter extends FragmentStatePagerAdapter {
		public SliderPagerAdapter(FragmentManager fm, Context context) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			Fragment fragment = new SliderFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_OBJECT, i);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			// One page per resolved image; the exercise topic gives 12 pages, so its asset file
			// needs at least 12 titles and 12 contents.
			return mImages.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titals.get(position).toString();
		}
	}

	/**
	 * Declared static so the framework can recreate it; it reaches its data by casting
	 * getActivity(), so it must be hosted by SliderDetailsActivity.
	 */
	public static class SliderFragment extends Fragment {

		private ImageView mImageView;
		private int position = 0;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.activity_slider, container, false);
			Bundle args = getArguments();
			SliderDetailsActivity activity = (SliderDetailsActivity) getActivity();
			// The same index selects the image, the title and the content, so the three lists must
			// stay aligned.
			position = args.getInt(ARG_OBJECT);
			mImageView = (ImageView) rootView.findViewById(R.id.ivPic);
			mImageView.setImageResource(activity.mImages[position]);
			TextView tvTitals = (TextView) rootView.findViewById(R.id.tvTital);
			tvTitals.setText(activity.titals.get(position).toString());
			TextView tvContents = (TextView) rootView.findViewById(R.id.tvDesc);
			tvContents.setText(activity.contents.get(position).toString());
			return rootView;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Respond to the action bar's Up/Home button
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * getIdentifier returns 0 when no drawable has the given name, and that 0 is stored as it is.
	 */
	private void getIntId() {
		mImages = new int[imageCount];
		for (int i = 0; i < imageCount; i++) {
			// Looks each name up in this app's package under the "drawable" type.
			clickedImageResourceId = getResources().getIdentifier(imageArray[i], "drawable", getPackageName());
			mImages[i] = clickedImageResourceId;
		}
	}

	/**
	 * An empty or missing asset string leaves titals and contents unchanged, which is null on the
	 * first call. When a JSON array is absent its list stays empty, and any exception is printed
	 * and swallowed, possibly leaving the lists partly filled.
	 */
	private void parseSliderInformationFileForValues(String fileName) {
		try {
			String response = Common.getJsonStringFromAssetsFile(this, fileName);
			if (!TextUtils.isEmpty(response)) {
				titals = new ArrayList<String>();
				contents = new ArrayList<String>();
				JSONObject jsonObject = new JSONObject(response);
				JSONArray jsonArray = jsonObject.optJSONArray("Title");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						titals.add(jsonArray.optString(i));
					}
				}
				jsonArray = jsonObject.optJSONArray("Content");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						contents.add(jsonArray.optString(i));
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
