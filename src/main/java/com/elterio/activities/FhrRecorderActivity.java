/*
 * A BeatsRecorder, tied to the visualizer view, records into the ElteRio folder, while a
 * RecyclerView shows the paths found in that folder on external storage. The button starts or
 * stops recording; the finish callback flips the button back and puts the new path at the top of
 * the list. Row clicks open FhrDetailsActivity with the path. Selection changes decide, through
 * invalidateOptionsMenu, whether the share and delete items show. pathList is read from disk once
 * in onCreate and is then kept in step by hand on add and delete.
 */
package com.elterio.activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.elterio.adapters.RecordingRecyclerViewAdapter;
import com.elterio.objects.PatientTests;
import com.elterio.utils.DividerItemDecoration;
import com.priridor.beats.BeatsRecorder;
import com.priridor.beats.utils.BeatsVisualizer2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the .wav recordings in the ElteRio folder and records new ones. It also shares or
 * deletes the rows selected in the list.
 */
public class FhrRecorderActivity extends AppCompatActivity
        implements RecordingRecyclerViewAdapter.OnClickEventListener, BeatsRecorder.RecordingEventListener {

    public static final String TAG = FhrRecorderActivity.class.getSimpleName();

    private Button fab;
    private RecyclerView recyclerView;
    private ArrayList<String> pathList;
    private RecordingRecyclerViewAdapter adapter;
    private PatientTests mTest;

    public static final String AUDIO_RECORDER_FOLDER = "ElteRio";
    private BeatsRecorder mBeatsRecorder;
    private String user_id;
    /**
     * Set by OnFrrItemsSelected and read each time onCreateOptionsMenu rebuilds the menu.
     */
    private boolean showMenuItems = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fhr_recorder);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mBeatsRecorder = new BeatsRecorder(this, this);
        BeatsVisualizer2 mBeatsVisualizer = (BeatsVisualizer2) findViewById(R.id.visualizer);
        mBeatsRecorder.setVisualizer(mBeatsVisualizer);
        // The recorder is given the same folder name that getFilesFromFolder lists.
        mBeatsRecorder.setStorageFolderName(AUDIO_RECORDER_FOLDER);
        mBeatsRecorder.setRecordingMode(2);

        initialisation();

        // This list has to exist before the adapter is built, because the adapter receives it.
        pathList = getFilesFromFolder();
        recyclerView = (RecyclerView) findViewById(R.id.list);
        adapter = new RecordingRecyclerViewAdapter(this, pathList, this);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);

        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        recyclerView.setAdapter(adapter);

        fab = (Button) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping does not toggle the button here; onRecordingFinishListener does that
                // once the recorder reports the file. Starting toggles the button only if
                // startRecording returns true.
                if (mBeatsRecorder.isRecording()) {
                    mBeatsRecorder.stopRecording();
                } else {
                    boolean start = mBeatsRecorder.startRecording();
                    if (start) toggelButton();
                }
            }
        });

    }

    private void initialisation() {
        user_id = MyApplication.getApplication().getSharedPreferences().getString("user_id", null);
    }

    private void toggelButton() {
        // The button's label is its state: any label other than "Record" becomes "Record" in red,
        // and "Record" becomes "Stop" in pink.
        if (!fab.getText().toString().equals("Record")) {
            fab.setText("Record");
            fab.setBackgroundColor(Color.parseColor("#c52d2f"));
        } else {
            fab.setText("Stop");
            fab.setBackgroundColor(Color.parseColor("#FF4081"));
        }
    }

    private ArrayList<String> getFilesFromFolder() {
        ArrayList<String> mFiles = new ArrayList<>();
        // A missing or unreadable folder makes listFiles return null, which yields an empty list.
        String folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + AUDIO_RECORDER_FOLDER;
        File mDirectory = new File(folderPath);
        File[] files = mDirectory.listFiles();
        if (files != null && files.length > 0)
            for (File f : files) {
                // The test is on the path's last letters, so any name ending in "wav" is taken,
                // with or without a dot before it.
                if (f.getAbsolutePath().endsWith("wav")) {
                    mFiles.add(f.getAbsolutePath());
                }
            }

        // Sorted in descending string order of the full path. addToList() puts new recordings first.
        Collections.sort(mFiles, Collections.reverseOrder());
        return mFiles;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_fhr_list, menu);

        MenuItem share = menu.findItem(R.id.action_share);
        MenuItem delete = menu.findItem(R.id.action_delete);

        // This runs again on each invalidateOptionsMenu call, so the two items follow the current
        // selection count.
        if (showMenuItems) {
            share.setVisible(true);
            delete.setVisible(true);
        } else {
            share.setVisible(false);
            delete.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case R.id.action_settings:
                startSettingsActivity();
                break;
            case R.id.action_share:
                shareFiles();
                break;
            case R.id.action_delete:
                deleteFiles();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    private void startSettingsActivity() {
        startActivity(new Intent(this, FhrSettingsActivity.class));
    }

    private void addToList(String path) {
        // The new path is inserted at the top instead of re-reading the folder, and then the whole
        // adapter is refreshed.
        pathList.add(0, path);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRecordingFinishListener(String path) {
        toggelButton();
        addToList(path);
    }

    @Override
    public void OnFhrItemClick(String path) {
        Intent intent = new Intent(this, FhrDetailsActivity.class);
        intent.putExtra("path", path);
        startActivity(intent);
    }

    @Override
    public void OnFrrItemsSelected(int size) {
        // Any positive count shows share and delete; zero hides them.
        if (size > 0) showMenuItems = true;
        else showMenuItems = false;

        invalidateOptionsMenu();
    }

    private void shareFiles() {
        ArrayList<String> selectedPathList = adapter.getSelectedList();

        ArrayList<Uri> uriPathList = new ArrayList<>();

        for (String path : selectedPathList) {
            File file = new File(path);
            Uri uri = Uri.fromFile(file);
            uriPathList.add(uri);

        }
        // The returned selection list is cleared once the URIs are built, before the share intent
        // starts.
        selectedPathList.clear();

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("audio/wav");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriPathList);

        startActivity(intent);
        adapter.notifyDataSetChanged();
    }

    private void deleteFiles() {
        ArrayList<String> selectedPathList = adapter.getSelectedList();

        for (String path : selectedPathList) {
            File file = new File(path);
            file.delete();
            // remove(Object) drops the first equal path string from pathList, the list handed to
            // the adapter in onCreate.
            pathList.remove(path);
        }
        selectedPathList.clear();
        adapter.notifyDataSetChanged();
    }

}
