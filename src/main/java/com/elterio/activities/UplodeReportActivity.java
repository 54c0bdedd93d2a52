/*
 * Lets the user pick a report image from the camera or the gallery and send it to the server as a
 * patient test of type 10. Tapping the image opens a chooser dialog. The camera path targets a
 * timestamped file under the public Pictures directory. onActivityResult resolves the returned URI
 * to a file path, keeps the File and shows the image with Picasso. Upload needs a chosen file,
 * shows progress, and runs an AsyncTask that Base64-encodes the displayed image and calls
 * CallSoap.savePatientTests off the main thread. When it finishes, the image and file are cleared
 * and a toast reports success only when the response carries result_status 1.
 */
package com.elterio.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elterio.classes.CallSoap;
import com.elterio.classes.Common;
import com.elterio.objects.PatientTests;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Activity for uploading reports of patients
 */

public class UplodeReportActivity extends AppCompatActivity {

 
    public static final int MEDIA_TYPE_IMAGE = 4;
    /**
     * Request code for the camera; the gallery uses 1, so onActivityResult handles any other code
     * as a gallery result.
     */
    public static final int TAKE_PHOTO_REQUEST= 0;
    public static final String TAG = UplodeReportActivity.class.getSimpleName();
    protected String mFileType;
    /**
     * Holds the camera's target location between starting the camera and the later
     * onActivityResult callback.
     */
    protected Uri mMediaUri;
    private ImageView ivReport;
    private Button btnUpload;
    /**
     * Set by onActivityResult and cleared after each upload; while it is null the upload button
     * only shows a toast.
     */
    private File file;
    ActionBar actionBar;
    private ProgressBar pbUploadProgerss;
    /**
     * Built in initilization with type 10; at upload only its created date is set, and the SOAP
     * call receives user_id, 10 and the timestamp directly.
     */
    private PatientTests mTest;
    private SharedPreferences prefs;
    private String user_id;
    private TextView txtHeader;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_report);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The layout's toolbar becomes the action bar before getSupportActionBar is read.
        setSupportActionBar(toolbar);

        actionBar =getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.upload_report_title_label);

        initilization();
        findViews();
        setListeners();
     
    }

    /**
     * True only for MEDIA_MOUNTED; read-only, removed or unmounted storage returns false.
     */
    private boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();

        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * Returns null when storage is not mounted or the app-named folder under Pictures cannot be
     * created. Only the name is built here, IMG_ plus a second-resolution timestamp and .jpg, and
     * no file is created, so two captures in the same second share one name.
     */
    private Uri getOutputMediaFileUri(int mediaType) {
        if (isExternalStorageAvailable()) {
            // 1. Get the external storage directory
            String appName = this.getString(R.string.app_name);
            File mediaStorageDir = new File(
                    Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                      appName );

            // 2. Create our subdirectory
            if (! mediaStorageDir.exists()) {
                if (! mediaStorageDir.mkdirs()) {
                    Log.e(TAG, "Failed to create directory.");
                    return null;
                }
            }
            // 3. Create a file name
            File mediaFile;
            Date now = new Date();
            String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(now);

            String path = mediaStorageDir.getPath() + File.separator;
           
            mediaFile = new File(path + "IMG_" + timestamp + ".jpg");
            Log.d(TAG,"File: "+Uri.fromFile(mediaFile));

            // 4. Return the file's URI
            return Uri.fromFile(mediaFile);
        }

        else {
            return null;
        }
    }

    private void initilization() {

        prefs = MyApplication.getApplication().getSharedPreferences();
        // Unlike the suggest screen, a missing user_id stays null here.
        user_id =prefs.getString("user_id", null);

        mTest = new PatientTests();
        mTest.setUser_id(user_id);
        mTest.setSynced_with_server(0);
        mTest.setType(10);
    }

    private void findViews() {

        ivReport = (ImageView) findViewById(R.id.ivReport);
        btnUpload = (Button) findViewById(R.id.btnUpload);
        pbUploadProgerss = (ProgressBar) findViewById(R.id.pbUploadProgerss);
        txtHeader = (TextView) findViewById(R.id.txtHeader);

    }

    private void setListeners() {

        ivReport.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPhotoChooseDialog();
            }
        });

        btnUpload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(file != null) {
                    // Image taps stay disabled until onPostExecute turns them back on, so no new
                    // pick can start mid-upload.
                    pbUploadProgerss.setVisibility(View.VISIBLE);
                    ivReport.setClickable(false);
                    uploadToServer(file);
                }
                else
                    Toast.makeText(UplodeReportActivity.this, R.string.upload_report_select_image_label, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Show a dailog for selecting photo
     */
    private void showPhotoChooseDialog() {

        LayoutInflater factory = (LayoutInflater) this
                .getSystemService(this.LAYOUT_INFLATER_SERVICE);
        // Reuses the exit-dialog layout, relabelling its OK button as gallery and its Cancel
        // button as camera.
        final View view = factory.inflate(R.layout.dialog_exit, null);
        final Dialog dialog = new Dialog(this,
                android.R.style.Theme_DeviceDefault_Light_Dialog_MinWidth);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        TextView txtExit = (TextView) view.findViewById(R.id.txtExit);
        TextView txtExitMessage = (TextView) view
                .findViewById(R.id.txtExitMessage);
        Button btnOk = (Button) view.findViewById(R.id.btnOk);
        Button btnCancle = (Button) view.findViewById(R.id.btnCancle);

        MyApplication.getApplication()
                .LangaugeChanged();
        getResources();
        txtExitMessage.setText("Add report from:");
        txtExit.setText("Add Report");
        btnOk.setText("Gallary");
        btnCancle.setText("Camera");

        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getPhotoFromGallery();
                dialog.dismiss();
            }
        });

        btnCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getPhotoFromCamera();
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * get photo from camera
     */
    protected void getPhotoFromCamera() {
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera saves the photo at mMediaUri and may hand back no URI of its own.
        mMediaUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, mMediaUri);
        // If mMediaUri is null, the extra is null too, and onActivityResult must then rely on the
        // URI in the returned intent.
        startActivityForResult(takePhotoIntent, TAKE_PHOTO_REQUEST);
    }

    /**
     * get photo from gallery
     */
    protected void getPhotoFromGallery() {
        Activity parentact;
        // Starts the pick from the parent activity when this one is embedded in one, otherwise
        // from itself, with request code 1.
        if (getParent() == null) {
        parentact = this;
        } else {
            parentact = getParent();
        }
        Intent pickIntent = null;
        try {
            // Without mounted external storage the picker is pointed at internal media instead.
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                parentact.startActivityForResult(pickIntent, 1);
            } else {
                pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                parentact.startActivityForResult(pickIntent, 1);
            }
        } catch (ActivityNotFoundException e)
        {
            // Shown when no installed app handles ACTION_PICK for images.
            Toast.makeText(this,R.string.upload_report_file_manager_label, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick, a gallery pick that returns no intent, or a photo with neither a URI
        // nor an output location leaves the current image and file unchanged.
        if ((resultCode == RESULT_OK) && (data != null || requestCode == TAKE_PHOTO_REQUEST)) {
            if (requestCode == TAKE_PHOTO_REQUEST) {
                // The camera path reads the image URI from the returned intent's data when there
                // is one, and otherwise uses the output location it was given.
                if (data != null && data.getData() != null) {
                    mMediaUri = data.getData();
                }
                if (mMediaUri == null) {
                    return;
                }
                String imagePath = getRealPathFromURI(mMediaUri);
                file =new File(imagePath);
                Picasso.with(this)
                        .load(mMediaUri)
                        .placeholder(R.drawable.hourglass)
                        .error(R.drawable.camera) // optional
                        .fit()
                        .tag(this.getBaseContext())
                        .into(ivReport);
            } else try {
                // Any failure here, such as a null data URI or a path that cannot be resolved, is
                // caught and shown as a toast; the old file stays because the new File is never
                // assigned.
                Uri selectedImageUri = data.getData();
                String imagePath = getRealPathFromURI(selectedImageUri);
                file =new File(imagePath);
                Picasso.with(this)
                        .load(selectedImageUri)
                        .placeholder(R.drawable.hourglass)
                        .error(R.drawable.camera) // optional
                        .fit()
                        .tag(this.getBaseContext())
                        .into(ivReport);


            } catch (Exception e) {
                Toast
                        .makeText(this, "########  "+e,Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){

            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }

    private void uploadToServer(File mediaFile){

        // One timestamp serves as both the record's created date, as a millisecond string, and the
        // Date sent to the server.
        final long milliseconds = System.currentTimeMillis();
        mTest.setCreated_date(""+milliseconds);
        new AsyncTask<Void, Void, Void>() {
            private String responce="";


            private String encFile;

            @Override
            protected void onPreExecute() {

                // Encodes the bitmap currently drawn in ivReport, not the bytes of file, as
                // quality-100 JPEG; this runs on the main thread before doInBackground, and the
                // drawing cache is enabled only for this copy.
                ivReport.setDrawingCacheEnabled(true);
                ivReport.buildDrawingCache();
                Bitmap dummyImageBitmap = Bitmap.createBitmap(ivReport.getDrawingCache());

                ByteArrayOutputStream out = new ByteArrayOutputStream();
                dummyImageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                encFile = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
                ivReport.setDrawingCacheEnabled(false);

            }

            @Override
            protected Void doInBackground(Void... params) {
                // With no connection, or on an exception, responce stays empty, and onPostExecute
                // then reports a network failure.
                if (Common.isInternetConnected(UplodeReportActivity.this)) {

                    try
                    {
                        CallSoap cs = new CallSoap();
                        responce = cs.savePatientTests(user_id, 10, encFile, new Date(milliseconds));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                pbUploadProgerss.setVisibility(View.GONE);
                ivReport.setClickable(true);
                // After every attempt the view is reset to the camera placeholder, and a new image
                // must be chosen before the next upload.
                ivReport.setImageResource(R.drawable.camera);
                file = null;
                // Success is a plain substring match on the JSON text; any other response,
                // including an empty one, shows the check-network toast.
                if(responce.contains("\"result_status\":\"1\"")) {
                    Toast.makeText(getApplicationContext(), R.string.upload_report_sent_done_label, Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(getApplicationContext(), R.string.check_network_connection_label, Toast.LENGTH_SHORT).show();
                }
            }

        }.execute(null, null);
    }

    /**
     * Content URIs are resolved through the MediaStore DATA column and file URIs through their
     * path; any other scheme, or a content query with no row, returns null.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String res = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        if("content".equalsIgnoreCase(contentUri.getScheme())) {
            Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
            if(cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                res = cursor.getString(column_index);
            }
            cursor.close();
        } else if("file".equalsIgnoreCase(contentUri.getScheme())) {
            res =  contentUri.getPath();
        }
        return res;
    }
}
