/*
 * Takes the search text from the launching intent and shows it as the toolbar title. It fetches
 * matching books with one GET when the activity is created. The reply's "EBOOK_APP" array is
 * turned into Book objects in results. Then a count label is set and a LatestListAdapter tagged
 * "search" is attached to the list. When offline, a toast appears and no request is made.
 */
package com.fenlato.Activity;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenlato.R;
import com.fenlato.Util.AppConfig;
import com.fenlato.Util.AppHelper;

import cz.msebera.android.httpclient.Header;

import app.adapter.LatestListAdapter;
import app.model.Book;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the books whose title, description or author has the "search" extra, as the backend finds
 * them at AppConfig.bookApiUrl + "search_text=". A tap on a book opens its detail screen.
 */
public class SearchActivity extends AppCompatActivity {

    public Toolbar toolbar;
    LinearLayout mainLayout;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private TextView countView;
    private LatestListAdapter adapter;
    private String searchText;
    /**
     * The same list is cleared on each fetch and handed to the adapter by reference.
     */
    private List<Book> results = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AppHelper.applyWindowStyle(getWindow(), SearchActivity.this);

        // The same string is the toolbar title and the search term sent below.
        searchText = getIntent().getStringExtra("search");

        toolbar = findViewById(R.id.toolbar_search_activity);
        toolbar.setTitle(searchText);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mainLayout = findViewById(R.id.linearLayout_main);
        progressBar = findViewById(R.id.progressBar_search_activity);
        countView = findViewById(R.id.textView_count_search_activity);
        recyclerView = findViewById(R.id.recyclerView_search_activity);
        // AppHelper.alternateMode is a shared flag, so the screen takes whichever style was last
        // selected elsewhere in the app.
        if (AppHelper.alternateMode)
            AppHelper.applyAlternateMode(mainLayout, SearchActivity.this);
        else
            AppHelper.applyDefaultMode(mainLayout, SearchActivity.this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(SearchActivity.this));

        // No request is sent while offline, and the list stays empty.
        if (AppHelper.isNetworkAvailable(SearchActivity.this))
            fetchSearchResults();
        else
            Toast.makeText(SearchActivity.this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
    }

    public void fetchSearchResults() {

        // Clearing first keeps a second call from appending to the earlier results.
        results.clear();
        progressBar.setVisibility(View.VISIBLE);
        // Uri.encode turns "love & faith" into "love%20%26%20faith", so the whole phrase reaches
        // the server as one parameter.
        String url = AppConfig.bookApiUrl + "search_text=" + Uri.encode(searchText);

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, null, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String response = new String(responseBody);
                Log.d("Response", response);
                progressBar.setVisibility(View.GONE);

                try {
                    // The reply must be an object whose "EBOOK_APP" is the array itself. Every
                    // field is read with getString, so one missing field stops the loop. In that
                    // case the books added so far stay in results, but no adapter is set.
                    JSONArray bookArray = new JSONObject(response).getJSONArray("EBOOK_APP");
                    for (int j = 0; j < bookArray.length(); j++) {
                        JSONObject object = bookArray.getJSONObject(j);
                        // Cover and background names get AppConfig.imageUrlPrefix, so the Book
                        // holds full image addresses.
                        results.add(new Book(
                                object.getString("id"),
                                object.getString("cat_id"),
                                object.getString("book_title"),
                                object.getString("book_description"),
                                AppConfig.imageUrlPrefix + object.getString("book_cover_img"),
                                AppConfig.imageUrlPrefix + object.getString("book_bg_img"),
                                object.getString("book_file_type"),
                                object.getString("total_rate"),
                                object.getString("rate_avg"),
                                object.getString("book_views"),
                                object.getString("author_id"),
                                object.getString("author_name"),
                                object.getString("category_name")));
                    }

                    // Three results give "3 " followed by the R.string.iteam text.
                    countView.setText(results.size() + " " + getResources().getString(R.string.iteam));
                    countView.setTypeface(AppHelper.typeface);
                    // A new adapter is built on each successful reply.
                    adapter = new LatestListAdapter(SearchActivity.this, results, "search");
                    recyclerView.setAdapter(adapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Every item reports as handled, and only the up arrow goes back.
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
