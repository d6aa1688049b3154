/*
 * Builds the home screen of a book catalogue: a featured-books slider plus three horizontal rows
 * for latest books, popular books and categories, each with a button that swaps in a full-list
 * fragment. onCreateView sets up the views and then picks a data source: with a network connection
 * it tries today's cached JSON in the database and falls back to an HTTP fetch, and without one it
 * reads a JSON file bundled in the assets. All three loaders parse the same EBOOK_APP structure
 * into the four static lists, then create the adapters, start the slider's auto-scroll and hide
 * the progress bar. A successful fetch is saved in the database under the key home and today's
 * date, and that is the key the cache lookup reads. SliderAdapter reads featuredBooks directly, so
 * that list must be filled before the adapter is set.
 */
package com.fenlato.Fragment;

import android.content.Context;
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.ornolfr.ratingview.RatingView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fenlato.Activity.BookDetailActivity;
import com.fenlato.Activity.SearchActivity;
import com.fenlato.R;
import com.fenlato.Util.AppConfig;
import com.fenlato.Util.AppHelper;
import com.fenlato.Util.EnchantedViewPager;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import app.adapter.CategoryHomeAdapter;
import app.adapter.LatestHomeGridAdapter;
import app.core.database.DatabaseHelper;
import app.model.Book;
import app.model.Category;

import androidx.core.view.MenuItemCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The four book and category lists are static, so other classes can reach them, but onCreateView
 * replaces each one with a new empty list every time the view is built.
 */
public class HomeFragment extends Fragment {
    private AppHelper appUtils;
    private RecyclerView latestRecycler,  popularRecycler,categoryRecycler;
    EnchantedViewPager sliderPager;
    SliderAdapter sliderAdapter;
    /**
     * Counts the auto-scroll steps taken. The page shown is this count modulo the slider size, so
     * the count keeps growing while the pages wrap around.
     */
    int currentPage = 0;
    /**
     * Every slider page is read from this list by position, and SliderAdapter.getCount returns its
     * size.
     */
    public static List<Book> featuredBooks;
    public static List<Book> latestBooks;
    public static List<Book> popularBooks;
    public static List<Category> categories;
    private ProgressBar progressBar;
    private LatestHomeGridAdapter latestAdapter,popularAdapter;
    private CategoryHomeAdapter categoryAdapter;
    Button latestButton,categoryButton,popularButton;
    TextView  greetName,greetTitle,latestHeading,popularHeading,categoryHeading;
    public MenuItem searchMenuItem;
    /**
     * Created in onCreateView before any loader runs. It supplies the cached home JSON to
     * loadCachedHome and stores each fetched response in loadFromNetwork.
     */
    DatabaseHelper dbHelper;
    /**
     * today holds the yyyy-MM-dd string that keys the cached row, and each loader recomputes it
     * before use.
     */
    String cachedJson,today;
    SimpleDateFormat dateFormat;


    // Moves the slider to the next page every 2.5 seconds while it has pages.
    private void startAutoScroll(final ViewPager pager) {
        // Each run reschedules itself by calling startAutoScroll, so a single call starts a chain
        // that posts a new step every 2.5 seconds until the adapter is missing or empty.
        final Runnable update = new Runnable() {
            @Override
            public void run() {
                try {
                    // Stops the chain when no adapter has been set yet or the featured list is
                    // empty. The empty check also keeps the modulo below from dividing by zero.
                    if (sliderAdapter == null || pager.getAdapter().getCount() <= 0) {
                        return;
                    }
                    // Example with 3 featured books: currentPage values 0, 1, 2, 3, 4 give pages
                    // 0, 1, 2, 0, 1, so the slider loops back to the first page.
                    int page = currentPage % sliderAdapter.getCount();
                    currentPage++;
                    pager.setCurrentItem(page);
                    // The next step is posted only after a successful move. If an exception is
                    // thrown, the catch logs it and the chain ends with no further step.
                    startAutoScroll(pager);
                } catch (Exception ex) {
                    Log.e("TAG", "auto scroll pager error.", ex);
                }
            }
        };
        // postDelayed queues the step on the pager's UI thread, so setCurrentItem runs on the main
        // thread.
        pager.postDelayed(update, 2500);
    }


