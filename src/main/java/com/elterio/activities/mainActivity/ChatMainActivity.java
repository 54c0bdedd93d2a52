package com.elterio.activities.mainActivity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import com.elterio.activities.FragmentChats;
import com.elterio.activities.MyApplication;
import com.elterio.activities.R;
import com.elterio.adapters.AdapterContactList;

/**
 * Messages home: the active chats of FragmentChats for the user_id and user_type extras, and under
 * them all of the user's contacts, so that a chat can be started with any of them.
 */
public class ChatMainActivity extends AppCompatActivity {

    ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.chat_title_label);

        String userId = getIntent().getStringExtra("user_id");
        String userType = getIntent().getStringExtra("user_type");
        ((ListView) findViewById(R.id.contactsList)).setAdapter(new AdapterContactList(this, userId, userType,
                MyApplication.getApplication().getDatabaseHelper().getAllContacts(userId)));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new FragmentChats(userId, userType, this)).commit();
        }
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
