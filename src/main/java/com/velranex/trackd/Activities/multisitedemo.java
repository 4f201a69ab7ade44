/*
 * Activity that only shows the newmultisite layout; it reads no extras and holds no state.
 */
package com.velranex.trackd.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.velranex.trackd.R;

public class multisitedemo extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newmultisite);
    }
}
