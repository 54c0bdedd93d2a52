/*
 * Pushes locally stored records to the server through CallSoap each time an intent is handled, but
 * only while the device reports a connection. The fixed order is: new patient registrations,
 * pending patient tests, changed patient details, then suggestions. Each step reads a cursor from
 * the application's database helper and sends one row per call. A reply is treated as success only
 * if its raw text contains "result_status":"1", and then the row is marked synced. The shared
 * flagUpdate field records whether any row was attempted, which decides whether a status message
 * is posted at the end.
 */
package com.elterio.services;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elterio.activities.MyApplication;
import com.elterio.classes.CallSoap;
import com.elterio.classes.Common;

import org.json.JSONObject;

import java.util.Date;

/**
 * An {@link IntentService} that pushes locally stored, not yet synchronized
 * patient data to the server.
 */
public class UrbanUpdateService extends IntentService {
	
	/**
	 * Set by three of the four sync steps when they find a row to send, and reset at the start of
	 * each handled intent; it means an attempt was made, not that it succeeded.
	 */
	boolean flagUpdate=false;
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the service;
	 * handleMessage has an empty body, so posted messages have no effect.
	 */
	private Handler handler = new Handler() {
        public void handleMessage(Message message) {
        }
    };
	
public UrbanUpdateService() {
        super("ElteRioUrbanUpdate");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    	if(Common.isInternetConnected(getApplicationContext())){
    		
    		// The same service instance can handle several queued intents, so the flag must not
    		// carry over from an earlier run.
    		flagUpdate=false;

			patientRegrestration();
			updatePatientTests();
			updatePatientRegrestration();
			syncSuggestionns();
			
			//call handler here
			if(flagUpdate){
				Message myMessage = new Message();
	             Bundle resBundle=new Bundle();
	             resBundle.putString("status","SUCCESS");
	             myMessage.obj=resBundle;
	             handler.sendMessage(myMessage);
			}
		}
    }
    
    /**
     * Sends each row of tbl_patient_tests whose synced_with_server is 0. Columns are read by
     * position: 1 user id, 2 test type, 3 value, 4 creation time as epoch milliseconds in text.
     */
    private void updatePatientTests(){
    	
    	
    	Cursor cursor = MyApplication.getApplication().getDatabaseHelper().getTableData("tbl_patient_tests");
    	// Connectivity is checked again before every row, so a dropped connection ends the loop
    	// early and the remaining rows stay at 0 for the next run.
    	if(cursor.moveToFirst() && Common.isInternetConnected(getApplicationContext())){
    		do{
    			int syncWithServer=cursor.getInt(cursor.getColumnIndex("synced_with_server"));
        		if(syncWithServer==0){
        			flagUpdate=true;
        			try{
        				String user_id=cursor.getString(1);
						int type=cursor.getInt(2);
						String value= cursor.getString(3);
						String created_date=cursor.getString(4);
						// A non-numeric created_date throws NumberFormatException, which the catch
						// below absorbs; the row stays unsynced and is tried again on later runs.
						Date dt = new Date(Long.parseLong(created_date));
        				CallSoap cs = new CallSoap();
        				String resp=cs.savePatientTests(user_id, type, value, dt);
        				System.out.println("Patient Test Sync: "+resp);
        				// Plain substring match, so {"result_status":"1","Test_ID":7} passes, but
        				// the same reply with a space after the colon would not.
        				if(resp.contains("\"result_status\":\"1\"")){
        					
        					MyApplication.getApplication().getDatabaseHelper().updateSynchronizedRow("tbl_patient_tests",cursor.getString(cursor.getColumnIndex("created_date")));
        					// The reply's Test_ID keeps the row out of the next getPatientTests download
        					MyApplication.getApplication().getDatabaseHelper().updateTrackerId("tbl_patient_tests",created_date,new JSONObject(resp).getInt("Test_ID"));
        				}
        			}catch(Exception e){
        				e.printStackTrace();
        			}
        		}
    		}while(cursor.moveToNext() && Common.isInternetConnected(getApplicationContext()));
    	}
    	cursor.close();
    }
    
