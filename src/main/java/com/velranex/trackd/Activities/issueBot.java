/*
 * Shows the activity_issue_bot layout as its own screen, with no logic beyond setting that content
 * view.
 */
package com.velranex.trackd.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.velranex.trackd.R;

public class issueBot extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_bot);
    }
}
