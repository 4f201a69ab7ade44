/*
 * Builds a notification settings screen of switches grouped under translated section headers.
 * onCreate fills a header map and a settings map of labels, then loadNotificationSettings adds
 * each header view, followed by a switch row for every setting key that contains that header key.
 * Each switch is stored as a boolean in the notification preferences under the user id joined with
 * the setting key, so choices are kept per user.
 */
package com.velranex.trackd.Notifications

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.velranex.trackd.R
import com.velranex.trackd.Support.Global

class NotificationSettingsActivity : AppCompatActivity() {

    /**
     * Maps a setting key to the label shown beside its switch; a setting appears only if its key
     * contains some header key.
     */
    var notificationSettingsMap: HashMap<String, String> = HashMap()
    /**
     * Maps a section key to its translated header text; each key is matched as a substring of the
     * setting keys.
     */
    var notificationSettingsHeader: HashMap<String, String> = HashMap()
    lateinit var global:Global

     override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_settings)
         global = Global(applicationContext)
        notificationSettingsHeader.clear();
        notificationSettingsMap.clear();
        notificationSettingsHeader.put("checklist", Global.globalization("checklists"));
        notificationSettingsHeader.put("issue", Global.globalization("issues"));
        notificationSettingsHeader.put("messagetask", Global.globalization("messages"));
        notificationSettingsHeader.put("workshift", Global.globalization("Work Shift"));
         // Sections are ordered by translated label rather than by key, and toMap keeps that order
         // because it builds a LinkedHashMap; with the labels Checklists, Issues, Messages and
         // Work Shift, they appear in that order.
         val sorted = notificationSettingsHeader.toList().sortedBy { (key, value) -> value }.toMap()

        notificationSettingsMap.put("checklistreminder", "Reminder to fill a "+Global.globalization("Checklist") +" when "+Global.globalization("Schedule") + " time starts");
        notificationSettingsMap.put("checklistcomment", "Submitted "+Global.globalization("Checklist") + " is commented");
        notificationSettingsMap.put("issuereassigned", Global.globalization("Issue") + " is reassigned to another user");
        notificationSettingsMap.put("issueaccepted", Global.globalization("Issue") + " is accepted by a user");
        notificationSettingsMap.put("issueduedate", Global.globalization("Issue")+" due date is less than 1 hr");
        notificationSettingsMap.put("issuecreated", "A new "+ Global.globalization("Issue") + " is created");
        notificationSettingsMap.put("issuestatus", Global.globalization("Issue") + " status is  changed");
        notificationSettingsMap.put("issueduedatechange", Global.globalization("Issue") + " duedate is  changed");
        notificationSettingsMap.put("issuecomment", "User comments on a  "+Global.globalization("issue"));
        notificationSettingsMap.put("messagetaskcreate", "A new "+ Global.globalization("Task")+ " is created");
        notificationSettingsMap.put("messagetaskchat", "User chats or respond to the "+ Global.globalization("task"));
        notificationSettingsMap.put("messagetaskarchived", "A "+ Global.globalization("Task")+ " is archived");
        notificationSettingsMap.put("messagetaskmessagechat", "User chats or respond to "+ Global.globalization("Messages"));
        notificationSettingsMap.put("messagetaskchatgroup", "User chats or respond to "+Global.globalization("Messages")+ " in a group");
        notificationSettingsMap.put("workshiftassigned", "Reminder before the start of the shift");

        // Runs after setContentView because both calls look up views in the inflated layout.
        setupToolbar();
        loadNotificationSettings(sorted);



    }

    fun loadNotificationSettings(notificationSettingsHeaderSorted:Map<String,String>) {
        // Clearing first means a second call rebuilds the list instead of appending duplicate
        // sections.
        findViewById<LinearLayout>(R.id.ll_notificationsettings).removeAllViews()
        for ((key, value) in notificationSettingsHeaderSorted) {
            var tvHeader = View.inflate(applicationContext, R.layout.tv_notificationheader, null) as TextView
            tvHeader.text = value
            findViewById<LinearLayout>(R.id.ll_notificationsettings).addView(tvHeader)
            // Rows under a header follow HashMap iteration order, not insertion order; for the
            // issue header, keys such as issuecreated and issueduedatechange match, while
            // workshiftassigned does not.
            for ((key1, value1) in notificationSettingsMap) {
                // Settings belong to a header when their key contains the header key
                if (key1.toLowerCase().contains(key.toLowerCase())) {

                    var rl = View.inflate(applicationContext, R.layout.rl_notificationsettingchild, null) as RelativeLayout
                    var tvLabel = rl.findViewById<TextView>(R.id.tv_label)
                    var switch = rl.findViewById<Switch>(R.id.switch1)
                    // The tag carries the setting key, so the listener can rebuild the preference
                    // key from the view it receives.
                    switch.tag = key1.toLowerCase()
                    tvLabel.text = value1
                    // An unset preference defaults to true, so every notification starts enabled;
                    // for user id 42 and the row issuecreated, the key is 42issuecreated.
                    switch.isChecked = Global.notificationPrefs.getBoolean(Global.loginPref.getString("userid", "") + switch.tag, true)
                    // The listener is attached after isChecked is set, so showing the initial
                    // state does not trigger a write; each later toggle saves with commit, which
                    // writes synchronously.
                    switch?.setOnCheckedChangeListener { view, b ->
                        println(view.tag.toString()+"    "+b)
                        Global.notificationPrefs.edit().putBoolean(Global.loginPref.getString("userid", "") + view.tag, b).commit()
                    }
                    findViewById<LinearLayout>(R.id.ll_notificationsettings).addView(rl)

                }
            }

        }
    }

    /**
     * Handles toolbar
     */
    private fun setupToolbar() {

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.title = "Notification Settings"

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    /**
     * Makes the toolbar up arrow act like back and reports the event as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed();
        return true
    }

}
