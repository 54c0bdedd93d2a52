/*
 * Runs the signed-in user's home screen. onCreate puts UserMainFragment into the main container,
 * resolves the user's name from the local database or the launch intent, starts push registration
 * and a download service, and wires the navigation drawer. Drawer items either swap the main
 * container between the home, settings and about fragments or start other screens. The static
 * currrentFrag records which fragment is shown, so back returns to home before it exits. Each
 * onResume polls for voice messages in the background, and the options menu handles logout and
 * sync.
 */
package com.elterio.activities.mainActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.elterio.activities.AboutFragment;
import com.elterio.activities.ArticlesListActivity;
import com.elterio.activities.AskDoctorActivity;
import com.elterio.activities.LoginActivity;
import com.elterio.activities.MyApplication;
import com.elterio.activities.PatientCardActivity;
import com.elterio.activities.R;
import com.elterio.activities.SettinigsFragment;
import com.elterio.activities.ViewPrimaryInformationActivity;
import com.elterio.activities.VoiceRecordActivity;
import com.elterio.activities.profile.UserInfoListMasterDetailActivity;
import com.elterio.classes.CallSoap;
import com.elterio.classes.Common;
import com.elterio.gcm.GcmIntentService;
import com.elterio.gcm.NotificationUtils;
import com.elterio.objects.Contacts;
import com.elterio.objects.User;
import com.elterio.services.DownloadFhsService;
import com.elterio.services.UpdatesService;
import com.elterio.services.UrbanUpdateService;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserMainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

	/**
	 * Tag of the fragment now in the main container, where "userFrag" means home. onBackPressed
	 * reads it to choose between the exit check and returning home. It is static, so every
	 * instance shares it.
	 */
	public static String					currrentFrag	= null;

	private String							user_id			= null;

	private String							username		= "";
	/**
	 * Time of the last back press at home, in milliseconds. Starting at 0 makes the first press
	 * always show the exit toast.
	 */
	private long							exitTime		= 0;

	public static String					get_primaryInfo_rslt = "";

	/**
	 * Assigned in initialisation before anything here reads it, and held in a static field that
	 * outlives this instance.
	 */
	public static SharedPreferences			prefs;

	private boolean							skiped			= false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_main);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// The home fragment goes into the main container first and currrentFrag is set to match,
		// so back navigation starts from home.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		ft.add(R.id.main, new UserMainFragment());
		ft.commit();

		currrentFrag = "userFrag";

		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);

		// Must run before setViews, which reads the "username" preference written here. It must
		// also run before downloadFhs, since user_id stays null until this call.
		initialisation();

		registerGCM();

		findViews();
		setViews();

		downloadFhs();

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Links the toolbar's home button to the drawer. syncState draws the icon to match the
		// drawer's current closed state.
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.setDrawerListener(toggle);
		toggle.syncState();

	}

	private void registerGCM()
	{
		// Push registration is requested from GcmIntentService on every creation of this activity.
		Intent startIntent = new Intent(this, GcmIntentService.class);
        startIntent.putExtra("key", "register");
        startService(startIntent);
	}

	private void downloadFhs() 
	{
	    // An explicit-class ACTION_SYNC intent that carries the user_id resolved by
	    // initialisation.
	    final Intent startIntent = new Intent(Intent.ACTION_SYNC, null, this, DownloadFhsService.class);
	    startIntent.putExtra("user_id", user_id);
	    // Start the service
	    startService(startIntent);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		// Clears posted notifications when the activity is re-delivered an intent whose
		// "notification" extra is true. A missing extra reads as false.
		boolean notification = intent.getExtras().getBoolean("notification");
		if (notification == true) {
			NotificationUtils.clearNotifications();
		}

	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	/**
	 * Resolves the display name. When the database has a record, it joins first name and surname
	 * with a space. Otherwise it takes the launching intent's "username" extra. The result is
	 * saved under "username" and shown as the action bar title.
	 */
	private void initialisation()
	{

		prefs = MyApplication.getApplication().getSharedPreferences();

		user_id = prefs.getString("user_id", "");
		User user = MyApplication.getApplication().getDatabaseHelper().getUserInfo(user_id);

		if (user == null) {
			user = new User();
			user.setUser_id(user_id);
			username = getIntent().getExtras().getString("username");
			if (username != null) {
				user.setFirstName(username);
				user.setSurname("");
			}
		} else {
			username = user.getFirstName() + " " + user.getSurname();
			username = TextUtils.isEmpty(username) ? prefs.getString("username", "User") : username;
		}

		// Saved so setViews and later screens read the same name. In the no-record branch this can
		// be null if the intent lacks the extra.
		prefs.edit().putString("username", username).apply();

		// Opens AskDoctorActivity, once per launch, when the doctor id contains "ElteRio" and
		// "doctor_refered" (set by AskDoctorActivity once a doctor is named) is unset.
		if (user != null && user.getDoctors_id().contains("ElteRio") && (!prefs.getBoolean("doctor_refered", false))) {
			Intent intent = new Intent(UserMainActivity.this, AskDoctorActivity.class);
			startActivity(intent);
		}

		// setViews sets the title again from the stored preference right after this.
		getSupportActionBar().setTitle(username);

	}

	private void findViews()
	{

		// Fetches the same preferences object again; no views are looked up here.
		prefs = MyApplication.getApplication().getSharedPreferences();

	}

	private void setViews()
	{

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Reads the name saved by initialisation. The default text is used only when nothing was
		// stored under "username".
		actionBar.setTitle(prefs.getString("username", "ElteRio"));

	}

	/**
	 * Asks the server, off the main thread, for pending voice messages for this user as user type
	 * "2". For each message it builds an intent that opens the voice recording screen addressed
	 * back to the sender, then posts it as a notification.
	 */
	private void checkForNewMessages()
	{		
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			
			// Starts empty, so the success check in onPostExecute fails when offline and no
			// request was made.
			private String responce = "";

			@Override
			protected Void doInBackground(Void... params)
			{
				if (Common.isInternetConnected(UserMainActivity.this)) {
					CallSoap cs = new CallSoap();
					responce = cs.getVoiceMsgNotifications(user_id, "2");
				}				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result)
			{
				// A plain text search for the success status; the response is parsed as JSON only
				// when it matches.
				if (responce.contains("\"result_status\":\"1\"")) {
					try {
						JSONObject json = new JSONObject(responce);
						JSONArray message = json.getJSONArray("voicemsg");
						for (int i = 0, n = message.length(); i < n; i++) {
							// The sender is looked up in local contacts. When no contact is found,
							// the raw from_user_id is used for both the id and the name, and the
							// picture extra is empty.
							Contacts con = MyApplication.getApplication().getDatabaseHelper().getContactDetails(message.getJSONObject(i).getString("from_user_id"));
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(), VoiceRecordActivity.class);
							intent.putExtra("to_user_id", con != null ? con.getUser_id() : message.getJSONObject(i).getString("from_user_id"));
							intent.putExtra("to_user_type", message.getJSONObject(i).getString("from_user_type"));
							intent.putExtra("name", con != null ? con.getName() : message.getJSONObject(i).getString("from_user_id"));
							// The current user becomes the sender of the reply, always as user
							// type "2".
							intent.putExtra("from_user_id", user_id);
							intent.putExtra("from_user_type", "2");
							intent.putExtra("dp", con != null ? con.getImage() : "");
							// Each message raises its own notification, stamped with the device's
							// current time.
							showNotificationMessage(UserMainActivity.this, "ElteRio", "New Message Recived", new Date().toString(), intent);							
						}
					} 
					catch (JSONException e) {
						e.printStackTrace();
					}				
				}				
			}
			
		};
		task.execute(null, null);		
	}
	
	private void showNotificationMessage(Context context, String title, String message, String timeStamp, Intent intent)
	{
		NotificationUtils notificationUtils = new NotificationUtils(context);
		// NEW_TASK together with CLEAR_TASK opens the target in a cleared task when the
		// notification is tapped.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		notificationUtils.showNotificationMessage(title, message, timeStamp, intent);

	}
	
	@Override
	protected void onResume()
	{		
		// Runs on every resume, including the first one after onCreate, so messages are checked
		// each time this screen comes to the foreground.
		checkForNewMessages();
		super.onResume();
	}

	@Override
	public void onBackPressed()
	{
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			// Back from home goes to the exit check. Back from any other fragment puts a new home
			// fragment in its place.
			if (currrentFrag == "userFrag") {
				doExitApp();
			} else {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

				ft.replace(R.id.main, new UserMainFragment());
				ft.commit();

				currrentFrag = "userFrag";
			}
		}
	}

	public void doExitApp()
	{

		// Two presses within 2000 ms finish the activity. For example, presses at 10000 and 11500
		// exit. Presses at 10000 and 12500 show the toast again and reset exitTime to 12500.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(this, R.string.press_again_exit_app, Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent intent;

		switch (item.getItemId()) {
			// Clears both the user and admin login flags and ids. It then starts the login screen
			// in a fresh task and finishes this activity.
			case R.id.Logout:

				// sharedpreference
				prefs.edit().putBoolean("is_user_already_loggedin", false).apply();
				prefs.edit().putBoolean("is_admin_already_loggedin", false).apply();

				prefs.edit().putString("logged_user_id", "").apply();
				prefs.edit().putString("logged_admin_id", "").apply();

				// start login activity
				intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setClass(UserMainActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.Sync:
				// Both update services are started only when a connection exists; otherwise only a
				// toast is shown.
				if (Common.isInternetConnected(getApplicationContext())) {
					Intent i = new Intent(getApplicationContext(), UpdatesService.class);
					getApplicationContext().startService(i);
					
					Intent j = new Intent(getApplicationContext(), UrbanUpdateService.class);
					getApplicationContext().startService(j);
				} else {
					Toast.makeText(UserMainActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				// Items not handled here go to the superclass; handled ones break out to return
				// true.
				return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item)
	{
		// Handle navigation view item clicks here.
		int id = item.getItemId();

		// Each fragment item replaces the main container and sets currrentFrag to the tag that
		// onBackPressed checks.
		if (id == R.id.nav_main_page) {			
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

			ft.replace(R.id.main, new UserMainFragment(), "adminFrag");
			ft.commit();

			currrentFrag = "userFrag";

		} else if (id == R.id.nav_manage) {
			
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

			ft.replace(R.id.main, new SettinigsFragment(), "settingFrag");
			ft.commit();
			
			currrentFrag = "settingFrag";

		} else if (id == R.id.nav_share) {
			shareApp();
		} else if (id == R.id.nav_about_us) {			
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			
			ft.replace(R.id.main, new AboutFragment());
			ft.commit();
			
			currrentFrag = "aboutFrag";
			
		} else if (id == R.id.nav_fb) {
			openFbPage();
		} else if (id == R.id.nav_twitter) {
			openTwitterPage();
		}else if (id == R.id.nav_primary_info) {
			// When online, the patient card web page address is built from user_id and passed to
			// PatientCardActivity through the "url" preference rather than as an extra. When
			// offline, the primary information screen opens instead, with user id, server id "1"
			// and name.
			if(Common.isInternetConnected(getApplicationContext())){
				prefs.edit().putString("url","https://patient-portal.example/PatientCardMobile.aspx?Patient_Code="+user_id).apply();
				Intent intent=new Intent(this,PatientCardActivity.class);
				startActivity(intent);
			}else{
				startViewPrimaryInformationActivity();	
			}
			
		}else if (id == R.id.nav_profile) {
			Intent intent = new Intent(this, UserInfoListMasterDetailActivity.class);
			startActivity(intent);

		}else if (id == R.id.nav_articles) {
			Intent intent = new Intent(this, ArticlesListActivity.class);
			startActivity(intent);
		}

		// The drawer is closed after every item, including those that only start another screen.
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

	private void startViewPrimaryInformationActivity()
	{
		Intent intent = new Intent();
		intent.setClass(UserMainActivity.this, ViewPrimaryInformationActivity.class);
		intent.putExtra("user_id", user_id);
		intent.putExtra("server_id", "1");
		intent.putExtra("username", username);
		startActivity(intent);
	}
	
	private void shareApp()
	{
		// Offers the invitation text to any app that handles ACTION_SEND with plain text.
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, "Hello there! Download this App called ElteRio https://play.google.com/store/apps/details?id=com.elterio.activities");
		sendIntent.setType("text/plain");
		startActivity(sendIntent);
	}
	
	private void openFbPage()
	{
	    String url = "https://www.facebook.com/example-page";
	    // Opens the page through whatever app handles a VIEW intent for this web address;
	    // openTwitterPage does the same.
	    Intent i = new Intent(Intent.ACTION_VIEW);
	    i.setData(Uri.parse(url));
	    startActivity(i);
	}
	
	private void openTwitterPage()
	{
	    String url = "https://twitter.com/example_account";
	    Intent i = new Intent(Intent.ACTION_VIEW);
	    i.setData(Uri.parse(url));
	    startActivity(i);
	}

}
