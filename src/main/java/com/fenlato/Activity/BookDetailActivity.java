/*
 * onCreate reads the book id, binds the views and their listeners, and calls fetchBookDetail when
 * a network is available. The success handler of that request fills book, authorId and
 * relatedBooks, and then showBook draws them and sets the adapters. The read button, the author
 * link and the list and grid icons all work from those same fields, and the read button and author
 * link do nothing while book is still null. readOrDownload either opens a file already on storage
 * or starts a download. A receiver, kept in progressReceiver and guarded by downloading, follows
 * that download's progress broadcasts, and onDestroy unregisters it if the download has not
 * finished.
 */
package com.fenlato.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.folioreader.Config;
import com.folioreader.FolioReader;
import com.folioreader.util.AppUtil;
import com.github.ornolfr.ratingview.RatingView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenlato.R;
import com.fenlato.Util.AppConfig;
import com.fenlato.Util.AppHelper;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import app.adapter.CommentAdapter;
import app.adapter.GridBooksAdapter;
import app.adapter.ListBooksAdapter;
import app.adapter.RelatedGridAdapter;
import app.model.CommentThread;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One book of the store, loaded from AppConfig.bookApiUrl + "book_id=" + the "bookId" extra: cover,
 * title, author, rating, views and description, a button that downloads the book's EPUB or opens
 * it in the reader (as LatestBooksAdapter does), the books related to it and its comments. The
 * callers also send "position" and "type" (where the book was tapped); the book is loaded by its id
 * alone. The related books show as a row of covers (RelatedGridAdapter) until the list or grid
 * icon switches them to a list (ListBooksAdapter) or a 3-column grid (GridBooksAdapter). A tap on
 * the author opens the author's page, as the category adapters open a category's.
 */
public class BookDetailActivity extends AppCompatActivity {

    public Toolbar toolbar;
    LinearLayout mainLayout;
    private ProgressBar progressBar;
    private ImageView coverImage, listButton, gridButton;
    private TextView titleText, authorText, ratingCountText, viewCountText, descriptionText, readButton;
    private RatingView ratingView;
    private RecyclerView relatedView, commentView;
    private AppHelper helper;
    private SharedPreferences loginPrefs;
    private BroadcastReceiver progressReceiver;
    /**
     * True from the moment a download starts until its 100 percent broadcast arrives, so repeated
     * taps on the read button cannot start a second download or register a second receiver.
     */
    private boolean downloading;

    /**
     * authorId stays null until a load succeeds, because it comes only from the "author_id" key of
     * the answer.
     */
    private String bookId, authorId;
    /** The book shown, with its comments. */
    private CommentThread book;
    /**
     * One list instance is shared by every related-books adapter; it is cleared and refilled in
     * place, so an adapter created later by the list or grid icon sees the current books.
     */
    private List<CommentThread> relatedBooks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AppHelper.applyWindowStyle(getWindow(), BookDetailActivity.this);

        bookId = getIntent().getStringExtra("bookId");

        helper = new AppHelper(this);
        loginPrefs = getSharedPreferences("login", Context.MODE_PRIVATE);

        toolbar = findViewById(R.id.toolbar_book_detail);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mainLayout = findViewById(R.id.linearLayout_main);
        progressBar = findViewById(R.id.progressBar_book_detail);
        coverImage = findViewById(R.id.imageView_cover_book_detail);
        titleText = findViewById(R.id.textView_title_book_detail);
        authorText = findViewById(R.id.textView_author_book_detail);
        ratingView = findViewById(R.id.ratingView_book_detail);
        ratingCountText = findViewById(R.id.textView_ratingCount_book_detail);
        viewCountText = findViewById(R.id.textView_views_book_detail);
        descriptionText = findViewById(R.id.textView_description_book_detail);
        readButton = findViewById(R.id.textView_read_book_detail);
        listButton = findViewById(R.id.imageView_listView_book_detail);
        gridButton = findViewById(R.id.imageView_gridView_book_detail);
        relatedView = findViewById(R.id.recyclerView_related_book_detail);
        commentView = findViewById(R.id.recyclerView_comment_book_detail);

        if (AppHelper.alternateMode)
            AppHelper.applyAlternateMode(mainLayout, BookDetailActivity.this);
        else
            AppHelper.applyDefaultMode(mainLayout, BookDetailActivity.this);
        titleText.setTypeface(AppHelper.typeface);

