package com.elterio.activities.mainActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.elterio.activities.MyApplication;
import com.elterio.activities.R;
import com.elterio.activities.SuggestActionsActivity;
import com.elterio.adapters.AdapterSuggestionListActivity;
import com.elterio.objects.SuggestActions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Tracker: the user's open suggested actions. A new one is recorded in SuggestActionsActivity
 * and shows on return; a tick is stored as followed.
 */
public class SuggestionsListActivity extends AppCompatActivity {

    ActionBar actionBar;
    private ListView listView;
    private Button btnAddAction;
    private String user_id;
    private ArrayList<SuggestActions> list = new ArrayList<>();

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

        listView = (ListView) findViewById(R.id.listView);
        btnAddAction = (Button) findViewById(R.id.btnAddAction);
        btnAddAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SuggestionsListActivity.this, SuggestActionsActivity.class));
            }
        });

        // The adapter reports each tick; the ticked items are stored as followed today.
        listView.setAdapter(new AdapterSuggestionListActivity(this, list, new AdapterSuggestionListActivity.OnClickEventListener() {
            @Override
            public void OnItemSelectedChanged(Boolean isSelected) {
                String today = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
                for (SuggestActions action : list) {
                    if (action.isSelected()) {
                        action.setFollowed_date(today);
                        MyApplication.getApplication().getDatabaseHelper().updateActions(action);
                    }
                }
            }
        }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadSuggestions();
    }

    private void loadSuggestions() {
        ArrayList<SuggestActions> suggestions = MyApplication.getApplication().getDatabaseHelper().getSuggestions(user_id);
        list.clear();
        if (suggestions != null) {
            list.addAll(suggestions);
        }
        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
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
