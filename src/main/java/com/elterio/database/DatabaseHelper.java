/*
 * Gives the rest of the app one object for local database work by handing each call straight to a
 * DatabaseAdapter. The constructor builds that adapter from the given Context. Every later method
 * forwards its arguments unchanged and in the same order, then returns whatever the adapter
 * returns, or nothing for void calls. No checks, caching or extra state sit in between, so the
 * adapter alone decides how empty, null or unknown arguments behave. Record objects such as Admin,
 * KickCount, Messages and OutCome pass through whole, and the helper reads none of their fields.
 */
package com.elterio.database;

import android.content.Context;
import android.database.Cursor;

import com.elterio.objects.Admin;
import com.elterio.objects.Contacts;
import com.elterio.objects.KickCount;
import com.elterio.objects.Messages;
import com.elterio.objects.MidWife;
import com.elterio.objects.OutCome;
import com.elterio.objects.PatientTests;
import com.elterio.objects.PrimaryInformation;
import com.elterio.objects.SuggestActions;
import com.elterio.objects.User;

import java.util.ArrayList;

public class DatabaseHelper {

	/**
	 * Kept only to build the adapter; no method reads it afterwards.
	 */
	private Context mContext;
	/**
	 * The one adapter that every method delegates to. It is created once per helper and never
	 * replaced, so two helpers each hold a separate adapter.
	 */
	private DatabaseAdapter mDatabaseAdapter;

	/**
	 * The adapter is built here at once rather than on first use, so the Context must be ready
	 * when the helper is constructed.
	 */
	public DatabaseHelper(Context context) {
		mContext = context;
		mDatabaseAdapter = new DatabaseAdapter(mContext);
	}

	/* This function is used to register the new doctor */
	public void registerNewDoctor(Admin admin) {
		mDatabaseAdapter.registerNewDoctor(admin);
	}

	public void updateUserInfo(User user) {
		mDatabaseAdapter.updateUserInfo(user);
	}

	public void updateUserMedicalInfo(User user) {
		mDatabaseAdapter.updateUserMedicalInfo(user);
	}

	public void updateUserImage(User user) {

		mDatabaseAdapter.updateUserImage(user);
	}

	/*
	 * This function is used to register a new user
	 */
	public String registerNewUer(User user) {
		// Returns the adapter's String result as is; the helper does not inspect it.
		return mDatabaseAdapter.registerNewUer(user);
	}

	
	
	/**
	 * Takes a PrimaryInformation despite the parameter name user, and returns the adapter's String
	 * unchanged.
	 */
	public String insertPrimaryInformation(PrimaryInformation user) {
		return mDatabaseAdapter.insertPrimaryInformation(user);
	}

	/**
	 * Returns the User that the adapter produces for this username and password pair. The helper
	 * adds no check of its own, so the result on a failed match is whatever the adapter gives.
	 */
	public User isUserLogin(String username, String password) {
		return mDatabaseAdapter.isUserLogin(username, password);
	}

	/**
	 * table_name, column_name and user_id reach the adapter exactly as given. Nothing here limits
	 * them to known tables or columns.
	 */
	public void updateTableForColumn(String table_name, String user_id,
			String column_name, String value) {
		mDatabaseAdapter.updateTableForColumn(table_name, user_id, column_name,
				value);
	}

	public Admin getAdminInfo(String admin_id) {
		return mDatabaseAdapter.getAdminInfo(admin_id);
	}

	public User getUserInfo(String user_id) {
		return mDatabaseAdapter.getUserInfo(user_id);
	}

	public PrimaryInformation getPrimaryInfo(String user_id) {
		return mDatabaseAdapter.getPrimaryInfo(user_id);
	}

	public void validateUser(User user) {
		mDatabaseAdapter.validateUser(user);
	}

	/**
	 * The Cursor comes straight from the adapter. The helper neither moves nor closes it, so the
	 * caller takes it over from here.
	 */
	public Cursor getTableData(String table_name) {
		return mDatabaseAdapter.getTableData(table_name);
	}
	
	public  Cursor getTableUpdateData(String table_name) {
		return mDatabaseAdapter.getTableUpdateData(table_name);
	}
	/**
	 * Takes no arguments, so only the adapter decides which rows this covers.
	 */
	public Cursor updatePatientData() {
		return mDatabaseAdapter.updatePatientData();
	}

	public void insertKickCount(KickCount mTest) {
		mDatabaseAdapter.insertKickCount(mTest);
	}

	public ArrayList<KickCount> getKickCount(String user_id) {
		return mDatabaseAdapter.getKickCount(user_id);
	}

	public void insertMessages(Messages msg) {
		mDatabaseAdapter.insertMessages(msg);
	}

	/**
	 * All four strings go on in this order, so callers must put user_id and user_type before the
	 * from_user pair.
	 */
	public ArrayList<Messages> getMessages(String user_id, String user_type,
			String from_user_id, String from_user_type) {
		return mDatabaseAdapter.getMessages(user_id, user_type, from_user_id,
				from_user_type);
	}

	public Contacts getContactDetails(String id) {
		return mDatabaseAdapter.getContactDetails(id);
	}

	public ArrayList<Contacts> getAllActiveChatContacts(String id, String type) {
		return mDatabaseAdapter.getAllActiveChatContacts(id, type);
	}

