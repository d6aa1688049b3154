/*
 * Shows the books that match a category search. The search text and type id come from the
 * launching intent, the matching books are fetched over HTTP, and they are shown in a RecyclerView
 * as a one-column list or a three-column grid. Every fetch goes through loadSearchResults, which
 * clears the shared static bookList, requests JSON, refills the list and attaches a new adapter
 * for the mode it was given. Swipe-to-refresh, both layout buttons and the first load in onCreate
 * each check the network first and show a toast instead of fetching when offline.
 */
package com.fenlato.Activity;

import android.content.Intent;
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

public class CategorySearchActivity extends AppCompatActivity {
    /**
     * Static, so it is shared by every instance of this activity; onCreate replaces it with a new
     * list, and each adapter built below wraps this same list object.
     */
    public static List<Book> bookList;
    public Toolbar toolbar;
    /**
     * Read from the intent extras "searchText" and "TypeId"; each is null if its extra is absent,
     * and both go into the request URL.
     */
    String searchText, typeId;
    private SwipeRefreshLayout swipeRefresh;
    private ProgressBar progressBar;
    private TextView itemCountText;
    private RecyclerView recyclerView;
    private ImageView gridViewButton, listViewButton;
    private LatestListAdapter listAdapter;
    private LatestGridAdapter gridAdapter;
    /**
     * True means a linear list and false a three-column grid; it decides which adapter onResume
     * notifies and which mode the buttons and refresh pass to loadSearchResults.
     */
    private boolean listMode = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_folio);
        AppHelper.applyWindowStyle(getWindow(), this);
        Intent i = getIntent();
         searchText = i.getStringExtra("searchText");
         typeId = i.getStringExtra("TypeId");
        bookList = new ArrayList<>();
        toolbar = findViewById(R.id.toolbar_search);
        toolbar.setTitle(getString(R.string.search_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        gridViewButton = findViewById(R.id.imageView_gridView_search);
        listViewButton = findViewById(R.id.imageView_listView_search);
        swipeRefresh = findViewById(R.id.swipeRefresh_search);
        progressBar = findViewById(R.id.progresbar_search);
        recyclerView = findViewById(R.id.recyclerView_search);
        itemCountText = findViewById(R.id.textView_number_ofItem_search);
        LinearLayout linearLayout = findViewById(R.id.linearLayout_main);
        // The list icon starts highlighted to match the default list mode and the linear layout
        // manager set just below.
        listViewButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_list_hov));

        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setFocusable(false);

        swipeRefresh.setColorSchemeResources(R.color.toolbar);

        // setRefreshing(false) runs as soon as the request is started, not when it finishes, so
        // the swipe spinner hides at once and progressBar shows the wait instead.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (AppHelper.isNetworkAvailable(CategorySearchActivity.this)) {
                    loadSearchResults(listMode);
                } else {
                    Toast.makeText(CategorySearchActivity.this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
                }
                swipeRefresh.setRefreshing(false);
            }
        });

        // Switching to grid also reloads from the network instead of reusing the current bookList,
        // because the response handler is what builds the grid adapter.
        gridViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listMode = false;
                gridViewButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_grid_hov));
                listViewButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_list));
                // Three spans, so each grid row holds three books.
                RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(CategorySearchActivity.this, 3);
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setFocusable(false);
                if (AppHelper.isNetworkAvailable(CategorySearchActivity.this)) {
                    loadSearchResults(listMode);
                } else {
                    Toast.makeText(CategorySearchActivity.this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });

        listViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listMode = true;
                gridViewButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_grid));
                listViewButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_list_hov));
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(CategorySearchActivity.this);
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setFocusable(false);
                if (AppHelper.isNetworkAvailable(CategorySearchActivity.this)) {
                    loadSearchResults(listMode);
                } else {
                    Toast.makeText(CategorySearchActivity.this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The first request uses list mode, which matches the linear layout manager and
        // highlighted icon set above.
        if (AppHelper.isNetworkAvailable(CategorySearchActivity.this)) {
            loadSearchResults(listMode);
            listMode = true;
        } else {
            Toast.makeText(this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // True is returned for every item, not only for home, so the menu event is always treated
        // as handled.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    protected void onResume() {
        // Only the adapter for the current mode is notified so the view reflects bookList's
        // current contents; before the first successful response both adapters are null and
        // nothing is notified.
        if (listMode) {
            if (listAdapter != null)
                listAdapter.notifyDataSetChanged();
        } else if (gridAdapter != null)
            gridAdapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * The parameter shadows the field, and the callback uses the value passed in, so a response
     * always builds the adapter for the mode its request was started with.
     */
    public void loadSearchResults(final boolean listMode) {
        // The list is emptied before the request is sent, and the adapter already attached, which
        // points at the same list object, is told; it stays empty until the response refills it.
        bookList.clear();
        if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
        progressBar.setVisibility(View.VISIBLE);
        // The search text is encoded whole. The type id comes right after the configured base URL.
        String url = AppConfig.categorySearchUrl + typeId + "&search_cat_text=" + Uri.encode(searchText);
        AsyncHttpClient client = new AsyncHttpClient();
        // Turned off because the query was already encoded with Uri.encode; the URL is sent as
        // built rather than being encoded a second time.
        client.setURLEncodingEnabled(false);

        // No request params are passed because the type id and search text are already in the URL.
        client.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // bookList stays empty after the clear done before the request, so any attached
                // adapter keeps showing no books.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(CategorySearchActivity.this, getResources().getString(R.string.unexpected_network_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // The body bytes are turned into text with the platform default charset.
                Log.d("Response", new String(bytes));
                String responseText = new String(bytes);
                try {
                    JSONObject response = new JSONObject(responseText);
                    // The response must be an object holding an array under "EBOOK_APP"; if that
                    // key is missing, the JSONException is handled in the catch below.
                    JSONArray books = response.getJSONArray("EBOOK_APP");
                    // Cleared again before parsing, so when two requests overlap, the later
                    // response replaces the earlier one's books instead of adding to them.
                    bookList.clear();

                    for (int j = 0; j < books.length(); j++) {
                        JSONObject bookObj = books.getJSONObject(j);
                        // Each field is read with getString, so one book missing any of these keys
                        // ends parsing and falls through to the catch.
                        String id = bookObj.getString("id");
                        String catId = bookObj.getString("cat_id");
                        String bookTitle = bookObj.getString("book_title");
                        String bookDescription = bookObj.getString("book_description");
                        String bookCoverImg = bookObj.getString("book_cover_img");
                        String bookBgImg = bookObj.getString("book_bg_img");
                        String bookFileType = bookObj.getString("book_file_type");
                        String totalRate = bookObj.getString("total_rate");
                        String rateAvg = bookObj.getString("rate_avg");
                        String bookViews = bookObj.getString("book_views");
                        String authorId = bookObj.getString("author_id");
                        String authorName = bookObj.getString("author_name");
                        String catName = bookObj.getString("category_name");

                        bookList.add(new Book(id,
                                catId,
                                bookTitle,
                                bookDescription,
                                AppConfig.imageUrlPrefix + bookCoverImg,
                                AppConfig.imageUrlPrefix + bookBgImg,
                                bookFileType,
                                totalRate,
                                rateAvg,
                                bookViews,
                                authorId,
                                authorName,
                                catName));

                    }
                    // For example, 12 parsed books give "12 " followed by the iteam string.
                    String countText = bookList.size() + " " + getResources().getString(R.string.iteam);
                    itemCountText.setText(countText);
                    itemCountText.setTypeface(AppHelper.typeface);

                    // A new adapter is created for every response and stored, so onResume can
                    // notify it; the field for the other mode keeps whatever adapter it last held.
                    if (listMode) {
                        listAdapter = new LatestListAdapter(CategorySearchActivity.this, bookList, "categorysearch");
                        recyclerView.setAdapter(listAdapter);
                        progressBar.setVisibility(View.GONE);
                    } else {
                        gridAdapter = new LatestGridAdapter(CategorySearchActivity.this, bookList, "categorysearch");
                        recyclerView.setAdapter(gridAdapter);
                        progressBar.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error is handled like a network failure: the progress bar is hidden
                    // and the error toast is shown. Books added before the bad entry stay in
                    // bookList, but no new adapter is attached for them.
                    onFailure(statusCode, headers, bytes, e);
                }
            }
        });
    }
}