    /**
     * Shows the home data from the database row stored under home and today's date. When no such
     * row exists it hands off to loadFromNetwork, which writes that row.
     */
    public void loadCachedHome() {
        // This pattern must match the one loadFromNetwork uses when it stores the JSON, because
        // the date string is part of the lookup key.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        today = dateFormat.format(new Date());

        Cursor cursor = dbHelper.getJsonCursor("home", today);
        // A null cursor and a cursor with no rows both go to the else branch and trigger a network
        // fetch.
        if (cursor != null && cursor.moveToFirst()) {
                // Only the jsoncontent column of the first row is read, and any further rows are
                // ignored.
                cachedJson=cursor.getString(cursor.getColumnIndex("jsoncontent"));
                // The cursor is closed once its single row has been read.
                cursor.close();

                Log.e("loading from sqlite",cachedJson);

                try {



                    // A missing key or a wrong type anywhere in the JSON throws JSONException and
                    // stops the parsing. Items added before the error stay in the lists, no
                    // adapters are set, and the progress bar stays visible.
                    JSONObject root = new JSONObject(cachedJson);

                    JSONObject ebookApp = root.getJSONObject("EBOOK_APP");

                    // Featured books feed the slider. Their cover and background image names get
                    // AppConfig.imageUrlPrefix prepended before they are stored in the Book.
                    JSONArray featuredArray = ebookApp.getJSONArray("featured_books");
                    for (int i = 0; i < featuredArray.length(); i++) {
                        JSONObject obj = featuredArray.getJSONObject(i);
                        // Every field is read with getString, so a numeric JSON value comes back
                        // in its string form and a missing field throws.
                        String id = obj.getString("id");
                        String cat_id = obj.getString("cat_id");
                        String book_title = obj.getString("book_title");
                        String book_cover_img = obj.getString("book_cover_img");

                        String book_bg_img = obj.getString("book_bg_img");
                        String book_file_type = obj.getString("book_file_type");
                        String total_rate = obj.getString("total_rate");
                        String rate_avg = obj.getString("rate_avg");
                        String book_views = obj.getString("book_views");
                        String author_id = obj.getString("author_id");
                        String author_name = obj.getString("author_name");

                        featuredBooks.add(new Book(id,cat_id,book_title, AppConfig.imageUrlPrefix+book_cover_img, AppConfig.imageUrlPrefix+book_bg_img,book_file_type, total_rate,rate_avg, book_views, author_id, author_name));

                    }

                    // Category images are built from a fixed host string plus category_image, not
                    // from AppConfig.imageUrlPrefix.
                    JSONArray categoryArray = ebookApp.getJSONArray("category_list");
                    for (int i = 0; i < categoryArray.length(); i++) {
                        JSONObject obj = categoryArray.getJSONObject(i);
                        String cid = obj.getString("cid");
                        String category_name = obj.getString("category_name");
                        String total_books = obj.getString("total_books");
                        String cat_img = "https://backend2.reader-service.example/"+obj.getString("category_image");
                        categories.add(new Category(cid,category_name,total_books,cat_img));

                    }


                    JSONArray latestArray = ebookApp.getJSONArray("latest_books");
                    for (int i = 0; i < latestArray.length(); i++) {
                        JSONObject obj = latestArray.getJSONObject(i);
                        String id = obj.getString("id");
                        String cat_id = obj.getString("cat_id");
                        String book_title = obj.getString("book_title");
                        String book_cover_img = obj.getString("book_cover_img");

                        String book_bg_img = obj.getString("book_bg_img");
                        String book_file_type = obj.getString("book_file_type");
                        String total_rate = obj.getString("total_rate");
                        String rate_avg = obj.getString("rate_avg");
                        String book_views = obj.getString("book_views");
                        String author_id = obj.getString("author_id");
                        String author_name = obj.getString("author_name");

                        latestBooks.add(new Book(id,cat_id,book_title, AppConfig.imageUrlPrefix+book_cover_img, AppConfig.imageUrlPrefix+book_bg_img,book_file_type, total_rate, rate_avg, book_views, author_id, author_name));

                    }

                    // Popular entries also carry book_description, so they use the twelve-argument
                    // Book constructor, while featured and latest books use eleven arguments.
                    JSONArray popularArray = ebookApp.getJSONArray("popular_books");
                    for (int i = 0; i < popularArray.length(); i++) {
                        JSONObject obj = popularArray.getJSONObject(i);
                        String id = obj.getString("id");
                        String cat_id = obj.getString("cat_id");
                        String book_title = obj.getString("book_title");
                        String book_description = obj.getString("book_description");

                        String book_cover_img = obj.getString("book_cover_img");

                        String book_bg_img = obj.getString("book_bg_img");
                        String book_file_type = obj.getString("book_file_type");
                        String total_rate = obj.getString("total_rate");
                        String rate_avg = obj.getString("rate_avg");
                        String book_views = obj.getString("book_views");
                        String author_id = obj.getString("author_id");
                        String author_name = obj.getString("author_name");


                        popularBooks.add(new Book(id,cat_id,book_title,book_description, AppConfig.imageUrlPrefix+book_cover_img, AppConfig.imageUrlPrefix+book_bg_img, book_file_type,total_rate, rate_avg, book_views, author_id, author_name));

                    }
                    // Both book rows use LatestHomeGridAdapter and differ only in their list and
                    // the tag string passed in, home_latest or home_most.
                    latestAdapter=new LatestHomeGridAdapter(getActivity(),latestBooks,"home_latest");
                    latestRecycler.setAdapter(latestAdapter);
                    popularAdapter=new LatestHomeGridAdapter(getActivity(),popularBooks,"home_most");
                    popularRecycler.setAdapter(popularAdapter);
                    categoryAdapter=new CategoryHomeAdapter(getActivity(),categories);
                    categoryRecycler.setAdapter(categoryAdapter);
                    // The slider adapter is created only after featuredBooks is filled, because
                    // getCount and instantiateItem read that list directly.
                    sliderAdapter = new SliderAdapter();
                    sliderPager.setAdapter(sliderAdapter);
                    startAutoScroll(sliderPager);
                    // Hiding the progress bar is the last step, so it disappears only after all
                    // three rows and the slider have adapters.
                    progressBar.setVisibility(View.GONE);


                } catch (JSONException e) {
                    e.printStackTrace();
                }

        } else {
            // A cursor can be non-null yet empty, and it still has to be closed before the
            // fallback.
            if (cursor != null)
                cursor.close();
            Log.e("loading from live","TRUE");
            loadFromNetwork();
        }



    }


