/*
 * Runs the settings screen: language choice, a rural-mode toggle, change password and about. The
 * rural-mode toggle stores the fully qualified class name of a registration activity under
 * StaticMembers.RegisterClassName and shows "On" or "Off" in tvMode. Picking a language updates
 * the Resources locale, stores a numeric code under "Language" and sets four labels again so they
 * appear in the new language. onCreateView loads prefs first, then finds the views and sets their
 * initial state, and attaches listeners last, so the initial spinner selection happens before its
 * listener exists.
 */
package com.elterio.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elterio.activities.mainActivity.UserMainActivity;
import com.elterio.classes.StaticMembers;

import java.util.Locale;

public class SettinigsFragment extends Fragment {

private TextView txtLanguage, txtRuralMode, txtChangePassword, txtAbout,tvMode;
private LinearLayout llRuralMode,llChangePassword,llAbout;
private Spinner spnLanguage;
private SharedPreferences prefs;
/**
 * Last locale applied by setLocale.
 */
Locale myLocale;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment	
        View rootView = inflater.inflate(R.layout.activity_settings, container, false);
		initialization();
		findViews(rootView);
		setViews();
		setListeners();
        return rootView;
    }
	
	/**
	 * Only these four labels are read again; tvMode and the spinner entries keep the text they
	 * were inflated with.
	 */
	private void setvalues() {

		txtLanguage.setText(R.string.settings__language_label);
		txtRuralMode.setText(R.string.settings__rural_label);
		txtChangePassword.setText(R.string.settings__change_pwd_label);
		txtAbout.setText(R.string.settings__about_label);

	}
	private void initialization() {
		prefs = MyApplication.getApplication().getSharedPreferences();
	}
	
	private void findViews(View view) {
		
		txtLanguage = (TextView)view.findViewById(R.id.txtLanguage);
		txtRuralMode = (TextView)view.findViewById(R.id.txtRuralMode);
		txtChangePassword = (TextView)view.findViewById(R.id.txtChangePassword);
		txtAbout = (TextView)view.findViewById(R.id.txtAbout);
		
		llRuralMode = (LinearLayout)view.findViewById(R.id.llRuralMode);
		llChangePassword = (LinearLayout)view.findViewById(R.id.llChangePassword);
		llAbout = (LinearLayout)view.findViewById(R.id.llAbout);
		
		tvMode = (TextView)view.findViewById(R.id.tvMode);
		
		spnLanguage = (Spinner) view.findViewById(R.id.spnLanguage);
		
		
	}

	private void setListeners() {
		
		llAbout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				// Replaces the content of the R.id.main container; without addToBackStack, Back
				// does not return to this fragment.
				ft.replace(R.id.main, new AboutFragment());
				ft.commit();
			}
		});
		
		llRuralMode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// "On" switches to RegisterPatientActivity and shows "Off"; any other text
				// switches to RegistrationActivity and shows "On". This matches the mapping
				// setViews uses when reading the stored name back.
				if (tvMode.getText().equals("On")) {
					prefs.edit().putString(StaticMembers.RegisterClassName, "com.elterio.activities.RegisterPatientActivity").commit();
					tvMode.setText("Off");
				} else {
					prefs.edit().putString(StaticMembers.RegisterClassName, "com.elterio.activities.RegistrationActivity").commit();
					tvMode.setText("On");
				}
				
			}
		});
		
		llChangePassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ChangePasswordActivity.class);
				startActivity(intent);
			}
		});
		
		
		spnLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Spinner positions map to locales and stored codes: 0 is "en" with 1, 1 is "hi"
				// with 2, 2 is "mr" with 3. Any other position changes nothing.
				switch (position) {
				
				case 0:
					
					setLocale("en");
					prefs.edit().putInt("Language", 1).commit();
					refresh();
					
					break;

				case 1:
						
					setLocale("hi");
					prefs.edit().putInt("Language", 2).commit();
					refresh();
					
					break;
					
				case 2:

					setLocale("mr");
					prefs.edit().putInt("Language", 3).commit();
					refresh();
							
					break;
					

				default:
					break;
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Respond to the action bar's Up/Home button
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home goes back to UserMainActivity rather than popping this fragment.
			goback();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void setViews(){
		
		Locale current = getResources().getConfiguration().locale;
	    
	    current.getLanguage();
	    
	    // The spinner position comes from the current configuration language: "hi" gives 1, "mr"
	    // gives 2, and any other language falls back to 0.
	    if(current.getLanguage().equals("hi"))
	    {
	    	spnLanguage.setSelection(1);
	    }
	    else if (current.getLanguage().equals("mr"))
	    {
	    	spnLanguage.setSelection(2);
	    }
	    else 
	    {
	    	spnLanguage.setSelection(0);
	    }
	    
	    // With no stored class name the mode shows "Off", as the login's Register then opens
	    // PaatientRegistrationActivity.
	    if (prefs.contains(StaticMembers.RegisterClassName)) {
	    	// Only RegisterPatientActivity, compared ignoring case, shows "Off"; any other stored
	    	// name shows "On".
	    	if (prefs.getString(StaticMembers.RegisterClassName, "").equalsIgnoreCase("com.elterio.activities.RegisterPatientActivity")) {
				tvMode.setText("Off");
			} else {
				tvMode.setText("On");
			}
	    } else {
	    	tvMode.setText("Off");
	    }
	}
	
	
	/**
	 * Changes the locale on this fragment's Resources configuration and applies it, so later
	 * resource lookups use it; views already showing text keep it until it is set again, as
	 * refresh does.
	 */
	public void setLocale(String lang) {

	    myLocale = new Locale(lang);
	    Resources res = getResources();
	    DisplayMetrics dm = res.getDisplayMetrics();
	    Configuration conf = res.getConfiguration();
	    conf.locale = myLocale;
	    res.updateConfiguration(conf, dm);

	} 
	
	private void goback() {
		Intent intent = new Intent(getActivity().getApplicationContext(), UserMainActivity.class);
	    // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing UserMainActivity in the
	    // task instead of stacking a new one on top.
	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	private void refresh() {
		setvalues();
	}
	
}