        // Nested scrolling is turned off for both lists, so they do not take part in nested
        // scrolling with a scrolling parent.
        relatedView.setNestedScrollingEnabled(false);
        // The related books start as a horizontal row; only the list and grid icons change this
        // layout manager.
        relatedView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        commentView.setNestedScrollingEnabled(false);
        commentView.setLayoutManager(new LinearLayoutManager(this));

        readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // book is null until fetchBookDetail succeeds, so a tap before then, or after a
                // failed load, is ignored.
                if (book != null) {
                    readOrDownload();
                }
            }
        });

        authorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (book != null) {
                    // The author's id goes under "id" with type "author", and the author's name
                    // becomes the toolbar title of the opened page.
                    startActivity(new Intent(BookDetailActivity.this, AuthorCategoryListActivity.class)
                            .putExtra("toolbarTitle", book.getAuthor()).putExtra("id", authorId).putExtra("type", "author"));
                }
            }
        });

        listButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon swap marks which layout is active; each tap builds a new adapter over
                // the same relatedBooks list.
                listButton.setImageResource(R.drawable.ic_list_hov);
                gridButton.setImageResource(R.drawable.ic_grid);
                relatedView.setLayoutManager(new LinearLayoutManager(BookDetailActivity.this));
                relatedView.setAdapter(new ListBooksAdapter(BookDetailActivity.this, relatedBooks));
            }
        });

        gridButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listButton.setImageResource(R.drawable.ic_list);
                gridButton.setImageResource(R.drawable.ic_grid_hov);
                relatedView.setLayoutManager(new GridLayoutManager(BookDetailActivity.this, 3));
                relatedView.setAdapter(new GridBooksAdapter(BookDetailActivity.this, relatedBooks));
            }
        });

        // There is no retry here, so with no network the page stays empty and its buttons stay
        // inert.
        if (AppHelper.isNetworkAvailable(BookDetailActivity.this))
            fetchBookDetail();
        else
            Toast.makeText(BookDetailActivity.this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
    }

    /** Loads the book, its related books and its comments, and shows them. */
    public void fetchBookDetail() {

        progressBar.setVisibility(View.VISIBLE);
        // Uri.encode escapes the id for the query string; for example, a space becomes %20.
        String url = AppConfig.bookApiUrl + "book_id=" + Uri.encode(bookId);

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, null, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(BookDetailActivity.this, getResources().getString(R.string.no_data), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // The bytes are decoded with the platform default charset, which is UTF-8 on
                // Android.
                String response = new String(responseBody);
                Log.d("Response", response);
                progressBar.setVisibility(View.GONE);

                try {
                    // The answer is expected as {"EBOOK_APP":[...]}, and only its first element is
                    // used.
                    JSONArray bookArray = new JSONObject(response).getJSONArray("EBOOK_APP");
                    if (bookArray.length() == 0) {
                        Toast.makeText(BookDetailActivity.this, getResources().getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONObject object = bookArray.getJSONObject(0);

                    // The comments are parsed first because CommentThread takes them in its
                    // constructor.
                    List<CommentThread.Comment> comments = new ArrayList<>();
                    JSONArray commentArray = object.getJSONArray("user_comments");
                    for (int j = 0; j < commentArray.length(); j++) {
                        JSONObject comment = commentArray.getJSONObject(j);
                        comments.add(new CommentThread.Comment(comment.getString("user_name"),
                                comment.getString("comment_date"), comment.getString("comment_text")));
                    }
                    // A missing key or a wrong type anywhere in this block jumps to the catch
                    // below, and showBook is then not called.
                    book = bookOf(object, comments);
                    authorId = object.getString("author_id");

                    // The list is cleared first, so a second load does not append duplicates after
                    // the old books.
                    relatedBooks.clear();
                    JSONArray relatedArray = object.getJSONArray("related_books");
                    for (int j = 0; j < relatedArray.length(); j++) {
                        // Related books carry an empty comment list, because only the main book's
                        // comments are shown.
                        relatedBooks.add(bookOf(relatedArray.getJSONObject(j), new ArrayList<CommentThread.Comment>()));
                    }

                    showBook();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** A book object of the answer (cover given as a file name) with the given comments. */
    private CommentThread bookOf(JSONObject object, List<CommentThread.Comment> comments) throws JSONException {
        // The cover arrives as a file name and is turned into a URL by the prefix; for example,
        // "c.jpg" becomes AppConfig.imageUrlPrefix + "c.jpg".
        return new CommentThread(
                object.getString("id"),
                object.getString("book_title"),
                object.getString("author_name"),
                object.getString("total_rate"),
                object.getString("rate_avg"),
                AppConfig.imageUrlPrefix + object.getString("book_cover_img"),
                object.getString("book_views"),
                object.getString("book_description"),
                comments);
    }

    private void showBook() {
        getSupportActionBar().setTitle(book.getTitle());
        titleText.setText(book.getTitle());
        authorText.setText(getString(R.string.author_by) + " " + book.getAuthor());
        // The rating string must parse as a float; for example, "3.5" fills three and a half
        // stars.
        ratingView.setRating(Float.parseFloat(book.getRating()));
        ratingCountText.setText(getString(R.string.book_detail_rating_count, book.getRatingCount()));
        viewCountText.setText(getString(R.string.book_detail_views, book.getViewCount()));
        // The description is HTML, so Html.fromHtml renders its tags instead of showing them as
        // text.
        descriptionText.setText(Html.fromHtml(book.getDescription()));
        Picasso.get()
                .load(book.getCoverUrl())
                .placeholder(R.drawable.placeholder_portable)
                .into(coverImage);
        showReadState();

        relatedView.setAdapter(new RelatedGridAdapter(BookDetailActivity.this, relatedBooks));
        // CommentAdapter receives a one-element list that holds the book, which carries the parsed
        // comments.
        commentView.setAdapter(new CommentAdapter(BookDetailActivity.this, Collections.singletonList(book)));
    }

    /**
     * For a bookId of "42", this is <external storage>/AndroidEBook/filename-42.epub, the path the
     * reader always opens.
     */
    private File epubFile() {
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/AndroidEBook/filename-" + bookId + ".epub");
    }

    /**
     * Same path with a doubled extension; when only this file exists, readOrDownload runs
     * AppHelper.prepareBook before opening the single-extension path.
     */
    private File storedEpubFile() {
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/AndroidEBook/filename-" + bookId + ".epub.epub");
    }

    /** "Read" on green once the book's file is in the download folder, "download" otherwise. */
    private void showReadState() {
        // Either file counts as downloaded, so the button offers reading as soon as one of them
        // exists.
        if (epubFile().exists() || storedEpubFile().exists()) {
            readButton.setText(R.string.book_detail_read);
            readButton.setBackgroundResource(R.drawable.btn_round_green);
        } else {
            readButton.setText(R.string.book_detail_download);
        }
    }

    /** Opens the downloaded book in the reader, or starts its download and follows the progress. */
    private void readOrDownload() {
        // The order matters: a ready file opens at once, a stored file is prepared first, and only
        // when neither exists and no download is running does a new download start.
        if (epubFile().exists()) {
            openBook();
        } else if (storedEpubFile().exists()) {
            // commit writes synchronously, so the session book id is stored before prepareBook
            // runs.
            loginPrefs.edit().putString("sess_book_id", bookId).commit();
            AppHelper.prepareBook(bookId);
            openBook();
        } else if (!downloading) {
            downloading = true;
            helper.downloadBook(bookId, book.getTitle(), book.getCoverUrl(), book.getAuthor(),
                    book.getViewCount(), "epub");

            // Download progress arrives as a percentage in "currentSpeed"; 100 means done
            progressReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The default is 0 when the extra is missing, which shows as 0 percent.
                    int percent = intent.getIntExtra("currentSpeed", 0);
                    if (percent < 100) {
                        readButton.setText(getString(R.string.book_detail_downloading, percent));
                    } else {
                        downloading = false;
                        // The receiver unregisters itself on completion and clears the field, so
                        // onDestroy does not unregister it a second time.
                        LocalBroadcastManager.getInstance(BookDetailActivity.this).unregisterReceiver(this);
                        progressReceiver = null;
                        AppHelper.downloadComplete(bookId);
                        // showReadState checks the files again and turns the button into "read"
                        // once a file is present.
                        showReadState();
                    }
                }
            };
            // LocalBroadcastManager delivers only in-process broadcasts with the action
            // "speedExceeded" to this receiver.
            LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver, new IntentFilter("speedExceeded"));
        }
    }

    private void openBook() {
        FolioReader folioReader = FolioReader.get();
        Config config = AppUtil.getSavedConfig(this);
        // The reader's saved configuration is used when there is one, and a default one otherwise;
        // both directions are then allowed.
        if (config == null)
            config = new Config();
        config.setAllowedDirection(Config.AllowedDirection.VERTICAL_AND_HORIZONTAL);
        folioReader.setConfig(config, true)
                .openBook(epubFile().getAbsolutePath());
    }

    @Override
    protected void onDestroy() {
        // If the activity is destroyed in the middle of a download, the receiver is still
        // registered and is removed here so that it no longer holds the activity.
        if (progressReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home arrow acts as back, and every item is reported as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
