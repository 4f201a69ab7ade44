/*
 * Runs the screen that records an inward or outward stock movement for one location. onCreate
 * reads the item catalogue from the intent and builds the autocomplete search list on a background
 * coroutine. Items picked from search or matched by a scanned barcode go into addedItems, the same
 * list instance the recycler adapter displays. Captured photos are tied to an item in
 * onActivityResult, and imagepathStoreMap links each upload URL to its local path. On confirm,
 * getItemDetails turns each item into JSON and fills imageData, the view model submits the batch,
 * and storeImageData records the local files only after a successful response.
 */
package com.velranex.trackd.Stocks

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velranex.trackd.Activities.BarcodeScannerActivity
import com.velranex.trackd.R
import com.velranex.trackd.Stocks.Model.Item
import com.velranex.trackd.Stocks.Model.getStockItemsData
import com.velranex.trackd.Stocks.ViewModel.AddInwardOutwardViewModel
import com.velranex.trackd.Support.Global

import java.io.File

import kotlinx.android.synthetic.main.activity_stock_management.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

class StockInwardOutwardActivity : AppCompatActivity() {
    lateinit var global: Global
    lateinit var getStockitemsData: getStockItemsData
    lateinit var movementType: String
    lateinit var locationId: String
    private var searchItemsList: ArrayList<Item> = ArrayList<Item>()
    lateinit var locationName: String
    lateinit var addedItems: ArrayList<Item>
    lateinit var addItem: Item
    lateinit var adapter: SearchAdapter
    private val APPSCANBARCODE = 9886
    /**
     * Cleared before each scan launch and set by onActivityResult when a barcode matches, so a
     * scan that finds nothing shows the not-found dialog.
     */
    var itemFoundBarcode: Boolean = false
    var mManager: LinearLayoutManager? = null
    lateinit var viewModel: AddInwardOutwardViewModel
    /**
     * mcc, mnc, cid and lac are never changed here, so every submission sends 0 for them.
     */
    var mcc = 0
    var mnc = 0
    var cid = 0
    var lac = 0
    /**
     * Replaced in onCreate by the stored coordinates, turned into strings by concatenation.
     */
    var lat: String = "0.0"
    var long: String = "0.0"

    var itemsJsonArr = JSONArray();
    var itemJsonObj = JSONObject();

    var imageData: ArrayList<String> = ArrayList();

    /**
     * Maps an image upload URL to the local file path it came from. It is filled when a photo is
     * captured and read by getItemDetails.
     */
    var imagepathStoreMap: HashMap<String, String> = HashMap();

