/*
 * Shows the home screen's six image buttons and an image slider. onCreateView resolves user_id and
 * the display name, finds the buttons, adds a FragmentSroller child fragment into the frame
 * container, and attaches one shared click listener. A click waits 800 ms, then starts the screen
 * for that button. Some screens receive user_id and server_id "1". initialisation writes the
 * resolved name to the "username" preference the same way the host activity does.
 */
package com.elterio.activities.mainActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.elterio.activities.AllChartsActivity;
import com.elterio.activities.FragmentSroller;
import com.elterio.activities.MyApplication;
import com.elterio.activities.R;
import com.elterio.objects.User;

public class UserMainFragment extends Fragment {

	public static SharedPreferences			prefs;
	private ImageButton					btnVoiceMessage, btnTracker, btnSchedular, btnTrends, btnTakeTest, btnDiagnosis;
	/**
	 * server_id is private and never reassigned here, so every screen started from this fragment
	 * receives "1".
	 */
	private String						user_id			= null, server_id="1";
    	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_user_main, container, false);

		// Runs first so user_id is set before findViews and setListeners, and before any click can
		// read it.
		initialisation();
		findViews(rootView);
		setListeners();

		return rootView;
	}

	private void startVoiceMessageActivity() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), ChatMainActivity.class);
		intent.putExtra("user_id", user_id);
		// User type "2" is the same type the host activity uses for this user's voice messages.
		intent.putExtra("user_type", "2");        
		startActivity(intent);
	}

	private void findViews(View view) {

		prefs = MyApplication.getApplication().getSharedPreferences();

		btnVoiceMessage = (ImageButton) view.findViewById(R.id.btnVoiceMessage);
		btnTracker = (ImageButton) view.findViewById(R.id.btnTracker);
		btnSchedular = (ImageButton) view.findViewById(R.id.btnSchedular);
		btnTrends = (ImageButton) view.findViewById(R.id.btnTrends);
		btnTakeTest = (ImageButton) view.findViewById(R.id.btnTakeTest);
		btnDiagnosis = (ImageButton) view.findViewById(R.id.btnDiagnosis);

		// The slider is added on each onCreateView, after the buttons are found.
		addScroller(view);
	}

	private void setListeners() {
		btnTrends.setOnClickListener(onClickListener);
		btnTracker.setOnClickListener(onClickListener);
		btnTakeTest.setOnClickListener(onClickListener);
		btnVoiceMessage.setOnClickListener(onClickListener);
		btnSchedular.setOnClickListener(onClickListener);
		btnDiagnosis.setOnClickListener(onClickListener);
	}

	/**
	 * Images the slider shows, in this order, passed as its "imageResources" argument.
	 */
	int[] imgRes = { R.drawable.scroller_ask, R.drawable.scroller_dos, R.drawable.scroller_exe, R.drawable.scroller_fam, R.drawable.scroller_nut };

	private void addScroller(View view) {
		FrameLayout scroller = (FrameLayout) view.findViewById(R.id.frame_container);
		Fragment fragment = new FragmentSroller();
		Bundle args = new Bundle();
		args.putIntArray("imageResources", imgRes);
		// The slider gets its target activity as a class name string, so renaming or moving that
		// class requires changing this text.
		args.putString("className", "com.elterio.activities.SliderDetailsActivity");
		fragment.setArguments(args);

		// The child fragment manager ties the slider's lifetime to this fragment rather than to
		// the activity.
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(scroller.getId(), fragment);
		ft.commit();
	}

	// Opens the chosen screen after a short delay
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View view) {

			// Created inside onClick on the main thread, so the delayed Runnable also runs on the
			// UI thread, 800 ms after the tap.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {

					// The page may have been replaced or the screen turned during the wait
					if (getActivity() == null) {
						return;
					}
					Intent intent;											

					// Dispatches on the id of the clicked view, captured as final so the delayed
					// Runnable can use it.
					switch (view.getId()) {
					case R.id.btnTakeTest:

						startTakeTestActivity();

						break;

					case R.id.btnVoiceMessage:				

						startVoiceMessageActivity();

						break;

					case R.id.btnSchedular:							

						startSchdularActivity();

						break;

					case R.id.btnTrends:	

						startTrendsActivity();
						break;
					case R.id.btnTracker:

						intent = new Intent();
						intent.setClass(getActivity(), SuggestionsListActivity.class);
						startActivity(intent);

						break;
					case R.id.btnDiagnosis:
						
						intent = new Intent();
						intent.setClass(getActivity(), DiagonosisActivity.class);	
						startActivity(intent);
						
						break;
					default:
						break;
					}
				}

			}, 800);

		}
	};

	private void initialisation() {

		prefs = MyApplication.getApplication().getSharedPreferences();		
				
		user_id = prefs.getString("user_id", "");
		User user = MyApplication.getApplication().getDatabaseHelper().getUserInfo(user_id);
		
		String username;
		
		if (user == null) {
			user = new User();
			user.setUser_id(user_id);
			// With no database record, the name comes from the host activity's launch intent. This
			// mirrors UserMainActivity's initialisation, so both write the same preference value.
			username = getActivity().getIntent().getExtras().getString("username");
			if (username != null) {
				user.setFirstName(username);
				user.setSurname("");
			}
		} else {
			username = user.getFirstName() + " " + user.getSurname();
			username = TextUtils.isEmpty(username) ? prefs.getString("username", "User") : username;
		}

		prefs.edit().putString("username", username).apply();

	}
	
	/**
	 * The test and schedule screens receive user_id and server_id, while the charts screen below
	 * is started with no extras.
	 */
	private void startTakeTestActivity() 
	{
		Intent intent;
		intent = new Intent();
		intent.setClass(getActivity(), PatientTestActivity.class);
		intent.putExtra("user_id", user_id);
		intent.putExtra("server_id", server_id);
		startActivity(intent);
	}
	
	private void startSchdularActivity()
	{
		Intent intent;
		intent = new Intent();
		intent.setClass(getActivity(), PregnancyScheduleActivity.class);
		intent.putExtra("user_id", user_id);
		intent.putExtra("server_id", server_id);
		startActivity(intent);
	}
	
	private void startTrendsActivity()
	{
		Intent intent;
		intent = new Intent();
		intent.setClass(getActivity(), AllChartsActivity.class);
		startActivity(intent);	
	}

}
