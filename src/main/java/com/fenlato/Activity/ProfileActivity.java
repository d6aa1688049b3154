/*
 * Shows the signed-in user's profile screen. A Volley request keyed by the stored user email fills
 * in name, email and zone, and the profile picture comes from a local database row that is re-read
 * on every resume. Zone choices are read from an assets JSON file into a spinner backed by
 * MapSpinnerAdapter, whose rows are entries mapping zone id to zone name. The update button sends
 * the chosen id and name to a server and, on success, saves them with the spinner position in the
 * "login" preferences; applyZoneState then reads those preferences to show or hide the zone
 * section and refreshes the profile, and fetchProfile uses the saved position to restore the
 * spinner. A chip field collects comma-separated emails, which the buy-for-another button echoes
 * in a toast.
 */
package com.fenlato.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.hootsuite.nachos.ChipConfiguration;
import com.hootsuite.nachos.NachoTextView;
import com.hootsuite.nachos.chip.ChipSpan;
import com.hootsuite.nachos.chip.ChipSpanChipCreator;
import com.hootsuite.nachos.tokenizer.SpanChipTokenizer;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenlato.R;
import com.fenlato.Util.AppConfig;
import com.fenlato.Util.AppHelper;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import app.core.database.DatabaseHelper2;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity {

    public Toolbar toolbar;
    /**
     * nameText and emailText are filled from each profile response; zoneText and userZoneText both
     * receive the same zone name.
     */
    private TextView nameText, emailText,zoneText,userZoneText;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private LinearLayout zoneLayout;
    private Button updateZoneButton;
    /**
     * Keyed by zone_id with zone names as values, so spinner positions follow the order of
     * zones.json.
     */
    private MapSpinnerAdapter<String, String> zoneAdapter;

    private Spinner zoneSpinner;
    /**
     * Set by the spinner listener and read by the update button; they stay null until the spinner
     * reports a selection.
     */
    private String selectedZoneName,selectedZoneId;
    DatabaseHelper2 userDatabase;

    private AppHelper prefsHelper;

    CircleImageView profileImage;
    /**
     * name, email and phone are cached from the latest profile response so the edit menu item can
     * forward them; they are null until the first response arrives.
     */
    private String name;
    private String email;
    private String phone;
    private ProgressBar progressBar;

    Button buyForAnotherButton, subscriptionButton;

    /**
     * Suggestion source for the chip field; the ArrayAdapter is built over this same list
     * instance.
     */
    ArrayList<String> zoneNames;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // Fixed to portrait, so the activity is not recreated by rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AppHelper.applyWindowStyle(getWindow(),ProfileActivity.this);

        prefsHelper = new AppHelper(this);

        userDatabase = new DatabaseHelper2(this);

        toolbar = findViewById(R.id.toolbar_profile);

        toolbar.setTitle(getResources().getString(R.string.edit_profile));
        setSupportActionBar(toolbar);
        //add back arrow to toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        zoneNames = new ArrayList<>();
        progressBar=findViewById(R.id.progressbar_profile);

        nameText = findViewById(R.id.textView_name_profile);
        emailText = findViewById(R.id.textView_email_profile);
        TextView phoneText = findViewById(R.id.textView_phone_profile);
        TextView statusText = findViewById(R.id.textView_status_profile);
        TextView planText = findViewById(R.id.txt_plan);
        TextView endDateText = findViewById(R.id.textView_status_profilex);
        // The chip field holds recipient emails for the buy-for-another button.
        final NachoTextView nachoTextView = findViewById(R.id.textView_status_profile2);
        nachoTextView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, zoneNames));
        nachoTextView.enableEditChipOnTouch(true, true);
        // Typing a space ends the current token and turns it into a chip.
        nachoTextView.addChipTerminator(' ', 2);

        zoneLayout=findViewById(R.id.ll_zone_layout);
        updateZoneButton=findViewById(R.id.btn_update_zone);
        zoneSpinner=findViewById(R.id.spinner_partner_zone);
        zoneText=findViewById(R.id.tv_zone);
        userZoneText=findViewById(R.id.tv_user_zone);
        subscriptionButton=findViewById(R.id.btn_update_subscription);

        subscriptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ProfileActivity.this, SubscriptionActivity.class));
            }
        });
        Log.d("Zones",readZonesJson());
        try {

            // Each array element must carry "zone_id" and "zonal_name"; a missing key throws
            // JSONException, which is caught below and leaves the spinner without an adapter.
            JSONArray zones = new JSONArray(readZonesJson());
            // LinkedHashMap keeps file order, so the spinner index later stored as "zone_position"
            // points back at the same zone.
            LinkedHashMap<String,String> zonesById = new LinkedHashMap<>();
            for(int i = 0; i < zones.length(); i++){
                JSONObject jsonobject = zones.getJSONObject(i);
                Log.e("zone ID-->",jsonobject.getString("zone_id"));
                // A repeated zone_id replaces the earlier name but keeps the entry's first
                // position.
                zonesById.put(jsonobject.getString("zone_id"), jsonobject.getString("zonal_name"));
                Log.d("Hash Zone",zonesById.toString());

            }
            zoneAdapter = new MapSpinnerAdapter<>(this,
                    android.R.layout.simple_spinner_item, zonesById);
            zoneAdapter.setDropDownResource(android.R.layout.simple_spinner_dropdown_item);
            zoneSpinner.setAdapter(zoneAdapter);

            zoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // the selected item is a map entry whose text is "id=name"
                    String entry=zoneSpinner.getItemAtPosition(i).toString();
                    // Entry toString gives "key=value", so an entry mapping "3" to "Tokyo" yields
                    // id "3" and name "Tokyo".
                    String[] zoneParts = entry.split("=");
                    selectedZoneId=zoneParts[0];
                    selectedZoneName=zoneParts[1];
                    Log.e("key",zoneParts[0]);
                    Log.e("value",zoneParts[1]);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Opened after the spinner is built and before applyZoneState, which reads and writes this
        // file.
        prefs=getSharedPreferences("login",MODE_PRIVATE);
        prefsEditor=prefs.edit();
        // Decides whether the zone section is shown, and also requests the profile.
        applyZoneState();

        updateZoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress bar stays visible until the server answers.
                progressBar.setVisibility(View.VISIBLE);
                String email=prefs.getString("userEmail",null);
                // Sends the selected zone name and id, the stored login email and the app language
                // as query parameters.
                String updateZoneUrl= "https://api.zone-service.example/auth.php?zonal&zone_name="+selectedZoneName+
                        "&email="+email+"&lang="+AppConfig.language+"&zone_id="+selectedZoneId;
                Log.e("Zone spinner",updateZoneUrl);
                AsyncHttpClient client = new AsyncHttpClient();
                client.setTimeout(100000000);
                client.get(updateZoneUrl, null, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        Log.e("profile update>>",new String(responseBody));
                        String response=new String(responseBody);
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            // A status of 1 means the server accepted the change; any other status
                            // shows the server's "response" text instead.
                            int status=jsonObject.getInt("status");
                            String responseMessage=jsonObject.getString("response");
                            if(status==1){
                                progressBar.setVisibility(View.GONE);
                                zoneText.setText(selectedZoneName);

                                prefsEditor.putString("zone",selectedZoneName);
                                prefsEditor.putString("zone_id",selectedZoneId);
                                // The index is saved as a string; fetchProfile parses it back to
                                // restore the spinner selection.
                                prefsEditor.putString("zone_position",String.valueOf(zoneSpinner.getSelectedItemPosition()));
                                prefsEditor.apply();
                                // The saved name no longer contains "default", so this shows the
                                // zone section and refetches the profile.
                                applyZoneState();
                                Toast.makeText(getApplicationContext(),"エリアが正常に更新されました",Toast.LENGTH_LONG).show();
                            }else{
                                progressBar.setVisibility(View.GONE);

                                Toast.makeText(getApplicationContext(),responseMessage,Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // On a network failure only the progress bar is hidden; no preference
                        // changes.
                        progressBar.setVisibility(View.GONE);
                    }
                });

            }
        });
        // Each chip is drawn with the account icon on its left.
        nachoTextView.setChipTokenizer(new SpanChipTokenizer<>(this, new ChipSpanChipCreator() {
            @Override
            public void configureChip(ChipSpan chip, ChipConfiguration chipConfiguration) {
                super.configureChip(chip, chipConfiguration);
                chip.setShowIconOnLeft(true);
            }

            @Override
            public ChipSpan createChip(Context context, CharSequence text, Object data) {
                return new ChipSpan(context, text, ContextCompat.getDrawable(ProfileActivity.this, R.drawable.baseline_account_circle_white_18dp), data);
            }


        }, ChipSpan.class));


        buyForAnotherButton=findViewById(R.id.btn_buyfor_another);

        buyForAnotherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String selectedEmails = nachoTextView.getText().toString().trim();

                String[] emails = selectedEmails.split("\\s*,\\s*");
                String toastAlertItems = "";
                for (int i = 0; i < emails.length; i++) {
                    toastAlertItems = toastAlertItems + emails[i]+ "\n";

                }
                Toast.makeText(getApplicationContext(), toastAlertItems, Toast.LENGTH_LONG).show();
            }
        });

        profileImage = findViewById(R.id.imageView_profile);

        //hide progress bar
        progressBar.setVisibility(View.GONE);

        // Reads the stored user id, although fetchProfile builds its URL from the stored email.
        fetchProfile(prefsHelper.prefs.getString(prefsHelper.userIdKey, null));

        //Load profile image
        Cursor cursor = userDatabase.getUser(prefsHelper.prefs.getString("userEmail", null));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String imageUrl = cursor.getString(cursor.getColumnIndex("local_img_url"));

                if (!TextUtils.isEmpty(imageUrl))
                    profileImage.setImageBitmap(BitmapFactory.decodeFile(imageUrl));
                else
                    profileImage.setImageDrawable(getResources().getDrawable(R.drawable.adduser));
            }
            cursor.close();
        }
    }

    /**
     * Called from onCreate and after a successful zone update. On the first visit it writes the
     * marker value "default". Later, any stored name containing "default" hides the zone section
     * and any other name shows it. Every branch refreshes the profile.
     */
    private void applyZoneState(){
        if (!prefs.contains("zone")) {
            Log.e("Added zone pref","true");
            fetchProfile(prefsHelper.prefs.getString(prefsHelper.userIdKey, null));
            prefsEditor.putString("zone","default");
            prefsEditor.apply();
        } else {
            String zoneName=prefs.getString("zone","default");
            Log.e("Zone present",zoneName);
            if(!zoneName.contains("default")){
                zoneLayout.setVisibility(View.VISIBLE);
                fetchProfile(prefsHelper.prefs.getString(prefsHelper.userIdKey, null));
            }else{
                zoneLayout.setVisibility(View.GONE);
                fetchProfile(prefsHelper.prefs.getString(prefsHelper.userIdKey, null));
            }
        }
    }

    /**
     * Same image lookup as in onCreate; onResume calls it so the picture is re-read from the
     * database each time the screen comes back to the foreground.
     */
    private void loadProfileImage() {
        Cursor cursor = userDatabase.getUser(prefsHelper.prefs.getString("userEmail", null));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String imageUrl = cursor.getString(cursor.getColumnIndex("local_img_url"));

                if (!TextUtils.isEmpty(imageUrl))
                    profileImage.setImageBitmap(BitmapFactory.decodeFile(imageUrl));
                else
                    profileImage.setImageDrawable(getResources().getDrawable(R.drawable.adduser));
            }
            cursor.close();
        }
    }

    //action bar methods
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_profile_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar's back arrow behaves like the system back button.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        // Passes the values cached by fetchProfile; they are null if no profile response has
        // arrived yet.
        if (id == R.id.action_edit) {
            Intent intent = new Intent(ProfileActivity.this, EditProfileActivity.class);
            intent.putExtra("name", name);
            intent.putExtra("email", email);
            intent.putExtra("phone", phone);
            intent.putExtra("profileId", prefsHelper.prefs.getString(prefsHelper.userIdKey, null));
            startActivity(intent);
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 100 is handled: a granted first permission starts ContactsTask, and
        // anything else shows a toast.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new ContactsTask().execute();
            } else {
                Toast.makeText(ProfileActivity.this, "Until you grant the permission, we cannot display your contacts", Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        loadProfileImage();
    }

    class ContactsTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected void onPostExecute(String contacts) {
            super.onPostExecute(contacts);


        }
    }
    /**
     * Reads the whole assets/zones.json file as UTF-8 text, or returns null on an IOException.
     */
    public String readZonesJson(){
        String json = null;
        try {
            InputStream is = this.getApplicationContext().getAssets().open("zones.json");
            // available() is used as the full length, and one read fills a buffer of that size.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }
    /**
     * Loads the current user's profile from the server and shows name, email and zone.
     *
     * @param profileId the stored profile id (not used in the request)
     */
    public void fetchProfile(String profileId) {

        //enable progress bar
        progressBar.setVisibility(View.VISIBLE);

        // The profile endpoint is the configured base URL followed directly by the stored login
        // email.
        String url = AppConfig.profileBaseUrl+prefsHelper.prefs.getString("userEmail",null);
        Log.e("profile_url", url);

        // A new request queue is created on every call.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        StringRequest profileRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("JDN SUCCESS", response);

                try {

                    JSONObject jObject = new JSONObject(response);

                    JSONObject jsonObject = jObject.getJSONObject("data");
                    String fullname = jsonObject.getString("fullname");
                    String email = jsonObject.getString("email");
                    String zoneName=jsonObject.getString("zone_name");
                    String zoneId =jsonObject.getString("zone_id");

                    nameText.setText(fullname);
                    emailText.setText(email);
                    // Qualified with the outer class because the local email variable shadows the
                    // field.
                    ProfileActivity.this.name = fullname;
                    ProfileActivity.this.email = email;
                    phone = jsonObject.getString("phone");

                    //disable progress bar
                    progressBar.setVisibility(View.GONE);

                    Log.e("Zonename",zoneName);
                    // The zone counts as set only when it is non-empty and not the literal text
                    // "null".
                    if(!zoneName.isEmpty()&&zoneName!=null&&!zoneName.equals("null")){
                        zoneText.setText(zoneName);
                        userZoneText.setText(zoneName);
                        zoneLayout.setVisibility(View.VISIBLE);
                        try {
                            // If "zone_position" was saved as "2", the spinner jumps to index 2;
                            // if it was never saved, parseInt(null) throws NumberFormatException,
                            // which is caught so the spinner keeps its current item.
                            String position=prefs.getString("zone_position",null);
                            int selection=Integer.parseInt(position);
                            zoneSpinner.setSelection(selection);
                        }
                        catch (NumberFormatException ne)
                        {
                            ne.printStackTrace();
                        }
                    }

                } catch (JSONException e) {
                    // Malformed JSON or a missing field ends here, leaving the views from any
                    // earlier response unchanged.
                    Log.e("JDN ERROR 2", e.toString());
                    //disable progress bar
                    progressBar.setVisibility(View.GONE);

                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("JDN ERROR 3", error.toString());
                //disable progress bar
                progressBar.setVisibility(View.GONE);
            }
        });
        requestQueue.add(profileRequest);
    }
    /**
     * A spinner adapter over a LinkedHashMap: each position is one map entry and its row shows the
     * entry's value. Filtering narrows the live map while a copy of the full map is kept.
     */
    public class MapSpinnerAdapter<K, V> extends BaseAdapter implements Filterable {

        /**
         * items is the currently shown map (the caller's map until a filter runs); originalItems
         * is a copy of the full set that every filter pass starts from.
         */
        private LinkedHashMap<K, V> items;
        private LinkedHashMap<K, V> originalItems;
        private LayoutInflater inflater;
        /**
         * 0 means the whole row layout is itself a TextView.
         */
        private int textViewId = 0;
        private int dropDownLayoutRes;
        private int itemLayoutRes;
        private MapFilter filter;
        private final Object lock = new Object();
        /**
         * Bit flags: 1 matches prefixes against keys, 2 against values, and 4 makes
         * convertResultToString return the value instead of the key.
         */
        private int filterMode = AUTOCOMPLETE_FILTER_MODE_KEY;
        private static final int AUTOCOMPLETE_FILTER_MODE_KEY = 1;
        private static final int AUTOCOMPLETE_FILTER_MODE_VALUE = 2;
        private static final int AUTOCOMPLETE_FILTER_MODE_MATCHES_OR_SORT = 4;

        /**
         * Uses key-only filtering and takes the row layout itself as the TextView, as
         * android.R.layout.simple_spinner_item provides.
         */
        public MapSpinnerAdapter(Context context, int itemLayout, LinkedHashMap<K, V> items) {
            // call the complex initialization method
            this.setup(context, itemLayout, 0, items, AUTOCOMPLETE_FILTER_MODE_KEY);
        }

        /*************************** START INTERNAL HELPERS **************************/

        /**
         * @param position    what record to get
         * @param convertView the view to recycle (instead of inflating a new one)
         * @param parent      the viewgroup
         * @param itemLayout  the display format of the row
         * @return a styled/formatted row view
         */
        private View bindView(int position, View convertView, ViewGroup parent, int itemLayout) {

            // recycle old view if possible, otherwise, inflate a new one
            View view = (convertView == null) ? inflater.inflate(itemLayout, parent, false) : convertView;

            // get text view id
            TextView textView;
            // A non-TextView root with textViewId 0 fails the cast and is rethrown as
            // IllegalStateException.
            try {
                if (this.textViewId == 0) {
                    //  If no custom field is assigned, assume the whole resource is a TextView
                    textView = (TextView) view;
                } else {
                    //  Otherwise, find the TextView field within the layout
                    textView = view.findViewById(this.textViewId);
                }
            } catch (ClassCastException e) {
                Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");
                throw new IllegalStateException(
                        "ArrayAdapter requires the resource ID to be a TextView", e);
            }

            // get the item at the position
            Map.Entry item = this.getItem(position);

            // The row text is always taken from the entry's value, so the spinner shows zone names
            // rather than ids.
            if (item instanceof CharSequence) {
                textView.setText((CharSequence) item.getValue());
            } else {
                textView.setText(item.getValue().toString());
            }

            return view;
        }

        /**
         * Until setDropDownResource is called, the drop-down layout is the same as the item
         * layout.
         */
        private void setup(Context context, int itemLayout, int textViewRes, LinkedHashMap<K, V> items, int filterMode) {
            // cache the layout inflater
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // default to spinner layout
            this.dropDownLayoutRes = itemLayout;
            this.itemLayoutRes = itemLayout;
            // save our list of items
            this.items = items;
            // keep a copy of the original items
            this.originalItems = new LinkedHashMap<K, V>();
            // The caller's map is kept by reference in items; only originalItems is a separate
            // copy.
            this.originalItems.putAll(items);
            // save textview id
            this.textViewId = textViewRes;
            // save filter mode
            this.filterMode = filterMode;
        }


        /***************************** END INTERNAL HELPERS **************************/
        /***************************** START ADAPTER OVERRIDES *************************/

        @Override
        public int getCount() {
            // Counts the current, possibly filtered, entries.
            return this.items.entrySet().size();
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return this.bindView(position, convertView, parent, this.dropDownLayoutRes);
        }

        @Override
        public Filter getFilter() {

            // Created lazily once and reused for every filter request.
            if (this.filter == null) filter = new MapFilter();
            return this.filter;
        }

        @Override
        public long getItemId(int position) {
            Map.Entry item = this.getItem(position);

            // The id is the entry's hash code, and 0 for a position past the end.
            return item == null ? 0 : item.hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return this.bindView(position, convertView, parent, this.itemLayoutRes);
        }
        /******************************** END ADAPTER OVERRIDES ************************/

        @Override
        public Map.Entry<K, V> getItem(int position) {
            // Walks the entries in insertion order until it reaches the position, so each lookup
            // is linear; an out-of-range position returns null.
            int index = 0;
            Iterator it = this.items.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pairs = (Map.Entry) it.next();
                if (index++ == position)
                    return pairs;
            }

            return null;
        }

        public void setDropDownResource(int layout) {
            this.dropDownLayoutRes = layout;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /********************* START FILTER CLASS ******************/
        private class MapFilter extends Filter {

            @Override
            public CharSequence convertResultToString(Object v) {
                // With the default mode 1, this returns the key, such as a zone id.
                if ((filterMode & AUTOCOMPLETE_FILTER_MODE_MATCHES_OR_SORT) == AUTOCOMPLETE_FILTER_MODE_MATCHES_OR_SORT) {
                    return (CharSequence) ((Map.Entry) v).getValue();
                }

                return (CharSequence) ((Map.Entry) v).getKey();
            }

            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();

                // originalItems is set in setup, so this only rebuilds it if it was cleared.
                if (originalItems == null) {
                    synchronized (lock) {
                        originalItems = new LinkedHashMap<K, V>(items);
                    }
                }

                // An empty or null prefix restores a copy of every original entry.
                if (prefix == null || prefix.length() == 0) {
                    LinkedHashMap<K, V> list = null;
                    synchronized (lock) {
                        list = new LinkedHashMap<K, V>(originalItems);
                    }
                    results.values = list;
                    results.count = list.size();
                } else {
                    // Matching ignores case because both sides are lowercased.
                    String prefixString = prefix.toString().toLowerCase();

                    LinkedHashMap<K, V> list = null;
                    synchronized (lock) {
                        list = new LinkedHashMap<K, V>(originalItems);
                    }

                    final LinkedHashMap<K, V> values = new LinkedHashMap<K, V>();

                    Iterator it = list.entrySet().iterator();

                    while (it.hasNext()) {
                        Map.Entry pair = (Map.Entry) it.next();
                        K key = (K) pair.getKey();
                        String keyText = key.toString().toLowerCase();
                        V value = (V) pair.getValue();
                        String valueText = value.toString().toLowerCase();

                        // First match against the whole, non-splitted value
                        boolean foundMatch = false;
                        // If key is enabled...
                        if ((filterMode & AUTOCOMPLETE_FILTER_MODE_KEY) == AUTOCOMPLETE_FILTER_MODE_KEY) {
                            // ... check if it starts with the string
                            if (keyText.startsWith(prefixString)) {
                                foundMatch = true;
                            } else {
                                // otherwise, split the key into chunks and check those
                                String[] chunks = keyText.split(" ");
                                // Also tries each space-separated word, so the prefix "ba" matches
                                // the key "north bay" through "bay".
                                for (String chunk : chunks) {
                                    if (chunk.startsWith(prefixString)) {
                                        foundMatch = true;
                                        break;
                                    }
                                }
                            }
                        }

                        // Next we check the value.
                        // If value is enabled...
                        if ((filterMode & AUTOCOMPLETE_FILTER_MODE_VALUE) == AUTOCOMPLETE_FILTER_MODE_VALUE) {
                            // ... check if it starts with the string
                            if (valueText.startsWith(prefixString)) {
                                foundMatch = true;
                            } else {
                                // otherwise, split the value into chunks and check those
                                String[] valueChunks = valueText.split(" ");
                                // Same word-by-word check for values, used only when the value
                                // flag is set.
                                for (String chunk : valueChunks) {
                                    if (chunk.startsWith(prefixString)) {
                                        foundMatch = true;
                                        break;
                                    }
                                }
                            }
                        }

                        // If we found a match in either the key or the value, add this
                        // Map Entry to the result set
                        if (foundMatch) {
                            // Matches keep the original entry order.
                            values.put(key, value);
                        }
                    }

                    results.values = values;
                    results.count = values.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                //noinspection unchecked
                items = (LinkedHashMap<K, V>) results.values;
                // An empty result invalidates the data set instead of just reporting a change.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
        /********************* END FILTER CLASS ******************/
    }
}
