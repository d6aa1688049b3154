/*
 * Sets up the scanner screen's toolbar and handles its up button, which starts MainActivity and
 * then finishes every activity in the current task.
 */
package com.fenlato.Activity;

import android.content.Intent;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fenlato.R;

public class ScannerActivity2 extends AppCompatActivity {

    /**
     * Call only after a layout containing scanner_toolbar has been set. The toolbar then becomes
     * the action bar and shows an up arrow that is handled below.
     */
    public void setupToolbar(){
        Toolbar toolbar = findViewById(R.id.scanner_toolbar);
        toolbar.setTitle("QR code Scanner");
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            Log.e("here","here gone R");
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            // finishAffinity closes this activity and those below it in the task, so back from the
            // new MainActivity does not return here.
            finishAffinity();

        }
        return super.onOptionsItemSelected(item);
    }

}
