/*
 * Drives the home screen of a devotional reader: it builds the view tree, shows today's devotional
 * from a web API or a local SQLite copy, and fills the ad, stream, featured video, news, book and
 * dynamic-content sections from several HTTP endpoints. onCreateView wires every view and starts
 * most requests, onViewCreated adds the featured video row, onResume refreshes the login session,
 * and onStart/onStop pair the event hub registration. The devotional path runs through
 * fetchDevotionalFromCloud and loadDevotionalFromSqlite, which call each other and share the
 * devoCacheTried flag so a device with no network and no stored copy stops after one round. Login
 * data lives in the static "login" SharedPreferences, and the subscriptionStatus read from it
 * decides at tap time whether premium sections open a subscribe dialog.
 */
package com.fenlato.Fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.glide.slider.library.SliderLayout;
import com.glide.slider.library.slidertypes.BaseSliderView;
import com.glide.slider.library.slidertypes.TextSliderView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.textfield.TextInputEditText;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.makeramen.roundedimageview.RoundedImageView;
import com.fenlato.Activity.MainActivity;
import com.fenlato.Activity.SubscriptionActivity;
import com.fenlato.Activity.VideoActivity;
import com.fenlato.R;
import com.fenlato.Service.DevotionalService;
import com.fenlato.Util.App;
import com.fenlato.Util.AppConfig;
import com.fenlato.Util.AppEventHub;
import com.fenlato.Util.AppHelper;
import com.fenlato.Util.AppUtils;
import com.fenlato.Util.ImageLoader;
import com.fenlato.Util.StreamCallback;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import app.adapter.ArchiveAdapter;
import app.adapter.DynamicContentAdapter;
import app.adapter.FeaturedVideoAdapter;
import app.core.database.AppSettings;
import app.core.database.DatabaseHelper;
import app.core.database.DatabaseHelper2;
import app.core.database.DevotionalDatabase;
import app.model.VideoItem;
import app.model.ArchiveBook;
import app.model.DevotionalItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.ParticleSystem;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as a slider click listener and as an event hub listener. The hub registration is bounded
 * by onStart and onStop.
 */
public class DevotionalHomeFragment extends Fragment implements BaseSliderView.OnSliderClickListener, AppEventHub.AppEventListener {

    // UI Elements
    private TextView todayHeadingText;
    /**
     * Light font loaded from the assets and applied to the full devotional body and its four
     * sections.
     */
    Typeface muliTypeface;

    private ImageView devoImage;

    private RecyclerView relatedBooksList;
    private RecyclerView commentsList;
    View separatorView;

    private RelativeLayout relatedBookLayout;
    TextView relatedTitle;
    CardView streamCard;
    private TextView noBookText;
    private TextView noCommentText;
    private TextView devoDescTitleText;
    private TextView commentTitleText;
    TextView greetName;
    TextView greetTitle;
    CircleImageView profileImage;
    private SliderLayout adsSlider;
    Chip joinNetworkChip;
    Chip sponsorChip;
    Chip shareChip;
    TextInputEditText nameInput;
    TextInputEditText emailInput;
    MaterialButton joinNowButton;
    MaterialButton joinLaterButton;
    AppCompatSpinner zoneSpinner;


    /**
     * Rebuilt by each devotional loader. Its yyyy-MM-dd output is the day key for both the SQLite
     * devotional cache and the JSON home store.
     */
    SimpleDateFormat dateFormat;
    SimpleDateFormat dayFormat;

    /**
     * Hold the devotional shown now, filled either from the API reply or from the SQLite row. Each
     * load overwrites all of them.
     */
    String devoTitle;
    String devoExcerpt;
    String devoPhotoLink;
    String devoBody;
    String devoFurtherStudy;
    String devoReadingA;
    String devoReadingB;
    private TextView devoDescText;
    private TextView fullDevoText;
    private TextView fullConfessionText;
    private TextView fullFurtherText;
    private TextView fullReadingAText;
    private TextView fullReadingBText;
    String devoConfession;

    private TextView confessionTitleText;
    private TextView furtherTitleText;
    private TextView readingATitleText;
    private TextView readingBTitleText;

    /**
     * Maps an ad id to its image url. It is recreated for every ad while the slider is filled, so
     * it never holds more than one entry.
     */
    HashMap<String, String> sliderItems;

    /**
     * Static, so every instance shares the same preferences and editor. Several methods reload it
     * from the activity before use.
     */
    private static SharedPreferences loginPrefs;
    private static SharedPreferences.Editor loginPrefsEditor;
    /**
     * Per-day devotional cache. loadDevotionalFromSqlite reads it, and every successful cloud
     * fetch writes to it.
     */
    DevotionalDatabase devotionalDb;
    /**
     * Receives the device date whenever the full devotional is opened.
     */
    AppSettings progressTracker;
    String todayDate;
    TextView videoTitle;

    TextView videoSubtitle;

    TextView videoCategory;

    /**
     * Static, so each newly created view replaces the button held here for all instances.
     */
    public static Button pclButton;

    Button viewMoreButton;
    private TextView groupedVideosTitle;
    private RecyclerView videosList;
    RoundedImageView streamThumb;
    LinearLayout playVideoLayout;

    /**
     * Read from the login preferences. Only the value inactive changes behaviour: it gates the
     * further-study, reading-plan and view-more taps. The default of a single space matches
     * nothing checked.
     */
    String subscriptionStatus;
    /**
     * Log tag for the featured-video code: a fixed prefix followed by the simple class name.
     */
    String logTag = "..." + DevotionalHomeFragment.class.getSimpleName();
    private RecyclerView dynamicContentList;
    private AppEventHub eventHub;

    /**
     * Profile store. The user's row, looked up by email, gives the local file path of the profile
     * photo.
     */
    DatabaseHelper2 userProfileDb;

    /**
     * Key-value JSON store. An offline start writes the bundled home text into it under the key
     * home.
     */
    DatabaseHelper homeContentStore;

    public static String streamLink;
    /**
     * Set as soon as SQLite has been tried. Nothing here clears it, so for the rest of this
     * instance a failed cloud fetch ends without falling back again.
     */
    boolean devoCacheTried;



