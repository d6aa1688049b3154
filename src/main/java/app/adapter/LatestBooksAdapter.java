/*
 * Lists the latest books in a RecyclerView, with an action button on each row whose text works as
 * its state. Each bind checks external storage for the book's EPUB under two file names and shows
 * either a read label or a download label. A tap reads that label. Download starts
 * AppHelper.downloadBook and registers a local broadcast receiver that turns the "speedExceeded"
 * progress into the label. Read opens the file in FolioReader. Rows animate in only the first time
 * a position is reached.
 */
package app.adapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.folioreader.Config;
import com.folioreader.FolioReader;
import com.folioreader.util.AppUtil;
import com.github.ornolfr.ratingview.RatingView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.fenlato.R;
import com.fenlato.Util.AppHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.List;

import app.model.Book;

public class LatestBooksAdapter extends RecyclerView.Adapter<LatestBooksAdapter.LatestBookViewHolder> {

    private Activity activity;
    private AppHelper helper;
    private List<Book> books;
    /**
     * Highest position that has already animated. It starts at -1 so that position 0 animates too.
     */
    private int lastAnimatedPosition = -1;

    // SharedPreferences
    private static SharedPreferences loginPrefs;
    // Editor for Shared preferences
    private static SharedPreferences.Editor prefsEditor;