    /**
     * Sends each unsynced tbl_suggest row, reading columns 2 to 8 by position and marking
     * successes by row_id.
     */
    private void syncSuggestionns(){
		Cursor cursor = MyApplication.getApplication().getDatabaseHelper().getTableData("tbl_suggest");
    	if(cursor.moveToFirst() && Common.isInternetConnected(getApplicationContext())){
    		do{
    			int syncWithServer=cursor.getInt(cursor.getColumnIndex("synced_with_server"));
        		if(syncWithServer==0){
        			flagUpdate=true;
        			try{
        				String user_id=cursor.getString(2);
						String description= cursor.getString(3);
						String strDueDate = cursor.getString(4);
						int mode = cursor.getInt(8);
						// Column 6 is stored as text; any value containing "1" counts as followed.
						boolean followed = cursor.getString(6).contains("1");
						String followed_date = cursor.getString(7);
						String strDate = cursor.getString(5);
						
        				CallSoap cs = new CallSoap();
        				// The start date (column 5) comes before the due date (column 4) in this
        				// call, and the second argument is always 1.
        				String resp=cs.SaveActions(user_id, 1, description, strDate, strDueDate, followed, followed_date, mode);
        				System.out.println("Suggestions  Sync: "+resp);
        				if(resp.contains("\"result_status\":\"1\"")){
        					MyApplication.getApplication().getDatabaseHelper().updateSynchronizedRowForColumn("tbl_suggest","row_id",cursor.getString(cursor.getColumnIndex("row_id")));
        				}
        			}catch(Exception e){
        				e.printStackTrace();
        			}
        		}
    		}while(cursor.moveToNext() && Common.isInternetConnected(getApplicationContext()));
    	}
    	cursor.close();
    }
    
    /**
     * Every row returned by getPatientData is sent without checking synced_with_server here, and
     * each one sets flagUpdate.
     */
    private void patientRegrestration(){
    	
    	Cursor cursor=MyApplication.getApplication().getDatabaseHelper().getPatientData();
    	if(cursor.moveToFirst() && Common.isInternetConnected(getApplicationContext())){
    		do{
    			flagUpdate=true;
    			try {
    				String first=cursor.getString(cursor.getColumnIndex("first_pregnancy"));
    				// A null column value throws here; the catch skips the row and the loop moves
    				// on.
    				boolean firstPregnancy=first.contains("1")?true:false;
    				String high=cursor.getString(cursor.getColumnIndex("high_risk"));
    				boolean highRisk=high.contains("1")?true:false;
    				
    				CallSoap cs = new CallSoap();
    				// highRisk is sent as the text "Yes" or "No", not as a boolean.
    				String resp=cs.registerPatient(cursor.getString(cursor.getColumnIndex("user_id")),
    						cursor.getString(cursor.getColumnIndex("first_name")),
    						cursor.getString(cursor.getColumnIndex("middle_name")),
    						cursor.getString(cursor.getColumnIndex("surname")),
    						cursor.getString(cursor.getColumnIndex("contact_number")),
    						cursor.getString(cursor.getColumnIndex("image")),
    						firstPregnancy,
    						cursor.getInt(cursor.getColumnIndex("gravida")),
    						cursor.getInt(cursor.getColumnIndex("parity")),
    						cursor.getInt(cursor.getColumnIndex("abortion")),
    						cursor.getInt(cursor.getColumnIndex("still_birth")),
    						cursor.getInt(cursor.getColumnIndex("livin_childrens")),
    						cursor.getString(cursor.getColumnIndex("nature")),
    						cursor.getString(cursor.getColumnIndex("date_lmp")),
    						cursor.getString(cursor.getColumnIndex("date_first_ckh")),
    						highRisk?"Yes":"No",
    						cursor.getString(cursor.getColumnIndex("doctors_id")),
    						cursor.getString(cursor.getColumnIndex("created_date")));
    				
    				System.out.println("Patient Register Sync: "+resp);
    				if(resp.contains("\"result_status\":\"1\"")){
    					// On success the user's rows in both tables are set to "4", keyed by
    					// user_id.
    					MyApplication.getApplication().getDatabaseHelper().updateTableForColumn("tbl_register_user", cursor.getString(cursor.getColumnIndex("user_id")) , "synced_with_server", "4");
    					MyApplication.getApplication().getDatabaseHelper().updateTableForColumn("tbl_primary_information", cursor.getString(cursor.getColumnIndex("user_id")) , "synced_with_server", "4");
        				
        			}
				} catch (Exception e) {
					e.printStackTrace();
				}
    		}while(cursor.moveToNext() && Common.isInternetConnected(getApplicationContext()));
    	}
    	cursor.close();
    }
    
