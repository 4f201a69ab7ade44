/*
 * Shows the attachments screen and reads three string extras from the launching intent, then
 * checks them against exact literals.
 */
package com.velranex.trackd.Upgrades.Checklist

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.velranex.trackd.R

class AttachmentsChecklistAndDraft : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attachments_checklist_and_draft)


        var extras = intent.extras
        // The !! throws if the activity starts without any extras.
        var scheduleType = extras!!.getString("scheduleType")   //----adhoc
        var isDraft = extras!!.getString("isDraft")   //----True  or  False
        var isEdittable = extras!!.getString("isEdittable")   //----True  or  False

        // The checks are case-sensitive and put the literal first, so a missing extra is null and
        // fails the test without throwing.
        if ("adhoc" == scheduleType && "True" == isDraft && "True" == isEdittable) {

        }
    }
}
