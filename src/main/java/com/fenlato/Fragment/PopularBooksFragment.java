/*
 * Shows the popular books from the JSON document cached under "home" for the current date, as a
 * one-column list or a three-column grid, with the same search menu as the latest screen.
 * onCreateView sets the host activity's greeting views and wires the swipe refresh and two layout
 * buttons; each, like the first display, calls loadBooks only when AppHelper reports a network.
 * loadBooks refills the static books list, parses its popular_books array and installs a new list
 * or grid adapter over that list according to listMode. onResume just re-notifies whichever
 * adapter exists.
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

public class PopularBooksFragment extends Fragment {

    private ImageView gridButton;
    /**
     * Starts true to match the LinearLayoutManager set in onCreateView; the button listeners flip
     * it, and onResume reads it to choose which adapter to notify.
     */
    private boolean listMode = true;
     TextView greetName,greetTitle;

    /**
     * Static, so every instance of this fragment and any other class see one list; onCreateView
     * replaces it with a new empty list each time a view is built, and each adapter keeps the list
     * that was current when loadBooks ran.
     */
    public static List<Book> books;
    private LatestListAdapter listAdapter;
    private LatestGridAdapter gridAdapter;
    private ImageView listButton;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView itemCount;

    DatabaseHelper dbHelper;
    SimpleDateFormat dateFormat;
    String today;
    /**
     * Survives between loadBooks calls, so a day with no cached row reuses the last document read.
     */
    String jsonContent;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reuses the latest_fragment layout, so every view id below is a latest_fragment id.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.latest_fragment, container, false);
         // Both greeting views belong to the host activity: this screen shows its label in
         // greet_name and blanks greet_title.
         greetName=getActivity().findViewById(R.id.greet_name);
        greetName.setText("Devotionals");

        greetTitle=getActivity().findViewById(R.id.greet_title);
        greetTitle.setText("");

        dbHelper = new DatabaseHelper(getActivity());

        // Must be set before the first loadBooks call, which clears the list through the static
        // field.
        books = new ArrayList<>();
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
            public void onRefresh() {
                // The spinner is stopped right after, on both branches, because loadBooks runs
                // synchronously on this thread.
                if (AppHelper.isNetworkAvailable(requireActivity())) {
                    loadBooks(listMode);
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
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
                if (AppHelper.isNetworkAvailable(requireActivity())) {
                    loadBooks(listMode);
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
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
                if (AppHelper.isNetworkAvailable(requireActivity())) {
                    loadBooks(listMode);
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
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


    // Reads today's cached home JSON and shows its popular books in the list or the grid.
    public void loadBooks(boolean listMode) {
        // Cleared through the static field, which is the same list the current adapter holds, so
        // its old rows are gone before parsing starts.
        PopularBooksFragment.books.clear();
        progressBar.setVisibility(View.VISIBLE);
        // Formatted in the device's default time zone; the cached row is only found if it was
        // stored under the same yyyy-MM-dd key.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        today = dateFormat.format(new Date());
        Cursor cursor = dbHelper.getJsonCursor("home", today);
        // If no row exists for today, jsonContent keeps whatever the previous call left in it.
        if (cursor != null && cursor.moveToFirst()) {
            // Only the jsoncontent column of the first row is read, and the cursor is closed on
            // both branches before any parsing.
            jsonContent = cursor.getString(cursor.getColumnIndex("jsoncontent"));
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        try {
            // With nothing cached yet (the store's answer has not arrived), the parse fails and
            // the catch below ends the loading.
            JSONObject jsonRootObject = new JSONObject(jsonContent == null ? "" : jsonContent);
            JSONObject jsonObject = jsonRootObject.getJSONObject("EBOOK_APP");
            // The document must hold an EBOOK_APP object with a popular_books array; a missing key
            // throws JSONException and lands in the catch below.
            JSONArray jsonArray = jsonObject.getJSONArray("popular_books");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                String id = object.getString("id");
                String cat_id = object.getString("cat_id");
                String book_title = object.getString("book_title");
                String book_description = object.getString("book_description");
                // Image paths are joined to AppConfig.imageUrlPrefix, so a book_cover_img of
                // "c1.jpg" becomes imageUrlPrefix + "c1.jpg"; the other fields are copied as
                // strings.
                String book_cover_img = AppConfig.imageUrlPrefix + object.getString("book_cover_img");
                String book_bg_img = AppConfig.imageUrlPrefix + object.getString("book_bg_img");
                String book_file_type = object.getString("book_file_type");
                String total_rate = object.getString("total_rate");
                String rate_avg = object.getString("rate_avg");
                String book_views = object.getString("book_views");
                String author_id = object.getString("author_id");
                String author_name = object.getString("author_name");
                // An entry missing any of these twelve keys stops the loop with JSONException,
                // leaving the books parsed so far in the list but no new adapter set.
                Book book = new Book(id, cat_id, book_title, book_description, book_cover_img, book_bg_img, book_file_type, total_rate, rate_avg, book_views, author_id, author_name);
                books.add(book);
            }
            if (listMode) {
                // The "most_popular" tag goes to either adapter; only the adapter class changes
                // with listMode.
                listAdapter = new LatestListAdapter(getActivity(), books, "most_popular");
                recyclerView.setAdapter(listAdapter);
                progressBar.setVisibility(View.GONE);
            } else {
                gridAdapter = new LatestGridAdapter(getActivity(), books, "most_popular");
                recyclerView.setAdapter(gridAdapter);
                progressBar.setVisibility(View.GONE);
            }
            // For 8 parsed books the label reads "8 " followed by the iteam string resource.
            String countText = books.size() + " " + getResources().getString(R.string.iteam);
            itemCount.setText(countText);
            itemCount.setTypeface(AppHelper.typeface);
            progressBar.setVisibility(View.GONE);

        } catch (JSONException e) {
            // After a parse error the adapter and count are not updated; the progress bar goes and
            // the user is told.
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
            Toast.makeText(getActivity(), getResources().getString(R.string.no_data), Toast.LENGTH_SHORT).show();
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

}
