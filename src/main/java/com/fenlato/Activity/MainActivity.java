/*
 * Runs the app's main screen: a navigation drawer and a bottom navigation bar swap fragments into
 * the main frame layout, and a sliding-up panel holds the audio playback fragment. onCreate wires
 * the views and listeners in order, stores the SIM country and time-zone continent in the "login"
 * preferences, asks for storage permission, imports epub files from external storage, fetches the
 * remote app configuration, sends the messaging token to the server and starts a bottom-bar
 * tutorial. Audio chosen in the audio list reaches the playback fragment through onAudioSelected,
 * which also anchors the panel. The static AppHelper.backExitEnabled flag, set by many drawer
 * choices, decides whether onBackPressed asks for a second press before leaving, and onResume
 * reloads the profile image from the local database.
 */
package com.fenlato.Activity;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenlato.Fragment.AudioPlaybackFragment;
import com.fenlato.Fragment.VideosFragment;
import com.fenlato.Fragment.ArchivesFragment;
import com.fenlato.Fragment.AudioFragment;
import com.fenlato.Fragment.DownloadFragment;
import com.fenlato.Fragment.DevotionalHomeFragment;
import com.fenlato.Fragment.BookshelfFragment;
import com.fenlato.Fragment.SettingsFragment;
import com.fenlato.Fragment.HomeFragment;
import com.fenlato.R;
import com.fenlato.Util.AppConfig;
import com.fenlato.Util.AppHelper;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import app.adapter.EmptyAdapter;
import app.core.database.BookImporter;
import app.core.database.DatabaseHelper2;
import app.model.AudioItem;
import app.core.model.AppDetails;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the callback target for the videos, audio and audio playback fragments through
 * their listener interfaces, so those fragments reach this activity rather than each other.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener , VideosFragment.VideosFragmentListener ,
        AudioFragment.AudioFragmentListener,
        AudioPlaybackFragment.AudioPlaybackListener {

    private static final String LOG_TAG = "..." + MainActivity.class.getSimpleName();
    private DrawerLayout drawerLayout;
    /**
     * Static, so it holds the toolbar of the most recently created instance of this activity.
     */
    public static Toolbar toolbar;
    public static EmptyAdapter appSync;
    /**
     * Read and cleared in onRequestPermissionsResult; when it is true at the moment storage
     * permission is granted, the download fragment is shown.
     */
    public boolean downloadPending = false;
    CircleImageView appLogo;
    String subscriptionStatus;
    TextView greetName;
    TextView greetTitle;
    TextView subName;
    private BookImporter bookImporter;
    private SlidingUpPanelLayout slidingLayout;
    private RelativeLayout topBar;
    private RelativeLayout secondaryContent;
    private BottomNavigationView bottomNav;
    private NavigationView navigationView;
    /**
     * Set by the first qualifying back press and reset by a delayed runnable 2000 ms later; while
     * it is true, the next back press finishes the task's activities.
     */
    boolean exitPending = false;
    DatabaseHelper2 dbHelper;
    /**
     * Static and reassigned from several methods; onCreate sets it before the drawer listener or
     * checkSubscriptionBugFix can read it, and the editor below is created once in onCreate and
     * reused by checkSubscriptionBugFix.
     */
    private static SharedPreferences loginPrefs;
    private static SharedPreferences.Editor loginEditor;
    /**
     * Holds the logged-in flag under isLoggedInKey, which the donate, subscription, profile and
     * logout drawer entries check before acting.
     */
    private AppHelper appPrefs;
    /**
     * Posts the state change through a Handler bound to the calling thread's looper: 1000 ms when
     * delay is true, 0 ms otherwise. Even at 0 ms the change runs after the current message
     * finishes, not inline, so code after this call still sees the old panel state.
     */
    private void setPanelStateDelayed(final SlidingUpPanelLayout.PanelState state, boolean delay) {
        long delayTime = delay ? 1000 : 0;
        new Handler().postDelayed(new java.lang.Runnable() {
            @Override
            public void run() {
                slidingLayout.setPanelState(state);
            }
        }, delayTime);

    }
    /**
     * Must run before any posted setPanelStateDelayed runnable executes, because those runnables
     * dereference slidingLayout; onCreate calls it just before the first such call.
     */
    private void initSlidingPanel() {
        topBar = findViewById(R.id.top_bar);
        secondaryContent = findViewById(R.id.secondary_content);

        // set initial states for sliding panel views
        topBar.setAlpha(1);
        // Starts fully transparent so it matches a collapsed panel, where the slide offset is 0.
        secondaryContent.setAlpha(0);

        slidingLayout = findViewById(R.id.sliding_layout);
        slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                Log.i(LOG_TAG, "onPanelStateChanged " + newState);
            }

            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                Log.i(LOG_TAG, "onPanelSlide, offset " + slideOffset);
                // fade views while sliding
                topBar.setAlpha(1f - slideOffset); // full transparent at slideOffset=1.0
                // Cross-fades the two views so their alphas always add up to 1; at offset 0.25 the
                // top bar is at 0.75 and the secondary content at 0.25.
                secondaryContent.setAlpha(slideOffset);
            }
        });
        // Tapping the faded area over the main content collapses the panel instead of passing the
        // tap through.
        slidingLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

    }
    /**
     * Anchors the panel with no delay, then hands the item to the playback fragment found by its
     * layout id; because the panel change is posted, playMedia runs first and the panel moves
     * afterwards.
     */
    @Override
    public void onAudioSelected(AudioItem aud) {

        setPanelStateDelayed(SlidingUpPanelLayout.PanelState.ANCHORED, false);
        AudioPlaybackFragment audFrag = (AudioPlaybackFragment) getSupportFragmentManager().findFragmentById(R.id.AudioPlaybackFragment);
        audFrag.playMedia(aud);
    }
    /**
     * Consumes a back press only when the panel is expanded or anchored, by collapsing it and
     * returning true; a collapsed or hidden panel, or no panel yet, returns false so the caller
     * handles the press.
     */
    private boolean handlePanelBackPress() {
        Log.d(LOG_TAG, "panelOnBackPress fired");

        if (slidingLayout != null && (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            return true;
        }
        return false;
    }

    /**
     * Handles back in a fixed order: panel first, then an open drawer, then the exit logic. When
     * none applies and backExitEnabled is false, the press neither closes anything nor leaves the
     * screen, since super.onBackPressed is not called.
     */
    @Override
    public void onBackPressed() {
        if (!handlePanelBackPress()) {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(Gravity.START)) {
                drawer.closeDrawer(Gravity.START);
            } else {
                // A second press while the flag is still set finishes this activity and all
                // activities below it in the task.
                if (exitPending) {
                    finishAffinity();
                    return;
                }
                if (AppHelper.backExitEnabled) {
                    // a second back press within two seconds closes the app
                    exitPending = true;
                    Toast.makeText(this, getResources().getString(R.string.Please_click_BACK_again_to_exit), Toast.LENGTH_SHORT).show();
                    // Example: a press at 0 s sets the flag and shows the toast, a press at 1.5 s
                    // exits, but a press at 2.5 s finds the flag already cleared and starts the
                    // cycle again with another toast.
                    new Handler().postDelayed(new java.lang.Runnable() {
                        @Override
                        public void run() {
                            exitPending = false;
                        }
                    }, 2000);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Locks the screen to portrait regardless of device rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
       AppHelper.applyWindowStyle(getWindow(), this);

        appPrefs = new AppHelper(this);
        dbHelper=new DatabaseHelper2(this);
        bookImporter=new BookImporter(this);
        toolbar = findViewById(R.id.toolbar_main);
        initSlidingPanel();
        // The panel starts hidden; the audio drawer entry reveals it collapsed and onAudioSelected
        // anchors it.
        setPanelStateDelayed(SlidingUpPanelLayout.PanelState.HIDDEN, false);
        greetName = findViewById(R.id.greet_name);
        greetName.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18f);
        greetTitle = findViewById(R.id.greet_title);
        greetTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18f);

        LinearLayout mainLayout = findViewById(R.id.linearLayout_main);//Initializing Views
        appLogo= findViewById(R.id.imageView_appLogo);

        navigationView = findViewById(R.id.nav_view);//Initializing NavigationView
        // Must precede getSupportActionBar on the next line, which returns the action bar only
        // after a toolbar has been installed.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Index 0 is the first header view inflated into the drawer; the user name from
        // preferences is written into it later.
        View header = navigationView.getHeaderView(0);// navigation header
        subName=  header.findViewById(R.id.textView_subName_nav1);
        // This anonymous listener is the one the drawer calls; the activity's own
        // onNavigationItemSelected is not registered here.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {//Performing action onItemSelected and closing drawer on ItemClick

                // Fragment entries replace the main frame content; activity entries start another
                // screen. Most entries also set AppHelper.backExitEnabled, true for screens where
                // back should offer to exit and false before opening another activity, while the
                // home and purchases entries leave it as it was.
                switch (menuItem.getItemId()){
                    case R.id.menu_home:
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.framlayout_main, new DevotionalHomeFragment(), "home");
                        fragmentTransaction.commit();
                        break;

                    case R.id.menu_audio_rus:

                        FragmentTransaction fragmentTransaction1 = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction1.replace(R.id.framlayout_main, new AudioFragment(), AudioFragment.class.getSimpleName());
                        fragmentTransaction1.commit();
                        AppHelper.backExitEnabled = true;
                        // Reveals the panel in its collapsed state one second after the audio
                        // fragment is committed.
                        setPanelStateDelayed(SlidingUpPanelLayout.PanelState.COLLAPSED,true);
                        break;


                    case R.id.menu_tv_rus:
                        FragmentTransaction fragmentTransaction2 = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction2.replace(R.id.framlayout_main, new VideosFragment(), "video");
                        fragmentTransaction2.commit();
                        AppHelper.backExitEnabled = true;
                        // Hides the panel for the video screen after one second, so the player bar
                        // does not sit over the video list.
                        setPanelStateDelayed(SlidingUpPanelLayout.PanelState.HIDDEN, true);
                        break;

                        case R.id.menu_donate:

                            boolean netstatus = AppHelper.isNetworkAvailable(MainActivity.this);
                            if (netstatus) {
                                // The payment screens open only when the device is online and the
                                // stored login flag is true; otherwise a toast explains which
                                // condition failed.
                                boolean isLoggedIn = appPrefs.prefs.getBoolean(appPrefs.isLoggedInKey, false);
                                if (isLoggedIn) {
                                    // the payment screen depends on the user's continent
                                    if ( loginPrefs.getString("user_locale_continent", "").contentEquals("Africa")){
                                        // "Africa" is compared with the first segment of the
                                        // default time-zone ID stored in onCreate, for example
                                        // "Africa/Lagos" gives "Africa"; any other continent opens
                                        // the other partner screen.
                                        Intent intent=new Intent(MainActivity.this,PartnerRaveActivity.class);
                                        startActivity(intent);
                                    }
                                    else{
                                        Intent intent=new Intent(MainActivity.this,PartnerStripeActivity.class);
                                        startActivity(intent);
                                    }

                                } else
                                    Toast.makeText(MainActivity.this, getResources().getString(R.string.you_have_not_login), Toast.LENGTH_SHORT).show();

                            } else {
                                Toast.makeText(MainActivity.this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
                            }


                        break;

                    case R.id.menu_subscription:
                        boolean netstat = AppHelper.isNetworkAvailable(MainActivity.this);
                        if (netstat) {
                            boolean isLoggedIn = appPrefs.prefs.getBoolean(appPrefs.isLoggedInKey, false);
                            if (isLoggedIn) {
                                    Intent i = new Intent(MainActivity.this, SubscriptionMain.class);
                                    startActivity(i);

                            } else
                                    Toast.makeText(MainActivity.this, getResources().getString(R.string.you_have_not_login), Toast.LENGTH_SHORT).show();

                        }else
                               Toast.makeText(MainActivity.this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
                               // Despite its indentation, this runs on every subscription tap,
                               // online or not, because the else above governs only the toast.
                               AppHelper.backExitEnabled = true;


                        break;

                    case R.id.menu_purchases:

                        FragmentTransaction fragmentTransaction7 = getSupportFragmentManager().beginTransaction();
                        // Shows the bookshelf fragment under the tag "download", the same tag the
                        // post-permission download screen uses.
                        fragmentTransaction7.replace(R.id.framlayout_main, new BookshelfFragment(), "download");
                        fragmentTransaction7.commit();

                        break;


                    case R.id.menu_share_rus:
                    // Builds a plain-text share intent with a subject and a recommendation
                    // message, then lets the system chooser pick the target app.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Rhapsody of Realities");
                    String strShareMessage = "\n" +getResources().getString(R.string.Let_me_recommend_you_this_application) + "\n\n";
                    strShareMessage = strShareMessage + "https://play.google.com/store/apps/details?id=com.fenlato";
                    sendIntent.putExtra(Intent.EXTRA_TEXT, strShareMessage);

                    startActivity(Intent.createChooser(sendIntent, "Rhapsodyアプリを共有する"));
                    AppHelper.backExitEnabled = true;

                    break;


                    case R.id.menu_prayer_rus:

                        // Opening the prayer, testimony and support screens sets backExitEnabled
                        // to false before leaving this activity.
                        Intent startIntent = new Intent(MainActivity.this, PrayerRequestActivity.class);
                        startActivity(startIntent);
                        AppHelper.backExitEnabled = false;

                        break;


                    case R.id.menu_testimony_rus:
                        Intent startI1 = new Intent(MainActivity.this, NewTestimonyActivity.class);
                        startActivity(startI1);
                        AppHelper.backExitEnabled = false;

                        break;



                    case R.id.menu_support:
                        Intent startI2 = new Intent(MainActivity.this, SupportActivity.class);
                        startActivity(startI2);
                        AppHelper.backExitEnabled = false;

                        break;


                    case R.id.menu_profile:
                        // The profile screen needs both a network connection and a stored login;
                        // each missing condition gets its own toast.
                        boolean netstatus1 = AppHelper.isNetworkAvailable(MainActivity.this);
                        if (netstatus1) {
                            boolean isLoggedIn = appPrefs.prefs.getBoolean(appPrefs.isLoggedInKey, false);
                            if (isLoggedIn) {
                                Intent startI4 = new Intent(MainActivity.this, ProfileActivity.class);
                                startActivity(startI4);

                            } else
                                Toast.makeText(MainActivity.this, getResources().getString(R.string.you_have_not_login), Toast.LENGTH_SHORT).show();

                        }else
                            Toast.makeText(MainActivity.this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();


                        break;

                    case R.id.menu_logout:

                        // Either branch ends on the login screen with this task's activities
                        // finished; a logged-in user first has the local user data cleared and the
                        // login flag written false with a synchronous commit, so the flag is
                        // stored before finishAffinity runs.
                        boolean isLoggedIn = appPrefs.prefs.getBoolean(appPrefs.isLoggedInKey, false);

                        if (isLoggedIn) {
                            dbHelper.clearUserData();
                            appPrefs.editor.putBoolean(appPrefs.isLoggedInKey,false);
                            appPrefs.editor.commit();
                            startActivity(new Intent(MainActivity.this, LoginActivity.class));
                            finishAffinity();

                        } else {
                            startActivity(new Intent(MainActivity.this, LoginActivity.class));
                            finishAffinity();
                        }

                        break;

                    case R.id.menu_settings:

                        AppHelper.backExitEnabled = false;
                        FragmentTransaction fragmentTransaction3 = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction3.replace(R.id.framlayout_main, new SettingsFragment(), "settings");
                        fragmentTransaction3.commit();
                        // Hides the panel one second after the settings fragment is committed.
                        setPanelStateDelayed(SlidingUpPanelLayout.PanelState.HIDDEN, true);

                        break;

                }

                // Closes the drawer after every item, including those that start another activity.
                drawerLayout.closeDrawers();             //Closing drawer on item click
                return true;
            }
        });

        if (getIntent().getStringExtra("action") != null && !getIntent().getStringExtra("action").isEmpty()) {
            // notification has data to handle
            Log.e("intent->", getIntent().getStringExtra("action"));
            if (getIntent().getStringExtra("action").equals("video")) {
            }
        }

        //Init SharedPreference
        loginPrefs = getSharedPreferences("login", Context.MODE_PRIVATE);
        // The editor is kept in a static field so checkSubscriptionBugFix can write through it
        // later. The continent is the part of the default time-zone ID before the first slash, so
        // "America/New_York" is stored as "America", and the SIM country code is stored
        // lower-cased.
        loginEditor = loginPrefs.edit();
        // the user's country (the SIM's) and continent (the time zone's), read by the payment screens
        loginEditor.putString("user_locale_code", ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso().toLowerCase())
                .putString("user_locale_continent", TimeZone.getDefault().getID().split("/")[0]).commit();

        subscriptionStatus=loginPrefs.getString("subscription_status", null);
        String userName = loginPrefs.getString("userName", null);
        if(subscriptionStatus!=null &&!subscriptionStatus.isEmpty() ){
            if(!subscriptionStatus.equals("inactive")){
            }
            if(subscriptionStatus.equals("active") ){
            }
        }
        //read profile image from db
        String userEmail=loginPrefs.getString("userEmail", " ");
        // Looks up the local user row by the email stored at login, falling back to a single space
        // when no email is saved.
        Cursor cur=dbHelper.getUser(userEmail);

        if(cur.getCount()==0) {
            if (cur.moveToFirst()) {
                String img_url = cur.getString(cur.getColumnIndex("local_img_url"));
                if (!TextUtils.isEmpty(img_url)){
                    appLogo.setImageBitmap(BitmapFactory.decodeFile(img_url));
                }
                else
                    appLogo.setVisibility(View.GONE);

                Log.e("check profile found-->",img_url);
            }
        }
        // Closes the cursor whether or not a row was read.
        cur.close();

        drawerLayout = findViewById(R.id.drawer_layout);//Initializing Drawer Layout and ActionBarToggle
        // Connects the drawer to the toolbar's navigation button so tapping it opens and closes
        // the drawer.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this,drawerLayout,toolbar,R.string.navigation_drawer_open,R.string.navigation_drawer_close){
        };


        //Setting the actionbarToggle to drawer layout
        drawerLayout.addDrawerListener(actionBarDrawerToggle);

        // Aligns the toggle's indicator with the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();

        // Replaces the toggle's icon set by syncState with the app's own side-navigation drawable.
        toolbar.setNavigationIcon(R.drawable.icons_sidenav);

        subName.setText(userName);

        // On recreation the fragment manager restores the fragments it already held, so only a
        // fresh launch adds the home fragment under the tag "home" and turns back-exit on.
        if (savedInstanceState !=null) {
            DevotionalHomeFragment fragment1 = (DevotionalHomeFragment) getSupportFragmentManager().findFragmentByTag("home");
        } else {
            DevotionalHomeFragment fragment1 = new DevotionalHomeFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.framlayout_main, fragment1, "home");
            ft.commit();
            AppHelper.backExitEnabled = true;
        }

        //get storage permission
        requestStoragePermission();

        // The flag reflects earlier results or the pre-Marshmallow shortcut in
        // requestStoragePermission; a grant that arrives later in onRequestPermissionsResult does
        // not start an import from there.
        if(AppHelper.storagePermissionGranted){
            importEbookFiles();
        }

        // The remote configuration is requested only when a network is available; offline, the
        // user gets a toast instead.
        if(AppHelper.isNetworkAvailable(MainActivity.this))
            loadAppConfig();
        else
            Toast.makeText(MainActivity.this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();

        // Fetches the messaging instance token asynchronously; on success it is sent with the
        // stored email through sendTokenToServer, and on failure the exception is logged and
        // nothing is sent.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.e("FCM", "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        sendTokenToServer(token);


                    }
                });

        // Subscribes this device to the "ror" messaging topic on every creation of the activity.
        FirebaseMessaging.getInstance().subscribeToTopic("ror");

        // Create channel to show notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from API 26, so the channel with the default id and
            // name is created only on those versions, at low importance.
            String channelId  = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, importance));
        }

        // Log any data that came with a tapped notification message.
        if (getIntent().getExtras() != null) {
            // Logs every extra on the launching intent, which includes the data of a tapped
            // notification.
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                Log.e("FCMEK", "Key: " + key + " Value: " + value);
            }
        }

        //init Bottom Navigation
        bottomNav = findViewById(R.id.bt_nav_menu);
        // Each bottom-bar item replaces the main frame content with a new fragment and returns
        // true so the item shows as selected; unlike the drawer, these items leave backExitEnabled
        // and the panel state untouched.
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull android.view.MenuItem menuItem) {

                switch (menuItem.getItemId()){

                    case R.id.bt_nav_store :
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.framlayout_main, new HomeFragment(),"category");
                        fragmentTransaction.commit();
                        break;

                    case R.id.bt_nav_audio :
                        FragmentTransaction fragmentTransaction4 = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction4.replace(R.id.framlayout_main, new AudioFragment(), AudioFragment.class.getSimpleName());
                        fragmentTransaction4.commit();

                        break;

                    case R.id.bt_nav_purchases :
                        FragmentTransaction fragmentTransaction1 = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction1.replace(R.id.framlayout_main, new ArchivesFragment(),"Archives");
                        fragmentTransaction1.commit();


                        break;

                    case R.id.bt_nav_downloads :
                        FragmentTransaction fragmentTransaction3 = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction3.replace(R.id.framlayout_main, new DownloadFragment(),"library");
                        fragmentTransaction3.commit();
                        break;

                    case R.id.bt_nav_home:
                        FragmentTransaction fragmentTransaction5 = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction5.replace(R.id.framlayout_main, new DevotionalHomeFragment(),"home");
                        fragmentTransaction5.commit();
                        break;
                }
                return true;
            }
        });

        // set up tutorial targets for the bottom navigation
        TapTargetSequence tutorial = new TapTargetSequence(this);
        // Builds a three-step tutorial over the home, downloads and purchases buttons; the first
        // target uses the library's default colours and the other two share the app's colour
        // scheme. It starts each time onCreate runs.
        TapTarget[] targets = new TapTarget[3];
        targets[0] = TapTarget.forView(findViewById(R.id.bt_nav_home), "Your home for News and Content");
        TapTarget downloadsTarget = TapTarget.forView(findViewById(R.id.bt_nav_downloads), "This is where your downloaded items are stored");
        downloadsTarget.dimColor(android.R.color.black);
        downloadsTarget.outerCircleColor(R.color.colorPrimaryDark);
        downloadsTarget.targetCircleColor(R.color.colorPrimary);
        downloadsTarget.textColor(android.R.color.white);
        targets[1] = downloadsTarget;
        TapTarget purchasesTarget = TapTarget.forView(findViewById(R.id.bt_nav_purchases), "This is where your downloaded items are stored");
        purchasesTarget.dimColor(android.R.color.black);
        purchasesTarget.outerCircleColor(R.color.colorPrimaryDark);
        purchasesTarget.targetCircleColor(R.color.colorPrimary);
        purchasesTarget.textColor(android.R.color.white);
        targets[2] = purchasesTarget;
        tutorial.targets(targets);
        tutorial.listener(new TapTargetSequence.Listener() {
            @Override
            public void onSequenceFinish() {
            }

            @Override
            public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
            }

            @Override
            public void onSequenceCanceled(TapTarget lastTarget) {
            }
        });
        tutorial.start();

    }//End of onCreate

    /**
     * Flips the item's checked state and closes the drawer, returning true for every item id.
     */
    @Override
    public boolean onNavigationItemSelected(android.view.MenuItem item) {

        //Checking if the item is in checked state or not, if not make it in checked state
        if (item.isChecked()) item.setChecked(false);
        else item.setChecked(true);

        //Closing drawer on item click
        drawerLayout.closeDrawers();

        switch (item.getItemId()) {


            case R.id.menu_home:

                return true;




            default:


                return true;


        }
    }

    /**
     * Request code 101 matches the request made in requestStoragePermission. Only the first result
     * is checked, which is WRITE_EXTERNAL_STORAGE in that request's order, and an empty result
     * array counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 101) {

            boolean continueProcessing = (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED);
            if (continueProcessing) {

                // we have the permission
                // now you are good to go
                AppHelper.storagePermissionGranted = true;
                // A download that waited for the permission is shown now, and the pending flag is
                // cleared first so it runs once.
                if(downloadPending) {
                    downloadPending=false;
                    FragmentTransaction fragmentTransaction3 = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction3.replace(R.id.framlayout_main, new DownloadFragment(), "download");
                    fragmentTransaction3.commit();
                    AppHelper.backExitEnabled = true;
                }

            }

            if(!continueProcessing){
                Toast.makeText(MainActivity.this, getResources().getString(R.string.cannot_use_save_permission), Toast.LENGTH_SHORT).show();
                AppHelper.storagePermissionGranted = false;
            }

        }
    }
    /**
     * Reloads the profile image each time the activity returns to the foreground, for example
     * after the profile screen changes it.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshProfile();
    }
    public void requestStoragePermission(){
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE + "android.permission.WRITE_INTERNAL_STORAGE" + Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Below API 23 permissions are granted at install time, so the flag is set directly;
            // from API 23 the request is made at runtime and its answer arrives in
            // onRequestPermissionsResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                MainActivity.this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, "android.permission.WRITE_INTERNAL_STORAGE", Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
            } else
                //no need to request permission
                AppHelper.storagePermissionGranted = true;

        }
    }
    /**
     * Works in two steps: a date-gated check that may trigger checkSubscriptionBugFix when either
     * of two specific epub files exists, then a scan of the AndroidEBook folder that imports each
     * epub found. Example: "filename-76.epub" gives book id "76", with the cover path ending in
     * "Image-76.jpg".
     */
    public void importEbookFiles(){
        String folderPath = Environment.getExternalStorageDirectory()
                + "/AndroidEBook/";
        try {
            SimpleDateFormat sdfSystem = new SimpleDateFormat("yyyy-MM-dd");
            // Formatting and parsing back with the same pattern drops the time of day, so the
            // comparison is made between calendar days.
            Date date1 = sdfSystem.parse(sdfSystem.format(new Date()));

            Date date2 = sdfSystem.parse("2019-08-24");

            // True only while today is earlier than the fixed date, so the check stops running
            // once that day is reached.
            boolean isAfter = date2.after(date1);
            if(isAfter){
                File mPath76 = new File(folderPath + "filename-76.epub");
                File mPath82 = new File(folderPath + "filename-82.epub");
                String bug_check= loginPrefs.getString("bug_status",null);
                if(!mPath76.exists() && !mPath82.exists())
                    Log.e("BOOK","NOT RUNNING AGAIN");
                else{
                    Log.e("BOOK","EXISTS");
                    // checkSubscriptionBugFix stores "true" under bug_status after a successful
                    // update, so once that happens the call is skipped on later imports.
                    if(bug_check==null || !bug_check.contains("true")) {
                        checkSubscriptionBugFix();
                        Log.e("BOOK BUG","false");
                    }
                }

            }

        }
        catch (Exception ex){ ex.printStackTrace();
        }
        File mDirectory = new File(folderPath);

        if(mDirectory.exists()) {
            File[] files = mDirectory.listFiles();
            for (File file : files) {
                // Matches ".epub" anywhere in the name, not only as the extension, and skips
                // directories.
                if (file.isFile() && file.getName().contains(".epub")) {
                    String bookId = file.getName().replace("filename-", "").replace(".epub", "");
                    // Each import passes an empty title, a fixed author and cover and book paths
                    // derived from the id.
                    bookImporter.importBook(bookId, "", "/storage/emulated/0/AndroidEBook/Image-" + bookId + ".jpg"
                            , "Example Author", "/storage/emulated/0/AndroidEBook/filename-" + bookId + ".epub");
                }
            }
        }
    }


    /**
     * Reloads the "login" preferences, finds the user row by stored email and decodes the saved
     * image path into the logo view. Unlike onCreate, an empty path leaves the current image and
     * its visibility unchanged.
     */
    public void refreshProfile(){
        loginPrefs = getSharedPreferences("login", Context.MODE_PRIVATE);
        subscriptionStatus=loginPrefs.getString("subscription_status", " ");
        if(subscriptionStatus!=null && !subscriptionStatus.isEmpty()) {
            if (!subscriptionStatus.equals("inactive")) {
            }
            if (subscriptionStatus.equals("active")) {
            }
        }

        //read profile image from db
        String userEmail=loginPrefs.getString("userEmail", "");
        Cursor cur=dbHelper.getUser(userEmail);


        // A null cursor is skipped; otherwise the cursor is closed after reading the first row.
        if(cur!=null) {
            if (cur.moveToFirst()) {
                String img_url = cur.getString(cur.getColumnIndex("local_img_url"));
                if (!TextUtils.isEmpty(img_url))
                    appLogo.setImageBitmap(BitmapFactory.decodeFile(img_url));
            }
            cur.close();
        }

    }
    /**
     * Performs the same switch as the drawer's video entry but builds the fragment through
     * newInstance with its TAG, and also closes the drawer itself.
     */
    public void showTvFragment(){
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.framlayout_main, VideosFragment.newInstance(null, null), VideosFragment.TAG);
        fragmentTransaction.commit();
        AppHelper.backExitEnabled = true;
        drawerLayout.closeDrawers();

        setPanelStateDelayed(SlidingUpPanelLayout.PanelState.HIDDEN, true);
    }
    /**
     * Sends the stored email and the device date to the subscriber endpoint. For each result entry
     * with success "1" it marks the user's subscription active and monthly in the database; when
     * that update reports success it stores the status and bug_status and relaunches this activity
     * with its current intent.
     */
    public void checkSubscriptionBugFix(){
        loginPrefs = getSharedPreferences("login", Context.MODE_PRIVATE);
        final String emailValue=loginPrefs.getString("userEmail", null);
        String app_api_url="https://backend.example/api_subscriber_bugfix.php?email="+emailValue+"&devicedate="+ AppHelper.deviceDate();
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(app_api_url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String response = new String(responseBody);
                Log.e("BOOK res-->",response);
                try {
                    JSONObject outerObject = new JSONObject(response);

                    JSONArray result_array = outerObject.getJSONArray("result");

                    for (int j = 0; j < result_array.length(); j++) {

                        JSONObject jsonObject = result_array.getJSONObject(j);

                        String success1 = jsonObject.getString("success");


                        if ((success1.equals("1")) ) {
                            if(dbHelper.updateSubscription("active",emailValue,"monthly")){
                                loginEditor.putString("subscription_status", "active");
                                loginEditor.putString("bug_status", "true");
                                loginEditor.commit();
                                // Starts a new instance of this activity with the same intent so
                                // the new subscription state is read from preferences on creation.
                                startActivity(getIntent());
                            }





                        }

                    }//End of loop

                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            // Failures are ignored, so bug_status stays unset and the check runs again on the next
            // import while the date gate still allows it.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });

    }
    /**
     * Fetches the app details JSON and, for each entry in the EBOOK_APP array, builds a new
     * AppConfig.appDetails, so the last entry wins; each entry's version is also compared with the
     * installed version name.
     */
    public void loadAppConfig(){


        AsyncHttpClient client = new AsyncHttpClient();

        client.get(AppConfig.appDetailsUrl, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                Log.d("Response", new String(responseBody));
                final String response = new String(responseBody);
                try {
                    JSONObject obj = new JSONObject(response);
                    JSONArray jsonArray = obj.getJSONArray("EBOOK_APP");
                    for (int i = 0; i < jsonArray.length(); i++) {

                        //getting the json object from the json array
                        JSONObject subObject = jsonArray.getJSONObject(i);
                        String appName = subObject.getString("app_name");
                        String appLogo = subObject.getString("app_logo");
                        String appVersion = subObject.getString("app_version");
                        String appAuthor = subObject.getString("app_author");
                        String appContact = subObject.getString("app_contact");
                        String appEmail = subObject.getString("app_email");
                        String appWebsite = subObject.getString("app_website");
                        String appDescription = subObject.getString("app_description");
                        String appPrivacyPolicy = subObject.getString("app_privacy_policy");

                        String publisherId = subObject.getString("publisher_id");
                        // The keys are read as spelled, so the server must use these exact names;
                        // Boolean.parseBoolean yields true only for "true" in any case, and any
                        // other text gives false.
                        boolean interstitialAd = Boolean.parseBoolean(subObject.getString("interstital_ad"));
                        String interstitialAdId = subObject.getString("interstital_ad_id");
                        String interstitialAdClick = subObject.getString("interstital_ad_click");

                        boolean bannerAd = Boolean.parseBoolean(subObject.getString("banner_ad"));
                        String bannerAdId = subObject.getString("banner_ad_id");


                        // Replaces the shared app details that other screens read from AppConfig.
                        AppConfig.appDetails = new AppDetails(appName,appLogo,appVersion,appAuthor,appContact,appEmail,appWebsite,appDescription,appPrivacyPolicy,
                                publisherId,interstitialAdId,interstitialAdClick,bannerAdId,interstitialAd,bannerAd);

                        // Example: installed "1.9" and server "1.10" compare 10 against 9 in the
                        // second part, so the optional update screen opens with the new version in
                        // its title and text.
                        if (isNewerVersion(appVersion, getPackageManager().getPackageInfo(getPackageName(), 0).versionName)) {
                            startActivity(new Intent(MainActivity.this, UpdateActivity.class).putExtra("UPDATE_TYPE", "optional")
                                    .putExtra("UPDATE_TITLE", getString(R.string.update_title, appVersion))
                                    .putExtra("UPDATE_CONTENT", getString(R.string.update_content, appVersion)));
                        }
                    }
                } catch (JSONException | PackageManager.NameNotFoundException e) {
                    // A missing key or the package lookup failing stops processing the remaining
                    // entries; details already assigned stay in place.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });

    }
    /** Whether the dotted latest version is above the installed one, part by part as numbers ("1.10" is above "1.9"). */
    private static boolean isNewerVersion(String latestVersion, String installedVersion) {
        // Splits on a literal dot, since split takes a regular expression and an unescaped dot
        // would match every character.
        String[] latest = latestVersion.split("\\."), installed = installedVersion.split("\\.");
        for (int i = 0; i < Math.max(latest.length, installed.length); i++) {
            // A missing part counts as 0, so "1.2" and "1.2.0" are equal and give false, while
            // "2.0.1" against "2.0" finds 1 minus 0 at the third part and gives true.
            int difference = Integer.parseInt(i < latest.length ? latest[i] : "0") - Integer.parseInt(i < installed.length ? installed[i] : "0");
            if (difference != 0) return difference > 0;
        }
        return false;
    }
    /**
     * Passes the list to the playback fragment found by its layout id, the same fragment
     * onAudioSelected uses.
     */
    public void updateAudioList(final ArrayList<AudioItem> array){
        Log.d(LOG_TAG, "Updating frag list");
        AudioPlaybackFragment fragment = (AudioPlaybackFragment) getSupportFragmentManager().findFragmentById(R.id.AudioPlaybackFragment);
        fragment.updateMediaList(array);
    }
    /**
     * Builds the request by appending the token and the stored email to the configured token URL
     * and sends it with a GET; the response is parsed and logged, and failures are ignored.
     */
    public void sendTokenToServer(String regID){
        loginPrefs = getSharedPreferences("login", Context.MODE_PRIVATE);
        String userEmail=loginPrefs.getString("userEmail", null);

        //init the get request
        final String app_api_url = AppConfig.fcmTokenUrl + regID + "&email=" + userEmail;

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(app_api_url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String response = new String(responseBody);
                Log.e("fcmlink", response);
                try {
                    JSONObject outerObject = new JSONObject(response);

                    JSONArray result_array = outerObject.getJSONArray("result");

                    for (int j = 0; j < result_array.length(); j++) {

                        JSONObject jsonObject = result_array.getJSONObject(j);

                        String success1 = jsonObject.getString("success");

                        if ((success1.equals("1")) ) {
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });

    }

}
