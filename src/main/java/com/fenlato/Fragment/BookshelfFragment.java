/*
 * Fetches the home feed with a GET and refills the shared AppConfig.bookList from it. It then
 * lists those books through LatestBooksAdapter together with the user's stored full name, showing
 * an empty view when the list has no books. Loading runs when the view is created and again on
 * each swipe-to-refresh, in both cases only while the network is available. The fragment also
 * writes greeting texts into views of the hosting activity, so that activity's layout must contain
 * greet_name and greet_title.
 */
package com.fenlato.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenlato.R;
import com.fenlato.Util.AppConfig;
import com.fenlato.Util.AppHelper;

import cz.msebera.android.httpclient.Header;

import app.adapter.LatestBooksAdapter;
import app.model.Book;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The drawer's "purchases" shelf: the latest books of the store (the "latest_books" of
 * AppConfig.homeUrl, kept in AppConfig.bookList), each row downloading its EPUB or opening it in
 * the reader (LatestBooksAdapter).
 */
public class BookshelfFragment extends Fragment {

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView emptyView;
    private LatestBooksAdapter adapter;
    TextView greetName, greetTitle;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public BookshelfFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_bookshelf, container, false);

        // These views are looked up in the activity, not in this fragment's layout.
        greetName = getActivity().findViewById(R.id.greet_name);
        greetName.setText(R.string.bookshelf_greet_name);
        greetTitle = getActivity().findViewById(R.id.greet_title);
        greetTitle.setText(R.string.bookshelf_greet_title);

        swipeRefresh = view.findViewById(R.id.swipeRefresh_bookshelf);
        recyclerView = view.findViewById(R.id.recyclerView_bookshelf);
        progressBar = view.findViewById(R.id.progressBar_bookshelf);
        emptyView = view.findViewById(R.id.textView_empty_bookshelf);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        swipeRefresh.setColorSchemeResources(R.color.toolbar);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (AppHelper.isNetworkAvailable(requireActivity()))
                    loadBooks();
                else
                    Toast.makeText(getActivity(), getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
                // The swipe spinner stops as soon as the request starts; progressBar shows the
                // wait instead.
                swipeRefresh.setRefreshing(false);
            }
        });

        if (AppHelper.isNetworkAvailable(requireActivity()))
            loadBooks();
        else
            Toast.makeText(getActivity(), getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
        return view;
    }

    public void loadBooks() {

        // The list is shared, so any other code holding AppConfig.bookList sees it empty until the
        // reply is parsed.
        AppConfig.bookList.clear();
        progressBar.setVisibility(View.VISIBLE);

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(AppConfig.homeUrl, null, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                // Only the progress bar is hidden, and the list stays cleared.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String response = new String(responseBody);
                Log.d("Response", response);
                progressBar.setVisibility(View.GONE);
                // getActivity is null when the fragment was detached before the reply arrived.
                // Returning here avoids touching preferences or resources without a context, and
                // the progress bar is already hidden.
                if (getActivity() == null)
                    return;

                try {
                    // Here the array is nested under the "EBOOK_APP" object as "latest_books",
                    // unlike the search reply.
                    JSONArray bookArray = new JSONObject(response).getJSONObject("EBOOK_APP").getJSONArray("latest_books");
                    for (int j = 0; j < bookArray.length(); j++) {
                        JSONObject object = bookArray.getJSONObject(j);
                        AppConfig.bookList.add(new Book(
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

                    // Empty when no name was stored; the adapter gets the name alongside the
                    // books.
                    String userName = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE)
                            .getString(AppHelper.keyFullName, "");
                    // The adapter receives the shared list itself, not a copy made here.
                    adapter = new LatestBooksAdapter(getActivity(), AppConfig.bookList, userName);
                    recyclerView.setAdapter(adapter);
                    // This is reached only after a successful parse, so a reply with zero books
                    // shows the empty text.
                    emptyView.setVisibility(AppConfig.bookList.isEmpty() ? View.VISIBLE : View.GONE);

                } catch (JSONException e) {
                    // A bad item leaves the books parsed before it in the shared list, but no new
                    // adapter is set.
                    e.printStackTrace();
                }
            }
        });
    }
}
