/*
 * onCreate reads "postid" and "cta", binds the views, and then fills the page by one of two paths.
 * When the post was passed in the extras, they are shown directly; otherwise fetchPost loads the
 * post and overwrites cta from the answer. Both paths end in showPost. The cta field is shared by
 * onCreate, fetchPost, showPost and the button listener, which reads it only at tap time.
 */
package com.fenlato.Activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.fenlato.R;
import com.fenlato.Util.AppConfig;
import com.fenlato.Util.AppHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One news post. A tap on a news card sends the post itself ("title", "brief", "content", "date",
 * with "postid" and "cta"); the read-more button sends only "postid" and "cta", and the post is
 * then loaded from AppConfig.baseUrl + "api_v1/?news&lang=..&id=". The call to action is a link,
 * opened in the browser by the button below the post.
 */
public class DynamicContentActivity extends AppCompatActivity {

    public Toolbar toolbar;
    private ProgressBar progressBar;
    private ImageView imageView;
    private TextView titleView, dateView, briefView, contentView;
    private Button ctaButton;
    /**
     * cta is read when the button is tapped, so the value that fetchPost sets from the answer is
     * the one opened.
     */
    private String postId, cta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_content);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AppHelper.applyWindowStyle(getWindow(), DynamicContentActivity.this);

        Intent intent = getIntent();
        postId = intent.getStringExtra("postid");
        cta = intent.getStringExtra("cta");

        toolbar = findViewById(R.id.toolbar_dynamic_content);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        progressBar = findViewById(R.id.progressBar_dynamic_content);
        imageView = findViewById(R.id.imageView_dynamic_content);
        titleView = findViewById(R.id.textView_title_dynamic_content);
        dateView = findViewById(R.id.textView_date_dynamic_content);
        briefView = findViewById(R.id.textView_brief_dynamic_content);
        contentView = findViewById(R.id.textView_content_dynamic_content);
        ctaButton = findViewById(R.id.button_cta_dynamic_content);
        titleView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/PublicSans_Medium.ttf"));
        contentView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/PublicSans_Regular.ttf"));

        ctaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is handed to whatever app handles ACTION_VIEW for that URI, usually the
                // browser for an http link.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(cta)));
            }
        });

        // The presence of the "content" extra decides the path; that path passes no image URL, so
        // showPost does not make the image view visible.
        if (intent.hasExtra("content")) {
            showPost(intent.getStringExtra("title"), intent.getStringExtra("date"),
                    intent.getStringExtra("brief"), intent.getStringExtra("content"), null);
        } else if (AppHelper.isNetworkAvailable(DynamicContentActivity.this)) {
            fetchPost();
        } else {
            Toast.makeText(DynamicContentActivity.this, getResources().getString(R.string.internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /** Loads the post of "postid" from the news of the backend. */
    public void fetchPost() {

        progressBar.setVisibility(View.VISIBLE);
        // The language and the encoded id go into the query; for example, an id of "7" ends the
        // URL with "&id=7".
        String url = AppConfig.baseUrl + "api_v1/?news&lang=" + AppConfig.language + "&id=" + Uri.encode(postId);

        // A new Volley queue is created for each call.
        RequestQueue queue = Volley.newRequestQueue(DynamicContentActivity.this);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressBar.setVisibility(View.GONE);
                try {
                    // Posts are expected under a "response" array; an empty array shows the
                    // no-data toast, and only the first post is used.
                    JSONArray posts = response.getJSONArray("response");
                    if (posts.length() == 0) {
                        Toast.makeText(DynamicContentActivity.this, getResources().getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONObject post = posts.getJSONObject(0);
                    // cta is set before showPost, so the button check in showPost sees the
                    // server's link and not the extra.
                    cta = post.getString("call_to_action");
                    showPost(post.getString("title"), post.getString("date"), post.getString("excerpt"),
                            post.getString("content"), post.getString("img_url"));
                } catch (JSONException e) {
                    Log.e("JERROR", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error is only logged, and the page stays empty with no toast.
                progressBar.setVisibility(View.GONE);
                Log.e("DYNA LOG", error.toString());
            }
        });
        queue.add(request);
    }

    /** Shows the post; the brief and the content are HTML. */
    private void showPost(String title, String date, String brief, String content, String imageUrl) {
        getSupportActionBar().setTitle(title);
        titleView.setText(title);
        dateView.setText(date);
        // Extras may be missing, giving null, and those views then keep their layout text.
        if (brief != null)
            briefView.setText(Html.fromHtml(brief));
        if (content != null)
            contentView.setText(Html.fromHtml(content));
        if (imageUrl != null) {
            imageView.setVisibility(View.VISIBLE);
            Glide.with(DynamicContentActivity.this).load(imageUrl)
                    .placeholder(R.drawable.dyna_content_place_holder).into(imageView);
        }
        // The button appears only for a non-empty link, and nothing here hides it again.
        if (cta != null && !cta.isEmpty())
            ctaButton.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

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
