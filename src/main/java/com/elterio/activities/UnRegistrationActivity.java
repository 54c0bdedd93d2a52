/*
 * Walks a user through finishing her registration over up to three pages swapped into one
 * container: contact details and address, the children, then education, eating and habits. Each
 * page fragment, when its view is made, writes its widgets into the activity's fields, and
 * validate() reads them for the page held in page, copying the entries into the shared user object
 * before checking them. The children page is skipped both ways when the stored count of living
 * children is zero or can't be read. Save stores the user, starts UrbanUpdateService and opens
 * UserMainActivity. The address is filled in from the last known or next location fix, or by hand
 * in a dialog.
 */
package com.elterio.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elterio.activities.mainActivity.UserMainActivity;
import com.elterio.adapters.AdapterChildrenList;
import com.elterio.classes.Common;
import com.elterio.objects.Children;
import com.elterio.objects.PrimaryInformation;
import com.elterio.objects.User;
import com.elterio.services.UrbanUpdateService;
import com.elterio.utils.RangeControl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnRegistrationActivity extends AppCompatActivity
{
    private ImageView ivPatientPic;
    private TextView edtFname, edtMname, edtLname, tvDOB,
            tvAddress;
    private EditText edtHusbandsNo, edtEmail;
    private Button btnNext, btnSave;
    RegistrationPageAdapter adapter;

    /**
     * One Children entry per living child, rebuilt each time the children page is made and handed
     * to AdapterChildrenList; validate() reads ages and sexes from it.
     */
    public ArrayList<Children> clist;
    public ListView listView;
    public Spinner spnEducation, spnEating;
    public RadioButton rgbDrinkingYes, rgbSmokingYes;
    public RangeControl rcInterval;

    /**
     * Index of the shown page, 0 to 2; validate(), the back key and both buttons branch on it.
     */
    int page = 0;
    /**
     * Results of the children page, joined with "~", held here by validate() until Save copies
     * them into user; they stay at their start values when that page is skipped.
     */
    private String age = "", sex = "";
    private int interval = 0;
    /**
     * The one record that every page, the address dialog and the location lookup write into; Save
     * hands it to updatePatient.
     */
    private User user;
    private String user_id;
    private SharedPreferences prefs;
    private LocationManager locationManager;
    /**
     * Child count from the stored primary information, 0 when it can't be read; it sets how many
     * rows the children page gets and whether that page is shown at all.
     */
    private int livingChildren;
    /**
     * Set by the address dialog's check and shown in its toast, so it always holds the message of
     * the last failed check.
     */
    protected String errorMsg = "";
    private ArrayList<String> mStatesList;

    @Override
    public void onBackPressed()
    {
        // Steps back one page, or two from page 2 when the children page was skipped: with
        // livingChildren 0, page 2 drops to 1 and then to 0.
        if(page != 0)
        {
            if(page == 2 && livingChildren <= 0)
                page--;
            page--;
            setCurrentFragment(page);
            // Only page 2 shows Save instead of Next, so stepping back from it always brings Next
            // back.
            if(page != 2)
            {
                btnNext.setVisibility(View.VISIBLE);
                btnSave.setVisibility(View.GONE);
            }
        }
        else
            super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_un_reg_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Complete Registration");
        setSupportActionBar(toolbar);

        // Must run before setViews, which reads prefs and user set up here.
        initilization();

        findViews();
        setViews();
        setListeners();

        // Page 0 is shown first, matching the start value of page.
        RegFragmentMain fragment = new RegFragmentMain();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    protected void onDestroy()
    {
        // Updates asked for while no fix came end with the screen.
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListner);
        super.onDestroy();
    }

    private void initilization()
    {
        prefs = MyApplication.getApplication().getSharedPreferences();
        // With no stored id the lookups below use "1".
        user_id = prefs.getString("user_id", "1");

        adapter = new RegistrationPageAdapter(getSupportFragmentManager());
        user = MyApplication.getApplication().getDatabaseHelper().getUserInfo(user_id);
        // No stored record gives an empty User that carries only the id.
        if(user == null)
            user = new User();
        user.setUser_id(user_id);
        PrimaryInformation userPi = MyApplication.getApplication().getDatabaseHelper().getPrimaryInfo(user_id);

        // Any failure here, such as missing primary information or a count that isn't a number,
        // leaves the children page out.
        try
        {
            livingChildren = Integer.parseInt(userPi.getLiving_childrens());
        }
        catch(Exception e)
        {
            livingChildren = 0;
        }
        // Set only in memory; it reaches storage when Save passes user to updatePatient.
        user.setSynced_with_server("3");
    }

    private void findViews()
    {
        // Only views of the activity layout are found here; the pages find their own widgets when
        // they are made.
        btnNext = (Button) findViewById(R.id.btnNext);
        btnSave = (Button) findViewById(R.id.btnSave);
        ivPatientPic = (ImageView) findViewById(R.id.ivPatientPic);
        edtFname = (TextView) findViewById(R.id.edtFname);
        edtMname = (TextView) findViewById(R.id.edtMname);
        edtLname = (TextView) findViewById(R.id.edtLname);
    }

    private void setViews()
    {
        // The photo kept as Base64 text in preferences is decoded back to a bitmap for display.
        byte[] bitmapdata = Base64.decode(prefs.getString("userImage", ""), Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapdata, 0, bitmapdata.length);
        ivPatientPic.setImageBitmap(bitmap);

        edtFname.setText(user.getFirstName());
        edtMname.setText(user.getMiddleName());
        edtLname.setText(user.getSurname());
    }

    private void setListeners()
    {
        ivPatientPic.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                getPhotoFromCamera();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // validateInputs copies the page-2 entries into user before checking them, so they
                // are set on user even when the check fails.
                if(validateInputs())
                {
                    user.setStr_pi_child_age_list(age);
                    user.setStr_pi_sex_list(sex);
                    user.setInt_pi_2pregnency_interval(interval);
                    // Her age in whole years from the dd-MM-yyyy birth date, so that the next start
                    // finds the registration complete. With no birth date it stays as it was.
                    String[] dob = user.getDate_of_birth().split("-");
                    if(dob.length == 3)
                    {
                        Calendar now = Calendar.getInstance();
                        // The clone keeps the current time of day, so on the birthday itself the
                        // moved date is not after now and the full year counts.
                        Calendar birthday = (Calendar) now.clone();
                        // Calendar months run 0 to 11, hence the minus one on the stored month.
                        birthday.set(Integer.parseInt(dob[2]), Integer.parseInt(dob[1]) - 1, Integer.parseInt(dob[0]));
                        int years = now.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);
                        birthday.add(Calendar.YEAR, years);
                        // Moving the birth date forward by the year difference lands on this
                        // year's birthday; if that is still ahead, one year is taken off.
                        user.setAge(String.valueOf(birthday.after(now) ? years - 1 : years));
                    }

                    MyApplication.getApplication().getDatabaseHelper().updatePatient(user);

                    if(Common.isInternetConnected(UnRegistrationActivity.this))
                    {
                    }
                    // The update service is started on every save, after the record is stored.
                    Intent service = new Intent(UnRegistrationActivity.this, UrbanUpdateService.class);
                    startService(service);

                    Toast.makeText(UnRegistrationActivity.this, "Done", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setClass(UnRegistrationActivity.this, UserMainActivity.class);
                    startActivity(intent);
                    // Finishing keeps the back key from returning to this form once the main
                    // screen is open.
                    finish();
                }
                else
                    Toast.makeText(UnRegistrationActivity.this, R.string.unreg_fill_correct_info_label, Toast.LENGTH_SHORT).show();
            }

            // Reads widgets of page 2, which exist here because Save is only visible on that page.
            // Position 0 of either spinner counts as no choice; the middle name may stay empty.
            public boolean validateInputs()
            {
                String fName = edtFname.getText().toString();
                String mName = edtMname.getText().toString();
                String lname = edtLname.getText().toString();
                user.setFirstName(fName);
                user.setMiddleName(mName);
                user.setSurname(lname);
                user.setDrinking(rgbDrinkingYes.isChecked());
                user.setSmoking(rgbSmokingYes.isChecked());
                user.setEducation(spnEducation.getSelectedItem().toString());
                user.setEating(spnEating.getSelectedItem().toString());

                return !(TextUtils.isEmpty(fName) || TextUtils.isEmpty(lname) || spnEducation.getSelectedItemPosition() == 0 || spnEating.getSelectedItemPosition() == 0);
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Checks the page being left; Next is hidden on page 2, so only pages 0 and 1
                // reach this.
                if(validate())
                {
                    page++;
                    // With no children, page 1 is passed over, going straight from 0 to 2.
                    if(page == 1 && livingChildren <= 0)
                        page++;
                    setCurrentFragment(page);
                    if(page == 2)
                    {
                        btnNext.setVisibility(View.GONE);
                        btnSave.setVisibility(View.VISIBLE);
                    }
                }
                else
                    Toast.makeText(getApplicationContext(), R.string.fill_diab_details_label,
                            Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Maps indexes 0 to 2 to the three page fragments, giving null for any other index;
     * setCurrentFragment builds its pages itself.
     */
    public class RegistrationPageAdapter extends FragmentPagerAdapter
    {

        public RegistrationPageAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int index)
        {

            Fragment fragment = null;

            switch (index)
            {
                case 0:
                    fragment = new RegFragmentMain();
                    break;
                case 1:
                    fragment = new RegFragmentChildren();
                    break;
                case 2:
                    fragment = new RegFragmentNext();
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount()
        {
            return 3;
        }

    }

    // The pages are static, so that the framework can make them anew when the phone is turned;
    // they fill the activity's fields through getActivity().
    public static class RegFragmentMain extends Fragment
    {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState)
        {
            View rootView = inflater.inflate(R.layout.fragment_reg_main, container,
                    false);
            // Each time this page is made its widgets are found again and the location lookup
            // restarts.
            findViews(rootView);
            ((UnRegistrationActivity) getActivity()).initializeLocationManager();
            return rootView;
        }

        private void findViews(View rootView)
        {
            final UnRegistrationActivity activity = (UnRegistrationActivity) getActivity();
            // The shared layout has both a contact field and a husband field; only the husband one
            // is used here.
            rootView.findViewById(R.id.input_layout_contact).setVisibility(View.GONE);
            rootView.findViewById(R.id.input_layout_husband).setVisibility(View.VISIBLE);

            activity.edtHusbandsNo = (EditText) rootView.findViewById(R.id.edtHusbandsNo);
            activity.edtEmail = (EditText) rootView.findViewById(R.id.edtEmail);

            activity.tvDOB = (TextView) rootView.findViewById(R.id.tvDOB);
            activity.tvDOB.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Start the picker 20 years before the current date
                    final Calendar c = Calendar.getInstance();
                    int mYear = c.get(Calendar.YEAR) - 20;
                    int mMonth = c.get(Calendar.MONTH); // Returns 0-11
                    int mDay = c.get(Calendar.DAY_OF_MONTH);

                    // The chosen date is written by mDateSetListener in the dd-MM-yyyy form that
                    // Save later splits on "-".
                    DatePickerDialog dialog = new DatePickerDialog(getActivity(), mDateSetListener, mYear, mMonth, mDay);
                    dialog.show();
                }
            });

            activity.tvAddress = (TextView) rootView.findViewById(R.id.tvAddress);
            activity.tvAddress.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The dialog fills user's address fields and tvAddress itself.
                    activity.showAddressDialog();
                }
            });
        }

        public DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                ((UnRegistrationActivity) getActivity()).tvDOB.setText(String.format("%02d-%02d-%04d", dayOfMonth, monthOfYear + 1, year));
            }
        };
    }

    public static class RegFragmentChildren extends Fragment
    {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState)
        {
            View rootView = inflater.inflate(R.layout.fragment_children, container,
                    false);
            UnRegistrationActivity activity = (UnRegistrationActivity) getActivity();

            activity.listView = (ListView) rootView.findViewById(R.id.listView);
            activity.rcInterval = (RangeControl) rootView.findViewById(R.id.rcInterval);
            // The interval starts empty, so validate() rejects it until the user enters a value
            // from 0 to 120.
            activity.rcInterval.setText("");
            activity.rcInterval.setRange(0, 120);
            activity.rcInterval.setEditable(true);
            // A fresh list each time the page is made, so leaving and returning starts the
            // children over with blank entries.
            activity.clist = new ArrayList<>();

            for(int i = 0; i < activity.livingChildren; i++)
            {
                Children ch = new Children();
                activity.clist.add(ch);
            }
            AdapterChildrenList adapter = new AdapterChildrenList(activity, activity.clist);
            activity.listView.setAdapter(adapter);

            return rootView;
        }
    }

    public static class RegFragmentNext extends Fragment
    {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState)
        {
            View rootView = inflater.inflate(R.layout.fragment_reg_next, container,
                    false);
            findView(rootView);
            return rootView;
        }

        private void findView(View rootView)
        {
            UnRegistrationActivity activity = (UnRegistrationActivity) getActivity();
            // Read by validateInputs on Save; a checked "Yes" button stores true for drinking or
            // smoking.
            activity.spnEating = (Spinner) rootView.findViewById(R.id.spnEating);
            activity.spnEducation = (Spinner) rootView.findViewById(R.id.spnEducation);
            activity.rgbDrinkingYes = (RadioButton) rootView.findViewById(R.id.rgbDrinkingYes);
            activity.rgbSmokingYes = (RadioButton) rootView.findViewById(R.id.rgbSmokingYes);
        }
    }

    /**
     * Each call builds a new page fragment, so the activity's widget fields point at new views
     * afterwards; any index outside 0 to 2 falls back to page 0.
     */
    public void setCurrentFragment(int page)
    {
        Fragment fragment;
        if(page == 0)
        {
            fragment = new RegFragmentMain();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
        else if(page == 1)
        {
            fragment = new RegFragmentChildren();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
        else if(page == 2)
        {
            fragment = new RegFragmentNext();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
        else
        {
            fragment = new RegFragmentMain();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    protected boolean validate()
    {
        // Page 2 is checked only on Save, by validateInputs, so here it stays false.
        boolean valid = false;
        if(page == 0)
        {
            String email = edtEmail.getText().toString();
            String husbandsNo = edtHusbandsNo.getText().toString();
            String dob = tvDOB.getText().toString();

            // Copied before checking, so user holds the entries even when the page fails.
            user.seteMailID(email);
            user.setHusband_number(husbandsNo);
            user.setDate_of_birth(dob);

            // The email must match the platform's email pattern, and the husband's number must
            // have at least 10 characters.
            if(!(TextUtils.isEmpty(email)) && Patterns.EMAIL_ADDRESS.matcher(email).matches())
            {
                if(husbandsNo.length() < 10)
                    valid = false;
                else
                    valid = (dob.length() >= 0);
            }
            else
                valid = false;
        }
        else if(page == 1)
        {
            // Cleared first, so a repeated check doesn't append to the results of an earlier one.
            age = "";
            sex = "";
            int s = clist.size();
            for(int i=0; i<s; i++)
            {
                // An age of "0" marks a child not yet filled in and blocks the page.
                if(clist.get(i).getAge().equals("0"))
                    return false;
                // Two children aged "3" and "5", male then female, build "3~5~" and
                // "Male~Female~"; the trimming below gives "3~5" and "Male~Female".
                age += clist.get(i).getAge() + "~";
                sex += (clist.get(i).getSex() ? "Male" : "Female") + "~";
            }
            // The list is never empty here, because page 1 is only shown when livingChildren is
            // above 0.
            age = age.substring(0, age.lastIndexOf("~"));
            sex = sex.substring(0, sex.lastIndexOf("~"));
            // An interval of "0" or none counts as not entered. The control allows 0 to 120.
            if(rcInterval.getText().equals("0") || rcInterval.getText().isEmpty())
                return false;
            interval = Integer.parseInt(rcInterval.getText());
            valid = true;
        }
        return valid;
    }

    private void showAddressDialog()
    {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_address, null);

        // Not cancelable, so only OK or Cancel closes it.
        final Dialog dialog = new Dialog(this, R.style.Theme_CustomDialog);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);

        final EditText edtBulding = (EditText) view.findViewById(R.id.edtBulding);
        // Prefilled from user, which may already hold values from a location fix or an earlier OK.
        edtBulding.setText(user.getAddress() != null ? user.getAddress() : "");
        final EditText edtTownArea = (EditText) view.findViewById(R.id.edtTownArea);
        edtTownArea.setText(user.getTown_area() != null ? user.getTown_area() : "");
        final Spinner spnState = (Spinner) view.findViewById(R.id.spnState);
        final Spinner spnDistrict = (Spinner) view.findViewById(R.id.spnDistrict);
        Spinner spnCountry = (Spinner) view.findViewById(R.id.spnCountry);
        final EditText edtPinNumber = (EditText) view.findViewById(R.id.edtPinNumber);
        edtPinNumber.setText(user.getPin_number() != null ? user.getPin_number() : "");
        Button btnOk = (Button) view.findViewById(R.id.btnOk);
        Button btnCancle = (Button) view.findViewById(R.id.btnCancle);

        // For Spinner State and District
        MyApplication.getApplication().LangaugeChanged();

        // The country spinner only ever has this single entry.
        ArrayList<String> mCountryList = new ArrayList<>();
        mCountryList.add("India");

        if(mCountryList != null && mCountryList.size() > 0)
        {
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, mCountryList);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnCountry.setAdapter(spinnerArrayAdapter);
        }

        // Set before the state adapter below, so the state selection made there loads the matching
        // districts.
        spnState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            private ArrayList<String> mDistrictsList;

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l)
            {
                String stateName = spnState.getSelectedItem().toString();
                // Reads and parses the asset again on every state change.
                mDistrictsList = getDistrictsListForState(stateName);

                if(mDistrictsList != null && mDistrictsList.size() > 0)
                {
                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(UnRegistrationActivity.this, android.R.layout.simple_spinner_item, mDistrictsList);
                    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spnDistrict.setAdapter(spinnerArrayAdapter);

                    // Selects the user's district if one is set, or else a default district name.
                    if(user.getDistrict() != null)
                        spnDistrict.setSelection(spinnerArrayAdapter.getPosition(user.getDistrict()), true);
                    else
                        spnDistrict.setSelection(spinnerArrayAdapter.getPosition("Mumbai"), true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
            }
        });

        // Kept in a field; the state spinner stays empty when the list can't be read.
        mStatesList = getStateList();
        if(mStatesList != null && mStatesList.size() > 0)
        {
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, mStatesList);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnState.setAdapter(spinnerArrayAdapter);

            // Selects the user's state if one is set, or else a default state name.
            if(user.getState() != null)
                spnState.setSelection(spinnerArrayAdapter.getPosition(user.getState()), true);
            else
                spnState.setSelection(spinnerArrayAdapter.getPosition("Maharashtra"), true);
        }

        btnOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // This is the dialog's own validate below, not the activity's page check.
                if(validate())
                {
                    user.setAddress(edtBulding.getText().toString());
                    user.setTown_area(edtTownArea.getText().toString());
                    // The spinners' shown strings are stored as district and state.
                    user.setDistrict(spnDistrict.getSelectedItem().toString());
                    user.setState(spnState.getSelectedItem().toString());
                    user.setPin_number(edtPinNumber.getText().toString());

                    // Shows building, town, district, then state and pin on one line, as in
                    // "State- 123456".
                    tvAddress.setText(String.format("%s\n%s\n%s\n%s- %s", user.getAddress(), user.getTown_area(), user.getDistrict(), user.getState(), user.getPin_number()));
                    dialog.dismiss();
                }
                else
                    Toast.makeText(UnRegistrationActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }

            // Checks run in order, and the first one that fails sets errorMsg; the pin needs at
            // least 6 characters.
            private boolean validate()
            {
                boolean valid = false;
                if(edtBulding.getText().toString().isEmpty())
                    errorMsg = "Please Enter a valid Bulding Address";
                else if(edtTownArea.getText().toString().isEmpty())
                    errorMsg = "Please Enter a valid Town Area";
                else if(edtPinNumber.getText().length() < 6)
                    errorMsg = "Please Enter a valid Pin Code";
                else
                    valid = true;
                return valid;
            }
        });

        btnCancle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancel leaves user and tvAddress as they were.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Reads the "states" array from the states_districts asset: for
     * {"states":["A","B"],"A":["x","y"]} it returns [A, B]. It returns null when the file is
     * empty, the key is missing or parsing fails.
     */
    private ArrayList<String> getStateList()
    {
        try
        {
            String response = Common.getJsonStringFromAssetsFile(UnRegistrationActivity.this, "states_districts");

            if(!TextUtils.isEmpty(response))
            {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.optJSONArray("states");

                if(jsonArray != null)
                {
                    ArrayList<String> list = new ArrayList<>();
                    for(int i = 0; i < jsonArray.length(); i++)
                        list.add(jsonArray.optString(i));
                    return list;
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Districts sit under a key equal to the state name, so for the example above "A" gives [x, y]
     * and an unknown state gives null.
     */
    private ArrayList<String> getDistrictsListForState(String stateName)
    {
        try
        {
            String response = Common.getJsonStringFromAssetsFile(UnRegistrationActivity.this, "states_districts");

            if(!TextUtils.isEmpty(response))
            {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.optJSONArray(stateName);

                if(jsonArray != null)
                {
                    ArrayList<String> list = new ArrayList<>();
                    for(int i = 0; i < jsonArray.length(); i++)
                        list.add(jsonArray.optString(i));
                    return list;
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    protected void getPhotoFromCamera()
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Request code 0; the photo comes back in onActivityResult.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled capture leaves both the picture and user unchanged.
        if(resultCode == Activity.RESULT_OK)
        {
            super.onActivityResult(requestCode, resultCode, data);
            // The "data" extra carries the camera's small bitmap.
            Bitmap bp = (Bitmap) data.getExtras().get("data");

            ivPatientPic.setImageBitmap(bp);

            // The view is read back from its drawing cache, so the stored image is the picture as
            // the view draws it, saved as JPEG at quality 70 and Base64 without line breaks.
            ivPatientPic.setDrawingCacheEnabled(true);
            ivPatientPic.buildDrawingCache();
            Bitmap dummyImageBitmap = Bitmap.createBitmap(ivPatientPic.getDrawingCache());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            dummyImageBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
            String photoString = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
            ivPatientPic.setDrawingCacheEnabled(false);

            user.setImage_url(photoString);
        }
    }

    private void initializeLocationManager()
    {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // This runs each time page 0 is made, so earlier requests are dropped first and the
        // listener isn't added twice.
        locationManager.removeUpdates(locationListner);

        Criteria criteria = new Criteria();
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(false);
        criteria.setSpeedRequired(true);
        criteria.setSpeedAccuracy(Criteria.NO_REQUIREMENT);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // One Criteria is asked twice, for fine and then coarse accuracy, among enabled providers
        // only.
        String providerFine = locationManager.getBestProvider(criteria, true);
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        String providerCoarse = locationManager.getBestProvider(criteria, true);

        // The coarse provider's last known fix is tried first; finding one sets the address and
        // ends the lookup.
        if(providerCoarse != null)
        {
            Location location = locationManager.getLastKnownLocation(providerCoarse);
            if(location != null)
            {
                setAddress(location);
                return;
            }
            else
                locationManager.requestLocationUpdates(providerCoarse, 30000,
                        1, locationListner);
        }

        // Reached when coarse gave no fix or there was no coarse provider; updates here come as
        // often as every 200 ms with no distance limit.
        if(providerFine != null)
        {
            Location location = locationManager.getLastKnownLocation(providerFine);
            if(location != null)
                setAddress(location);
            else
                locationManager.requestLocationUpdates(providerFine, 200, 0,
                        locationListner);
        }
    }

    LocationListener locationListner = new LocationListener()
    {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
        }

        @Override
        public void onProviderEnabled(String provider)
        {
        }

        @Override
        public void onProviderDisabled(String provider)
        {
        }

        @Override
        public void onLocationChanged(Location location)
        {
            // The first fix stops all updates for this listener, so the address is set once per
            // lookup.
            if(location != null)
            {
                locationManager.removeUpdates(this);
                setAddress(location);
            }
        }
    };

    /**
     * tvAddress is in place here, since every lookup starts from page 0 after its views are found.
     */
    private void setAddress(Location location)
    {
        double longitude = location.getLongitude();
        double latitude = location.getLatitude();

        Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());

        try
        {
            // Asks for at most one address for the fix.
            List<Address> listAddresses = geocoder.getFromLocation(latitude, longitude, 1);
            if(null != listAddresses && listAddresses.size() > 0)
            {
                // Builds the shown text from two address lines, sub-admin area, admin area, postal
                // code and country, one per line.
                String locationName = listAddresses.get(0).getAddressLine(0)
                        + "\n"
                        + listAddresses.get(0).getAddressLine(1)
                        + "\n"
                        + listAddresses.get(0).getSubAdminArea()
                        + "\n"
                        + listAddresses.get(0).getAdminArea()
                        + "\n"
                        + listAddresses.get(0).getPostalCode()
                        + "\n"
                        + listAddresses.get(0).getCountryName();

                // The same result fills user's address fields, which the address dialog then shows
                // as its starting values.
                user.setAddress(listAddresses.get(0).getAddressLine(0));
                user.setTown_area(listAddresses.get(0).getAddressLine(1));
                user.setDistrict(listAddresses.get(0).getSubAdminArea());
                user.setState(listAddresses.get(0).getAdminArea());
                user.setPin_number(listAddresses.get(0).getPostalCode());

                tvAddress.setText(locationName);
            }
        }
        catch(IOException e)
        {
            // The geocoder throws IOException when the lookup can't be done, and the address is
            // then left as it was.
            e.printStackTrace();
        }
    }
}
