package com.elterio.activities.mainActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.elterio.activities.MyApplication;
import com.elterio.activities.R;
import com.elterio.activities.SuggestActionsActivity;
import com.elterio.adapters.AdapterTrackerListActivity;
import com.elterio.database.DatabaseHelper;
import com.elterio.objects.SuggestActions;
import com.elterio.objects.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Tracker: the user's open suggested actions. A new one is recorded in SuggestActionsActivity
 * and shows on return; a tick is stored as followed.
 */
public class SuggestionsListActivity extends AppCompatActivity {

    ActionBar actionBar;
    private RecyclerView recyclerView;
    private Button btnAddAction;
    private String user_id;
    private ArrayList<SuggestActions> list = new ArrayList<>();
    private BroadcastReceiver checkedReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestions_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.tracker_title_label);
        user_id = MyApplication.getApplication().getSharedPreferences().getString("user_id", "1");

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new AdapterTrackerListActivity(list));
        btnAddAction = (Button) findViewById(R.id.btnAddAction);
        btnAddAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SuggestionsListActivity.this, SuggestActionsActivity.class));
            }
        });

        // The adapter broadcasts each tick; the ticked items are stored as followed today.
        checkedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String today = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
                for (SuggestActions action : list) {
                    if (action.isSelected()) {
                        action.setFollowed_date(today);
                        MyApplication.getApplication().getDatabaseHelper().updateActions(action);
                    }
                }
            }
        };
        registerReceiver(checkedReceiver, new IntentFilter("com.ElteRio.ACTION_TRACKER_LIST_ITEM_CHECKED"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadSuggestions();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(checkedReceiver);
        super.onDestroy();
    }

    private void loadSuggestions() {
        DatabaseHelper db = MyApplication.getApplication().getDatabaseHelper();
        ArrayList<SuggestActions> suggestions = db.getSuggestions(user_id);
        User user = db.getUserInfo(user_id);
        list.clear();
        if (suggestions != null) {
            for (SuggestActions action : suggestions) {
                // The rows show the user's name and picture, which the query does not read
                action.setName(user == null ? "" : user.getFirstName());
                action.setImage(user == null || user.getImage_url() == null ? "" : user.getImage_url());
                list.add(action);
            }
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
