package com.fenlato.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenlato.R;
import com.fenlato.Util.AppConfig;
import com.fenlato.Util.AppHelper;

import app.adapter.DownloadAdapter;
import app.core.database.BookImporter;
import app.model.DownloadItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Lists the stored downloads whose EPUB is still on disk, rescanning the download folder on first
 * display and on every swipe refresh.
 */
public class DownloadFragment extends Fragment {



    private String storagePath;
    private List<File> epubFiles;
    private BookImporter db;
    private List<DownloadItem> books;
    private DownloadAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private ProgressDialog progressDialog;
    TextView greetName,greetTitle;
    /**
     * Static, but reassigned on each onCreateView; onResume reads it, so it must be set before the
     * fragment resumes.
     */
    private static SharedPreferences prefs;


    public DownloadFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {



        View view = LayoutInflater.from(getActivity()).inflate(R.layout.download_fragment, container, false);

         greetName=getActivity().findViewById(R.id.greet_name);
        greetName.setText("図書館");

        greetTitle=getActivity().findViewById(R.id.greet_title);
        greetTitle.setText("きみの");

        db = new BookImporter(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        prefs = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);

        epubFiles = new ArrayList<>();
        books = new ArrayList<>();
        // All EPUBs are searched for under this folder and its subfolders; matchBooks relies on
        // their paths.
        storagePath = Environment.getExternalStorageDirectory() + "/AndroidEBook" + "/";

        swipeRefresh = view.findViewById(R.id.swipeRefresh_category_fragment);
        progressBar = view.findViewById(R.id.progressbar_category_fragment);
        recyclerView = view.findViewById(R.id.recyclerView_category_fragment);
        progressBar.setVisibility(View.GONE);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setFocusable(false);

        swipeRefresh.setColorSchemeResources(R.color.toolbar);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh()
            {
                ScanTask task = new ScanTask();
                task.execute();
                // The spinner stops at once because the task shows its own modal dialog while it
                // runs.
                swipeRefresh.setRefreshing(false);
            }
        });

        ScanTask task = new ScanTask();
        task.execute();
        return view;
    }

    // Collects the stored downloads whose EPUB was found; the others are passed to remove.
    private List<DownloadItem> matchBooks(List<File> epubFiles) {

        // A stored download is removed from the database only after every scanned file was tried
        // without a match. With no EPUBs found the inner loop never runs, so nothing is removed and
        // the list stays empty.
        for (int fi = 0; fi < AppConfig.downloadedBooks.size(); fi++) {
            for (int i = 0; i < epubFiles.size(); i++) {
                // Substring test on the full path, so a file name that occurs anywhere in a path
                // counts as a match.
                boolean exists = epubFiles.get(i).toString().contains(AppConfig.downloadedBooks.get(fi).getFileName());
                if (exists) {
                    books.add(AppConfig.downloadedBooks.get(fi));
                    break;
                }
                if (i == epubFiles.size() - 1) {
                    db.remove(AppConfig.downloadedBooks.get(fi).getId());
                }
            }
        }
        return books;
    }


    private List<File> findEpubFiles(File directory) {
        // Breadth-first walk: subfolders go to the back of the queue, so files near the root are
        // collected first.
        Queue<File> dirs = new LinkedList<File>(); // contains all dirs
        // that should be
        // traversed
        try {
            // If the folder does not exist, listFiles returns null and addAll throws. The catch
            // below then ends the scan, keeping whatever was collected so far.
            Collections.addAll(dirs, directory.listFiles());
            while (!dirs.isEmpty()) {
                File entry = dirs.remove(); // get the next entry

                if (entry.isDirectory()) {
                    // A subfolder that cannot be listed gives null: it is skipped and the scan goes
                    // on, so matchBooks still finds the books beyond it.
                    File[] entries = entry.listFiles();
                    if (entries != null)
                        Collections.addAll(dirs, entries); // add its
                    // contents to
                    // be
                    // traversed
                } else {
                    // collect the file if it is an EPUB

                    if (entry.getName().endsWith(".epub")) {
                        // Appends to the field list, which onPreExecute clears; without that, each
                        // refresh would add the same files again.
                        epubFiles.add(entry);
                    }

                }
            }
        } catch (Exception e) {
            Log.e("error",e.toString());
        }
        return epubFiles;
    }

    /**
     * onPreExecute runs on the UI thread before doInBackground, so the book list and the cleared
     * collections are ready before the scan reads them.
     */
    class ScanTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            File downloadFolder = new File(storagePath);
            findEpubFiles(downloadFolder);
            matchBooks(epubFiles);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The adapter gets the same list object that matchBooks filled, so it shows this
            // scan's result.
            adapter = new DownloadAdapter(getActivity(), books);
            recyclerView.setAdapter(adapter);
            progressDialog.dismiss();
            super.onPostExecute(s);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.setCancelable(false);
            // All three lists are emptied before reloading, so repeated refreshes do not pile up
            // duplicates.
            AppConfig.downloadedBooks.clear();
            epubFiles.clear();
            books.clear();
            AppConfig.bookImporter = new BookImporter(getContext());
            // The database is reread on every scan, so removals made by the previous matchBooks
            // pass are not shown again.
            AppConfig.downloadedBooks = AppConfig.bookImporter.getBooks();
            super.onPreExecute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A saved session book id is handed on each time the fragment resumes; a null or empty
        // value is ignored.
        String sess_book_id = prefs.getString("sess_book_id", null);
        if (sess_book_id != null && !sess_book_id.isEmpty()) {
            Log.e("sess_book_id->", sess_book_id);
            AppHelper.handleSessionBook(sess_book_id);
        }
    }

}
