/*
 * Shows the books for one author or category under a header of a picture, name, city and an
 * expandable description, all read from the same server response. onCreate reads a title, id and
 * type from the launching intent, wires the views and calls fetchAuthorData when the network is
 * available, and pull-to-refresh calls it again. fetchAuthorData picks the category or author URL
 * by type, requests it asynchronously, parses the JSON into the shared AppConfig.bookList, fills
 * the header and attaches a new LatestListAdapter on a copy of that list. Submitting a query in
 * the toolbar search view opens SearchActivity with that query.
 */
package com.fenlato.Activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import at.blogc.android.views.ExpandableTextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenlato.R;
import com.fenlato.Util.AppConfig;
import com.fenlato.Util.AppHelper;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import androidx.core.view.MenuItemCompat;

import app.adapter.LatestListAdapter;
import app.model.Book;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthorCategoryListActivity extends AppCompatActivity {
    public Toolbar toolbar;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    LinearLayout mainLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LatestListAdapter adapter;
    public MenuItem searchMenuItem;
    private String toolbarTitle;
    /**
     * Both come from the launching intent; categoryType must be non-null when fetchAuthorData
     * runs, since it is compared with equals, and any value other than "category" selects the
     * author URL.
     */
    private String categoryId, categoryType;
    private boolean initialLoad = true;
    /**
     * Set from the top-level fields of the last successful response; before the first success they
     * are null.
     */
    String authorId,authorName,authorCityName,authorDescription,authorImageUrl;
    ImageView authorImageView;
    TextView authorNameView,authorCityView,representView,loadMoreView;
    ExpandableTextView descriptionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_author_category);
        // Locking to portrait keeps the screen from rotating, so onCreate and its initial fetch
        // are not run again by a rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        AppHelper.applyWindowStyle(getWindow(), AuthorCategoryListActivity.this);

        Intent intent = getIntent();
        // A missing extra gives null here; a null title leaves the toolbar without one, and a null
        // type makes the equals check in fetchAuthorData throw.
        toolbarTitle = intent.getStringExtra("toolbarTitle");
        categoryId = intent.getStringExtra("id");
        categoryType = intent.getStringExtra("type");

        toolbar = findViewById(R.id.toolbar_sub_category);
        toolbar.setTitle(toolbarTitle);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        swipeRefreshLayout = findViewById(R.id.swipeRefresh_latest_fragment);
        progressBar = findViewById(R.id.progresbar_sub_category);
        recyclerView = findViewById(R.id.recyclerView_sub_category);
        mainLayout = findViewById(R.id.linearLayout_main);

        recyclerView.setNestedScrollingEnabled(false);
        loadMoreView = findViewById(R.id.text_view_more);
        representView = findViewById(R.id.text_represent);
        representView.setTypeface(AppHelper.typeface);
        loadMoreView.setTypeface(AppHelper.typeface);
        // AppHelper.alternateMode picks which of the two AppHelper styles is applied to the root
        // layout.
        if (AppHelper.alternateMode) {
            AppHelper.applyAlternateMode(mainLayout, AuthorCategoryListActivity.this);
        } else {
            AppHelper.applyDefaultMode(mainLayout, AuthorCategoryListActivity.this);
        }
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(AuthorCategoryListActivity.this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setFocusable(false);
        authorImageView  = findViewById(R.id.imageView_authorName_author_adapter);
        authorNameView  = findViewById(R.id.textView_name_latestListView_adapter);
        authorCityView = findViewById(R.id.textView_author_latestListView_adapter);
        descriptionView = findViewById(R.id.textViewDescription);
        // Expanding and collapsing both take 750 ms with an overshoot easing, set once for each
        // direction.
        descriptionView.setAnimationDuration(750L);
        descriptionView.setInterpolator(new OvershootInterpolator());
        descriptionView.setExpandInterpolator(new OvershootInterpolator());
        descriptionView.setCollapseInterpolator(new OvershootInterpolator());

        // Replaced right away by the listener set below.
        loadMoreView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                loadMoreView.setText(descriptionView.isExpanded()?R.string.text_load_more:R.string.text_load_less);
                descriptionView.toggle();
            }
        });

        // The label names the next action: collapsing sets the load-more text, expanding sets the
        // load-less text.
        loadMoreView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (descriptionView.isExpanded()) {
                    descriptionView.collapse();
                    loadMoreView.setText(R.string.text_load_more);
                } else {
                    descriptionView.expand();
                    loadMoreView.setText(R.string.text_load_less);
                }
            }
        });

        swipeRefreshLayout.setColorSchemeResources(R.color.toolbar);

        // The swipe spinner is stopped at once; the progress bar shown by fetchAuthorData marks
        // the request while it runs.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (AppHelper.isNetworkAvailable(AuthorCategoryListActivity.this)) {
                            fetchAuthorData(initialLoad);
                        } else
                            Toast.makeText(AuthorCategoryListActivity.this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();

                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
        );

        if (AppHelper.isNetworkAvailable(AuthorCategoryListActivity.this)) {
            // The first load runs only when the network is available; offline, the screen stays
            // empty until a pull-to-refresh succeeds.
            fetchAuthorData(initialLoad);
            initialLoad = true;
        } else
            Toast.makeText(AuthorCategoryListActivity.this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.search_menu, menu);

        searchMenuItem = menu.findItem(R.id.ic_searchView);

        // The search menu item must carry a SearchView as its action view, or this cast fails.
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                                              @Override
                                              public boolean onQueryTextSubmit(String query) {
                                                  // The query goes to SearchActivity under the
                                                  // "search" extra; returning false lets the
                                                  // SearchView also run its default submit handling.
                                                  startActivity(new Intent(AuthorCategoryListActivity.this, SearchActivity.class).putExtra("search", query));

                                                  return false;
                                              }

                                              @Override
                                              public boolean onQueryTextChange(String newText) {

                                                  // Text changes are marked handled and trigger
                                                  // nothing, so only a submit starts a search.
                                                  return true;
                                              }
                                          }
        );

        // Both callbacks return true, letting the search item expand and collapse as usual.
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                        return true;
                    }
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem menuItem) {
                        return true;
                    }
                }
        );

        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the home item has an action, but every item is reported as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    protected void onResume() {
        // The adapter holds its own copy of the loaded books, so another screen that reloads the
        // shared AppConfig.bookList while this one is hidden leaves its list as it was.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    /**
     * Clears the shared AppConfig.bookList before the request is sent; a failed request leaves the
     * shown list as it was. The refresh argument is not read.
     */
    public void fetchAuthorData(boolean refresh) {

        AppConfig.bookList.clear();
        progressBar.setVisibility(View.VISIBLE);

        String url;

        // For example, type "category" with id "5" requests AppConfig.categoryBooksUrl + "5"; type
        // "author" or anything else with the same id requests AppConfig.authorBooksUrl + "5".
        if (categoryType.equals("category"))
            url = AppConfig.categoryBooksUrl+categoryId;
        else
            url = AppConfig.authorBooksUrl+categoryId;

        // A new client is made per call, so a refresh during a pending load sends a second request
        // and each response that succeeds rebuilds the screen.
        AsyncHttpClient client = new AsyncHttpClient();

        client.get(url, null, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                // The header and list keep whatever they showed before; only the progress bar and
                // a toast change.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(AuthorCategoryListActivity.this, getResources().getString(R.string.unexpected_network_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                Log.d("Response", new String(responseBody));
                // The body is decoded with the platform default charset before JSON parsing.
                String response = new String(responseBody);

                try {

                    // The top-level author fields are read before the book array; if any is
                    // missing, JSONException is thrown and nothing on screen has changed yet.
                    JSONObject jobj = new JSONObject(response);
                    authorId = jobj.getString("author_id");
                    authorName = jobj.getString("author_name");
                    authorCityName = jobj.getString("author_city_name");
                    authorDescription = jobj.getString("author_description");
                    authorImageUrl = jobj.getString("author_image");

                    JSONArray bookArray = jobj.getJSONArray("EBOOK_APP");
                    // Cleared again so the shared list holds only this response's books, whatever
                    // was added to it since the first clear.
                    AppConfig.bookList.clear();

                    // Each book's cover path is relative. For example, a book_cover_img of "x.jpg"
                    // becomes AppConfig.imageUrlPrefix + "x.jpg".
                    for (int j = 0; j < bookArray.length(); j++) {

                        JSONObject object = bookArray.getJSONObject(j);

                        String bookId = object.getString("id");
                        String bookTitle = object.getString("book_title");
                        String bookDescription = object.getString("book_description");
                        String bookCoverImg = object.getString("book_cover_img");
                        String bookFileType = object.getString("book_file_type");
                        String bookTotalRate = object.getString("total_rate");
                        String bookRateAvg = object.getString("rate_avg");
                        String bookViews = object.getString("book_views");
                        // This local authorName is scoped to the loop; the header below reads the
                        // field, which holds the top-level author_name.
                        String authorName = object.getString("author_name");

                        final Book book = new Book(
                                bookId,
                                bookTitle,
                                bookDescription,
                                AppConfig.imageUrlPrefix + bookCoverImg,
                                bookFileType,
                                bookTotalRate,
                                bookRateAvg,
                                bookViews,
                                authorName);

                        AppConfig.bookList.add(book);

                    }
                    // Picasso loads the picture asynchronously and shows the placeholder until it
                    // arrives.
                    Picasso.get()
                            .load(authorImageUrl)
                            .placeholder(R.drawable.placeholder_portable)
                            .into(authorImageView);

                    authorNameView.setText(authorName);
                    authorNameView.setTypeface(AppHelper.typeface);

                    authorCityView.setText(authorCityName);
                    // The description is parsed as HTML, so its markup is shown as styled text
                    // rather than as tags.
                    descriptionView.setText(Html.fromHtml(authorDescription));


                    // A new adapter is built on every successful load, on a copy of the shared list.
                    adapter = new LatestListAdapter(AuthorCategoryListActivity.this, new ArrayList<>(AppConfig.bookList),"latest");
                    recyclerView.setAdapter(adapter);

                    progressBar.setVisibility(View.GONE);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error is routed to onFailure, which hides the progress bar and shows
                    // the network-error toast.
                    onFailure(statusCode, headers, responseBody, e);
                }

            }
        });
    }

}