    /**
     * Sends changed details for each row from updatePatientData. The drinking and smoking flags
     * become booleans by the same contains("1") test, and the last argument is always an empty
     * string.
     */
    private void updatePatientRegrestration(){
    	
    	Cursor cursor=MyApplication.getApplication().getDatabaseHelper().updatePatientData();
    	if(cursor.moveToFirst() && Common.isInternetConnected(getApplicationContext())){
    		do{
				try{
					CallSoap cs = new CallSoap();
    				String resp=cs.UpdatePatientInfo(
    						cursor.getString(cursor.getColumnIndex("user_id")),
    						cursor.getString(cursor.getColumnIndex("first_name")),
    						cursor.getString(cursor.getColumnIndex("middle_name")),
    						cursor.getString(cursor.getColumnIndex("surname")),
    						cursor.getString(cursor.getColumnIndex("contact_number")),
    						cursor.getString(cursor.getColumnIndex("image")),
    						cursor.getString(cursor.getColumnIndex("husband_number")),
    						cursor.getString(cursor.getColumnIndex("email")),
    						cursor.getString(cursor.getColumnIndex("adhar_id")),
    						cursor.getString(cursor.getColumnIndex("address")),
    						cursor.getString(cursor.getColumnIndex("town_area")),
    						cursor.getString(cursor.getColumnIndex("state")),
    						cursor.getString(cursor.getColumnIndex("district")),
    						cursor.getString(cursor.getColumnIndex("pin_code")),
    						cursor.getString(cursor.getColumnIndex("date_of_birth")),
    						cursor.getString(cursor.getColumnIndex("drinking")).contains("1")?true:false,
    						cursor.getString(cursor.getColumnIndex("smoking")).contains("1")?true:false,
    						cursor.getString(cursor.getColumnIndex("education")),
    						cursor.getString(cursor.getColumnIndex("eating")),
    						cursor.getString(cursor.getColumnIndex("age_list")),
    						cursor.getString(cursor.getColumnIndex("sex_list")),
    						cursor.getInt(cursor.getColumnIndex("interval")),
    						"");

    				System.out.println("Patient Update Sync: "+resp);
    				if(resp.contains("\"result_status\":\"1\"")){
    					// On success both tables are marked "4", the same value used after
    					// registration.
    					MyApplication.getApplication().getDatabaseHelper().updateTableForColumn("tbl_register_user", cursor.getString(cursor.getColumnIndex("user_id")) , "synced_with_server", "4");
    					
    					MyApplication.getApplication().getDatabaseHelper().updateTableForColumn("tbl_primary_information", cursor.getString(cursor.getColumnIndex("user_id")) , "synced_with_server", "4");
    				}
					
				}catch(Exception e){
    				e.printStackTrace();
    			}
    		}while(cursor.moveToNext() && Common.isInternetConnected(getApplicationContext()));
    	}
    	cursor.close();
    }

}
