/*
 * Loads page titles and texts from a JSON asset, turns five drawable names into resource ids, and
 * shows them as swipeable pages with a circle indicator. onCreate must fill titals and contents,
 * then mImages, before it sets the adapter, because the adapter and its fragments read these
 * activity fields directly. Each page fragment receives only its index and uses it to pick the
 * image, title and text from the same position in all three lists.
 */
package com.elterio.activities;

import android.content.Context;
import android.net.Uri;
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

public class KickCountSliderActivity extends AppCompatActivity
{
	private ViewPager mViewPager;
	/**
	 * These drawable names are turned into ids by getIntId, and their count (five) becomes the
	 * number of pages.
	 */
	private String[] kickCountArray = new String[] { "kick_0", "kick_1", "kick_2", "kick_3", "kick_4"};
	public int[] mImages;
	private ArrayList<String> titals;
	private ArrayList<String> contents;

	public int imageCount;
	int clickedImageResourceId, currentIndex = 0;
	ActionBar actionBar;
	private CircleIndicator circleIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_slider_details);
		// This runs before the adapter is created, so titals and contents are already filled when
		// pages are first built.
		parseSliderInformationFileForValues();

		MyApplication.getApplication().LangaugeChanged();
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.kick_slider_title_label);

		// imageCount must be set before getIntId runs, because it sizes mImages.
		imageCount = kickCountArray.length;

		// mImages has to exist before setAdapter, because getCount reads its length.
		getIntId();
		KickCountSliderPagerAdapter adapter = new KickCountSliderPagerAdapter(getSupportFragmentManager(), this );
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mViewPager.setAdapter(adapter);
		circleIndicator = (CircleIndicator) findViewById(R.id.indicator);
		circleIndicator.setViewPager(mViewPager);
		Toast.makeText(this, R.string.kick_slider_title_label, Toast.LENGTH_SHORT).show();
	}

	public void getIntId()
	{
		mImages = new int[imageCount];
		for (int i = 0; i < imageCount; i++)
		{
			// getIdentifier looks the name up among this package's drawables and returns 0 when no
			// drawable has that name.
			clickedImageResourceId = getResources().getIdentifier(kickCountArray[i], "drawable", getPackageName());
			mImages[i] = clickedImageResourceId;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		switch (item.getItemId())
		{
			// The Up arrow enabled in onCreate closes this screen and returns to whatever is below
			// it on the back stack.
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// Since this is an object collection, use a FragmentStatePagerAdapter,
	// and NOT a FragmentPagerAdapter.
	public class KickCountSliderPagerAdapter extends FragmentStatePagerAdapter
	{
		public KickCountSliderPagerAdapter(FragmentManager fm, Context context)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int i)
		{
			// Only the index goes into the arguments bundle, which is kept when the state adapter
			// recreates a fragment; the content itself is looked up when the view is built.
			Fragment fragment = new KickCountSliderFragment();
			Bundle args = new Bundle();
			args.putInt(KickCountSliderFragment.ARG_OBJECT, i);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount()
		{
			// The page count follows the five images, so the JSON Title and Content arrays need at
			// least five entries each, or get(position) throws.
			return mImages.length;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return titals.get(position).toString();
		}
	}

	// Instances of this class are fragments representing a single
	// object in our collection.
	public static class KickCountSliderFragment extends Fragment
	{
		public static final String ARG_OBJECT = "object";
		private ImageView mImageView;

		private int position = 0;
		public static final String ANDROID_RESOURCE = "android.resource://";
		public static final String FORESLASH = "/";

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{

			// The last two arguments ensure LayoutParams are inflated
			// properly.
			View rootView = inflater.inflate(R.layout.activity_slider, container, false);
			Bundle args = getArguments();
			// One index selects the image, title and text together. The fragment reads these
			// arrays from its activity.
			KickCountSliderActivity activity = (KickCountSliderActivity) getActivity();
			// The same index is used for mImages, titals and contents.
			position = args.getInt(ARG_OBJECT);
			mImageView = (ImageView) rootView.findViewById(R.id.ivPic);
			((ImageView) rootView.findViewById(R.id.ivPic)).setImageResource(activity.mImages[position]);
			((TextView) rootView.findViewById(R.id.tvTital)).setText(activity.titals.get(position).toString());
			((TextView) rootView.findViewById(R.id.tvDesc)).setText(activity.contents.get(position).toString());
			return rootView;
		}

		public Uri resIdToUri(Context context, int resId)
		{
			return Uri.parse(ANDROID_RESOURCE + context.getPackageName() + FORESLASH + resId);
		}
	}

	private void parseSliderInformationFileForValues()
	{
		try
		{
			MyApplication.getApplication().LangaugeChanged();
			// The asset file name comes from a string resource, so each locale can name its own
			// file.
			String fileName = getString(R.string.kick_slider_info_label);
			String response = Common.getJsonStringFromAssetsFile(this, fileName);
			// If the response is empty, titals and contents are left null.
			if (!TextUtils.isEmpty(response))
			{
				titals = new ArrayList<>();
				contents = new ArrayList<>();
				JSONObject jsonObject = new JSONObject(response);
				// optJSONArray returns null when the key is absent or is not an array, and the
				// list then stays empty.
				JSONArray jsonArray = jsonObject.optJSONArray("Title");
				String value;
				if (jsonArray != null)
				{
					for (int index = 0; index < jsonArray.length(); index++)
					{
						value = jsonArray.optString(index);
						titals.add(value);
					}
				}

				jsonArray = jsonObject.optJSONArray("Content");
				if (jsonArray != null)
				{
					for (int index = 0; index < jsonArray.length(); index++)
					{
						value = jsonArray.optString(index);
						contents.add(value);
					}
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