    /**
     * Inflates the search menu and hides its item straight away. A submitted query opens
     * SearchActivity and passes the text in the search extra.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_menu,menu);
        searchMenuItem=menu.findItem(R.id.ic_searchView);
        searchMenuItem.setVisible(false);
        // The action view declared for this item must be an AndroidX SearchView, or this cast
        // throws ClassCastException.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {

                startActivity(new Intent(getActivity(), SearchActivity.class).putExtra("search", s));
                // Returning false lets the SearchView carry out its default submit handling after
                // the activity has been started.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                // Returning true marks each text change as handled, so typing does nothing until
                // the query is submitted.
                return true;
            }
        });

        // Both callbacks return true, which lets the item expand and collapse normally.
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item)
            {
                return true;
            }
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true;
            }
        });


        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Builds the layout, sets up the three horizontal rows and their buttons, and then loads data.
     * The lists are recreated here before any loader can add to them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with a new inflater taken from the activity, not the one passed in.
        // It is not attached to container, because the fragment manager adds it.
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View view = layoutInflater.inflate(R.layout.home_fragment, container, false);
        getActivity().getSharedPreferences("store_data_pref", Context.MODE_PRIVATE);
        dbHelper=new DatabaseHelper(getActivity());
        // The greeting views are looked up in the activity's layout rather than this fragment's
        // view, so they must exist in the hosting activity's content or setText throws.
        greetName=getActivity().findViewById(R.id.greet_name);
        greetName.setText(" お店");

        greetTitle=getActivity().findViewById(R.id.greet_title);
        greetTitle.setText("ラプソディー");

        // initialize runs before the static AppHelper.typeface is applied to the three headings
        // below.
        appUtils=new AppHelper(requireActivity());
        appUtils.initialize();

        // New lists are created each time the view is built, so a rebuilt view starts empty
        // instead of adding to the previous contents.
        featuredBooks = new ArrayList<>();
        latestBooks = new ArrayList<>();
        popularBooks = new ArrayList<>();
        categories = new ArrayList<>();
        progressBar = view.findViewById(R.id.progreesbar_home_fragment);
        latestRecycler = view.findViewById(R.id.recyclerViewLatest_home_fragment);
        popularRecycler = view.findViewById(R.id.recyclerViewPopular_home_fragment);
        categoryRecycler = view.findViewById(R.id.recyclerViewLatest_home_fragment_cat);
        sliderPager = view.findViewById(R.id.viewPager);

        categoryHeading = view.findViewById(R.id.text_home_cat);
        latestHeading = view.findViewById(R.id.text_home_latest);
        popularHeading = view.findViewById(R.id.text_home_popular);

        categoryHeading.setTypeface(AppHelper.typeface);
        latestHeading.setTypeface(AppHelper.typeface);
        popularHeading.setTypeface(AppHelper.typeface);


        // setHasFixedSize tells RecyclerView that changes to the items do not change the row's own
        // size, so it can skip full layout passes.
        latestRecycler.setHasFixedSize(true);
        RecyclerView.LayoutManager latestLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        latestRecycler.setLayoutManager(latestLayoutManager);
        // The row itself is made non-focusable so it does not take focus inside the enclosing
        // layout.
        latestRecycler.setFocusable(false);

        popularRecycler.setHasFixedSize(true);
        RecyclerView.LayoutManager popularLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        popularRecycler.setLayoutManager(popularLayoutManager);
        popularRecycler.setFocusable(false);


        categoryRecycler.setHasFixedSize(true);
        RecyclerView.LayoutManager categoryLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        categoryRecycler.setLayoutManager(categoryLayoutManager);
        categoryRecycler.setFocusable(false);

        latestButton=view.findViewById(R.id.button_latest_home_fragment);
        popularButton=view.findViewById(R.id.button_popular_home_fragment);
        categoryButton=view.findViewById(R.id.button_latest_home_fragment_cat);
        // Each of the three buttons replaces this fragment in R.id.framlayout_main with a
        // full-list fragment, without adding to the back stack, and sets the static
        // AppHelper.fragmentReplaced flag.
        latestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
                // The tag latest lets this fragment be found later with findFragmentByTag. The
                // other buttons use category and most.
                transaction.replace(R.id.framlayout_main, new LatestFragment(), "latest");
                transaction.commit();
                AppHelper.fragmentReplaced = true;
            }
        });

        categoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.framlayout_main, new CategoryFragment(), "category");
                transaction.commit();
                AppHelper.fragmentReplaced = true;
            }
        });

        popularButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.framlayout_main, new PopularBooksFragment(), "most");
                transaction.commit();
                AppHelper.fragmentReplaced = true;
            }
        });

        // With a connection, the cache is tried first and the network is used only when the cache
        // has no row. Offline, the bundled asset file is loaded and a toast explains why.
        if (AppHelper.isNetworkAvailable(requireActivity())) {
            loadCachedHome();
        } else {
            loadFromAssets();
            Toast.makeText(getActivity(), getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
        }

        // Without this call, onCreateOptionsMenu is not invoked for this fragment.
        setHasOptionsMenu(true);
        // These scale and alpha effects belong to EnchantedViewPager. Its pages are tagged in
        // instantiateItem with ENCHANTED_VIEWPAGER_POSITION followed by their index.
        sliderPager.applyScaleEffect();
        sliderPager.applyAlphaEffect();

        return view;
    }

    /**
     * No item is handled here, so every selection goes on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * notifyDataSetChanged redraws the two book rows from the current contents of the static
     * lists. When AppHelper.refreshSlider is set, the slider gets a new adapter and a new
     * auto-scroll chain.
     */
    @Override
    public void onResume() {
        if (latestAdapter != null)
            latestAdapter.notifyDataSetChanged();
        if (popularAdapter != null)
            popularAdapter.notifyDataSetChanged();
        if (AppHelper.refreshSlider) {
            sliderAdapter =new SliderAdapter();
            sliderPager.setAdapter(sliderAdapter);
            startAutoScroll(sliderPager);
        }
        super.onResume();
    }


