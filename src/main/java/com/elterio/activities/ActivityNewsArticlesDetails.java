package com.elterio.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elterio.objects.NewsArticles;
import com.squareup.picasso.Picasso;

/**
 * One article: its picture, title, author, date and content.
 */
public class ActivityNewsArticlesDetails extends AppCompatActivity {

    private static final String EXTRA_OBJECT = "article";

    ActionBar actionBar;

    /* Opens the article, the list's picture moving into this screen's */
    public static void navigate(Activity activity, View sharedImage, NewsArticles obj) {
        Intent intent = new Intent(activity, ActivityNewsArticlesDetails.class);
        intent.putExtra(EXTRA_OBJECT, obj);
        ViewCompat.setTransitionName(sharedImage, EXTRA_OBJECT);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedImage, EXTRA_OBJECT);
        ActivityCompat.startActivity(activity, intent, options.toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_article_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        NewsArticles article = (NewsArticles) getIntent().getSerializableExtra(EXTRA_OBJECT);
        actionBar.setTitle(article.getCategory());
        ((TextView) findViewById(R.id.txtTitle)).setText(article.getTitle());
        ((TextView) findViewById(R.id.txtAuthor)).setText(article.getAuthor());
        ((TextView) findViewById(R.id.txtDate)).setText(article.getDate());
        ((TextView) findViewById(R.id.txtContent)).setText(article.getContent());
        ImageView image = (ImageView) findViewById(R.id.image);
        if (!TextUtils.isEmpty(article.getImage())) {
            Picasso.with(this).load(article.getImage()).placeholder(R.drawable.hourglass)
                    .error(R.drawable.hourglass).into(image);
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
