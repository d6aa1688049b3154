/*
 * Shows book categories in a three-column grid and offers a search dialog that combines one
 * category with a book name. Category JSON is cached in the local database under the key cat_list
 * and today's date. loadCategoriesFromCache reads that row when present and otherwise calls
 * fetchCategories, which downloads the list, stores the body and shows it. Both paths fill two
 * parallel lists at matching indices: categories for the grid and names for the search spinner.
 * Loading starts from onCreateView and from swipe-to-refresh, each time only when a network is
 * available.
 */
package com.fenlato.Fragment;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenlato.Activity.CategorySearchActivity;
import com.fenlato.R;
import com.fenlato.Util.AppConfig;
import com.fenlato.Util.AppHelper;

import cz.msebera.android.httpclient.Header;

import app.adapter.CategoryAdapter;
import app.adapter.HeaderSpinnerAdapter;

import app.core.database.DatabaseHelper;
import app.model.Category;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends Fragment {

    private CategoryAdapter categoryAdapter;
    private RecyclerView categoryRecyclerView;
    /**
     * categories and names are filled in the same loop, so names.get(i) is the name of
     * categories.get(i); the search dialog relies on this.
     */
    private List<Category> categories;
    SimpleDateFormat dateFormat;
    DatabaseHelper database;
    private ProgressBar progressBar;
    String todayDate;
    String cachedJson;
    ArrayList<String> names;
    TextView greetNameView;
    TextView greetTitleView;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * The spinner is built from names as it stands when the dialog opens, with position 0 treated
     * as no selection, as the submit handler shows.
     */
    private void showSearchDialog() {
        final Dialog dialog = new Dialog(requireActivity(), R.style.Theme_AppCompat_Translucent);
        dialog.setContentView(R.layout.search_cat_dialog);

        final EditText edtName = dialog.findViewById(R.id.edt_name);
        Button btnSubmit = dialog.findViewById(R.id.btn_submit);
        ImageView txtClose = dialog.findViewById(R.id.txtClose);
        Spinner spName = dialog.findViewById(R.id.spName);
        TextView searchTitle = dialog.findViewById(R.id.text_search_title);

        ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<>(requireActivity(), R.layout.spinner_item, names);
        stringArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
        HeaderSpinnerAdapter adapter = new HeaderSpinnerAdapter(stringArrayAdapter, R.layout.contact_spinner_row_nothing_selected_cat, getActivity());
        spName.setAdapter(adapter);

        edtName.setTypeface(AppHelper.typeface);
        btnSubmit.setTypeface(AppHelper.typeface);
        searchTitle.setTypeface(AppHelper.typeface);

        spName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Child 0 of the spinner is the displayed view; every position gets the same
                // colour, 14sp size and typeface.
                if (position == 0) {
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.search_text));
                    ((TextView) parent.getChildAt(0)).setTextSize(14);
                    ((TextView) parent.getChildAt(0)).setTypeface(AppHelper.typeface);
                } else {
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.search_text));
                    ((TextView) parent.getChildAt(0)).setTextSize(14);
                    ((TextView) parent.getChildAt(0)).setTypeface(AppHelper.typeface);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        txtClose.setOnClickListener(v -> dialog.dismiss());

        btnSubmit.setOnClickListener(v -> {
            String bookName = edtName.getText().toString();
            // Real categories start at position 1 and map to categories.get(position - 1). For
            // example, the third row, position 3, sends the id of categories.get(2).
            if (spName.getSelectedItemPosition() == 0) {
                Toast.makeText(requireActivity(), getString(R.string.please_sel_category), Toast.LENGTH_SHORT).show();
            } else {
                // An empty name keeps the dialog open and marks the field with an error instead of
                // starting the search.
                if (!bookName.isEmpty()) {
                    Intent i = new Intent(requireActivity(), CategorySearchActivity.class);
                    i.putExtra("TypeId", categories.get(spName.getSelectedItemPosition() - 1).getId());
                    i.putExtra("searchText", bookName);
                    startActivity(i);
                    dialog.dismiss();
                } else {
                    edtName.setError(getResources().getString(R.string.please_enter_book));
                }
            }
        });

        dialog.show();
    }

    /**
     * Must run after onCreateView has created the lists, progress bar, recycler view and database.
     * A cache row is found only for today's date string, so the first call on a new day goes to
     * the network. A cached row that no longer parses also falls back to fetchCategories.
     */
    public void loadCategoriesFromCache() {
        categories.clear();
        names.clear();
        progressBar.setVisibility(View.VISIBLE);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        todayDate = dateFormat.format(new Date());

        // here we are checking if we have the content already
        Cursor cursor = database.getJsonCursor("cat_list", todayDate);
        if ((cursor != null) && (cursor.moveToFirst())) {
            // the line below is the cached json from body
            cachedJson = cursor.getString(cursor.getColumnIndex("jsoncontent"));
            // The cursor is closed on both branches before any fallback fetch starts.
            cursor.close();
            // parse the cached json into the lists used by the adapter and the search spinner
            try {
                JSONObject jsonObject = new JSONObject(cachedJson);
                JSONArray jsonArray = jsonObject.getJSONArray("EBOOK_APP");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject categoryObject = jsonArray.getJSONObject(i);

                    String cId = categoryObject.getString("cid");
                    String categoryName = categoryObject.getString("category_name");
                    String totalBooks = categoryObject.getString("total_books");
                    String categoryImage = categoryObject.getString("category_image");

                    names.add(categoryObject.getString("category_name"));

                    Category category = new Category(cId, categoryName, totalBooks, categoryImage);
                    categories.add(category);
                }
                // A new adapter is attached on each load rather than notifying the old one.
                categoryAdapter = new CategoryAdapter(getActivity(), categories);
                categoryRecyclerView.setAdapter(categoryAdapter);
                progressBar.setVisibility(View.GONE);

            } catch (JSONException e) {
                e.printStackTrace();
                fetchCategories();
            }
        } else {
            if (cursor != null) cursor.close();
            fetchCategories();
        }
    }

    /**
     * Both lists are cleared before the request (and again when the answer is read) so the spinner
     * and grid never mix old and new entries.
     */
    public void fetchCategories() {
        categories.clear();
        names.clear();
        if (categoryAdapter != null) categoryAdapter.notifyDataSetChanged();
        progressBar.setVisibility(View.VISIBLE);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        todayDate = dateFormat.format(new Date());

        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is in milliseconds, so 100000000 is roughly 27.8 hours.
        client.setTimeout(100000000);
        client.get(AppConfig.CATEGORY_URL, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
                // The body is decoded with the platform default charset.
                String jsonResponse = new String(responseBytes);
                try {
                    JSONObject jsonObject = new JSONObject(jsonResponse);
                    JSONArray jsonArray = jsonObject.getJSONArray("EBOOK_APP");
                    categories.clear();
                    names.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject categoryObject = jsonArray.getJSONObject(i);

                        String cId = categoryObject.getString("cid");
                        String categoryName = categoryObject.getString("category_name");
                        String totalBooks = categoryObject.getString("total_books");
                        String categoryImage = categoryObject.getString("category_image");

                        names.add(categoryObject.getString("category_name"));

                        Category category = new Category(cId, categoryName, totalBooks, categoryImage);
                        categories.add(category);
                    }
                    // Only a body that parsed is cached for the rest of the day.
                    boolean success = database.insertJson("cat_list", jsonResponse, todayDate);
                    if (success) {
                        Log.e("(json cat_list)sqlite", "---->insert today" + todayDate);
                    } else {
                        Log.e("(json latest)sqlite", "------->someting wrong" + todayDate);
                    }

                    categoryAdapter = new CategoryAdapter(getActivity(), categories);
                    categoryRecyclerView.setAdapter(categoryAdapter);
                    progressBar.setVisibility(View.GONE);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that does not parse is handled like a failed request: the progress
                    // bar is hidden, the network-error toast is shown, and nothing is cached.
                    onFailure(statusCode, headers, responseBytes, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                // Skips the UI when the fragment has already left its activity.
                if (getActivity() == null)
                    return;
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), getResources().getString(R.string.unexpected_network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.search_author, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.category_fragment,
                container, false);

        // The database and both lists must exist before the first load below, since
        // loadCategoriesFromCache clears the lists and queries the database.
        database = new DatabaseHelper(getActivity());

        greetNameView = getActivity().findViewById(R.id.greet_name);
        greetNameView.setText("Categories");

        greetTitleView = getActivity().findViewById(R.id.greet_title);
        greetTitleView.setText("Book");


        categories = new ArrayList<>();
        names = new ArrayList<>();

        swipeRefresh = view.findViewById(R.id.swipeRefresh_category_fragment);

        progressBar = view.findViewById(R.id.progressbar_category_fragment);
        categoryRecyclerView = view.findViewById(R.id.recyclerView_category_fragment);
        categoryRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        GridLayoutManager gridLayoutManager =
                new GridLayoutManager(getActivity(), 3);

        categoryRecyclerView.setLayoutManager(gridLayoutManager);
        categoryRecyclerView.setFocusable(false);

        swipeRefresh.setColorSchemeResources(R.color.toolbar);
        // Refresh goes through loadCategoriesFromCache, so on a day that already has a cached row
        // it re-reads that row instead of downloading. The swipe indicator is stopped at once, and
        // progressBar shows the load instead.
        swipeRefresh.setOnRefreshListener(() -> {

            if (AppHelper.isNetworkAvailable((requireActivity()))) {
                loadCategoriesFromCache();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
            }
            swipeRefresh.setRefreshing(false);

        });


        // Without a network nothing is loaded, not even today's cached row; only a toast is shown.
        if (AppHelper.isNetworkAvailable(requireActivity())) {
            loadCategoriesFromCache();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
        }
        // Needed for onCreateOptionsMenu to be called; onOptionsItemSelected then opens the search
        // dialog for the ic_searchView item.
        setHasOptionsMenu(true);

        return view;

    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.ic_searchView) {
            showSearchDialog();
        }
        return super.onOptionsItemSelected(item);
    }

}