    /**
     * Provides one slider page per entry in featuredBooks. Each page is an inflated view that also
     * serves as the key object PagerAdapter tracks.
     */
    private class SliderAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        public SliderAdapter() {
            // requireActivity throws IllegalStateException if the fragment is detached, so the
            // adapter can only be built while the fragment is attached.
            inflater = requireActivity().getLayoutInflater();
        }

        @Override
        public int getCount() {
            return featuredBooks.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so a view belongs to a key
            // exactly when the two are the same object.
            return view.equals(object);
        }



        @Override
        public Object instantiateItem(ViewGroup container, final int position) {



            View imageLayout = inflater.inflate(R.layout.row_slider_item, container, false);

            final ImageView backgroundImage = imageLayout.findViewById(R.id.imageView_background_render_type_text);
            final ImageView coverImage = imageLayout.findViewById(R.id.imageView_logo_render_type_text);
            final TextView titleTv = imageLayout.findViewById(R.id.textView_book_name_render_type_text);
            TextView authorTextView = imageLayout.findViewById(R.id.textView_author_name_render_type_text);
            RatingView ratingBar = imageLayout.findViewById(R.id.ratingBar_render_type_text);
            // The rating stars are hidden, although setRating below still fills them. The rating
            // count is shown as text instead.
            ratingBar.setVisibility(View.GONE);
            TextView ratingTextView = imageLayout.findViewById(R.id.textView_ratingView_render_type_text);



            final FrameLayout card = imageLayout.findViewById(R.id.card_slider);
            titleTv.setTypeface(AppHelper.typeface);
            ratingTextView.setText(featuredBooks.get(position).getRatingCount());
            titleTv.setText(featuredBooks.get(position).getTitle());

            titleTv.setTypeface(AppHelper.typeface);
            authorTextView.setText(getString(R.string.author_by)+" "+featuredBooks.get(position).getAuthor());

            // rate_avg arrives as a string from the JSON. For example, "4.5" becomes 4.5f, while a
            // non-numeric value makes parseFloat throw NumberFormatException.
            ratingBar.setRating(Float.parseFloat(featuredBooks.get(position).getRating()));

            // Picasso loads the images asynchronously, so the page appears before its images
            // arrive.
            Picasso.get().load(featuredBooks.get(position).getCoverUrl()).into(coverImage);

            Picasso.get().load(featuredBooks.get(position).getBookBgImg()).into(backgroundImage);

            // The tag joins a fixed prefix with the page index. For example, position 2 gives
            // ENCHANTED_VIEWPAGER_POSITION2.
            imageLayout.setTag("ENCHANTED_VIEWPAGER_POSITION" + position);
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen receives the book id, the slider position and the type
                    // slider.
                    requireActivity().startActivity(new Intent(getActivity(), BookDetailActivity.class)
                            .putExtra("bookId", featuredBooks.get(position).getBookId())
                            .putExtra("position", position)
                            .putExtra("type", "slider"));
                }
            });

            // The page is added at index 0 of the container and returned as its own key, which is
            // what isViewFromObject expects.
            container.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem returned as the key, which undoes that
            // method's addView.
            container.removeView((View) object);
        }


    }




    /**
     * Reads the JSON file home_sept.txt from the app assets and fills the same lists and adapters
     * as the other loaders. Nothing from this source is written to the database.
     */
    public void loadFromAssets() {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        today = dateFormat.format(new Date());

        // Line breaks are dropped when the lines are joined. JSON needs no whitespace between
        // tokens, so the parsed result is the same.
        StringBuffer stringBuffer = new StringBuffer();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(getActivity().getAssets().open("home_sept.txt")));

            // read the bundled home JSON line by line
            String mLine;
            while ((mLine = reader.readLine()) != null) {
                stringBuffer.append(mLine);
            }
        } catch (IOException e) {
            // If reading fails, the buffer keeps whatever was read before the error. Parsing below
            // then throws JSONException if that text is incomplete.
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        String json=stringBuffer.toString();

        Log.e("loading from assets",""+json);

        try {



            // This parsing matches loadCachedHome and loadFromNetwork key for key, so any change
            // to the JSON format has to be made in all three loaders.
            JSONObject root = new JSONObject(json);
            JSONObject ebookApp = root.getJSONObject("EBOOK_APP");

            JSONArray featuredArray = ebookApp.getJSONArray("featured_books");
            for (int i = 0; i < featuredArray.length(); i++) {
                JSONObject obj = featuredArray.getJSONObject(i);
                String id = obj.getString("id");
                String cat_id = obj.getString("cat_id");
                String book_title = obj.getString("book_title");
                String book_cover_img = obj.getString("book_cover_img");

                String book_bg_img = obj.getString("book_bg_img");
                String book_file_type = obj.getString("book_file_type");
                String total_rate = obj.getString("total_rate");
                String rate_avg = obj.getString("rate_avg");
                String book_views = obj.getString("book_views");
                String author_id = obj.getString("author_id");
                String author_name = obj.getString("author_name");

                featuredBooks.add(new Book(id,cat_id,book_title, AppConfig.imageUrlPrefix+book_cover_img, AppConfig.imageUrlPrefix+book_bg_img,book_file_type, total_rate,rate_avg, book_views, author_id, author_name));

            }

            JSONArray categoryArray = ebookApp.getJSONArray("category_list");
            for (int i = 0; i < categoryArray.length(); i++) {
                JSONObject obj = categoryArray.getJSONObject(i);
                String cid = obj.getString("cid");
                String category_name = obj.getString("category_name");
                String total_books = obj.getString("total_books");
                String cat_img = "https://backend2.reader-service.example/"+obj.getString("category_image");
                categories.add(new Category(cid,category_name,total_books,cat_img));

            }


            JSONArray latestArray = ebookApp.getJSONArray("latest_books");
            for (int i = 0; i < latestArray.length(); i++) {
                JSONObject obj = latestArray.getJSONObject(i);
                String id = obj.getString("id");
                String cat_id = obj.getString("cat_id");
                String book_title = obj.getString("book_title");
                String book_cover_img = obj.getString("book_cover_img");

                String book_bg_img = obj.getString("book_bg_img");
                String book_file_type = obj.getString("book_file_type");
                String total_rate = obj.getString("total_rate");
                String rate_avg = obj.getString("rate_avg");
                String book_views = obj.getString("book_views");
                String author_id = obj.getString("author_id");
                String author_name = obj.getString("author_name");

                latestBooks.add(new Book(id,cat_id,book_title, AppConfig.imageUrlPrefix+book_cover_img, AppConfig.imageUrlPrefix+book_bg_img,book_file_type, total_rate, rate_avg, book_views, author_id, author_name));

            }

            JSONArray popularArray = ebookApp.getJSONArray("popular_books");
            for (int i = 0; i < popularArray.length(); i++) {
                JSONObject obj = popularArray.getJSONObject(i);
                String id = obj.getString("id");
                String cat_id = obj.getString("cat_id");
                String book_title = obj.getString("book_title");
                String book_description = obj.getString("book_description");

                String book_cover_img = obj.getString("book_cover_img");

                String book_bg_img = obj.getString("book_bg_img");
                String book_file_type = obj.getString("book_file_type");
                String total_rate = obj.getString("total_rate");
                String rate_avg = obj.getString("rate_avg");
                String book_views = obj.getString("book_views");
                String author_id = obj.getString("author_id");
                String author_name = obj.getString("author_name");


                popularBooks.add(new Book(id,cat_id,book_title,book_description, AppConfig.imageUrlPrefix+book_cover_img, AppConfig.imageUrlPrefix+book_bg_img, book_file_type,total_rate, rate_avg, book_views, author_id, author_name));

            }
            latestAdapter=new LatestHomeGridAdapter(getActivity(),latestBooks,"home_latest");
            latestRecycler.setAdapter(latestAdapter);
            popularAdapter=new LatestHomeGridAdapter(getActivity(),popularBooks,"home_most");
            popularRecycler.setAdapter(popularAdapter);
            categoryAdapter=new CategoryHomeAdapter(getActivity(),categories);
            categoryRecycler.setAdapter(categoryAdapter);


            // As in the other loaders, a successful parse ends with the slider adapter set,
            // auto-scroll started and the progress bar hidden.
            sliderAdapter = new SliderAdapter();
            sliderPager.setAdapter(sliderAdapter);
            startAutoScroll(sliderPager);
            progressBar.setVisibility(View.GONE);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * Fetches the home JSON with loopj's AsyncHttpClient and stores the raw response in the
     * database under home and today's date. It then fills the lists and adapters, or falls back to
     * the bundled assets if the request fails.
     */
    public void loadFromNetwork() {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        today = dateFormat.format(new Date());


        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(100000000);
        // By default the response handler posts its callbacks to the looper of the calling thread,
        // here the main thread, so the callbacks can update views directly.
        client.get(AppConfig.homeUrl, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                Log.d("Response", new String(responseBody));
                // new String(bytes) decodes with the platform default charset, which is UTF-8 on
                // Android.
                String json=new String(responseBody);

                // The response is stored before it is parsed and before the attachment check. A
                // body that later fails to parse is still cached, and the cache is filled even if
                // the user has left the screen.
                if(dbHelper.insertJson("home",json,today)){
                    Log.e("(json home)sqlite--->","home insert OK at today"+today);
                }
                else {
                    Log.e("(json home)sqlite--->","something wrong"+today);
                }
                // The request can finish after the fragment has been detached. Returning here
                // keeps a null activity from reaching the adapter constructors below.
                if (getActivity() == null)
                    return;

                try {



                        // The parsing is the same as in loadCachedHome and loadFromAssets, and a
                        // JSONException leaves the progress bar showing.
                        JSONObject root = new JSONObject(json);
                        JSONObject ebookApp = root.getJSONObject("EBOOK_APP");

                        JSONArray featuredArray = ebookApp.getJSONArray("featured_books");
                        for (int i = 0; i < featuredArray.length(); i++) {
                            JSONObject obj = featuredArray.getJSONObject(i);
                            String id = obj.getString("id");
                            String cat_id = obj.getString("cat_id");
                            String book_title = obj.getString("book_title");
                            String book_cover_img = obj.getString("book_cover_img");

                            String book_bg_img = obj.getString("book_bg_img");
                            String book_file_type = obj.getString("book_file_type");
                            String total_rate = obj.getString("total_rate");
                            String rate_avg = obj.getString("rate_avg");
                            String book_views = obj.getString("book_views");
                            String author_id = obj.getString("author_id");
                            String author_name = obj.getString("author_name");

                            featuredBooks.add(new Book(id,cat_id,book_title, AppConfig.imageUrlPrefix+book_cover_img, AppConfig.imageUrlPrefix+book_bg_img,book_file_type, total_rate,rate_avg, book_views, author_id, author_name));

                        }

                        JSONArray categoryArray = ebookApp.getJSONArray("category_list");
                        for (int i = 0; i < categoryArray.length(); i++) {
                            JSONObject obj = categoryArray.getJSONObject(i);
                            String cid = obj.getString("cid");
                            String category_name = obj.getString("category_name");
                            String total_books = obj.getString("total_books");
                            String cat_img = "https://backend2.reader-service.example/"+obj.getString("category_image");
                            categories.add(new Category(cid,category_name,total_books,cat_img));

                        }


                        JSONArray latestArray = ebookApp.getJSONArray("latest_books");
                        for (int i = 0; i < latestArray.length(); i++) {
                            JSONObject obj = latestArray.getJSONObject(i);
                            String id = obj.getString("id");
                            String cat_id = obj.getString("cat_id");
                            String book_title = obj.getString("book_title");
                            String book_cover_img = obj.getString("book_cover_img");

                            String book_bg_img = obj.getString("book_bg_img");
                            String book_file_type = obj.getString("book_file_type");
                            String total_rate = obj.getString("total_rate");
                            String rate_avg = obj.getString("rate_avg");
                            String book_views = obj.getString("book_views");
                            String author_id = obj.getString("author_id");
                            String author_name = obj.getString("author_name");

                            latestBooks.add(new Book(id,cat_id,book_title, AppConfig.imageUrlPrefix+book_cover_img, AppConfig.imageUrlPrefix+book_bg_img,book_file_type, total_rate, rate_avg, book_views, author_id, author_name));

                        }

                        JSONArray popularArray = ebookApp.getJSONArray("popular_books");
                        for (int i = 0; i < popularArray.length(); i++) {
                            JSONObject obj = popularArray.getJSONObject(i);
                            String id = obj.getString("id");
                            String cat_id = obj.getString("cat_id");
                            String book_title = obj.getString("book_title");
                            String book_description = obj.getString("book_description");

                            String book_cover_img = obj.getString("book_cover_img");

                            String book_bg_img = obj.getString("book_bg_img");
                            String book_file_type = obj.getString("book_file_type");
                            String total_rate = obj.getString("total_rate");
                            String rate_avg = obj.getString("rate_avg");
                            String book_views = obj.getString("book_views");
                            String author_id = obj.getString("author_id");
                            String author_name = obj.getString("author_name");


                            popularBooks.add(new Book(id,cat_id,book_title,book_description, AppConfig.imageUrlPrefix+book_cover_img, AppConfig.imageUrlPrefix+book_bg_img, book_file_type,total_rate, rate_avg, book_views, author_id, author_name));

                        }
                        latestAdapter=new LatestHomeGridAdapter(getActivity(),latestBooks,"home_latest");
                        latestRecycler.setAdapter(latestAdapter);
                        popularAdapter=new LatestHomeGridAdapter(getActivity(),popularBooks,"home_most");
                        popularRecycler.setAdapter(popularAdapter);
                        categoryAdapter=new CategoryHomeAdapter(getActivity(),categories);
                        categoryRecycler.setAdapter(categoryAdapter);


                        sliderAdapter = new SliderAdapter();
                        sliderPager.setAdapter(sliderAdapter);
                        startAutoScroll(sliderPager);
                        progressBar.setVisibility(View.GONE);


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // As offline: the store bundled in assets is shown, and the user is told
                if (getActivity() == null)
                    return;
                // loadFromAssets reads the asset file through the activity, which is why the
                // attachment check above is needed first.
                loadFromAssets();
                Toast.makeText(getActivity(), getResources().getString(R.string.unexpected_network_error), Toast.LENGTH_SHORT).show();
            }


        });
    }
}
