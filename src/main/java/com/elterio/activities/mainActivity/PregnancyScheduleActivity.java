/*
 * Shows the pregnancy schedule as tabs over a ViewPager and opens the tab for the user's current
 * week of pregnancy. onCreate first resolves the last menstrual period date. It then loads tab
 * titles and contents from a JSON asset into the static titals and contents lists before building
 * the pager adapter. Finally it computes the week from that date to pick the starting page. The
 * date comes from the LMP_Date preference, else the stored primary info, else
 * StaticMembers.LMP_Date, and it is looked up only when a user id is stored.
 */
package com.elterio.activities.mainActivity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;

import com.elterio.activities.MyApplication;
import com.elterio.activities.R;
import com.elterio.adapters.ShedulePagerAdapter;
import com.elterio.classes.Common;
import com.elterio.classes.StaticMembers;
import com.elterio.objects.User;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class PregnancyScheduleActivity extends AppCompatActivity implements ActionBar.TabListener {


    ActionBar actionBar;
    User mUser;
    private SharedPreferences prefs;
    private String user_id;
    private String server_id;
    private String date_of_lmp;
    /**
     * Filled from the asset file. When that file yields an empty string, they are not reassigned
     * and keep whatever they held before.
     */
    public static ArrayList<String> titals,contents;
    // ViewPager Instance
    ViewPager mViewPager;
    ShedulePagerAdapter mShedulePagerAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedular);
        initialisation();
        parsePrimaryInformationFileForSpinnerValues();
        mShedulePagerAdapter = new ShedulePagerAdapter(getSupportFragmentManager(),this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();

        MyApplication.getApplication().LangaugeChanged();
        actionBar.setTitle(R.string.pregnancy_schedular__title_label);
        actionBar.setDisplayHomeAsUpEnabled(true);

        mViewPager = (ViewPager)findViewById(R.id.view_pager);
        mViewPager.setAdapter(mShedulePagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager takes the tab labels from the adapter and keeps tab selection and
        // pager page in step.
        tabLayout.setupWithViewPager(mViewPager);
        currentWeek();
    }

    private void initialisation() {
        mUser=new User();
        prefs= MyApplication.getApplication().getSharedPreferences();
        user_id=prefs.getString("user_id", "");
        server_id= "1";
        // With no stored user id, date_of_lmp stays null, so currentWeek does nothing and the
        // pager stays on page 0.
        if (!TextUtils.isEmpty(user_id)){
            mUser.setUser_id(user_id);
            mUser.setServer_id(server_id);
            date_of_lmp=prefs.getString("LMP_Date","");

            if (TextUtils.isEmpty(date_of_lmp)){
                date_of_lmp= MyApplication.getApplication().getDatabaseHelper().getPrimaryInfo(user_id).getDate_lmp();
                if (TextUtils.isEmpty(date_of_lmp)) date_of_lmp= StaticMembers.LMP_Date;
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch(item.getItemId())
        {
            case android.R.id.home:
            {
                finish();
                break;
            }
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Parses date_of_lmp as day-month-year separated by dashes, counts whole weeks from that day
     * to now, and maps the count onto pages 0 to 13. For 15 weeks the chain picks page 2, for
     * exactly 34 weeks page 9, and for 41 or more page 13. A date in the future gives negative
     * weeks and page 0.
     */
    private void currentWeek() {

        if (!TextUtils.isEmpty(date_of_lmp)){
            Calendar lmp = Calendar.getInstance();
            String lineArray[] = date_of_lmp.split("-");
            // clear resets every field, including the time of day, so the start point is midnight
            // of the LMP day rather than the current clock time.
            lmp.clear();
            lmp.set(Calendar.YEAR, Integer.parseInt(lineArray[2]));
            // Calendar months are zero-based, so a month field of 3 becomes 2.
            lmp.set(Calendar.MONTH, Integer.parseInt(lineArray[1]) - 1);
            lmp.set(Calendar.DAY_OF_MONTH, Integer.parseInt(lineArray[0]));
            lmp.getTimeInMillis();
            Calendar now =  Calendar.getInstance();
            int currentScheduar = 0;
            long diff = now.getTimeInMillis() - lmp.getTimeInMillis();
            // milliseconds in one week
            long weeks = (diff) / 604800000L;
            if (weeks < 12) {
                currentScheduar = 0;
            } else if (weeks <= 14) {
                currentScheduar = 1;
            } else if (weeks <= 16) {
                currentScheduar = 2;
            } else if (weeks < 19) {
                currentScheduar = 3;
            } else if (weeks < 20) {
                currentScheduar = 4;
            } else if (weeks <= 25) {
                currentScheduar = 5;
            } else if (weeks <= 28) {
                currentScheduar = 6;
            } else if (weeks <= 31) {
                currentScheduar = 7;
            } else if (weeks < 34) {
                currentScheduar = 8;
            } else if (weeks == 34) {
                currentScheduar = 9;
            } else if (weeks <= 36) {
                currentScheduar = 10;
            } else if (weeks <= 38) {
                currentScheduar = 11;
            } else if (weeks <= 40) {
                currentScheduar = 12;
            } else if (weeks >= 41) {
                currentScheduar = 13;
            }
            mViewPager.setCurrentItem(currentScheduar);
        }
    }

    /**
     * Reads the asset whose file name comes from a string resource. A missing titals or contents
     * array leaves that list empty, and a parse error is printed and keeps whatever was added
     * before it.
     */
    private void parsePrimaryInformationFileForSpinnerValues() {
        try {
            String fileName=getString(R.string.pregnancy_schedular_info_label);
            String response = Common.getJsonStringFromAssetsFile(this,fileName);
            if (!TextUtils.isEmpty(response)) {
                titals = new ArrayList<>();
                contents = new ArrayList<>();
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.optJSONArray("titals");
                if(jsonArray != null) {
                    String value;
                    int len = jsonArray.length();
                    for (int i = 0; i < len; i++) {
                        value = jsonArray.optString(i);
                        titals.add(value);
                    }
                }
                jsonArray = jsonObject.optJSONArray("contents");
                if(jsonArray != null) {
                    String value;
                    int len = jsonArray.length();
                    for (int i = 0; i < len; i++) {
                        value = jsonArray.optString(i);
                        contents.add(value);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Moves the pager to the position of the selected action bar tab.
        mViewPager.setCurrentItem(tab.getPosition());
    }
    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        //Not in Use
    }
    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        //Not in Use
    }

}