    /**
     * Runs from onResume, so subscription or photo changes made while the fragment was paused show
     * up again. The profile photo is decoded straight from the stored local path. A file that
     * cannot be decoded gives a null bitmap. profileImage is looked up in onCreateView, which
     * always runs before onResume.
     */
    private void refreshSession() {
        loginPrefs = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        subscriptionStatus = loginPrefs.getString("subscription_status", " ");
        Log.e("on refresh session-->", subscriptionStatus);
        // Any value other than exactly inactive, including the single-space default, skips the
        // inactive hook.
        if(subscriptionStatus.equals("inactive"))
        {
            onInactiveSubscription();}
        String userEmail = loginPrefs.getString("userEmail", " ");
        Cursor dbResponse = userProfileDb.getUser(userEmail);
        if (dbResponse != null && dbResponse.moveToFirst()) {
            String localImgUrl = dbResponse.getString(dbResponse.getColumnIndex("local_img_url"));

            Bitmap myBitmap = BitmapFactory.decodeFile(localImgUrl);
            profileImage.setImageBitmap(myBitmap);
        }
        dbResponse.close();
    }

    /**
     * Inflates the shared premium dialog layout. The activity's content view is passed only so
     * layout parameters resolve; attach is false, so the builder owns the view. The given pitch
     * text is placed in the dialog. The positive button opens SubscriptionActivity, and cancel
     * simply closes the dialog.
     */
    private void showSubscribeDialog(String contentPitch) {
        ViewGroup viewGroup = getActivity().findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.my_dialog, viewGroup, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        TextView tv = dialogView.findViewById(R.id.txt_premium_content);
        tv.setText(contentPitch);
        builder.setPositiveButton("SUBSCRIBE NOW", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startActivity(new Intent(getActivity(), SubscriptionActivity.class));
            }
        });
        builder.setNegativeButton("CANCEL", null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Fills the featured video row from a JSON string, either the cached one or a fresh reply. The
     * videos are read from TV_APP.random_videos. A parse error is logged and leaves the row as it
     * was. An empty or null parsed list hides the row. Results reach the screen only through the
     * adapter; the returned value is null on every path.
     */
    private ArrayList<VideoItem> showFeaturedVideos(String featuredVideos) {
        if(featuredVideos!=null){
            getContext();
            try {
                JSONObject jsonRootObject = new JSONObject(featuredVideos);

                //Get the instance of JSONArray that contains JSONObjects
                JSONArray jsonArray = jsonRootObject.getJSONObject("TV_APP").getJSONArray("random_videos");

                ArrayList<VideoItem> theVideos = AppUtils.parseVideoItems(getContext(), jsonArray);

                if(theVideos!=null && theVideos.size()>0){
                    // The host activity is cast to MainActivity, so the fragment must sit in that
                    // activity for the adapter to be built.
                    videosList.setAdapter(new FeaturedVideoAdapter(2, eventHub, (MainActivity) getActivity(), theVideos));
                }else {
                    videosList.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                Log.e(logTag, e.toString());
                e.printStackTrace();
            }
        }else{
            Log.w(logTag, "Last Response is NULL");
        }
        return null;
    }

    /**
     * Sends a POST with an empty parameter map. When the reply arrives while the fragment is still
     * attached, it redraws the row and saves the raw text under RESPONSE_KEY_FEATURED_VIDEOS,
     * which onViewCreated shows first on the next start. A null context means the fragment is not
     * attached, so nothing is sent.
     */
    private void fetchFeaturedVideos() {
        Context context = getContext();
        if(context!=null){
            // Each call builds its own Volley queue rather than sharing one across the fragment.
            RequestQueue queue = Volley.newRequestQueue(context);
            String url = "https://cms.readerapp.example/api-video/rand.php";
            StringRequest jsObjRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String featuredVideos) {
                    // getActivity() is null once the fragment is detached. The reply is dropped in
                    // that case, because the views and the context needed for saving are no longer
                    // usable.
                    if (getActivity() == null)
                        return;
                    Log.d(logTag, "Response:  " +  featuredVideos);

                    showFeaturedVideos(featuredVideos);
                    AppUtils.saveString(getContext(), "RESPONSE_KEY_FEATURED_VIDEOS", featuredVideos);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(logTag, error.toString());
                    getContext();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String>  params = new HashMap<String, String>();
                    return params;
                }
            };
            queue.add(jsObjRequest);

        }
    }

    /**
     * Asks the devotional API for today's entry in AppConfig.language, stores it in SQLite and
     * fills the devotional views. The view argument is passed on only to loadDevotionalFromSqlite
     * when the request fails. Example when online: this request fails while devoCacheTried is
     * false, so the SQLite copy is tried. That sets the flag, and if no copy exists the SQLite
     * loader calls back here. The second failure then returns at once.
     */
    public void fetchDevotionalFromCloud(View view) {
        Log.e("devostatus>>", "loading from live");
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dayFormat = new SimpleDateFormat("EEEE, dd MMMM");
        Date date = new Date();
        // todayDate is both the query date and the SQLite key, so loadDevotionalFromSqlite finds
        // the same row again on the same day.
        todayDate = dateFormat.format(date);
        String todayDayOfWeek = dayFormat.format(date);
        String url = "https://api.devoapi.example/?lang=" + AppConfig.language + "&devotional&date=" + todayDate;
        Log.e("devourl>>", url);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(100000000);
        client.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Log.d("devoresponse>>", new String(response));
                String resultDevotional = new String(response);
                JSONObject apiResponse = null;
                try {
                    apiResponse = new JSONObject(resultDevotional);
                    JSONArray jArray = apiResponse.getJSONArray("devotionals");
                    // Every array element overwrites the same fields, so with three entries only
                    // the third is stored and shown. An empty array leaves both the screen and the
                    // cache untouched.
                    if (jArray != null && jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jObject = jArray.getJSONObject(i);
                            devoTitle = jObject.getString("title");
                            devoExcerpt = jObject.getString("excerpt");
                            devoPhotoLink = jObject.getString("photo_link");
                            devoBody = jObject.getString("content_body");
                            devoFurtherStudy = jObject.getString("further_study");
                            devoConfession = jObject.getString("confession_or_prayer");
                            devoReadingA = jObject.getString("one_yearbb");
                            devoReadingB = jObject.getString("two_yearbb");
                        }

                        // The result of the insert is only logged. The views below are filled
                        // whether or not storing worked.
                        if (devotionalDb.insertDevotional(devoTitle, devoExcerpt, devoPhotoLink, devoBody, devoFurtherStudy,
                                devoConfession, devoReadingA, devoReadingB, todayDate)) {
                            Log.e("sqlite--->", "insert OK at " + todayDate);
                        } else {
                            Log.e("sqlite--->", "something wrong " + todayDate);
                        }

                        todayHeadingText.setText("TODAY'S DEVOTIONAL");
                        // At first only the excerpt is visible, followed by a red trailing text.
                        // Tapping it (the listener is in onCreateView) makes the full sections
                        // visible; their text is set here in advance.
                        String descString = devoExcerpt + "<font color=#ff0000> 続きを読む ...</font>";
                        devoDescText.setText(Html.fromHtml(descString));

                        devoDescTitleText.setText(devoTitle);

                        Picasso.get().load(devoPhotoLink).into(devoImage);
                        fullDevoText.setText(Html.fromHtml(devoBody));
                        fullConfessionText.setText(Html.fromHtml(devoConfession));
                        // Further study and both reading plans are drawn as blue underlined text.
                        // Tapping them opens the subscribe dialog only when the subscription is
                        // inactive.
                        fullFurtherText.setText(Html.fromHtml("<font color=#0078d7><u>" + devoFurtherStudy + "</u></font>"));
                        fullReadingAText.setText(Html.fromHtml("<font color=#0078d7><u>" + devoReadingA + "</u></font>"));
                        fullReadingBText.setText(Html.fromHtml("<font color=#0078d7><u>" + devoReadingB + "</u></font>"));
                        // subscriptionStatus is read in onCreateView before this request starts,
                        // so it is already set by the time the reply arrives.
                        if (subscriptionStatus.equals("inactive")) {
                            onInactiveSubscription();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                // As offline: today's stored devotional, if there is one, and a message (once; the
                // stored one was already looked for when this request came from there).
                if (getActivity() == null || devoCacheTried)
                    return;
                loadDevotionalFromSqlite(view);
                Toast.makeText(getActivity(), getResources().getString(R.string.unexpected_network_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows today's stored devotional, or turns to the network when none is stored. The flag is
     * set first, so a failing fetch started from here does not loop back. A row counts only when
     * its title is non-empty; a row with an empty title goes to the network just like a missing
     * one.
     */
    public void loadDevotionalFromSqlite(View view) {

        devoCacheTried = true;
        Log.e("devo status->", "loading from sqlite");
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dayFormat = new SimpleDateFormat("EEEE, dd MMMM");
        Date date = new Date();
        todayDate = dateFormat.format(date);

        Cursor cursor = devotionalDb.getDevotional(todayDate);
        if (cursor != null && cursor.moveToFirst()) {
            // The stored column names differ from the API keys: img holds the photo link,
            // full_devo the body, further the study text, and r1 and r2 the two reading plans.
            devoTitle = cursor.getString(cursor.getColumnIndex("title"));

            if (devoTitle != null && !devoTitle.isEmpty()) {

                devoExcerpt = cursor.getString(cursor.getColumnIndex("excerpt"));
                devoPhotoLink = cursor.getString(cursor.getColumnIndex("img"));
                devoBody = cursor.getString(cursor.getColumnIndex("full_devo"));
                devoFurtherStudy = cursor.getString(cursor.getColumnIndex("further"));
                devoConfession = cursor.getString(cursor.getColumnIndex("confession"));
                devoReadingA = cursor.getString(cursor.getColumnIndex("r1"));
                devoReadingB = cursor.getString(cursor.getColumnIndex("r2"));
                cursor.close();
                todayHeadingText.setText("TODAY'S DEVOTIONAL");
                String descString = devoExcerpt + "<font color=#ff0000> 続きを読む ...</font>";
                devoDescText.setText(Html.fromHtml(descString));

                devoDescTitleText.setText(devoTitle);

                // Picasso loads the photo asynchronously, so the text appears before the image
                // does.
                Picasso.get().load(devoPhotoLink).into(devoImage);
                fullDevoText.setText(Html.fromHtml(devoBody));
                fullConfessionText.setText(Html.fromHtml(devoConfession));
                fullFurtherText.setText(Html.fromHtml("<font color=#0078d7><u>" + devoFurtherStudy + "</u></font>"));
                fullReadingAText.setText(Html.fromHtml("<font color=#0078d7><u>" + devoReadingA + "</u></font>"));
                fullReadingBText.setText(Html.fromHtml("<font color=#0078d7><u>" + devoReadingB + "</u></font>"));
            }else{
                fetchDevotionalFromCloud(view);
            }
        }else{
                Log.e("devo status->", "devo not found in sqlite, shifting to cloud");
                // This also covers a null cursor, so a lookup that returns nothing behaves the
                // same as an empty table.
                fetchDevotionalFromCloud(view);
            }
    }

    /**
     * Queries the news endpoint with the user's email, the device id and the device date. It opens
     * the news dialog for every result entry whose available is 1 and whose status is anything
     * other than 1. Failures are ignored.
     */
    public void checkNewsAlerts() {

       loginPrefs  = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        String userEmail = loginPrefs.getString("userEmail", " ");
        String url = AppConfig.newsUrl + userEmail+"&deviceid="+ AppHelper.deviceId()+"&device_date="+ AppHelper.deviceDate();

        Log.e("news>>",url);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (getActivity() == null)
                    return;
                String newsResult = new String(response);
                Log.e("news>>",newsResult);
                JSONObject apiResponse = null;
                try {
                    apiResponse = new JSONObject(newsResult);
                    JSONArray jArray = apiResponse.getJSONArray("result");
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jObject = jArray.getJSONObject(i);

                        String newsStatus = jObject.getString("status");
                        String newsAvailable = jObject.getString("available");

                        // Example: entries {available 1, status 0} and {available 1, status 1}
                        // open one dialog, while two entries that are both available with status 0
                        // open two stacked dialogs.
                        if(newsAvailable.equals("1")){
                        if(!newsStatus.equals("1")){
                            showNewsDialog();}
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
            }
        });
    }

    /**
     * Builds a bottom sheet with name, email and zone inputs; the views are kept in fields and
     * replaced each time the sheet opens. The later button shows a toast and leaves the sheet
     * open.
     */
    public void showJoinNetworkSheet(){

        final View view = getLayoutInflater().inflate(R.layout.join_network_bottomsheet, null);
        nameInput = view.findViewById(R.id.id_name);
        emailInput = view.findViewById(R.id.id_email);
        zoneSpinner = view.findViewById(R.id.textFieldZone);
        joinNowButton = view.findViewById(R.id.bt_join_now);
        joinLaterButton = view.findViewById(R.id.bt_join_later);

        BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
        dialog.setContentView(view);
        joinNowButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Checks the name first, then the email, and marks only the first empty field with
                // an error. Whitespace-only input counts as filled.
                if (nameInput.getText().toString().contentEquals("")){
                    nameInput.setError("名前を入力してください");
                }else if (emailInput.getText().toString().contentEquals("")){
                    emailInput.setError("メールアドレスを入力してください");
                }else {
                    // String.valueOf turns a missing spinner selection into the text null instead
                    // of throwing.
                    String zone = String.valueOf(zoneSpinner.getSelectedItem());
                    // The dialog is passed along so that submitVolunteerForm can close it, which
                    // it does only after a success reply.
                    submitVolunteerForm(nameInput.getText().toString(), emailInput.getText().toString(), zone, dialog);
                }
            }
        });

        joinLaterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Toast.makeText(getActivity(), "データは後で使用できるように保存されました", Toast.LENGTH_LONG).show();
            }
        });

        dialog.show();
    }

    /**
     * Copies the bundled home_sept.txt asset into the JSON store under the key home with today's
     * date. This runs only on the offline path.
     */
    public void loadHomeTextFromAssets(){

        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        todayDate = dateFormat.format(date);

        BufferedReader reader = null;
        StringBuffer buf=new StringBuffer();
        try {
            reader = new BufferedReader(
                    new InputStreamReader(getActivity().getAssets().open("home_sept.txt")));

            String mLine;
            while ((mLine = reader.readLine()) != null) {

                // Lines are appended with no separator, so line breaks are lost. For JSON text
                // this does no harm, because whitespace between tokens carries no meaning.
                buf.append(mLine);

            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String homeText = buf.toString();

        Log.i("JSON HOME FILE",homeText);

        // A failed insert is only logged. The method returns normally either way.
        if (homeContentStore.insertJson("home", homeText, todayDate)) {
            Log.e("(json)sqlite--->", "insert OK at " + todayDate);
        } else {
            Log.e("(json)sqlite--->", "someting wrong"+ todayDate);
        }

    }

    /**
     * Shows the news page for the user's email in a WebView inside an alert dialog. Caching is
     * turned off, so each opening loads fresh content.
     */
    public void showNewsDialog(){

      loginPrefs  = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        String userEmail = loginPrefs.getString("userEmail", " ");
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        WebView wv = new WebView(getActivity());
        wv.getSettings().setAppCacheEnabled(false);
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv.loadUrl("https://cms.readerapp.example/api-news/content/?email=" + userEmail);
        // The client loads any followed link in the same WebView and returns true, so navigation
        // stays inside the dialog instead of being handed to another app.
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        alert.setView(wv);
        alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    /**
     * Routes a slide by the extra string in its bundle. The upgrade text opens
     * SubscriptionActivity. The two partner texts open the same partner form, with email, locale
     * code, name and device id in the query. The three remaining texts each open a fixed ad page.
     * Each check is separate, and the compared values all differ, so at most one branch runs.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {
        // This is for ads slider clicks
        String userLocaleCode = loginPrefs.getString("user_locale_code", " ");

        if(slider.getBundle().get("extra").equals("Upgrade Your Subscription")){
            startActivity(new Intent(getActivity(), SubscriptionActivity.class));
        }
        if(slider.getBundle().get("extra").equals("Partner with us")) {
            loginPrefs = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
            String userEmail = loginPrefs.getString("userEmail", " ");
            String userName = loginPrefs.getString("userName", " ");
            String android_id = Settings.Secure.getString(getActivity().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String url = "https://cms.readerapp.example/partner/?email=" + userEmail + "&country=" + userLocaleCode + "&name=" + userName + "&deviceid=" + android_id;
            Intent launchPartnerForm = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(launchPartnerForm);
        }
        if(slider.getBundle().get("extra").equals("Sponsor A Language")) {
            loginPrefs = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
            String userEmail = loginPrefs.getString("userEmail", " ");
            String userName = loginPrefs.getString("userName", " ");
            String android_id = Settings.Secure.getString(getActivity().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            String url = "https://cms.readerapp.example/partner/?email=" + userEmail + "&country=" + userLocaleCode + "&name=" + userName + "&deviceid=" + android_id;
            Intent launchPartnerForm = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(launchPartnerForm);
        }



        // This text and the one checked next differ only by a space, and they lead to different ad
        // pages.
        if(slider.getBundle().get("extra").equals("Rhapsody Bible")) {
            Intent visitBible = new Intent(Intent.ACTION_VIEW, Uri.parse("https://cms.readerapp.example/images/ads/launch.php?d=ad3"));
            startActivity(visitBible);
        }

        if(slider.getBundle().get("extra").equals("RhapsodyBible")) {
            Intent visitBible = new Intent(Intent.ACTION_VIEW, Uri.parse("https://cms.readerapp.example/images/ads/launch.php?d=ad4"));
            startActivity(visitBible);
        }
        if(slider.getBundle().get("extra").equals("ropc")) {
            Intent visitROPC = new Intent(Intent.ACTION_VIEW, Uri.parse("https://cms.readerapp.example/images/ads/launch.php?d=ad1"));
            startActivity(visitROPC);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isAdded();
    }

    /**
     * Takes the app-wide event hub before anything else, so it is set for onStart even when the
     * custom tab setup below returns early.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        eventHub = ((App) getActivity().getApplication()).getEventHub();
        // Binding ahead of time lets the browser's custom tab service warm up and preload the give
        // page, so the sponsor chip opens faster. With no such browser no preload happens.
        String browserPackage = CustomTabsClient.getPackageName(getActivity(), null);
        if (browserPackage == null)
            return;
        CustomTabsClient.bindCustomTabsService(getActivity(), browserPackage, new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient customTabsClient) {
                Log.e("TAG", "onCustomTabsServiceConnected");
                // warmup asks the browser to start its process. mayLaunchUrl then hints the give
                // page, the same page the sponsor chip opens in onCreateView.
                customTabsClient.warmup(0L);
                CustomTabsSession session = customTabsClient.newSession(new CustomTabsCallback());
                session.mayLaunchUrl(Uri.parse("http://readerapp.example/give"), null, null);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                Log.e("TAG", "onServiceDisconnected");
            }
        });
    }

    /**
     * Builds the whole home screen and starts its requests. The three stores and the progress
     * tracker are created before any loader runs, because the devotional loaders, the asset copy
     * and the read tap all use them. Online, the news check, devotional, books and background
     * service start; offline, the stored devotional and the asset text load. The stream, ad and
     * dynamic-content requests go out in either case.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attach is false because the fragment manager adds the returned root to the container
        // itself.
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_scdhome, container, false);
        adsSlider = rootView.findViewById(R.id.id_japanese_ads_slider);

        devotionalDb = new DevotionalDatabase(getActivity());
        homeContentStore = new DatabaseHelper(getActivity());
        userProfileDb = new DatabaseHelper2(getActivity());
        progressTracker = new AppSettings(getActivity());
        joinNetworkChip = rootView.findViewById(R.id.ch_join_network);
        sponsorChip = rootView.findViewById(R.id.ch_sponsor);
        shareChip = rootView.findViewById(R.id.ch_share);
        separatorView = rootView.findViewById(R.id.v_separator);
        streamCard = rootView.findViewById(R.id.cv_stream_video);

        joinNetworkChip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showJoinNetworkSheet();
            }
        });

        // Opens the give page in a custom tab with a fixed toolbar colour. This is the page
        // already hinted to the browser in onCreate.
        sponsorChip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(Color.parseColor("#23447a"));
                CustomTabsIntent customTabsIntent = builder.build();
                Uri uri = Uri.parse("http://readerapp.example/give");
                customTabsIntent.launchUrl(getActivity(), uri);
            }
        });
        // Sends a plain-text recommendation followed by a store link through the system chooser,
        // so the user picks the target app each time.
        shareChip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Daily Reader");
                String sAux =
                        "\n"+getResources().getString(R.string.Let_me_recommend_you_this_application) +"\n\n";
                sendIntent.putExtra(Intent.EXTRA_TEXT, sAux + "https://play.google.com/store/apps/details?id=com.rhapsodyreader");
                startActivity(Intent.createChooser(sendIntent, "Daily Readerアプリを共有する"));
            }
        });
        // keyboard hide code written
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // dpWidth is the width in density-independent pixels; for example, 1080 px at density 3.0
        // gives 360 dp. It is only logged, while widthInPixels sets the confetti spread below.
        DisplayMetrics device = getActivity().getResources().getDisplayMetrics();
        float density = device.density;
        int widthInPixels = device.widthPixels;
        float dpWidth = widthInPixels / density;
        Log.e("width>>", String.valueOf(dpWidth));
        // text font
        muliTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Muli_Light.ttf");
        //login prefs

        loginPrefs = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        // The editor is kept for the one-time confetti flag set further down.
        loginPrefsEditor = loginPrefs.edit();
        subscriptionStatus = loginPrefs.getString("subscription_status", " ");
        String userName = loginPrefs.getString("userName", " ");
        // These three views come from the activity's layout, not from rootView, so the host
        // activity must contain those ids.
        greetName = getActivity().findViewById(R.id.greet_name);
        greetName.setText(userName);
        greetTitle = getActivity().findViewById(R.id.greet_title);
        profileImage = getActivity().findViewById(R.id.imageView);
        String userEmail = loginPrefs.getString("userEmail", " ");
        // Same profile photo lookup as refreshSession, so the photo shows on the first draw before
        // onResume runs.
        Cursor dbResponse = userProfileDb.getUser(userEmail);
        if (dbResponse != null && dbResponse.moveToFirst()) {
            String localImgUrl = dbResponse.getString(dbResponse.getColumnIndex("local_img_url"));

            Bitmap myBitmap = BitmapFactory.decodeFile(localImgUrl);
            profileImage.setImageBitmap(myBitmap);
        }
        dbResponse.close();
        String greetTitleString =  "ようこそ ";

        greetTitle.setText(greetTitleString);
        todayHeadingText = rootView.findViewById(R.id.textView_bookName_scd);
        relatedBooksList = rootView.findViewById(R.id.recyclerView_relatedBook_scd_1);
        commentsList = rootView.findViewById(R.id.recyclerView_comment_scd);
        dynamicContentList = rootView.findViewById(R.id.rv_dyna_content);

        relatedBookLayout = rootView.findViewById(R.id.linearLayout_relatedBook_scdetail);
        noBookText = rootView.findViewById(R.id.textView_noBookFound_scdetail);
        noCommentText = rootView.findViewById(R.id.textView_noComment_scdetail);
        devoDescTitleText = rootView.findViewById(R.id.text_desc_title);
        commentTitleText = rootView.findViewById(R.id.text_cmt_title);
        relatedTitle = rootView.findViewById(R.id.text_related_title);

        // setSelected(true) is what lets a marquee TextView scroll. It only has an effect if the
        // layout sets ellipsize to marquee.
        todayHeadingText.setSelected(true);
        todayHeadingText.setTypeface(AppHelper.typeface);
        devoDescTitleText.setTypeface(AppHelper.typeface);
        commentTitleText.setTypeface(AppHelper.typeface);
        noCommentText.setTypeface(AppHelper.typeface);
        relatedTitle.setTypeface(AppHelper.typeface);


        devoDescText = rootView.findViewById(R.id.textView_description_scdetial);

        devoImage = rootView.findViewById(R.id.imageView_scd);
        fullDevoText = rootView.findViewById(R.id.full_devotional);
        fullDevoText.setTypeface(muliTypeface);
        fullConfessionText = rootView.findViewById(R.id.full_confession);
        fullConfessionText.setTypeface(muliTypeface);

        confessionTitleText = rootView.findViewById(R.id.title_confession);
        fullFurtherText = rootView.findViewById(R.id.full_furtherstudy);
        fullFurtherText.setTypeface(muliTypeface);

        furtherTitleText = rootView.findViewById(R.id.title_furtherstudy);
        fullReadingAText = rootView.findViewById(R.id.full_readingplanA);
        fullReadingAText.setTypeface(muliTypeface);

        readingATitleText = rootView.findViewById(R.id.title_readingplanA);
        fullReadingBText = rootView.findViewById(R.id.full_readingplanB);
        fullReadingBText.setTypeface(muliTypeface);

        readingBTitleText = rootView.findViewById(R.id.title_readingplanB);



        relatedBookLayout.setVisibility(View.VISIBLE);
        noBookText.setVisibility(View.GONE);
        noCommentText.setVisibility(View.GONE);

        // Nested scrolling and focus are turned off so an enclosing scroll container moves these
        // lists with the page and they do not take focus when the view loads.
        commentsList.setHasFixedSize(true);
        commentsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        commentsList.setFocusable(false);
        commentsList.setNestedScrollingEnabled(false);

        relatedBooksList.setHasFixedSize(true);
        // Books scroll sideways in a single row. Its adapter arrives later from loadRelatedBooks.
        relatedBooksList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        relatedBooksList.setFocusable(false);
        relatedBooksList.setNestedScrollingEnabled(false);

        pclButton = rootView.findViewById(R.id.pcl_button);

        //video block
        streamThumb = rootView.findViewById(R.id.riv_stream_video);
        videoTitle = rootView.findViewById(R.id.tv_video_title);
        videoSubtitle = rootView.findViewById(R.id.tv_video_subtitle);
        videoCategory = rootView.findViewById(R.id.tv_video_category);
        playVideoLayout = rootView.findViewById(R.id.ll_play_video);

        //online check
        if (AppHelper.isNetworkAvailable(getActivity())) {
            checkNewsAlerts();
            fetchDevotionalFromCloud(rootView);
            loadRelatedBooks(rootView);
            // The background service is started only when the network is available at creation.
            getActivity().startService(new Intent(getActivity(), DevotionalService.class));

        } else {
            // If no stored devotional exists for today, this still tries the network, whose failure
            // then only ends it (the toast below already tells the user).
            loadDevotionalFromSqlite(rootView);
            loadHomeTextFromAssets();


            Toast.makeText(getActivity(), getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();

        }

        // The stream request runs whether or not the device is online. Its callback installs the
        // play tap with the found stream's url, title, id and description, so playVideoLayout has
        // no tap action until a stream arrives.
        fetchStreamVideo(new StreamCallback() {
            @Override
            public void onStreamFound(final  String stream, final String title, final String id, final String description) {

                Log.e("Stream url", stream+title+id);
                playVideoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent;

                        intent = new Intent(getActivity(), VideoActivity.class);
                        // The stream url goes both into the intent data and into the stream_url
                        // extra, next to the title, id and description extras the player reads.
                        intent.setData(Uri.parse(stream));
                        intent.putExtra("stream_url", stream);
                        intent.putExtra("EXTRA_VIDEO_TITLE", title);
                        intent.putExtra("EXTRA_VIDEO_ID", id);
                        intent.putExtra("EXTRA_VIDEO_DESCRIPTION", description);
                        intent.setAction("com.google.android.exoplayer.demo.action.VIEW");
                        startActivity(intent);

                    }
                });
            }
        });


        // Fetches the ad list and fills the slider. With success 1, each ad becomes one slide
        // whose extra is the ad id. Any other success value adds a single placeholder slide built
        // from the loading text and a bundled image.
        RequestQueue queue3 = Volley.newRequestQueue(getActivity());

        Log.e("check_ad_jap_link", "https://api.devoapi.example/api_v1/?ads&lang=japanese");

        StringRequest stringrequest = new StringRequest("https://api.devoapi.example/api_v1/?ads&lang=japanese", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("JDN SUCCESS", response);
                try {
                    JSONObject adsResponse = new JSONObject(response);
                    if (adsResponse.getInt("success")==1) {
                        JSONArray ads = adsResponse.getJSONArray("response");

                        for(int i = 0;i<ads.length();i++){
                            JSONObject ad = ads.getJSONObject(i);
                            final String ad_id = ad.getString("id");
                            String ad_name = ad.getString("name");
                            String ad_image = ad.getString("imgsrc");
                            final String ad_video_url = ad.getString("destination_url");

                            // A new map is made for each ad and holds only that ad, so the inner
                            // loop runs exactly once per ad. ad_name and ad_video_url therefore
                            // always belong to the same ad as the map entry.
                            sliderItems = new HashMap<>();

                            sliderItems.put(ad_id,ad_image);
                            for(String name : sliderItems.keySet()){
                                BaseSliderView adSlide = new TextSliderView(getActivity());
                                adSlide.description(ad_name);
                                adSlide.image(sliderItems.get(name));
                                adSlide.bundle(new Bundle());
                                adSlide.getBundle().putString("extra",name);
                                adsSlider.addSlider(adSlide);

                                // Each slide gets its own listener, which opens that ad's
                                // destination_url in a custom tab. Launch failures, such as no app
                                // that can show the page, are logged instead of crashing.
                                adSlide.setOnSliderClickListener(clickedSlider -> {
                                    try {
                                        Log.e("sliderclick", "slider has been clicked = " + ad_video_url);
                                        final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                        builder.setToolbarColor(Color.parseColor("#e54f3c"));
                                        CustomTabsIntent customTabsIntent = builder.build();
                                        Uri uri = Uri.parse(ad_video_url);
                                        customTabsIntent.launchUrl(getActivity(), uri);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                });


                            }
                        }




                    }else{
                        // The placeholder uses the loading text as both its description and its
                        // extra, so no route in onSliderClick matches it.
                        HashMap<String,Integer> file_maps = new HashMap<String, Integer>();
                        file_maps.put("読み込み中...", R.drawable.dyna_content_place_holder);



                        for(String name : file_maps.keySet()){
                            BaseSliderView textSliderView = new TextSliderView(getActivity());

                            textSliderView.description(name);
                            textSliderView.image(file_maps.get(name));
                            textSliderView.bundle(new Bundle());
                            //add your extra information
                            textSliderView.getBundle().putString("extra",name);
                            adsSlider.addSlider(textSliderView);
                        }




                    }

                } catch (JSONException e) {
                    Log.e("Real Error", e.toString());
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("REAL ERROR", error.toString());
            }
        });
        queue3.add(stringrequest);




        //read button
        devoDescText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                devoDescText.setVisibility(View.GONE);
                fullDevoText.setVisibility(View.VISIBLE);
                fullConfessionText.setVisibility(View.VISIBLE);
                confessionTitleText.setVisibility(View.VISIBLE);
                fullFurtherText.setVisibility(View.VISIBLE);
                furtherTitleText.setVisibility(View.VISIBLE);
                fullReadingAText.setVisibility(View.VISIBLE);
                readingATitleText.setVisibility(View.VISIBLE);
                fullReadingBText.setVisibility(View.VISIBLE);
                readingBTitleText.setVisibility(View.VISIBLE);

                progressTracker.saveReadDate(AppHelper.deviceDate());
            }
        });
        // These three handlers read subscriptionStatus at tap time, so a status refreshed in
        // onResume takes effect. Any status other than inactive leaves the tap with no action.
        fullReadingAText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (subscriptionStatus.equals("inactive")) {
                    showSubscribeDialog(getString(R.string.pop_scripturereading));
                }
            }
        });
        fullReadingBText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (subscriptionStatus.equals("inactive")) {
                    showSubscribeDialog(getString(R.string.pop_scripturereading));
                }
            }
        });
        fullFurtherText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (subscriptionStatus.equals("inactive")) {
                    showSubscribeDialog(getString(R.string.pop_scripturereading));
                }
            }
        });
        // Opens a fixed timeline page through ACTION_VIEW, which goes to whichever app handles web
        // links.
        pclButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://web.kingsch.at/timeline"));
                startActivity(intent);
            }
        });

      final  KonfettiView konfettiView = rootView.findViewById(R.id.viewKonfetti);
        // The Congs flag defaults to 0, so confetti plays on the first home visit after install or
        // after app data is cleared. The flag is then set to 1 with commit, which writes
        // synchronously, so even a quick exit keeps it. Later visits hide the view.
        if(loginPrefs.getString("Congs", "0").contentEquals("0")) {

            ParticleSystem party = konfettiView.build();
            party.addColors(Color.YELLOW, Color.GREEN, Color.MAGENTA);
            // A direction range of 0 to 359 degrees sends particles every way. Speeds of 1 to 5, a
            // two-second life and fade-out keep the burst short.
            party.setDirection(0.0, 359.0);
            party.setSpeed(1f, 5f);
            party.setFadeOutEnabled(true);
            party.setTimeToLive(2000L);
            party.addShapes(Shape.Square.INSTANCE, Shape.Circle.INSTANCE);
            party.addSizes(new Size(12, 5f));
            // Particles start 50 px above the top edge and spread from 50 px left of the view to
            // 50 px past the screen's width (the view's own is 0 before layout), so they fall in
            // from off screen.
            party.setPosition(-50f, widthInPixels + 50f, -50f, -50f);
            // Emits 300 particles per second for five seconds, about 1500 in all.
            party.streamFor(300, 5000L);

            loginPrefsEditor.putString("Congs", "1");
            loginPrefsEditor.commit();
        }
        else{
            konfettiView.setVisibility(View.GONE);
        }

        ArrayList<DevotionalItem> devotionalItems = new ArrayList<>();

        RequestQueue queue = Volley.newRequestQueue(getContext());


        // Each response entry becomes a DevotionalItem. A missing key throws, which aborts the
        // whole list, so in that case no adapter is set and nothing is shown.
        JsonObjectRequest itemRequest = new JsonObjectRequest(Request.Method.GET, AppConfig.baseUrl + "api_v1/?news&lang=japanese", null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {

                    Log.e("RES", response.toString());

                    JSONArray myarray = response.getJSONArray("response");

                    Log.e("JARRAY", myarray.toString());

                    for (int i = 0; i < myarray.length(); i++) {
                        JSONObject jsonObject = myarray.getJSONObject(i);

                        Log.e("JARRAY2", myarray.toString());
                        Log.e("JOBJECT", jsonObject.toString());
                        Log.e("JOBJECT2", jsonObject.getString("title"));
                        Log.e("URL", jsonObject.getString("call_to_action"));

                        DevotionalItem devotionalItem = new DevotionalItem();

                        devotionalItem.id = jsonObject.getString("id");
                        devotionalItem.title = jsonObject.getString("title");
                        devotionalItem.brief = jsonObject.getString("excerpt");
                        devotionalItem.content = jsonObject.getString("content");
                        devotionalItem.imageUrl = jsonObject.getString("img_url");
                        devotionalItem.cta = jsonObject.getString("call_to_action");
                        devotionalItem.date = jsonObject.getString("date");

                        devotionalItems.add(devotionalItem);


                    }

                    dynamicContentList = rootView.findViewById(R.id.rv_dyna_content);
                    dynamicContentList.setNestedScrollingEnabled(false);

                    // An empty response also leaves the list without an adapter or layout manager.
                    if(!devotionalItems.isEmpty()){
                        dynamicContentList.setLayoutManager(new LinearLayoutManager(getActivity()));
                        dynamicContentList.setAdapter(new DynamicContentAdapter(getActivity(), devotionalItems));
                    }

                } catch (JSONException e) {
                    Log.e("JERROR", e.toString());
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("DYNA LOG", error.toString());
            }
        });

        queue.add(itemRequest);

        return rootView;
    }

    /**
     * refreshSession runs first and also reloads loginPrefs, which the book id lookup below reads.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshSession();

        // The default is a single space, which is not empty, so handleSessionBook is called with " "
        // when no book id has been saved.
        String sessionBookId = loginPrefs.getString("sess_book_id", " ");
        if(sessionBookId!=null && !sessionBookId.isEmpty()) {
            Log.e("sess_book_id->", sessionBookId);
            AppHelper.handleSessionBook(sessionBookId);
        }
    }

    /**
     * Registration is paired with onStop, so the hub reaches this fragment only while it is
     * started. onStop unregisters before calling super.
     */
    @Override
    public void onStart() {
        super.onStart();
        eventHub.register(this);
    }

    @Override
    public void onStop() {
        eventHub.unregister(this);
        super.onStop();
    }

    /**
     * Runs right after onCreateView returns, so getView() is the root built there. The video
     * list's layout manager comes from the layout and must already be a LinearLayoutManager; here
     * it is only switched to horizontal.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        groupedVideosTitle = getView().findViewById(R.id.title_for_grouped_videos);
        videosList = getView().findViewById(R.id.recycler_view_videos);

        groupedVideosTitle.setText(getString(R.string.rhapsody_sample_vids_title));

        LinearLayoutManager mLayoutManager = (LinearLayoutManager) videosList.getLayoutManager();
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        viewMoreButton = getView().findViewById(R.id.btn_view_more_videos);
        viewMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inactive subscriptions get the video pitch dialog. Any other status asks the
                // host MainActivity to show its TV section, so that cast requires MainActivity as
                // the host.
                if (subscriptionStatus.equals("inactive")) {
                    showSubscribeDialog(getString(R.string.pop_video));
                } else{
                    ((MainActivity)getActivity()).showTvFragment();
                }
            }
                                          });

        // The cached reply is shown first so the row fills immediately. The fresh fetch then
        // redraws it and saves the new text for the next start.
        showFeaturedVideos(AppUtils.loadString(getContext(), "RESPONSE_KEY_FEATURED_VIDEOS"));
        fetchFeaturedVideos();
    }

    public void onInactiveSubscription() {
    }

    @Override
    public void onDataChanged() {

    }

    /**
     * Fetches the book archive and fills the horizontal related-books row. Every entry must have
     * id, book_title, book_cover_img and book_author; a missing key aborts parsing and leaves the
     * row without an adapter. It is called only on the online path of onCreateView.
     */
    public void loadRelatedBooks(final View view) {

        ArrayList<ArchiveBook> archiveBooks = new ArrayList<>();
        RequestQueue queue = Volley.newRequestQueue(getActivity());

        String currentUrl = AppConfig.baseUrl + "api_v1/?books&lang=japanese";


        JsonObjectRequest itemRequest = new JsonObjectRequest(Request.Method.GET, currentUrl, null, response -> {

           try {

               Log.e("ARCHIVES RES", response.toString());

               JSONArray myarray = response.getJSONArray("response");

               Log.e("ARCHIVES ARRAY", myarray.toString());

               for (int i = 0; i < myarray.length(); i++) {
                   JSONObject jsonObject = myarray.getJSONObject(i);

                   Log.e("ARCH ARRAY2", myarray.toString());



                   ArchiveBook archiveBook = new ArchiveBook();

                   archiveBook.id = jsonObject.getString("id");
                   archiveBook.title = jsonObject.getString("book_title");
                   archiveBook.coverImage = jsonObject.getString("book_cover_img");
                   String bookAuthor = jsonObject.getString("book_author");

                   archiveBooks.add(archiveBook);


               }


               // An empty archive leaves the row without an adapter, while the layout stays
               // visible as set in onCreateView.
               if(!archiveBooks.isEmpty()){
                   relatedBooksList.setAdapter(new ArchiveAdapter(getActivity(), archiveBooks));
               }






           } catch (JSONException e) {
               Log.e("volleyerror", e.toString());
           }



        }, error -> Log.e("DYNA LOG", error.toString()));


        queue.add(itemRequest);
    }

    /**
     * Sends the volunteer form as a GET request with name, email and zone encoded into the query.
     * A reply with success 1 shows a toast and closes the sheet. Any other value keeps the sheet
     * open for another try. A network error or an unparsable reply is only logged, so the sheet
     * stays open with no message.
     */
    public void submitVolunteerForm(String name, String email, String zone, BottomSheetDialog dialog) {

        RequestQueue queue = Volley.newRequestQueue(getActivity());
        // Uri.encode percent-encodes spaces and reserved characters; for example, a zone of North
        // East becomes North%20East, and an ampersand in a name cannot split the query.
        String volunteerUrl = "https://api.devoapi.example/api_v1/" + "volunteer?name=" + Uri.encode(name) + "&email=" + Uri.encode(email) + "&zone=" + Uri.encode(zone) +"&lang=japanese";



        volunteerUrl = volunteerUrl.replaceAll(" ","%20");

        Log.i("JDN", volunteerUrl);

        StringRequest stringrequest = new StringRequest(volunteerUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("JDN SUCCESS", response);
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getInt("success")==1) {
                        Toast.makeText(getActivity(), "Successfully Submitted", Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }else{
                        Toast.makeText(getActivity(), "Data Not Submitted", Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    Log.e("JDN RESPONSE ERROR", e.toString());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("JDN ERROR", error.toString());
            }
        });

        queue.add(stringrequest);

    }


    /**
     * Requests the live stream list for AppConfig.language. A non-empty list reveals the separator
     * and the stream card. An empty list leaves both as the layout has them, and the play tap then
     * gets no action.
     */
    public void fetchStreamVideo(final StreamCallback streamCallback){

        RequestQueue queue = Volley.newRequestQueue(getContext());
        String current_url = "https://api.devoapi.example/?stream&lang="+AppConfig.language;
        JsonObjectRequest videoStreamRequest = new JsonObjectRequest(Request.Method.GET, current_url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A reply that arrives after detach is dropped, so no views or callback are
                // touched.
                if (getActivity() == null)
                    return;

               try {

                   Log.e("VIDEO RES", response.toString());

                   JSONArray streamarray = response.getJSONArray("stream");

                   Log.e("video array", streamarray.toString());

                   if(streamarray!=null && streamarray.length()>0){
                       separatorView.setVisibility(View.VISIBLE);
                       streamCard.setVisibility(View.VISIBLE);
                       // Each entry overwrites the title, subtitle, category, thumbnail and
                       // streamLink, then calls the callback. With several entries the last one
                       // stays shown and playable, because each callback call replaces the play
                       // tap listener.
                       for (int i=0; i<streamarray.length(); i++) {
                           JSONObject stream = streamarray.getJSONObject(i);
                           final String videoTitleString = stream.getString("title");
                           final String videoIdString = stream.getString("video_id");
                           final String videoDescriptionString= stream.getString("sub_title");
                           videoTitle.setText(videoTitleString);
                           videoSubtitle.setText(stream.getString("sub_title"));
                           videoCategory.setText(stream.getString("category"));
                           ImageLoader.with(getActivity())
                                   .load(stream.getString("src_thumbnail"))
                                   .centerCrop()
                                   .into(streamThumb);


                           // streamLink is static, so the last link found is shared by every
                           // instance and outlives this fragment.
                           streamLink = stream.getString("src_link");
                           streamCallback.onStreamFound(streamLink, videoTitleString, videoIdString, videoDescriptionString);

                       }
                   }







               } catch (JSONException e) {
                   Log.e("video error", e.toString());
               }



            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("video log", error.toString());
            }
        });

        queue.add(videoStreamRequest);
    }


}