    /**
     * Only the activity and the list are stored. The list is held by reference, not copied.
     */
    public LatestBooksAdapter(Activity activity, List<Book> books,String username) {
        this.activity = activity;
        this.books = books;

    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    @Override
    public LatestBooksAdapter.LatestBookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.latest_listview_adapter, parent, false);
        return new LatestBookViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final LatestBooksAdapter.LatestBookViewHolder holder, final int position) {

       // A new helper is made on every bind. The field keeps the latest one, and the click
       // listener uses it to start downloads.
       helper = new AppHelper(activity);

        // Reopens the "login" preferences on every bind. The static editor is used later to store
        // the book being opened.
        loginPrefs = activity.getSharedPreferences("login", Context.MODE_PRIVATE);
        prefsEditor = loginPrefs.edit();

        holder.nameText.setText( books.get(position).getTitle());
        Log.e("book id is-->", books.get(position).getBookId());
        holder.nameText.setTypeface(AppHelper.typeface);
        holder.authorText.setText(activity.getString(R.string.author_by) + " " + books.get(position).getAuthor());
        holder.ratingCountText.setText(books.get(position).getRatingCount());
        holder.viewCountText.setText(books.get(position).getViewCount());
        holder.descriptionText.setText(Html.fromHtml(books.get(position).getDescription()));
        holder.descriptionText.setVisibility(View.GONE);

        // A book counts as on disk under either "filename-<id>.epub" or "filename-<id>.epub.epub"
        // in the AndroidEBook folder.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String pathCheck = root + "/AndroidEBook/filename-" + books.get(position).getBookId() + ".epub";
        String storedPathCheck = root + "/AndroidEBook/filename-" + books.get(position).getBookId() + ".epub.epub";

        File checkFile = new File(pathCheck);
        File storedCheckFile = new File(storedPathCheck);

        // Either file gives the read label on a green background. Otherwise the label is the
        // download word, which the click handler matches.
        if (checkFile.exists()) {
            holder.detailsButton.setText("本を読む");
            holder.detailsButton.setBackgroundResource(com.folioreader.R.drawable.btn_round_green);
        } else if (storedCheckFile.exists()) {
            holder.detailsButton.setText("本を読む");
            holder.detailsButton.setBackgroundResource(com.folioreader.R.drawable.btn_round_green);
        } else {
            holder.detailsButton.setText("ダウンロード");
        }
        // getRating must parse as a float; Float.parseFloat throws NumberFormatException on a
        // non-numeric value or null.
        holder.ratingView.setRating(Float.parseFloat(books.get(position).getRating()));
        RequestCreator creator = Picasso.get().load(books.get(position).getCoverUrl());
        creator.placeholder(R.drawable.placeholder_portable);
        creator.into(holder.coverImage);

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click trusts the label over the files, so the label set at bind time or by
                // the receiver chooses the action.
                String action = holder.detailsButton.getText().toString();
                Log.e("action", action);
                // The progress label ("Downloading N%") holds the download word too: while the
                // download runs, a tap does nothing.
                if (action.startsWith("Downloading"))
                    return;
                // Either language's download word starts a download. "Read Book", "本を読む" and any
                // other label go to the open branch.
                if (action.contains("Download") || action.contains("ダウンロード")) {
                    // The last argument asks for the "epub" format. What follows only listens for
                    // progress and doesn't wait for the download to end.
                    helper.downloadBook(books.get(position).getBookId(),
                            books.get(position).getTitle(),
                            books.get(position).getCoverUrl(),
                            books.get(position).getAuthor(),
                            books.get(position).getViewCount(),
                            "epub"
                    );

                    // Taken now: the shared list may be refilled (a refresh, a category screen)
                    // before the download ends.
                    final String bookId = books.get(position).getBookId();
                    // Download progress arrives as a percentage in "currentSpeed"
                    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            // A missing extra reads as 0, which the next check treats as an empty
                            // broadcast.
                            int percent = intent.getIntExtra("currentSpeed", 0);
                            // The row's holder may be recycled for another book by now: its label
                            // is set only while it still shows this row.
                            boolean shown = holder.getAdapterPosition() == position;
                            if (percent == 0) {
                                Log.e("BROADCAST--->", "Empty");
                            } else {
                                Log.e("BROADCAST--->", String.valueOf(percent));
                                // Values 1 to 99 show progress. For example, 42 gives "Downloading
                                // 42%", and the check above then ignores further taps.
                                if (percent < 100) {
                                    if (shown)
                                        holder.detailsButton.setText("Downloading " + percent + "%");
                                } else {
                                    // At 100 or more the receiver removes itself first, then sets
                                    // "Read Book" so that the next tap takes the open branch, and
                                    // tells AppHelper the download is complete.
                                    LocalBroadcastManager.getInstance(activity).unregisterReceiver(this);
                                    if (shown) {
                                        holder.detailsButton.setText("Read Book");
                                        holder.detailsButton.setBackgroundResource(com.folioreader.R.drawable.btn_round_green);
                                    }
                                    AppHelper.downloadComplete(bookId);
                                }

                            }
                        }
                    };
                    // A receiver is registered on each download click; it unregisters itself when
                    // the download has finished.
                    LocalBroadcastManager.getInstance(activity).registerReceiver(broadcastReceiver, new IntentFilter("speedExceeded"));
                } else {

                    // The paths are checked again at tap time because a download may have created
                    // the file since the row was bound.
                    String root = Environment.getExternalStorageDirectory().getAbsolutePath();
                    String pathCheck = root + "/AndroidEBook/filename-" + books.get(position).getBookId() + ".epub";

                    String storedPathCheck = root + "/AndroidEBook/filename-" + books.get(position).getBookId() + ".epub.epub";
                    File checkFile = new File(pathCheck);
                    File storedCheckFile = new File(storedPathCheck);

                    // The plain .epub opens directly, with the saved reader config or a new
                    // default, allowing both scroll directions.
                    if (checkFile.exists()) {
                        FolioReader folioReader = FolioReader.get();
                        Config config = AppUtil.getSavedConfig(activity);
                        if (config == null)
                            config = new Config();
                        config.setAllowedDirection(Config.AllowedDirection.VERTICAL_AND_HORIZONTAL);
                        folioReader.setConfig(config, true)
                                .openBook(pathCheck);

                    } else if (storedCheckFile.exists()) {
                        // For the doubled-extension copy, the book id is written with commit,
                        // which is synchronous, before prepareBook runs. The reader then opens the
                        // plain .epub path. If neither file exists, the tap does nothing.
                        prefsEditor.putString("sess_book_id", books.get(position).getBookId());
                        prefsEditor.commit();
                        AppHelper.prepareBook(books.get(position).getBookId());
                        FolioReader folioReader = FolioReader.get();
                        Config config = AppUtil.getSavedConfig(activity);
                        if (config == null)
                            config = new Config();
                        config.setAllowedDirection(Config.AllowedDirection.VERTICAL_AND_HORIZONTAL);
                        folioReader.setConfig(config, true)
                                .openBook(pathCheck);
                    }
                }

            }
        });
        // Animates only positions past the furthest one already animated, so scrolling back up
        // never animates again. Even positions enter from the bottom right and odd ones from the
        // bottom left. For example, binding 0, 1, 2 animates all three, and binding 1 again later
        // does not.
        if (position > lastAnimatedPosition) {
			 if (position % 2 == 0) {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.up_from_bottom_right);
            holder.itemView.startAnimation(animation);
            lastAnimatedPosition = position;
			}
			else{
				Animation animation = AnimationUtils.loadAnimation(activity, R.anim.up_from_bottom_left);
            holder.itemView.startAnimation(animation);
            lastAnimatedPosition = position;
			}
        }

    }

    /**
     * Caches the row's views, including the action button whose text the click handler reads.
     */
    public class LatestBookViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout layout;
        private RoundedImageView coverImage;
        private TextView nameText, authorText,
                ratingCountText, viewCountText, descriptionText, detailsButton;
        private RatingView ratingView;

        public LatestBookViewHolder(View v) {
            super(v);

            layout = v.findViewById(R.id.relativeLayout_latestListView_adapter);
            coverImage = v.findViewById(R.id.imageView_latestListView_adapter);
            nameText = v.findViewById(R.id.textView_name_latestListView_adapter);
            authorText = v.findViewById(R.id.textView_author_latestListView_adapter);
            ratingView = v.findViewById(R.id.ratingBar_latestListView_adapter);
            ratingCountText = v.findViewById(R.id.textView_ratingCount_latestListView_adapter);
            viewCountText = v.findViewById(R.id.textView_view_latestListView_adapter);
            descriptionText = v.findViewById(R.id.textView_description_latestListView_adapter);
            detailsButton = v.findViewById(R.id.btn_details);
        }
    }


}
