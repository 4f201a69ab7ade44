/*
 * Hosts the unsynced-data screen: a toolbar with a sync button, and a ViewPager2 whose three tabs
 * hold checklist, document and issue fragments. Tapping the sync icon swaps it for a progress bar
 * and calls Global.StartServiceAccordingly. A broadcast receiver registered for PROCESS_RESPONSE
 * swaps them back when the "isDataSynced" extra equals "yes". The tab layout is stored in
 * Global.GlobalTabLayout so that a list adapter can switch tabs.
 */
package com.velranex.trackd.UnsyncedDataModule

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayoutMediator
import com.velranex.trackd.R
import com.velranex.trackd.Support.Global
import com.velranex.trackd.UnsyncedDataModule.Adapter.ViewPagerAdapterFrag
import com.velranex.trackd.UnsyncedDataModule.Fragments.ChecklistFragment
import com.velranex.trackd.UnsyncedDataModule.Fragments.DocumentFragment
import com.velranex.trackd.UnsyncedDataModule.Fragments.IssuesFragment

class UnsyncedDataActivity : AppCompatActivity() {


    var global: Global? = null
    var toolbar: Toolbar? = null
    var ivSyncData: ImageView? = null
    var pbSyncData: ProgressBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unsynced_data)
        // global must be set before setupToolbar runs, because setupToolbar reads
        // global!!.typefacebold for the heading.
        global = Global(applicationContext)
        setupToolbar()

        val tabLayoutTitle = listOf(
            "checklist",
            "files",
            "issues",

            )

        // PROCESS_RESPONSE is lateinit in the companion, so any read of it before this assignment
        // throws UninitializedPropertyAccessException.
        PROCESS_RESPONSE = "com.as400samplecode.intent.action.PROCESS_RESPONSE1"
        val intentFilter = IntentFilter(PROCESS_RESPONSE)
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT)
        val responseReceiver = UnsyncedDataReciever()
        registerReceiver(responseReceiver, intentFilter)
        val viewPagerAdapter = ViewPagerAdapterFrag(this)
        viewPagerAdapter.addFragment(ChecklistFragment(), "Checklist")
        viewPagerAdapter.addFragment(DocumentFragment(), "Documents")
        viewPagerAdapter.addFragment(IssuesFragment(), "Issues")
        findViewById<ViewPager2>(R.id.viewPager).adapter = viewPagerAdapter

        // Tab labels come from tabLayoutTitle, not from the titles passed to addFragment. Index i
        // runs over the three fragments, so tabLayoutTitle needs at least as many entries as there
        // are fragments.
        TabLayoutMediator(findViewById(R.id.tabLayout), findViewById<ViewPager2>(R.id.viewPager)) { tab, i ->
            tab.text = tabLayoutTitle[i]
        }.attach()
        // UnsyncedChecklistAdapter's click calls getTabAt(1) on this layout, which is the "files"
        // tab holding DocumentFragment.
        Global.GlobalTabLayout = findViewById(R.id.tabLayout)
        // ivSyncData is assigned in setupToolbar, so this listener is attached only because
        // setupToolbar ran first; if the view were null, the safe call would skip the listener
        // silently.
        ivSyncData?.setOnClickListener{
            pbSyncData?.visibility = View.VISIBLE
            ivSyncData?.visibility = View.GONE
            Toast.makeText(this@UnsyncedDataActivity, "Syncing started please wait....", Toast.LENGTH_SHORT).show()
            Global.StartServiceAccordingly(this)

        }
    }

     /**
      * Shows the same syncing state and toast as the sync icon, but does not start the service.
      */
     fun updateSyncedData() {
        pbSyncData?.visibility = View.VISIBLE
        ivSyncData?.visibility = View.GONE
        Toast.makeText(this, "Syncing started please wait....", Toast.LENGTH_SHORT).show()
    }

    protected fun setupToolbar() {
        toolbar = findViewById<View>(R.id.toolbar_alt) as Toolbar
        val toolbarHeading = findViewById<View>(R.id.menuSelected) as TextView
        toolbarHeading.text = "Unsynced Data"
        toolbarHeading.typeface = global!!.typefacebold
        setSupportActionBar(toolbar)
        toolbar?.findViewById<RelativeLayout>(R.id.rellaylistener)?.setOnClickListener {
            onBackPressed()
        }
        ivSyncData = toolbar?.findViewById(R.id.ivSyncData)
        ivSyncData?.visibility = View.VISIBLE
        pbSyncData = toolbar?.findViewById(R.id.pbSyncData)


    }
    /**
     * Inner so it can reach this activity's sync views. Only "yes" restores the icon; any other
     * value, or a missing extra, leaves the progress bar showing.
     */
    inner class UnsyncedDataReciever : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val data = intent.extras
            if (data != null) {
                try {
                    if(data.getString("isDataSynced") != null){
                        val isDataSynced = data.getString("isDataSynced")!!
                        if(isDataSynced ==  "yes"){
                            pbSyncData?.visibility = View.GONE
                            ivSyncData?.visibility = View.VISIBLE
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }


    companion object {
        lateinit var PROCESS_RESPONSE: String

    }

}
