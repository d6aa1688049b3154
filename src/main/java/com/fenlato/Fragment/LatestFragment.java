/*
 * Builds the latest-books screen from a JSON document that DatabaseHelper.getJsonCursor returns
 * for the key "home" and the current date. onCreateView wires the swipe refresh and the two layout
 * buttons; each of them, like the first display, ends in loadBooks when AppHelper reports a
 * network. loadBooks refills the shared books list and installs a new list or grid adapter over it
 * according to listMode. onResume only re-notifies whichever adapter exists, and
 * onCreateOptionsMenu hands submitted searches to SearchActivity.
 */
package com.fenlato.Fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenlato.Activity.SearchActivity;
import com.fenlato.R;
import com.fenlato.Util.AppConfig;
import com.fenlato.Util.AppHelper;

import app.adapter.LatestGridAdapter;
import app.adapter.LatestListAdapter;
import app.core.database.DatabaseHelper;
import app.model.Book;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the latest books from today's cached "home" JSON, as a list or a three-column grid,
 * reloading on refresh and on each layout switch, and the search menu.
 */
public class LatestFragment extends Fragment {

    private ImageView gridButton;
    private ImageView listButton;
    private RecyclerView recyclerView;
    private LatestListAdapter listAdapter;
    private LatestGridAdapter gridAdapter;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Starts true to match the LinearLayoutManager set in onCreateView; the click listeners flip
     * it, and loadBooks and onResume read it to pick the adapter.
     */
    private boolean listMode = true;
    TextView titleView;
    private DatabaseHelper dbHelper;
    private ProgressBar progressBar;
    private TextView itemCount;
    /**
     * One list for the fragment's life: loadBooks clears and refills it, and each new adapter is
     * handed this same instance, which is why onResume can just notify.
     */
    private List<Book> books = new ArrayList<>();

    /**
     * Public, and null until onCreateOptionsMenu has run.
     */
    public MenuItem searchItem;
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_menu, menu);
        searchItem = menu.findItem(R.id.ic_searchView);
        // The cast requires the ic_searchView item in search_menu to declare an androidx
        // SearchView as its action view, or it throws ClassCastException.
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                startActivity(new Intent(getActivity(), SearchActivity.class).putExtra("search", s));
                // Returning false after starting SearchActivity lets the SearchView also carry out
                // its default submit action.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String s) {
                // Returning true marks each keystroke as handled, so nothing happens until the
                // query is submitted.
                return true;
            }
        });

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Both callbacks return true, which lets the search item expand and collapse
                // normally.
                return true;
            }
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true;
            }
        });


        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.latest_fragment, container, false);

        dbHelper = new DatabaseHelper(getActivity());

        // greet_title is found in the host activity's layout, not in this fragment's view, so the
        // activity must already hold that view.
        titleView=getActivity().findViewById(R.id.greet_title);
        titleView.setText("Latest Libros");


        gridButton = view.findViewById(R.id.imageView_gridView_latest_fragment);
        listButton = view.findViewById(R.id.imageView_listView_latest_fragment);
        swipeRefresh = view.findViewById(R.id.swipeRefresh_latest_fragment);
        progressBar = view.findViewById(R.id.progresbar_latest_fragment);
        itemCount = view.findViewById(R.id.textView_number_ofItem_latest_fragment);
        recyclerView = view.findViewById(R.id.recyclerView_latest_fragment);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setFocusable(false);

        // The list icon starts highlighted because the screen starts in list mode.
        listButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_list_hov));

        swipeRefresh.setColorSchemeResources(R.color.toolbar);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh()
            {
                // The spinner is stopped right after, on both branches, because loadBooks runs
                // synchronously on this thread.
                if (!AppHelper.isNetworkAvailable(requireActivity())) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
                } else {
                    loadBooks(listMode);
                }
                swipeRefresh.setRefreshing(false);
            }
        });

        gridButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listMode = false;
                gridButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_grid_hov));
                listButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_list));
                // The layout manager is swapped before the reload; loadBooks then builds a
                // LatestGridAdapter because listMode is now false.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),3);
                recyclerView.setLayoutManager(gridLayoutManager);
                recyclerView.setFocusable(false);

                if (!AppHelper.isNetworkAvailable(requireActivity())) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
                } else {
                    loadBooks(listMode);
                }
            }
        });

        listButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listMode = true;
                gridButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_grid));
                listButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_list_hov));
                // Mirror of the grid branch: restores a one-column layout and reloads so loadBooks
                // builds a LatestListAdapter.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setFocusable(false);
                if (!AppHelper.isNetworkAvailable(requireActivity())) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
                } else {
                    loadBooks(listMode);
                }
            }
        });

        // With no network reported on first display, no adapter is set and the list stays empty
        // until a refresh or layout switch loads it.
        if (AppHelper.isNetworkAvailable(requireActivity())) {
            loadBooks(listMode);
            listMode = true;
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
        }

        // Without this the fragment's onCreateOptionsMenu is not called and the search item does
        // not appear.
        setHasOptionsMenu(true);
        return view;
    }

    // Reads today's cached home JSON and shows its latest books in the list or the grid.
    private void loadBooks(boolean listMode) {
        // Emptied first, so the list the current adapter holds loses its old rows even when the
        // load ends early.
        books.clear();
        progressBar.setVisibility(View.VISIBLE);
        // The date is formatted in the device's default time zone; the cached row is only found if
        // it was stored under the same yyyy-MM-dd key.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        Cursor cursor = dbHelper.getJsonCursor("home", today);
        try {
            // No row for today: return before any adapter or count is set; the finally block still
            // closes the cursor.
            if (!cursor.moveToFirst()) {
                return;
            }
            JSONObject root = new JSONObject(cursor.getString(cursor.getColumnIndex("jsoncontent")));
            // The document must hold an EBOOK_APP object with a latest_books array; a missing key
            // throws JSONException, caught below.
            JSONArray jsonArray = root.getJSONObject("EBOOK_APP").getJSONArray("latest_books");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                // Cover and background paths are joined to AppConfig.imageUrlPrefix, so a
                // book_cover_img of "c1.jpg" becomes imageUrlPrefix + "c1.jpg". An entry missing
                // any of the twelve keys ends the loop with JSONException, leaving the books
                // parsed so far in the list but no new adapter set.
                books.add(new Book(object.getString("id"), object.getString("cat_id"),
                        object.getString("book_title"), object.getString("book_description"),
                        AppConfig.imageUrlPrefix + object.getString("book_cover_img"),
                        AppConfig.imageUrlPrefix + object.getString("book_bg_img"),
                        object.getString("book_file_type"), object.getString("total_rate"),
                        object.getString("rate_avg"), object.getString("book_views"),
                        object.getString("author_id"), object.getString("author_name")));
            }
            if (listMode) {
                listAdapter = new LatestListAdapter(getActivity(), books, "latest");
                recyclerView.setAdapter(listAdapter);
            } else {
                gridAdapter = new LatestGridAdapter(getActivity(), books, "latest");
                recyclerView.setAdapter(gridAdapter);
            }
            // For 12 parsed books the label reads "12 " followed by the iteam string resource.
            itemCount.setText(books.size() + " " + getResources().getString(R.string.iteam));
            itemCount.setTypeface(AppHelper.typeface);
            progressBar.setVisibility(View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, the early return included, so the cursor is closed once per
            // call.
            cursor.close();
        }
    }

    @Override
    public void onResume() {
        // Only refreshes rows; the adapter for the current mode is still null if no load has
        // reached the adapter step, hence the checks.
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

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public LatestFragment() {
    }
}
