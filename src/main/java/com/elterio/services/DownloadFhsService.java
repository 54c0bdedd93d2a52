/*
 * Downloads a user's test records from the SOAP server and stores them in the local database.
 * download runs only when online; it sends the tracker_id keys already held in tbl_patient_tests
 * along with the user id. A response containing result_status 1 goes to parseJsonData, which turns
 * each PatientsTest entry into a PatientTests marked as synced. For type 11, the value is first
 * written to a new .wav file under an ElteRio folder on external storage, the file path is stored
 * instead, and a notification is shown.
 */
package com.elterio.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.util.Base64;

import com.elterio.activities.FhrRecorderActivity;
import com.elterio.activities.MyApplication;
import com.elterio.classes.CallSoap;
import com.elterio.classes.Common;
import com.elterio.gcm.NotificationUtils;
import com.elterio.objects.PatientTests;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadFhsService extends IntentService {

    public static final String USER_ID = "user_id";

    public DownloadFhsService() {
        super("DownloadFhsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String user_id = intent.getStringExtra(USER_ID);
            download(user_id);
        }
    }

    private void download(String user_id){
        // Without a connection, nothing is downloaded for this intent.
        if(Common.isInternetConnected(getApplication().getApplicationContext())) {

            String values = MyApplication.getApplication().getDatabaseHelper().getPrimaryKeysInt("tbl_patient_tests", "tracker_id");
            try {
                CallSoap cs = new CallSoap();
                String response = cs.getPatientTests(user_id, values);
                // A plain substring test on the raw text, so it matches only that exact spacing
                // and quoting. Any other response is ignored without being parsed.
                if (response.contains("\"result_status\":\"1\"")) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        parseJsonData(obj);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void parseJsonData(JSONObject jsonData){
        try {
            JSONArray data = jsonData.getJSONArray("PatientsTest");

            // A JSONException in any entry ends the whole loop, but entries inserted before it
            // stay in the database.
            for(int i =0; i<data.length(); i++) {
                JSONObject fisrtTable = jsonData.getJSONArray("PatientsTest").getJSONObject(i);

                String patient_id = fisrtTable.getString("Patient_Code");
                int tracker_id = fisrtTable.getInt("Test_ID");
                int type = fisrtTable.getInt("Test_Type");
                String path;
                // type 11 carries a base64-encoded heart sound recording
                if(type == 11) {
                     path = decodeFhs(fisrtTable.getString("Test_Value"));
                }else{
                     path = fisrtTable.getString("Test_Value");
                }
                // path is null only when decodeFhs failed, so a recording that could not be saved
                // is skipped and not inserted.
                if(path != null) {
                    String created = fisrtTable.getString("Created_Date");

                    PatientTests test = new PatientTests();
                    test.setUser_id(patient_id);
                    test.setTracker_id(tracker_id);
                    test.setType(type);
                    test.setValues(path);
                    // Keeps the 13 characters at indices 6 to 18; for a value such as
                    // /Date(1234567890123)/ that gives 1234567890123. A shorter string throws
                    // StringIndexOutOfBoundsException, which the JSONException catch does not
                    // handle. It therefore ends parseJsonData and is caught in download.
                    test.setCreated_date(created.substring(6, 19));
                    test.setSynced_with_server(1);

                    if(type == 11) {
                        showNotificationMessage(created.substring(6, 19));
                    }
                    MyApplication.getApplication().getDatabaseHelper().insertPatientTest(test);
                }
            }
        }  catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String decodeFhs(String data){
        String filename = null;
        try {
            // Malformed base64 throws IllegalArgumentException, which the catch below turns into a
            // null result.
            byte[] decoded = Base64.decode(data, Base64.DEFAULT);
            filename = getFilename();
            // Names only change once a second: a later sound of the same second gets a number
            for (int n = 2; new File(filename).exists(); n++) {
                // getFilename is called again on each pass, so if the second changes meanwhile,
                // the stamp changes too. For beats_<stamp>.wav, the candidates run
                // beats_<stamp>_2.wav, then _3, and so on.
                filename = getFilename().replace(".wav", "_" + n + ".wav");
            }
            File recivedMsg = new File(filename);
            FileOutputStream os = new FileOutputStream(recivedMsg, true);
            os.write(decoded);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            filename = null;
        }
        return filename;
    }

    public String getFilename(){
        String filepath = Environment.getExternalStorageDirectory().getPath();
        File file = new File( filepath, "ElteRio" );
        if(!file.exists()) {
            file.mkdirs();
        }

        // Uses the default locale and time zone, so the stamp follows the device clock settings.
        SimpleDateFormat f = new SimpleDateFormat("ddMMyyyy_HHmmss");
        Date d = Calendar.getInstance().getTime();
        return (file.getAbsolutePath() + "/" + "beats_" + f.format(d) + ".wav");
    }

    private void showNotificationMessage(String timeStamp) {
        Intent resultIntent = new Intent(getApplicationContext(), FhrRecorderActivity.class);
        resultIntent.putExtra("notification", true);
        resultIntent.putExtra("message", "Listen to your baby's Beats");

        NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
        // NEW_TASK is required to start an activity from a service context. CLEAR_TASK clears any
        // existing task for that activity before it starts.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage("ElteRio", "Listen to your baby's Beats", timeStamp, resultIntent);
    }
}
