/*
 * Shows the stock items held at one location and lets the user open a stock movement screen for
 * them. onCreate reads the location id from the launching intent, looks up its name in the local
 * database, wires the toolbar, search and buttons, and disables both buttons until data arrives.
 * onResume clears the search and asks the view model for the item list. When items arrive, any
 * user whose stored "usertype" is not "siteadmin" or "viewer" sees only items matching their user
 * tags, the result goes to both stockItemsData and the list adapter, and a background coroutine
 * scans quantities to decide whether outward movement is allowed. Button colours and enabled state
 * depend on that "usertype" value in the "LoginPrefs" shared preferences.
 */
package com.velranex.trackd.Stocks

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velranex.trackd.R
import com.velranex.trackd.Stocks.Model.Item
import com.velranex.trackd.Stocks.Model.getStockItemsData
import com.velranex.trackd.Stocks.ViewModel.getStockItemViewModel
import com.velranex.trackd.Support.Global
import com.velranex.trackd.Support.SupportMethodsKotlin
import com.velranex.trackd.Support.TrakdDB
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StocksListActivity : AppCompatActivity() {
    lateinit var global: Global
    lateinit var viewModel: getStockItemViewModel
    lateinit var trakdDB: TrakdDB
    var itemListAdapter: ItemListAdapter? = null
    /**
     * Written only by processQuantities and read by changeOutdButBehaviour; true once at least one
     * loaded item has inventory above zero.
     */
    var allowOutward = false
    /**
     * Assigned only in the observer, in the same main-thread call that enables the buttons, so the
     * click listeners that read it cannot run before it is set.
     */
    lateinit var stockItemsData: getStockItemsData
    lateinit var locationId: String
    lateinit var locationName: String
    val PREF_NAME = "LoginPrefs"
    var PRIVATE_MODE = 0

    var toolbar: Toolbar? = null

    var rlToolbarBack: RelativeLayout? = null
    var ivToolbarBack: ImageView? = null
    var tvToolbarHeading: TextView? = null
    var etToolbarSearch: EditText? = null
    var ivToolbarSearchCancel: ImageView? = null
    var ivToolbarSearch: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stocks_list)

        global = Global(applicationContext)
        // If the extra is missing, getStringExtra returns null and toString() turns it into the
        // text "null", which is then used as the location id.
        locationId = intent.getStringExtra("locationId").toString()

        trakdDB = TrakdDB.getInstance(applicationContext)
        // A map without a "locname" entry gives null here, and the heading would then show the
        // text "null".
        locationName = trakdDB.getLocationInfo(locationId)["locname"].toString()

        setupToolbar()

        // The progress bar stays visible until the observer in onResume first fires, and is then
        // hidden whatever the outcome.
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

        // Both buttons stay disabled until a non-empty item list loads.
        changeButBehaviour(false)

        findViewById<TextView>(R.id.textView_sitename).text = locationName

        //create an instance of viewmodel
        viewModel = ViewModelProvider(this).get(getStockItemViewModel::class.java)

        //use this for managing the behaviour of recycler view
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)

        findViewById<Button>(R.id.confirm_but).setOnClickListener {
            val intent = Intent(this, StockInwardOutwardActivity::class.java)
            // Both buttons pass the same item data and location; only movementType differs, "1"
            // here and "2" for the outward button.
            intent.putExtra("itemsData", stockItemsData)
            intent.putExtra("movementType", "1")
            intent.putExtra("locationId", locationId)
            startActivity(intent)
        }

        findViewById<Button>(R.id.outward_but).setOnClickListener {
            val intent = Intent(this, StockInwardOutwardActivity::class.java)
            intent.putExtra("itemsData", stockItemsData)
            intent.putExtra("locationId", locationId)
            intent.putExtra("movementType", "2")
            startActivity(intent)
        }

        //Manage the search
        etToolbarSearch!!.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Typing before the first list loads does nothing, because the adapter is still
                // null.
                if (itemListAdapter != null) itemListAdapter?.getFilter()?.filter(s.toString())
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {}
        })
        // setupToolbar must have run before these lines, because each toolbar view is dereferenced
        // with !! here.
        rlToolbarBack!!.setOnClickListener(View.OnClickListener { backPressed() })
        ivToolbarSearch!!.setOnClickListener(View.OnClickListener { updateSearchviews(View.VISIBLE, View.GONE) })
        ivToolbarSearchCancel!!.setOnClickListener(View.OnClickListener {
            // Clearing the text fires onTextChanged, which passes an empty string to the adapter
            // filter before the search views are hidden.
            etToolbarSearch!!.setText("")
            updateSearchviews(
                View.GONE,
                View.VISIBLE
            )
        })
    }

    fun backPressed() {
        finish()
    }

    /**
     * Callers pass opposite values, so the search field, its cancel icon and the back arrow show
     * together while the title and search icon hide, and the reverse. Example: (VISIBLE, GONE)
     * opens the search and gives the toolbar its shadow drawable.
     */
    fun updateSearchviews(searchVisibility: Int, titleVisibility: Int) {
        if (searchVisibility == View.VISIBLE)
            toolbar!!.setBackgroundDrawable(resources.getDrawable(R.drawable.toolbar_bottom_shadow))
        else
            toolbar!!.setBackground(resources.getDrawable(R.color.pazopurple))
        ivToolbarBack!!.visibility = searchVisibility
        tvToolbarHeading!!.visibility = titleVisibility
        etToolbarSearch!!.visibility = searchVisibility
        ivToolbarSearchCancel!!.visibility = searchVisibility
        ivToolbarSearch!!.visibility = titleVisibility
    }

    override fun onResume() {
        super.onResume()
        // Each return to the screen, for example from the movement screen, resets the search and
        // requests the list again with the api key, site id and location id.
        etToolbarSearch!!.setText("")
        updateSearchviews(View.GONE, View.VISIBLE)
        viewModel.setParams(global.apikey, global.siteId, locationId).observe(this, Observer {

            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

            // A null result leaves items null, so none of the branches below runs, and only the
            // error text shows.
            if (it == null) {
                findViewById<TextView>(R.id.textView_error).visibility = View.VISIBLE
                findViewById<TextView>(R.id.textView_error).text =
                    resources.getString(R.string.error_in_contacting_server)
                changeButBehaviour(false)
            }

            // A status of "0" is shown with the same server-error message as a null result.
            if (it != null && it.status == "0") {
                findViewById<TextView>(R.id.textView_error).visibility = View.VISIBLE
                findViewById<TextView>(R.id.textView_error).text =
                    resources.getString(R.string.error_in_contacting_server)
                changeButBehaviour(false)
            } else if (it?.items != null && it.items.size == 0) {
                findViewById<TextView>(R.id.textView_error).visibility = View.VISIBLE
                findViewById<TextView>(R.id.textView_error).text =
                    resources.getString(R.string.no_item)
                changeButBehaviour(false)
            } else if (it?.items != null && it.items.size > 0) {


                val prefs = this.getSharedPreferences(
                    PREF_NAME, PRIVATE_MODE
                )

                // A missing "usertype" defaults to "", so that user is filtered as well. Example:
                // five items of which two pass checkIfUserHasUserTag leave a list of two.
                if (prefs.getString("usertype", "") != "siteadmin" && prefs.getString("usertype", "") != "viewer") {

                    val item = ArrayList<Item>()

                    for (itemIn in it.items) {
                        if (SupportMethodsKotlin().checkIfUserHasUserTag(itemIn.userTags)) {
                            item.add(itemIn)
                        }
                    }

                    // The filtered list replaces the one in the response object, so stockItemsData
                    // and the adapter both see only the filtered items.
                    it.items = item
                }


                // For "siteadmin" and "viewer" users this call still disables the buttons, because
                // changeButBehaviour forces the state to false.
                changeButBehaviour(true)

                stockItemsData = it


                // The inventory scan runs on a background dispatcher. The outward button is
                // updated afterwards on the main thread, and that update may undo the enabling
                // done just above.
                CoroutineScope(Dispatchers.Default).launch {
                    processQuantities()

                    withContext(Dispatchers.Main) {
                        changeOutdButBehaviour()
                    }
                }

                // A new adapter is built for each result, which drops any filter applied to the
                // previous one.
                itemListAdapter = ItemListAdapter(it.items, applicationContext)
                findViewById<RecyclerView>(R.id.recycler_view).adapter = itemListAdapter

            }
        })

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * This only affects the outward button and its message. When no item has stock, the message is
     * shown and the button is disabled for every user type. When some item has stock, only users
     * other than "siteadmin" and "viewer" get an enabled button.
     */
    suspend fun changeOutdButBehaviour() {
        if (allowOutward) {
            findViewById<TextView>(R.id.tv_outward_error_message).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_outward_error_message).visibility = View.INVISIBLE

            val prefs = this.getSharedPreferences(
                PREF_NAME, PRIVATE_MODE
            )

            if (prefs.getString("usertype", "") != "siteadmin" && prefs.getString("usertype", "") != "viewer") {
                findViewById<Button>(R.id.outward_but).setEnabled(true)
                findViewById<Button>(R.id.outward_but).setClickable(true)
                findViewById<Button>(R.id.outward_but).setBackground(
                    getDrawable(R.drawable.purple_curved_button_border)
                )
            } else {
                findViewById<Button>(R.id.outward_but).setEnabled(false)
                findViewById<Button>(R.id.outward_but).setClickable(false)
                findViewById<Button>(R.id.outward_but).setBackground(
                    getDrawable(R.drawable.grey_curved_button_border)
                )
            }
        } else {
            findViewById<TextView>(R.id.tv_outward_error_message).visibility = View.VISIBLE
            findViewById<Button>(R.id.outward_but).setEnabled(false)
            findViewById<Button>(R.id.outward_but).setClickable(false)
            findViewById<Button>(R.id.outward_but).setBackground(
                getDrawable(R.drawable.grey_curved_button_border)
            )
        }
    }

    /**
     * The state argument applies only to users other than "siteadmin" and "viewer". For those
     * users the orange and purple backgrounds are set even when state is false. For the other two
     * types both buttons are greyed and disabled.
     */
    fun changeButBehaviour(state: Boolean) {

        var newState = state

        val prefs = this.getSharedPreferences(
            PREF_NAME, PRIVATE_MODE
        )

        if (prefs.getString("usertype", "") != "siteadmin" && prefs.getString("usertype", "") != "viewer") {
            findViewById<Button>(R.id.outward_but).setBackground(
                getDrawable(R.drawable.orange_curved_button_border)
            )

            findViewById<Button>(R.id.confirm_but).setBackground(
                getDrawable(R.drawable.purple_curved_button_border)
            )
        } else {

            newState = false
            findViewById<Button>(R.id.outward_but).setBackground(
                getDrawable(R.drawable.grey_curved_button_border)
            )

            findViewById<Button>(R.id.confirm_but).setBackground(
                getDrawable(R.drawable.grey_curved_button_border)
            )
        }

        findViewById<Button>(R.id.confirm_but).setEnabled(newState)
        findViewById<Button>(R.id.confirm_but).setClickable(newState)
        findViewById<Button>(R.id.outward_but).setEnabled(newState)
        findViewById<Button>(R.id.outward_but).setClickable(newState)
    }

    protected fun setupToolbar() {
        // The toolbar's children are looked up inside the toolbar view, and these fields are null
        // until this method runs.
        toolbar = findViewById(com.pazoinc.app.R.id.toolbar) as Toolbar
        tvToolbarHeading = toolbar?.findViewById<TextView>(R.id.menuSelected)
        rlToolbarBack = toolbar?.findViewById<RelativeLayout>(R.id.rellaylistener)
        ivToolbarSearch = toolbar?.findViewById<ImageView>(com.pazoinc.app.R.id.iv_searchicon)
        ivToolbarSearchCancel =
            toolbar?.findViewById<ImageView>(com.pazoinc.app.R.id.iv_searchcancelicon)
        ivToolbarBack = toolbar?.findViewById<ImageView>(com.pazoinc.app.R.id.bckarowblack)
        etToolbarSearch = toolbar?.findViewById<EditText>(com.pazoinc.app.R.id.et_searchtext)

        tvToolbarHeading?.text = "Manage Stock"
        // The font comes from the global object, so this method must run after global is created
        // in onCreate.
        tvToolbarHeading?.setTypeface(global.typefacebold)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    suspend fun processQuantities() {
        // The flag is reset first so that a value from an earlier load does not carry over.
        // Example: inventories 0, 0, 3 set it true at the third item, while an empty list or all
        // zeros leave it false.
        allowOutward = false

        for (item in stockItemsData.items) {
            if (item.inventory > 0) {
                allowOutward = true
                break
            }
        }
    }
}
