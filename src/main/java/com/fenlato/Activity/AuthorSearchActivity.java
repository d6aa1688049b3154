/*
 * Searches books by an author text and shows the results either as a list or as a three-column
 * grid. onCreate reads the search text and a type id from the intent, replaces the static
 * searchResults with a new list and calls fetchSearchResults when online; pull-to-refresh and the
 * list and grid buttons call it again. fetchSearchResults builds the query URL, requests it
 * asynchronously, parses each item into searchResults, shows the count and attaches a new
 * LatestListAdapter or LatestGridAdapter that reads searchResults directly. listMode records which
 * layout is showing, so refreshes and onResume use the matching adapter.
 */
package com.fenlato.Activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenlato.R;
import com.fenlato.Util.AppConfig;
import com.fenlato.Util.AppHelper;

import cz.msebera.android.httpclient.Header;

import app.adapter.LatestGridAdapter;
import app.adapter.LatestListAdapter;
import app.model.Book;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthorSearchActivity extends AppCompatActivity {

    public Toolbar toolbar;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    LinearLayout mainLayout;
    private LatestGridAdapter gridAdapter;
    private LatestListAdapter listAdapter;
    private TextView countView;
    /**
     * True while the linear list is shown and false for the grid; set by the two buttons and read
     * by refresh and onResume.
     */
    private boolean listMode = true;
    private ImageView listButton, gridButton;
    private SwipeRefreshLayout swipeRefreshLayout;
    String searchText;
    String searchType;

    /**
     * Static and passed by reference to whichever adapter is attached, so clearing or filling it
     * changes what that adapter sees; each onCreate swaps in a new list.
     */
    public static List<Book> searchResults;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_folio);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AppHelper.applyWindowStyle(getWindow(), AuthorSearchActivity.this);

        Intent intent = getIntent();

        // Both values are placed in the URL as given; a missing extra leaves the field null.
        searchText = intent.getStringExtra("searchText");
        searchType = intent.getStringExtra("TypeId");


        searchResults = new ArrayList<>();

        toolbar = findViewById(R.id.toolbar_search);
        toolbar.setTitle(getString(R.string.search_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        gridButton = findViewById(R.id.imageView_gridView_search);
        listButton = findViewById(R.id.imageView_listView_search);
        swipeRefreshLayout = findViewById(R.id.swipeRefresh_search);
        progressBar = findViewById(R.id.progresbar_search);
        recyclerView = findViewById(R.id.recyclerView_search);
        countView = findViewById(R.id.textView_number_ofItem_search);
        mainLayout = findViewById(R.id.linearLayout_main);
        if (AppHelper.alternateMode)
            AppHelper.applyAlternateMode(mainLayout,AuthorSearchActivity.this);
        else
            AppHelper.applyDefaultMode(mainLayout,AuthorSearchActivity.this);
        // The list icon starts highlighted to match the initial listMode of true.
        listButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_list_hov));
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(AuthorSearchActivity.this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setFocusable(false);
        swipeRefreshLayout.setColorSchemeResources(R.color.toolbar);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        if (AppHelper.isNetworkAvailable(AuthorSearchActivity.this)) {
                            // A refresh keeps the current layout, since it passes the current
                            // listMode.
                            fetchSearchResults(listMode);
                        }

                        else
                            Toast.makeText(AuthorSearchActivity.this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();

                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
        );


        gridButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listMode = false;
                gridButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_grid_hov));
                listButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_list));
                // Three columns; the layout manager is swapped before the fetch, so the cleared
                // list shows until a grid adapter is set on success, and offline the old adapter
                // stays in the new layout.
                GridLayoutManager manager = new GridLayoutManager(AuthorSearchActivity.this, 3);
                recyclerView.setLayoutManager(manager);
                recyclerView.setFocusable(false);
                if (AppHelper.isNetworkAvailable(AuthorSearchActivity.this))
                    fetchSearchResults(listMode);
                else
                    Toast.makeText(AuthorSearchActivity.this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
            }
        });

        listButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listMode = true;
                gridButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_grid));
                listButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_list_hov));
                // Mirrors the grid button: one column, then a fetch that sets a list adapter on
                // success.
                LinearLayoutManager manager = new LinearLayoutManager(AuthorSearchActivity.this);
                recyclerView.setLayoutManager(manager);
                recyclerView.setFocusable(false);
                if (AppHelper.isNetworkAvailable(AuthorSearchActivity.this))
                    fetchSearchResults(listMode);
                else
                    Toast.makeText(AuthorSearchActivity.this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
            }
        });

        if (AppHelper.isNetworkAvailable(AuthorSearchActivity.this)) {
            fetchSearchResults(listMode);
            listMode = true;
        } else
            Toast.makeText(AuthorSearchActivity.this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    protected void onResume() {
        // Only the adapter for the current mode is notified; both read searchResults, so one
        // notification is enough.
        if (listMode) {
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        } else {
            if (gridAdapter != null) {
                gridAdapter.notifyDataSetChanged();
            }
        }
        super.onResume();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * The list argument chooses the adapter type; callers pass listMode, so the adapter matches
     * the layout manager set by the buttons.
     */
    public void fetchSearchResults(boolean list) {

        // Results are cleared before the request, and the attached adapter is told, so a failure
        // leaves an empty list.
        searchResults.clear();
        if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
        progressBar.setVisibility(View.VISIBLE);

        // The search text is encoded whole. searchText must be non-null.
        String url = AppConfig.authorSearchUrl+searchType+"&search_author_text=" + Uri.encode(searchText);

        AsyncHttpClient client = new AsyncHttpClient();
        // Automatic encoding is off so the query, already encoded above, is sent as built and not
        // encoded a second time.
        client.setURLEncodingEnabled(false);

        client.get(url, null, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(AuthorSearchActivity.this, getResources().getString(R.string.unexpected_network_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                Log.d("Response", new String(responseBody));
                String response = new String(responseBody);

                try {

                    JSONObject jobj = new JSONObject(response);
                    // All listed keys are required in every item. A missing key throws
                    // JSONException, which stops parsing with the items added so far kept, and the
                    // user is told.
                    JSONArray bookArray = jobj.getJSONArray("EBOOK_APP");
                    // Cleared again so the list holds only this response's items, whatever was
                    // added to it since the first clear.
                    searchResults.clear();

                    for (int j = 0; j < bookArray.length(); j++) {

                        JSONObject object = bookArray.getJSONObject(j);
                        String id = object.getString("id");
                        String categoryId = object.getString("cat_id");
                        String bookTitle = object.getString("book_title");
                        String bookDescription = object.getString("book_description");
                        String bookCoverImg = object.getString("book_cover_img");
                        // The background image path gets the same prefix as the cover, e.g.
                        // "b.jpg" becomes AppConfig.imageUrlPrefix + "b.jpg".
                        String bookBackImg = object.getString("book_bg_img");
                        String bookFileType = object.getString("book_file_type");
                        String bookTotalRate = object.getString("total_rate");
                        String bookRateAvg = object.getString("rate_avg");
                        String bookViews = object.getString("book_views");
                        String authorId = object.getString("author_id");
                        String authorName = object.getString("author_name");
                        String categoryName = object.getString("category_name");

                        // This Book constructor also takes the category id, background image,
                        // author id and category name, which the author-category screen does not
                        // read.
                        final Book book = new Book(
                                id,
                                categoryId,
                                bookTitle,
                                bookDescription,
                                AppConfig.imageUrlPrefix + bookCoverImg,
                                AppConfig.imageUrlPrefix + bookBackImg,
                                bookFileType,
                                bookTotalRate,
                                bookRateAvg,
                                bookViews,
                                authorId,
                                authorName,
                                categoryName);

                        searchResults.add(book);

                    }


                    // For example, 4 results show "4 " followed by the R.string.iteam text.
                    String countText = searchResults.size() + " " + getResources().getString(R.string.iteam);
                    countView.setText(countText);
                    countView.setTypeface(AppHelper.typeface);

                    // Every success builds a new adapter for the mode chosen at call time, over
                    // the same searchResults list.
                    if (list) {

                        listAdapter = new LatestListAdapter(AuthorSearchActivity.this, searchResults,"authorsearch");
                        recyclerView.setAdapter(listAdapter);
                        progressBar.setVisibility(View.GONE);

                    } else {

                        gridAdapter = new LatestGridAdapter(AuthorSearchActivity.this, searchResults,"authorsearch");
                        recyclerView.setAdapter(gridAdapter);
                        progressBar.setVisibility(View.GONE);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // onFailure hides the progress bar and shows the network-error toast; the
                    // count text and the attached adapter stay as they were before this response.
                    onFailure(statusCode, headers, responseBody, e);
                }

            }
        });


    }

}