    private var keyboardHandler: Handler? = null
    private var keyboardCheck: Runnable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stock_management)
        this.addedItems = ArrayList<Item>()
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        global = Global(applicationContext)
        lat = "" + global.getLatitude();
        long = "" + global.getLongitude();
        // A missing extra, or one of another type, makes the cast yield null and the !! throws, so
        // the screen cannot open without the item data.
        getStockitemsData = (intent.getSerializableExtra("itemsData") as? getStockItemsData)!!
        // If the extra is missing, toString gives the text "null", which matches neither "1" nor
        // "2".
        movementType = intent.getStringExtra("movementType").toString()
        locationId = intent.getStringExtra("locationId").toString()
        // Builds the search list off the main thread. processItems switches back to Main only to
        // attach the adapter, so search is empty until that finishes.
        CoroutineScope(Dispatchers.Default).launch {
            searchItemsList =  ArrayList();
            processItems()
        }

        searchitem.onItemClickListener = AdapterView.OnItemClickListener { adapterView, _, position, _ ->

            addItem = adapterView.getItemAtPosition(position) as Item
            // A new item starts at quantity 1. Picking it again raises the quantity by one and
            // moves it to the end of the list. For example, an item at quantity 2 is removed, set
            // to 3 and appended.
            if (!checkIfItemExists(addItem)) {
                addItem.count = 1;
                addItem.quantity = 1
                addedItems.add(addItem)
                recycler_view.adapter?.notifyDataSetChanged()
                searchitem.text.clear()
            } else {
                var count: Int = addItem.quantity
                count++
                this@StockInwardOutwardActivity.addedItems.remove(addItem)
                recycler_view.adapter?.notifyDataSetChanged()
                addItem.count = count
                addItem.quantity = count
                addedItems.add(addItem)
                recycler_view.adapter?.notifyDataSetChanged()
                searchitem.text.clear()
            }
            Log.e("addeditems", addedItems.toString())
        }
        confirm_but.setOnClickListener {
            // Disables the button first so a second tap cannot start a parallel submission while
            // the items are validated and sent.
            if (addedItems.size > 0) {
                var zeroError: Boolean = false
                changeCnfButtonBehaviour("Confirming .. Please wait", false);
                itemsJsonArr = JSONArray();
                imageData = ArrayList();
                for (item in addedItems) {
                    // The first item with a quantity of zero or less stops the loop and flags the
                    // whole batch as failed.
                    if (item.quantity <= 0) {
                        zeroError = true;
                        Toast.makeText(applicationContext, "Quantity for item " + item.name + " should be more than 0", Toast.LENGTH_SHORT).show()
                        break
                    } else if (movementType.equals("2")) {
                        if (item.quantity <= 0 || item.quantity <= item.inventory) {
                            itemJsonObj = JSONObject();
                            itemJsonObj = getItemDetails(item);
                            itemsJsonArr.put(itemJsonObj);
                        } else {
                            Toast.makeText(applicationContext, "Cannot outward more than the quantity available for item " + item.name, Toast.LENGTH_SHORT).show()
                            zeroError = true;
                            break
                        }
                    } else if (movementType.equals("1")) {
                        // For an inward movement, any positive quantity is accepted with no upper
                        // limit.
                        if (item.quantity > 0) {
                            itemJsonObj = JSONObject();
                            itemJsonObj = getItemDetails(item);
                            itemsJsonArr.put(itemJsonObj);
                        }
                    }
                }

                // Any validation failure discards the items built so far, so nothing is sent and
                // the else branch below re-enables the button.
                if (zeroError) {
                    itemsJsonArr = JSONArray();
                }

                // An empty array also happens when movementType is neither "1" nor "2", because no
                // item is added in that case.
                if (itemsJsonArr.length() > 0) {
                    // The timestamp comes from the device clock at tap time. Coordinates and cell
                    // values are sent exactly as the fields hold them.
                    viewModel.addInwardOutwardParams(global.getApikey(), global.siteId, locationId, Global.getCurrTimeFormat(Global.svtimeFormat2), itemsJsonArr, movementType, lat, long, lac, cid, mcc, mnc)
                            .observe(
                                    this, androidx.lifecycle.Observer { addStatus ->
                                run {
                                    // A null result is treated as a failed call. The "0" flag
                                    // makes the dialog's OK button re-enable confirm rather than
                                    // close the screen.
                                    if (addStatus == null) {
                                        showAlertDialog("Error in Contacting Server", "0")
                                    } else if (addStatus.status.equals("1")) {
                                        // imageData is filled by getItemDetails. It holds the local
                                        // paths for the items of this submission.
                                        if (imageData != null) {
                                            // Record the attached images in the local media table
                                            storeImageData(imageData);
                                        }
                                        // Only "1" is called Inward. Any other movement type is
                                        // reported as Outward.
                                        val msg = if (movementType.equals("1")) "Inward" else "Outward"
                                        showAlertDialog(msg + " has been successfully submitted", "1")
                                    } else {
                                        if (addStatus.msg == null) {
                                            showAlertDialog("Error in Contacting Server", "0")
                                        } else {
                                            showAlertDialog(addStatus.msg, "0")
                                            changeCnfButtonBehaviour("CONFIRM", true);
                                        }
                                    }
                                }
                            })
                } else {
                    changeCnfButtonBehaviour("CONFIRM", true);
                }
            } else {
                global.errorDialog("Please add stock items to submit entry", this)
            }
        }

        barcodelayout.setOnClickListener {
            itemFoundBarcode = false
            val newIntent = Intent(this@StockInwardOutwardActivity, BarcodeScannerActivity::class.java)
            newIntent.putExtra("AllFormats", "true")
            startActivityForResult(newIntent, APPSCANBARCODE)
            this@StockInwardOutwardActivity.overridePendingTransition(R.anim.closefrom, R.anim.closeto)
        }
        // The view model is only used when confirm is tapped, so creating it after the listeners
        // are attached still comes before first use.
        viewModel = ViewModelProvider(this).get(AddInwardOutwardViewModel::class.java);

        mManager = LinearLayoutManager(this)
        recycler_view.layoutManager = mManager as RecyclerView.LayoutManager

        setupToolbar()
        // The adapter gets the same addedItems instance, so the notifyDataSetChanged calls above
        // redraw the changes made to it.
        recycler_view.adapter = AddedItemListAdapter(this.addedItems, this.applicationContext, this.movementType, this)
        val mainLooper = Looper.getMainLooper()
        val mainHandler = Handler(mainLooper)
        keyboardHandler = mainHandler
        // The keyboard check re-posts itself every second until the screen is destroyed.
        val runnable = object : Runnable {
            override fun run() {
                checkifkeyboardisopen()
                mainHandler.postDelayed(this, 1000)
            }
        }
        keyboardCheck = runnable
        mainHandler.post(runnable)
    }

    override fun onDestroy() {
        // Removes the pending keyboard check so the self-reposting runnable stops once the
        // activity is gone.
        keyboardCheck?.let { keyboardHandler?.removeCallbacks(it) }
        super.onDestroy()
    }

    /**
     * Skips "nil" entries and records only files whose extension contains png, jpg or jpeg. The
     * match is case-sensitive, and one map is reused with its "mediafile" key overwritten each
     * time.
     */
    fun storeImageData(imageData: ArrayList<String>) {
        var mediadata: HashMap<String, String> = HashMap()
        for (i in 0..imageData.size - 1) {
            if (!imageData.get(i).equals("nil")) {
                if(getMimeTypenew(imageData.get(i))!!.contains("png")){
                    mediadata.put("mediafile", imageData.get(i))
                    Global.trakdDB.insertMedia(mediadata)

                }else if(getMimeTypenew(imageData.get(i))!!.contains("jpg")){
                    mediadata.put("mediafile", imageData.get(i))
                    Global.trakdDB.insertMedia(mediadata)
                }else if(getMimeTypenew(imageData.get(i))!!.contains("jpeg")){
                    mediadata.put("mediafile", imageData.get(i))
                    Global.trakdDB.insertMedia(mediadata)
                }
            }
        }

    }

    fun getMimeTypenew(url: String?): String? {
        // Returns the text after the last dot. For example, "/x/a.b.jpeg" gives "jpeg" and a path
        // with no dot gives an empty string.
        val extension = if (url != null && url.lastIndexOf(".") >= 0) url.substring(url.lastIndexOf(".")) else ""
        return extension.replace(".","")
    }

    /**
     * Builds one item's request object: its id, quantity, comments (blank when null) and the
     * upload URLs of its images. As a side effect it appends the matching local paths to imageData
     * for storeImageData. If a put fails, the exception is logged and the partly filled object is
     * returned.
     */
    fun getItemDetails(item: Item): JSONObject {
        val itemObj = JSONObject();
        try {
            itemObj.put("itemId", item.itemId);
            itemObj.put("quantity", item.quantity);
            if (item.comments == null) {
                itemObj.put("comments", "");
            } else {
                itemObj.put("comments", item.comments);
            }
            val imageJsonArray = JSONArray();
            // An item with no attachments still sends an empty imageAttachment array.
            if (item.imageAttachment == null) {
                itemObj.put("imageAttachment", JSONArray())
            } else {
                for (entry in item.imageAttachment.entries) {
                    imageJsonArray.put(entry.value)
                    // Only URLs captured on this screen have an entry, so only those add a local
                    // path to imageData.
                    if (imagepathStoreMap.containsKey(entry.value)) {
                        imagepathStoreMap.get(entry.value)?.let { imageData.add(it) };
                    }
                }
                itemObj.put("imageAttachment", imageJsonArray);
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Log.e("imagepath", imageData.toString())
        return itemObj;
    }

    /**
     * Sets the confirm button's label and turns both enabled and clickable on or off together.
     */
    fun changeCnfButtonBehaviour(msg: String, state: Boolean) {
        confirm_but.text = msg
        confirm_but.isEnabled = state
        confirm_but.isClickable = state
    }

    /**
     * closeActivity "1" closes the screen when OK is tapped. Any other value keeps it open and
     * restores the confirm button.
     */
    fun showAlertDialog(msg: String?, closeActivity: String) {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle("Pazo")
        alertDialog.setMessage(msg)

        alertDialog.setPositiveButton(android.R.string.yes) { _, _ ->
            if (closeActivity.equals("1")) {
                finish()
            } else {
                changeCnfButtonBehaviour("Confirm", true);
            }
        }
        alertDialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Searches the list in order and stops at the first item whose barcode equals the scanned
        // "locCode". A repeat scan raises the quantity in the same way as picking from search.
        if (requestCode == APPSCANBARCODE && resultCode == Activity.RESULT_OK) {
            println("data " + data?.getStringExtra("locCode"))

            var item: Item
            var i = 0
            while (i < searchItemsList.size) {
                item = searchItemsList[i]
                // A missing extra becomes the text "null" here, so it can only match a barcode
                // with that exact value.
                if (item.barcode == data?.getStringExtra("locCode").toString()) {
                    itemFoundBarcode = true

                    if (!checkIfItemExists(item)) {
                        item.count = 1
                        item.quantity = 1
                        addedItems.add(item)

                        recycler_view.adapter?.notifyDataSetChanged()
                    } else {
                        var count: Int = item.quantity
                        count++
                        this@StockInwardOutwardActivity.addedItems.remove(item)
                        recycler_view.adapter?.notifyDataSetChanged()
                        item.count = count
                        item.quantity = count
                        addedItems.add(item)
                        recycler_view.adapter?.notifyDataSetChanged()
                    }
                    break
                }
                i++
            }

            if (!itemFoundBarcode) {
                global.errorDialog("Stock item with barcode (" + data?.getStringExtra("locCode") + ") not found", this)

            }
        }
        // Any failed cast, missing view or missing result data in this block is caught and only
        // logged, so the photo is not attached.
        try {
            if (requestCode == Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE1 && resultCode == Activity.RESULT_OK) {
                // The request code also serves as the view id of the capture slot that started the
                // camera. Its children are read by position: the image and file name row, a text
                // holding the local path and a text holding the upload URL.
                val cardView = recycler_view.findViewById<View>(Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE1) as LinearLayout
                val outerLayout = cardView.getChildAt(0) as RelativeLayout
                val imgView = outerLayout.getChildAt(0) as ImageView
                val b64Image = cardView.getChildAt(1) as TextView
                val path = cardView.getChildAt(2) as TextView
                val fileName = outerLayout.getChildAt(1) as TextView
                val prntLayout = cardView.parent as LinearLayout
                val oneCapture = prntLayout.getChildAt(0) as LinearLayout
                val twoCapture = prntLayout.getChildAt(1) as LinearLayout
                val threeCapture = prntLayout.getChildAt(2) as LinearLayout

                // A null result intent throws here, and the surrounding catch stops the rest of
                // the block.
                val uri: Uri = data?.data!!
                val imagePath = uri.path
                val file = File(imagePath)
                val base64Image = global.getImageUploadUrl(file.name)

                b64Image.setText(imagePath);
                path.setText(base64Image)

                imgView.background = resources.getDrawable(R.drawable.group_1638)
                val fileNameTxt = file.name
                // Names of up to six characters are shown whole with ".jpg" added. Longer ones
                // keep five characters, so "photo123" is shown as "photo...jpg".
                if (fileNameTxt.length <= 6) {
                    fileName.setText(fileNameTxt + ".jpg")
                } else {
                    fileName.setText(fileNameTxt.substring(0, 5) + "...jpg")
                }
                // Filling the first slot reveals the second, and filling the second reveals the
                // third, so an item can have at most three photos.
                if (Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE1 == oneCapture.id) {
                    twoCapture.visibility = View.VISIBLE
                } else if (Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE1 == twoCapture.id) {
                    threeCapture.visibility = View.VISIBLE
                }
                if (addedItems.size > 0) {
                    for (itemInner in addedItems) {
                        // Only the item whose itemId equals
                        // Global.CAPTURE_STOCK_MANAGEMENT_ITEM_ID gets the photo. Slot one, two or
                        // three stores its URL under key 0, 1 or 2, so a retake replaces the
                        // earlier URL.
                        if (itemInner.itemId == Global.CAPTURE_STOCK_MANAGEMENT_ITEM_ID) {
                            if (itemInner.imageAttachment == null) {
                                itemInner.imageAttachment = HashMap<Int, String>()
                            }
                            if (Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE1 == oneCapture.id) {
                                itemInner.imageAttachment.put(0, base64Image)
                                if (imagePath != null) {
                                    imagepathStoreMap.put(base64Image, imagePath)
                                }
                            } else if (Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE1 == twoCapture.id) {
                                itemInner.imageAttachment.put(1, base64Image)
                                if (imagePath != null) {
                                    imagepathStoreMap.put(base64Image, imagePath)
                                }
                            } else if (Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE1 == threeCapture.id) {
                                itemInner.imageAttachment.put(2, base64Image)
                                if (imagePath != null) {
                                    imagepathStoreMap.put(base64Image, imagePath)
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //For verifying whether an item with same item id has been selected before
    fun checkIfItemExists(addedItem: Item): Boolean {
        var exists: Boolean = false;
        for (item in addedItems) {
            if (item.itemId == addedItem.itemId) {
                exists = true;
                break
            }
        }
        return exists;
    }

    /**
     * Maps category ids to names, then gives each item without a category name the name of its
     * category. An unknown id yields the text "null". Only items that had no category name enter
     * the search list.
     */
    private suspend fun processItems() {
        val categoryNames: HashMap<String, String> = HashMap<String, String> ();
        for (category in this@StockInwardOutwardActivity.getStockitemsData.categories) {
            categoryNames.put(category._id, category.name)
        }
        for (item in this@StockInwardOutwardActivity.getStockitemsData.items) {
            if (item.categoryName == null) {
                item.categoryName = categoryNames[item.categoryId].toString()
                searchItemsList.add(item)
            }
        }
        populateAutoComplete();
    }
    private suspend fun populateAutoComplete() {
        // The adapter must be set on the main thread because the caller runs on a background
        // dispatcher.
        withContext(Dispatchers.Main) {
            adapter = SearchAdapter(searchItemsList, applicationContext);
            searchitem.setAdapter(adapter);
        }
    }

    private fun setupToolbar(){
        val toolbar = this.findViewById<Toolbar>(R.id.toolbar)
        this.setSupportActionBar(toolbar)
        // movementType "1" shows the inward title. Every other value shows the outward title.
        if(movementType.equals("1"))
            this.getSupportActionBar()?.setTitle("Inward Stock");
        else
            this.getSupportActionBar()?.setTitle("Outward Stock");
        this.getSupportActionBar()?.setDisplayHomeAsUpEnabled(true)
        this.getSupportActionBar()?.setDisplayShowHomeEnabled(true)
    }

    /**
     * The toolbar's up arrow behaves like the back button and closes the screen.
     */
    override fun onSupportNavigateUp(): Boolean {
        this.onBackPressed()
        return true
    }

    /**
     * Runs every second from the runnable set up in onCreate and resizes the item list around the
     * keyboard.
     */
    fun checkifkeyboardisopen() {
        val screenBottom: Int = stockmanagement.getRootView().getHeight()
        val rect = Rect()
        stockmanagement.getWindowVisibleDisplayFrame(rect)
        // Treats the keyboard as open when more than 15% of the root height is hidden. With a
        // height of 2000, a visible bottom of 1500 hides 500, which is more than 300.
        if ((screenBottom - rect.bottom) > screenBottom * 0.15) {
            val params = recyclerviewlinearlayout.layoutParams as RelativeLayout.LayoutParams
            // While the keyboard is open, the list is held at 500 pixels and detached from the
            // button row. Otherwise it fills the space above the button layout.
            params.height = 500
            params.removeRule(RelativeLayout.ABOVE)
            recyclerviewlinearlayout.layoutParams = params
        } else {
            val params = recyclerviewlinearlayout.layoutParams as RelativeLayout.LayoutParams
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT
            params.addRule(RelativeLayout.ABOVE, R.id.button_layout)
            recyclerviewlinearlayout.layoutParams = params
        }
    }
}
