/*
 * Lists audio items month by month and hands the list to MainActivity. onViewCreated builds the
 * recycler view and adapter, shows the last saved raw response at once, then fetches the current
 * month. Scrolling to the bottom fetches earlier months one at a time, and the loading and
 * endReached flags gate each new page request. Each parsed page is appended to mediaList, the list
 * is rotated so today's item comes first, and both the adapter and the activity are told. The host
 * must implement AudioFragmentListener, which receives item clicks.
 */
package com.fenlato.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fenlato.Activity.MainActivity;
import com.fenlato.R;
import com.fenlato.Util.App;
import com.fenlato.Util.AppConfig;
import com.fenlato.Util.AppEventHub;
import com.fenlato.Util.AppUtils;

import app.adapter.AudioAdapter;
import app.core.decoration.GroupDivider;
import app.model.AudioItem;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import es.dmoral.toasty.Toasty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("FieldCanBeLocal")
public class AudioFragment extends Fragment implements AppEventHub.AppEventListener, AudioAdapter.AudioItemListener {
    private static final CookieManager cookieManager = new java.net.CookieManager();

    static {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private static final String TAG = "..." + AudioFragment.class.getSimpleName();
    public static final String AUDIO_URL = AppConfig.AUDIO_ENDPOINT;
    private RecyclerView audioRecyclerView;
    /**
     * The adapter is built over this same list object, and the field is never reassigned, so loads
     * only clear and refill it.
     */
    private ArrayList<AudioItem> mediaList = new ArrayList<>();
    private AudioAdapter adapter;
    private AppEventHub eventHub;
    private AudioFragmentListener listener;
    ProgressBar progressBar;
    boolean endReached = false;
    /**
     * Month number sent to the server. It drops by one per scroll page and is reset by
     * fetchAudios(true); once it reaches 0 or below, endReached stops further paging.
     */
    int monthsRemaining = AppUtils.getMonthsRemaining();
    /**
     * Set when a request is queued and cleared by the Volley callbacks; the scroll listener does
     * not start a page while it is true.
     */
    boolean loading = false;

    public AudioFragment() {
        // Required empty public constructor
    }

    /**
     * clearCache true means a fresh start from the current month: paging state is reset and the
     * parsed page replaces the list instead of being appended. progressBar must already be set by
     * setupViews. With no context nothing is queued and loading keeps whatever value it had.
     */
    private void fetchAudios(boolean clearCache) {

        if (clearCache) {
            endReached = false;
            monthsRemaining = AppUtils.getMonthsRemaining();

        }
        progressBar.setVisibility(View.VISIBLE);

        // Worked example: with monthsRemaining at 3 the URL ends in ?month=3; after two scroll
        // pages it ends in ?month=1.
        String url = AUDIO_URL + "?month=" + (monthsRemaining);

        Log.d(TAG, "URL_AUDIOS URL: "+url);

        Context context = getContext();
        if (context != null) {
            RequestQueue queue = Volley.newRequestQueue(context);

            StringRequest audioRequest = new StringRequest(Request.Method.POST,
                    url,
                    response -> {
                        // A response that arrives after the fragment lost its context is dropped
                        // before loading is cleared.
                        if (getContext() == null)
                            return;
                        loading = false;
                        progressBar.setVisibility(View.GONE);
                        parseAudioResponse(response, clearCache);
                        // The first month's raw response is saved so the next onViewCreated can
                        // show it before the network answers.
                        if (clearCache) {
                            AppUtils.saveString(getContext(), "RESPONSE_KEY_AUDIOS", response);
                        }
                    },
                    error -> {
                        Log.e(TAG, error.toString());
                        loading = false;
                        progressBar.setVisibility(View.GONE);
                        // A page that failed is asked for again on the next scroll.
                        if (!clearCache) {
                            // Undoes the decrement made by the scroll listener, so the failed
                            // month is asked for again; endReached is cleared too in case that
                            // decrement had set it.
                            monthsRemaining++;
                            endReached = false;
                        }

                        Context ctx = getContext();
                        if (ctx != null) {
                            Toasty.error(ctx,
                                    getString(R.string.unexpected_network_error),
                                    Toast.LENGTH_LONG).show();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    // The POST body carries no fields; the month travels only in the query string.
                    Map<String, String> params = new HashMap<>();

                    return params;

                }
            };
            loading = true;
            queue.add(audioRequest);
        }
    }

    /**
     * Must run after onCreate, because the adapter receives eventHub. It must also run before any
     * fetch or parse, because both use progressBar and adapter. The heading texts go into views
     * owned by the host activity.
     */
    private void setupViews() {

        TextView greetNameView = getActivity().findViewById(R.id.greet_name);
        greetNameView.setText(" オーディオ");
        TextView greetTitleView = getActivity().findViewById(R.id.greet_title);
        greetTitleView.setText("ラプソディー");

        View view = getView();
        if (view != null) {

            progressBar = view.findViewById(R.id.loading_more_progress);
            progressBar.setVisibility(View.GONE);

            audioRecyclerView = view.findViewById(R.id.recycler_view_grouped_videos);
            audioRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            audioRecyclerView.addItemDecoration(new GroupDivider(getActivity()));

            adapter = new AudioAdapter(2, this, eventHub, (MainActivity) getActivity(), mediaList);
            audioRecyclerView.setAdapter(adapter);

            setupScrollListener();
        }

    }

    /**
     * response is null when nothing was saved yet, and then only a warning is logged. With clear
     * true the list is emptied first; otherwise the new page is appended, and the rotation below
     * then runs over the whole combined list.
     */
    private void parseAudioResponse(String response, boolean clear) {
        if (response != null) {
            Context context = getContext();
            try {
                if (clear) {
                    mediaList.clear();
                    adapter.notifyDataSetChanged();
                }
                JSONObject rootObj = new JSONObject(response);
                // Without an "audio" array the JSONException branch shows the error toast, and the
                // list stays cleared or as it was.
                JSONArray array = rootObj.getJSONArray("audio");
                ArrayList<AudioItem> items = AppUtils.parseAudioItems(context, array);
                mediaList.addAll(items);

                // here is where we fix the order of the list of mediaList items
                String pattern = "yyyy-MM-dd";
                SimpleDateFormat format = new SimpleDateFormat(pattern);
                Calendar calendar = Calendar.getInstance();
                int day = calendar.get(Calendar.DATE);
                int year   = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH); // January is 0, not 1
                int numDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);


                String dateFromSystem;


                Log.d("TEST-MEDIA", "HHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHH------ CHECK DATE ------HHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHHH");

                Date d = new Date();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    // Now format the date
                 dateFromSystem = df.format(d);
    // Print the date
                System.out.println(df.format(d));

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat ("yyyy-MM-dd");



                // move the item dated today to the front, the earlier items to the end
                for (int i = 0; i < mediaList.size(); i++) {

                    String itemDate = mediaList.get(i).date;
                    Log.d("DATE-FROM-LIST", "THE LIST DATE" + itemDate);
                    Log.d("CURRENT-DATE", "THE CURRENT DATE"+ dateFromSystem);


                    try {
                        //Parsing the String
                        Date d1 = simpleDateFormat.parse(itemDate);
                        Date d2 = simpleDateFormat.parse(dateFromSystem);

                        System.out.println("The date 1 is: " + simpleDateFormat.format(d1));
                        System.out.println("The date 2 is: " + simpleDateFormat.format(d2));

                        // Both sides are midnight values parsed from the yyyy-MM-dd pattern, so
                        // compareTo is 0 exactly when the item is dated today.
                        if (d1.compareTo(d2) == 0) {


                            Log.d("I-REACH","I ACTUALLY DO REACH THIS POINT SIR.....");
                            Log.d("DAY-IN-MONTH","number of days in this month is --->"+numDays);

                            // Copies are taken before clear, because subList views are backed by
                            // mediaList and would be emptied with it.
                            ArrayList<AudioItem> oldList = new ArrayList<>(mediaList.subList(0, i));
                            for (int k = 0; k < oldList.size(); k++){
                                String itemsIntsublist = oldList.get(k).title;

                                Log.d("SUBLIST-VALUES","ITEM --"+itemsIntsublist);
                            }

                            Log.d("ARRAYLIST-SIZE","SIZE OF THE ARRAY LIST --"+ mediaList.size());


                            ArrayList<AudioItem> newList = new ArrayList<>(mediaList.subList(i, mediaList.size()));
                            mediaList.clear();
                            mediaList.addAll(0,newList);
                            mediaList.addAll(mediaList.size(),oldList);
                            break;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }



                adapter.notifyDataSetChanged();

                Log.d(TAG, "Calling updateAudioList(mMediaList) with " + mediaList.size() + " Items");
                try {
                    ((MainActivity) getActivity()).updateAudioList(mediaList);
                } catch (NullPointerException npe) {
                    npe.printStackTrace();

                }

            } catch (JSONException e) {
                Log.e(TAG, e.toString());
                e.printStackTrace();
                if (context != null) {
                    Toasty.error(context, getString(R.string.unexpected_network_error), Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Log.w(TAG, "Last Response is NULL");
        }
    }

    @Override
    public void onDataChanged() {

    }

    @Override
    public void onItemClick(AudioItem item) {
        // delegate to Activity to handle click...
        listener.onAudioSelected(item);
    }

    private void setupScrollListener() {

        audioRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = audioRecyclerView.getChildCount();
                int totalItemCount = audioRecyclerView.getLayoutManager().getItemCount();

                int firstVisibleItemPosition = ((LinearLayoutManager) audioRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                // The end of the list counts as reached when visible count plus first visible
                // position reaches the total. Worked case: 6 visible rows starting at position 4
                // with 10 items gives 10 >= 10, so a page starts. Lists under 5 items never page.
                // loading is set here before fetchAudios, so later scroll events cannot queue a
                // second request meanwhile.
                if (!loading && !endReached) {
                    if ((visibleItemCount + firstVisibleItemPosition >= totalItemCount) &&
                            firstVisibleItemPosition >= 0 && totalItemCount >= 5) {

                        loading = true;
                        // Worked example: from 2, the first page asks for month 1. The next drops
                        // it to 0, sets endReached and still asks for month 0; after that no more
                        // pages are requested unless an error undoes the step.
                        monthsRemaining--;
                        if (monthsRemaining <= 0) {
                            endReached = true;
                        }

                        progressBar.setVisibility(View.VISIBLE);
                        fetchAudios(false);

                    } else {
                        progressBar.setVisibility(View.GONE);

                    }

                }
            }
        });

    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement AudioFragmentListener throws at once.
        if (context instanceof AudioFragmentListener) {
            listener = (AudioFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnAudioFragmentInteractionListener");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetched here so it exists before setupViews hands it to the adapter and before onStart
        // registers with it.
        eventHub = ((App)getActivity().getApplication()).getEventHub();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_audio, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;

    }

    @SuppressLint("InlinedApi")
    @Override
    public void onStart() {
        super.onStart();

        // Registration lasts from onStart to onStop, so hub events reach this fragment only while
        // it is started.
        eventHub.register(this);

        // Guards the case where onStart runs before setupViews has created the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onStop() {
        eventHub.unregister(this);

        super.onStop();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();

        // Order matters: setupViews creates the progressBar and adapter that both calls use. The
        // saved response is shown first so the list is filled while the network call runs, and the
        // fetch result then replaces it because both pass clear true.
        String lastResponse = AppUtils.loadString(getContext(), "RESPONSE_KEY_AUDIOS");

        parseAudioResponse(lastResponse, true);

        fetchAudios(true);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d(TAG, "setUserVisibleHint: " + isVisibleToUser);
    }

    public interface AudioFragmentListener {
        void onAudioSelected(AudioItem item);
    }
}
