/*
 * Shows the screen for a new checklist and draft, and looks up its submit and save-draft buttons.
 */
package com.velranex.trackd.Upgrades.Checklist

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.velranex.trackd.R

class NewChecklistAndDraft : AppCompatActivity() {

    var btnsubmit : Button? = null
    var btnsavedraft : Button? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_checklist_and_draft)

        // The cast throws if the layout has no view with this id or if that view is not a Button.
        btnsubmit = findViewById(R.id.btnsubmit) as Button
        btnsavedraft = findViewById(R.id.btnsavedraft) as Button

    }
}