	public ArrayList<Contacts> getAllContacts(String id) {
		return mDatabaseAdapter.getAllContacts(id);
	}

	/**
	 * The one-argument overload above forwards only id; this one adds type.
	 */
	public ArrayList<Contacts> getAllContacts(String id, String type) {
		return mDatabaseAdapter.getAllContacts(id, type);
	}

	public int getUserCount() {
		return mDatabaseAdapter.getUserCount();
	}

	public ArrayList<SuggestActions> getVisits(String admin_id) {
		return mDatabaseAdapter.getVisits(admin_id);
	}

	public ArrayList<SuggestActions> getSuggestions(String id) {
		return mDatabaseAdapter.getSuggestions(id);
	}

	/**
	 * Same as the one-argument overload, plus the isOnline flag passed through unchanged.
	 */
	public ArrayList<SuggestActions> getSuggestions(String id, boolean isOnline) {
		return mDatabaseAdapter.getSuggestions(id, isOnline);
	}

	public void insertActions(SuggestActions act) {
		mDatabaseAdapter.insertActions(act);
	}

	public void updateActions(SuggestActions act) {
		mDatabaseAdapter.updateActions(act);
	}

	/**
	 * Picks rows by created_date. Tables such as tbl_kick_count and tbl_voice_messages carry that
	 * column alongside synced_with_server.
	 */
	public void updateSynchronizedRow(String table, String created_date) {
		mDatabaseAdapter.updateSynchronizedRow(table, created_date);
	}

	/**
	 * Selects rows by created_date in the same way as updateSynchronizedRow, but passes an int
	 * tracker_id to write.
	 */
	public void updateTrackerId(String table, String created_date, int tracker_id) {
		mDatabaseAdapter.updateTrackerId(table, created_date, tracker_id);
	}
	
	/**
	 * Takes row_id as an int, matching the INTEGER PRIMARY KEY row_id of tbl_outcome, unlike
	 * updateSynchronizedRow, which goes by created_date.
	 */
	public void updateSynchronizedRowOutcome(String table, int row_id, String user_id) {
		mDatabaseAdapter.updateSynchronizedRowOutcome(table, row_id, user_id);
	}
	
	/**
	 * Both the int row_id and the String user_id are forwarded; the adapter deletes the rows that
	 * match both.
	 */
	public void deleteOldOutcome(String table, int row_id, String user_id) {
		mDatabaseAdapter.deleteOldOutcome(table, row_id,user_id);
	}

	public void updateSynchronizedRowForColumn(String table, String column,
			String value) {
		mDatabaseAdapter.updateSynchronizedRowForColumn(table, column, value);
	}

	/**
	 * Returns a String like getPrimaryKeysString; the suffix only picks which adapter method runs.
	 */
	public String getPrimaryKeysInt(String table, String column) {
		return mDatabaseAdapter.getPrimaryKeysInt(table, column);
	}

	public String getPrimaryKeysString(String table, String column) {
		return mDatabaseAdapter.getPrimaryKeysString(table, column);
	}

	public void insertPatientTest(PatientTests Test) {
		mDatabaseAdapter.insertPatientTest(Test);
	}

	/**
	 * test_type is an int code forwarded as given; the helper gives its values no meaning.
	 */
	public PatientTests getLastTestValues(String user_id, int test_type) {
		return mDatabaseAdapter.getLastTestValues(user_id, test_type);
	}

	public ArrayList<PatientTests> getAllPatientTestValues(String user_id) {
		return mDatabaseAdapter.getAllPatientTestValues(user_id);
	}
	

	public ArrayList<PatientTests> getAllPatientTestValuesSymptoms(String user_id, int test_type) {
		return mDatabaseAdapter.getAllPatientTestValuesSymptoms(user_id,test_type);		
	}
	

	public ArrayList<PatientTests> getAllPatientReports(String user_id) {
		return mDatabaseAdapter.getAllPatientReports(user_id);
	}
	
	public ArrayList<PatientTests> getAllPatientReports(String user_id, int test_type) {
		return mDatabaseAdapter.getAllPatientReports(user_id,test_type);
	}

	/**
	 * Hands back the adapter's two-dimensional String array without copying or checking it.
	 */
	public String[][] getPatientTestValuesForGraph(String user_id,
			int test_type) {
		return mDatabaseAdapter.getPatientTestValuesForGraph(user_id, test_type);
	}

	public Cursor getPatientData() {
		return mDatabaseAdapter.getPatientData();
	}

	public void updatePatient(User user) {
		mDatabaseAdapter.updatePatient(user);
	}

	/**
	 * Forwards both the old and the new password. Any check that old_password matches is done by
	 * the adapter.
	 */
	public void updatePassword(String user_name, String old_password, String password) {
		mDatabaseAdapter.updatePassword(user_name, old_password, password);		
	}

	public void insertMidWife(MidWife mWife) {
		mDatabaseAdapter.insertMidWife(mWife);	
	}

	/**
	 * The OutCome fields, row_id included, reach the adapter untouched. OutCome.getSqlQuery shows
	 * which columns are NOT NULL.
	 */
	public void insertOutCome(OutCome out) {
		mDatabaseAdapter.insertOutCome(out);
	}

	

}
