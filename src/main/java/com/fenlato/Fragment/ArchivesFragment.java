/*
 * Shows a grid of archived books fetched from the server. onCreateView inflates the layout and
 * writes two heading texts into views that belong to the host activity. It then calls loadBooks,
 * which sends one Volley GET. In its callback each entry of the JSON "response" array becomes an
 * ArchiveBook, the progress bar is hidden, and an ArchivesAdapter is attached with a column count
 * chosen from the screen size. Network and parse failures both hide the progress bar and show the
 * same toast.
 */
package com.fenlato.Fragment;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.fenlato.R;
import com.fenlato.Util.AppConfig;

import app.adapter.ArchivesAdapter;
import app.model.ArchiveBook;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArchivesFragment extends Fragment {
    TextView greetTitleView;
    TextView greetNameView;
    RecyclerView booksRecyclerView;

    /**
     * Builds a fresh request queue and book list on every call. The view passed in must be the
     * inflated fragment layout, because the progress bar and the recycler view are looked up in
     * it. Nothing is returned: all work on the result happens later inside the Volley callbacks.
     */
    public void loadBooks(View view) {
        final ProgressBar progressBar = view.findViewById(R.id.id_archives_progress);
        List<ArchiveBook> archiveBooks = new ArrayList<>();
        RequestQueue queue = Volley.newRequestQueue(getActivity());

        String url = AppConfig.baseUrl + "api_v1/?books&lang=japanese";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, response -> {
            // The user may have left the screen before the answer arrived
            if (getActivity() == null)
                return;
            try {
                Log.e("ARCHIVES RES", response.toString());
                // A missing "response" key, or any entry lacking id, book_title or book_cover_img,
                // throws JSONException and jumps to the catch block, so one bad entry drops the
                // whole list.
                JSONArray array = response.getJSONArray("response");
                Log.e("ARCHIVES ARRAY", array.toString());
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    Log.e("ARCH ARRAY2", array.toString());
                    ArchiveBook book = new ArchiveBook();
                    book.id = obj.getString("id");
                    book.title = obj.getString("book_title");
                    book.coverImage = obj.getString("book_cover_img");
                    archiveBooks.add(book);
                }
                // When the array is empty nothing below runs, so no adapter is attached and the
                // progress bar keeps its current visibility.
                if (!archiveBooks.isEmpty()) {
                    booksRecyclerView = view.findViewById(R.id.id_all_french_books);
                    progressBar.setVisibility(View.GONE);
                    ArchivesAdapter archivesAdapter = new ArchivesAdapter(getActivity(), archiveBooks);

                    // column count depends on the screen size class
                    int screenLayout = getResources().getConfiguration().screenLayout;
                    StaggeredGridLayoutManager gridLayoutManager;
                    // Masking keeps only the size bits of screenLayout. Worked cases: SMALL gives
                    // 1 column, NORMAL 2, UNDEFINED and XLARGE 5. Anything else, such as LARGE,
                    // falls to the default branch with 4. Each branch sets the layout manager
                    // before the adapter.
                    switch (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
                        case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:

                            gridLayoutManager = new StaggeredGridLayoutManager(5, RecyclerView.VERTICAL);
                            booksRecyclerView.setLayoutManager(gridLayoutManager);
                            booksRecyclerView.setAdapter(archivesAdapter);
                            break;
                        case Configuration.SCREENLAYOUT_SIZE_SMALL:
                            gridLayoutManager = new StaggeredGridLayoutManager(1, RecyclerView.VERTICAL);
                            booksRecyclerView.setLayoutManager(gridLayoutManager);
                            booksRecyclerView.setAdapter(archivesAdapter);
                            break;
                        case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                            gridLayoutManager = new StaggeredGridLayoutManager(5, RecyclerView.VERTICAL);
                            booksRecyclerView.setLayoutManager(gridLayoutManager);
                            booksRecyclerView.setAdapter(archivesAdapter);
                            break;
                        case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                            gridLayoutManager = new StaggeredGridLayoutManager(2, RecyclerView.VERTICAL);
                            booksRecyclerView.setLayoutManager(gridLayoutManager);
                            booksRecyclerView.setAdapter(archivesAdapter);
                            break;
                        default:
                            gridLayoutManager = new StaggeredGridLayoutManager(4, RecyclerView.VERTICAL);
                            booksRecyclerView.setLayoutManager(gridLayoutManager);
                            booksRecyclerView.setAdapter(archivesAdapter);
                    }
                }
            } catch (JSONException e) {
                Log.e("volleyerror", e.toString());
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), getResources().getString(R.string.unexpected_network_error), Toast.LENGTH_SHORT).show();
            }

        }, error -> {
            // The error is logged before the null check, but the UI is only touched while the
            // fragment still has an activity, since getResources and the toast need one.
            Log.e("DYNA LOG", error.toString());
            if (getActivity() == null)
                return;
            progressBar.setVisibility(View.GONE);
            Toast.makeText(getActivity(), getResources().getString(R.string.unexpected_network_error), Toast.LENGTH_SHORT).show();
        });
        queue.add(request);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_archives, container, false);
        // greet_name and greet_title are looked up in the host activity, not in this fragment's
        // layout, so they are shared headings that each fragment here overwrites.
        greetNameView = getActivity().findViewById(R.id.greet_name);
        greetNameView.setText("アーカイブ");

        greetTitleView = getActivity().findViewById(R.id.greet_title);
        greetTitleView.setText("きみの ");

        // The request is queued before the view is returned; its callbacks run later on the main
        // thread, after onCreateView has returned.
        loadBooks(view);
        return view;
    }
}
