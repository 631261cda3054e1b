/*
 * Shows the stored email as the screen's only view and at once sets an OK result echoing the
 * "count_np" index it was given, or 0 if there is none.
 */
package com.ixnebex.runningmusicapp.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.ixnebex.runningmusicapp.sharedpreference.SharedPrefManager;

public class Profile extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView email = new TextView(this);
        // With no stored email, getEmail returns null.
        email.setText(SharedPrefManager.getInstance(this).getEmailShared().getEmail());
        setContentView(email);
        // NowPlaying reads the index back under "count_p" (request code 2).
        setResult(RESULT_OK, new Intent().putExtra("count_p", getIntent().getIntExtra("count_np", 0)));
    }
}
