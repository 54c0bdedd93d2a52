/*
 * Lists news articles in a RecyclerView with a header, starting with one local placeholder article
 * and then appending articles downloaded in the background. onCreate builds the adapter over the
 * shared list, and getNewsArticles fetches the response off the main thread. parseJSONString adds
 * each parsed article to the same list and notifies the adapter. Tapping an item opens its
 * details, with the item's image view passed along.
 */
package com.elterio.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.elterio.adapters.AdapterNewsArticlesListWithHeader;
import com.elterio.classes.CallSoap;
import com.elterio.objects.NewsArticles;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticlesListActivity extends AppCompatActivity {

    /**
     * This is the same list object the adapter holds, so appending to it and calling
     * notifyDataSetChanged is how new articles appear.
     */
    private ArrayList<NewsArticles> list;
    private RecyclerView recyclerView;
    private AdapterNewsArticlesListWithHeader mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_articles_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // specify an adapter
        list = new ArrayList<NewsArticles>();
        // The list is still empty here; displayListNews adds the placeholder before the adapter
        // needs a header item.
        displayListNews(list);

        getNewsArticles();
    }

    /**
     * Builds the placeholder article, dated today as day, short month name and four-digit year.
     */
    public static NewsArticles getDummyObject() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");

        String currentData = sdf.format(new Date());
        NewsArticles obj = new NewsArticles();
        obj.setCategory("ElteRio");
        obj.setDate(currentData);
        obj.setContent("More New Articles Coming Soon...\nStay Tuned.");
        obj.setTitle("More New Articles Coming Soon");
        obj.setAuthor("ElteRio");
        obj.setImage("http://www.healthsite.example/images/slider/slide-bg-1.jpg");
        return obj;
    }

    private void displayListNews(List<NewsArticles> items) {

        list.add(getDummyObject());
        // items is the same object as list, so after the add it holds exactly one element, and
        // items.get(size - 1) is the placeholder that becomes the header.
        mAdapter = new AdapterNewsArticlesListWithHeader(this, items.get(items.size() - 1), items);
        recyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new AdapterNewsArticlesListWithHeader.OnItemClickListener() {
            @Override
            public void onItemClick(View view, NewsArticles obj, int position) {
                ActivityNewsArticlesDetails.navigate(ArticlesListActivity.this, view.findViewById(R.id.image), obj);
            }
        });
    }

    public void getNewsArticles() {
        new AsyncTask<Void, Void, String>() {


            @Override
            protected String doInBackground(Void... params) {
                CallSoap cs = new CallSoap();
                String response = cs.getAllArticles();
                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                // A substring match on the raw response decides success; any other body shows the
                // toast and leaves only the placeholder.
                if (result.contains("\"result\":[{\"status\":\"1\"")) {
                    parseJSONString(result);
                } else {
                    Toast.makeText(ArticlesListActivity.this, "No Articles yet", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();

    }

    private void parseJSONString(String result) {
        try {
            // Fetched articles are appended after the placeholder. If a field is missing, articles
            // added so far stay and are shown.
            JSONArray articles = new JSONObject(result).getJSONArray("Table");
            for (int i = 0; i < articles.length(); i++) {
                NewsArticles obj = new NewsArticles();
                JSONObject article = articles.getJSONObject(i);

                obj.setTitle(article.getString("title"));
                obj.setContent(article.getString("content"));
                obj.setDate(getDate(article.getString("created_date")));
                obj.setImage(article.getString("picture"));
                obj.setAuthor(article.getString("author"));
                obj.setCategory(article.getString("category"));
                list.add(obj);
            }
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            mAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate arrives as android.R.id.home and closes the
            // activity.
            case android.R.id.home: {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Takes the characters after the last '(' up to index 19 and reads them as epoch milliseconds;
     * with '(' at index 5 that is 13 digits at indexes 6 to 18. A non-numeric slice throws
     * NumberFormatException, which the catch in parseJSONString absorbs.
     */
    private String getDate(String jsonDate) {
        long d = Long.parseLong(jsonDate.substring(jsonDate.lastIndexOf('(')+1, 19));
        Timestamp stamp = new Timestamp(d);
        java.util.Date date = new java.util.Date(stamp.getTime());

        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
        String currentData = sdf.format(date);
        return currentData;
    }
}
