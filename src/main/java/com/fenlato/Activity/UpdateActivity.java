/*
 * Shows an update prompt whose title, text and type come from intent extras. A type of "forced"
 * hides the not-now button, leaving update as the only action on this screen; any other type lets
 * not-now finish the screen. Update opens the store listing for a fixed package id and falls back
 * to the web listing when no app handles the market link.
 */
package com.fenlato.Activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenlato.R;

public class UpdateActivity extends AppCompatActivity {

    Button updateNowButton,notNowButton;
    TextView messageView, titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_update);

        // UPDATE_TYPE is compared with the exact string "forced". A missing title or content extra
        // leaves its text view empty.
        String updateType=getIntent().getStringExtra("UPDATE_TYPE");
        String updateTitle=getIntent().getStringExtra("UPDATE_TITLE");
        String updateContent=getIntent().getStringExtra("UPDATE_CONTENT");

        //Initialise buttons
        updateNowButton=findViewById(R.id.btn_updatenow);
        notNowButton=findViewById(R.id.btn_notnow);
        messageView=findViewById(R.id.pg_small);
        titleView=findViewById(R.id.pg_title);

        messageView.setText(updateContent);
        titleView.setText(updateTitle);

        //check update type

        if(updateType.equals("forced")){

            // In this branch not-now gets no listener, so the user cannot dismiss the prompt from
            // this screen.
            notNowButton.setVisibility(View.GONE);
        }

        else {

            notNowButton.setOnClickListener(new View.OnClickListener(  ) {
                public void onClick(View v) {

                    finish();

                }
            });
        }

        updateNowButton.setOnClickListener(new View.OnClickListener(  ) {
            public void onClick(View v) {

                // The package id is fixed here rather than read from the running app.
                final String appPackageName = "com.rhapsodyreader";
                Intent intent = new Intent( Intent.ACTION_VIEW,
                        Uri.parse( "market://details?id=" + appPackageName ) );
                // NO_HISTORY keeps the store screen out of the history once the user leaves it,
                // and MULTIPLE_TASK with NEW_DOCUMENT opens it as its own task.
                intent.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT );
                try {
                    startActivity( intent );
                } catch (ActivityNotFoundException e) {
                    startActivity( new Intent( Intent.ACTION_VIEW,
                            Uri.parse( "http://play.google.com/store/" +
                                    "apps/details?id=" + appPackageName ) ) );
                }

            }
        });






    }



}
