/*
 * Adapter that shows a list of items being moved into or out of stock. Each row lets the user
 * change the quantity with buttons or by typing, enter a comment, remove the row, and manage up to
 * three photo attachments. All edits are written back into the Item objects held in the shared
 * items list, so whoever owns that list reads the results from it. Tapping a photo slot either
 * starts CameraActivity through the host activity, with the slot's view id and the item id
 * recorded in Global, or opens a menu to retake, view or delete the photo when that slot already
 * holds a non-empty path in imageAttachment. The attachment panel opens and closes by animating
 * its height.
 */
package com.velranex.trackd.Stocks

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.TrakdCamera.CameraActivity
import com.velranex.trackd.R
import com.velranex.trackd.Stocks.Model.Item
import com.velranex.trackd.Support.Global

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException

/**
 * The adapter edits the items list it is given in place, removing rows and setting quantity and
 * comments. The activity is used both to start the camera for a result and to host the popup menus
 * and dialogs.
 */
class AddedItemListAdapter(val items: ArrayList<Item>, val context: Context, val movementType: String, val activity: Activity) : RecyclerView.Adapter<AddedItemListAdapter.ViewHolder>() {

    override fun getItemCount() = items.size

    /**
     * Each click listener and watcher captures the position at bind time. That captured index is
     * used on every later event until the row is bound again.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvName.text = items[position].name?.capitalize()
        holder.tvcategoryName.text = items[position].categoryName?.capitalize()
        holder.tvbarcode.text = items[position].barcode
        // A null unit is shown as "Unit - NA".
        holder.tvUnit.text = if(items[position].unit != null) "Unit - " +items[position].unit else "Unit - NA"
        (holder.tvInventory.getTag(R.id.inventory_edit) as? TextWatcher)?.let { holder.tvInventory.removeTextChangedListener(it) }
        (holder.etcommentSection.getTag(R.id.et_commentsection) as? TextWatcher)?.let { holder.etcommentSection.removeTextChangedListener(it) }
        // The watchers from this view's previous binding were removed just above. Without that,
        // these setText calls would write this item's text into the item the recycled view showed
        // before.
        holder.tvInventory.setText(items[position].quantity.toString())
        holder.etcommentSection.setText(items[position].comments)

        holder.butAdd.setOnClickListener {
            // An empty field counts as 0, so the first tap gives 1. Example: text "4" gives 5.
            var quantity = if (holder.tvInventory.text.toString().isNotEmpty()) holder.tvInventory.text.toString().toInt() + 1 else 1
            if (quantity >= 1) {
                // With movementType "2", the count may not pass the item's inventory. If inventory
                // is 5, text "4" becomes 5, but text "5" would give 6 and falls through to the
                // toast. Any movementType other than "1" or "2" also ends at the toast.
                if (movementType == "2" && quantity <= items[position].inventory!!) {
                    holder.tvInventory.setText(quantity.toString())
                    return@setOnClickListener
                }
                if (movementType == "1") {
                    holder.tvInventory.setText(quantity.toString())
                } else {
                    Toast.makeText(context, "Cannot outward more than the quantity available", Toast.LENGTH_SHORT).show()
                }
            }
        }

        holder.butSubtract.setOnClickListener {
            // An empty field gives 1 here. A result below 1, for example from text "1", is
            // ignored, so the buttons never set a count below 1.
            val quantity = if (holder.tvInventory.text.toString().isNotEmpty()) holder.tvInventory.text.toString().toInt() - 1 else 1
            if (quantity >= 1) {
                holder.tvInventory.setText(quantity.toString())
            }
        }

        holder.butDelete.setOnClickListener {
            // Removing the item shifts every later index. notifyDataSetChanged rebinds all rows so
            // their listeners capture the new positions.
            items.removeAt(position)
            notifyDataSetChanged()
        }

        val inventoryWatcher = object : TextWatcher {

            override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
            }

            override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
                
            }

            // The typed text is parsed into the item's quantity, and an empty field stores 0. Text
            // that does not parse as an Int is caught, and the quantity keeps its last value.
            override fun afterTextChanged(p0: Editable) {
                try {
                    if(p0.isNotEmpty()){
                        val typedCount: String = p0.toString()
                        items.get(position).quantity = typedCount.toInt()
                        Log.e("qunatity", items.get(position).quantity.toString())
                    }else{
                        items.get(position).quantity = 0
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                    println("DEBUG $Unit")
                }
            }


        }
        holder.tvInventory.addTextChangedListener(inventoryWatcher)
        // The watcher is kept in the view's tag under R.id.inventory_edit so the next bind of this
        // view can find it and remove it.
        holder.tvInventory.setTag(R.id.inventory_edit, inventoryWatcher)

        // Open expands the panel, shows the close control and hides the open control. Close does
        // the reverse.
        holder.rlAttachmentOpen.setOnClickListener{
            showAttachmentAnimation(holder.rlAttachmentLayout)
            hideLayoutsOnAttachments(holder,View.VISIBLE,View.GONE)
        }

        holder.rlAttachmentClose.setOnClickListener{
            hideAttachmentAnimation(holder.rlAttachmentLayout)
            hideLayoutsOnAttachments(holder,View.GONE,View.VISIBLE)
        }

        // Each row's three photo containers get fresh ids. The id of the tapped container becomes
        // the request code for the camera, so each slot in each row can be told apart.
        holder.llphotoView1attachment.id = View.generateViewId()
        holder.llphotoView2attachment.id = View.generateViewId()
        holder.llphotoView3attachment.id = View.generateViewId()
        // If slot 0 already holds a non-empty path, the edit menu opens. If imageAttachment is
        // null or the slot is empty, the camera starts at once. Slots 1 and 2 below follow the
        // same rule.
        holder.rlphoto1layoutattachment. setOnClickListener {
            try{
                if(items[position].imageAttachment != null){
                    if(checkIfImageAttached(items[position].imageAttachment!!,0)){
                        editDoc(holder.llphotoView1attachment,activity,items[position],0)
                    }else{
                        startCameraforAttachments(holder.llphotoView1attachment.id,items[position].itemId!!)
                    }
                }else{
                    startCameraforAttachments(holder.llphotoView1attachment.id,items[position].itemId!!)
                }
            }catch (ex:Exception){
                ex.printStackTrace()
            }
        }

        holder.rlphoto2layoutattachment. setOnClickListener {
            try{
                if(items[position].imageAttachment != null){
                    if(checkIfImageAttached(items[position].imageAttachment!!,1)){
                        editDoc(holder.llphotoView2attachment,activity,items[position],1)
                    }else{
                        startCameraforAttachments(holder.llphotoView2attachment.id,items[position].itemId!!)
                    }
                }else{
                    startCameraforAttachments(holder.llphotoView2attachment.id,items[position].itemId!!)
                }
            }catch (ex:Exception){
                ex.printStackTrace()
            }
        }

        holder.rlphoto3layoutattachment. setOnClickListener {
            try{
                if(items[position].imageAttachment != null){
                    if(checkIfImageAttached(items[position].imageAttachment!!,2)){
                        editDoc(holder.llphotoView3attachment,activity,items[position],2)
                    }else{
                        startCameraforAttachments(holder.llphotoView3attachment.id,items[position].itemId!!)
                    }
                }else{
                    startCameraforAttachments(holder.llphotoView3attachment.id,items[position].itemId!!)
                }
            }catch (ex:Exception){
                ex.printStackTrace()
            }
        }

        val commentWatcher = object :TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(s:CharSequence, start:Int, before:Int, count:Int) {
                // The field's text is stored as typed, so clearing the field clears the comment.
                items[position].comments = s.toString()
            }

        }
        holder.etcommentSection.addTextChangedListener(commentWatcher)
        // Kept in the tag under R.id.et_commentsection so the next bind can remove it before
        // setting new text.
        holder.etcommentSection.setTag(R.id.et_commentsection, commentWatcher)

    }

    /**
     * Shows a popup menu anchored on the photo container v. The position parameter is the slot
     * index within imageAttachment, not the adapter position.
     */
    private fun editDoc(v: View?,activity: Activity,itemObj : Item, position : Int){
        (v as ViewGroup).id
        val popupMenu = MenuBuilder(activity)
        MenuInflater(activity).inflate(R.menu.editstockattachments, popupMenu)
        val helper = MenuPopupHelper(activity,popupMenu,v)
        helper.setForceShowIcon(true)
        var fileNameChange : TextView? = null
        var fileName = ""

        popupMenu.setCallback(object : MenuBuilder.Callback{
            override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
                return when (item.itemId) {
                    R.id.capture -> {
                        // Retaking uses the same container id, so the new photo goes to the same
                        // slot.
                        startCameraforAttachments(v.id,itemObj.itemId!!)
                        true
                    }
                    R.id.view -> {

                        if(itemObj.imageAttachment != null){
                            if(itemObj.imageAttachment!!.containsKey(position) && itemObj.imageAttachment!![position]!=""){
                                // The path to open is read from the text of the container's second
                                // child, not from imageAttachment.
                                fileNameChange = v.getChildAt(1) as TextView
                            }
                            fileName = "${fileNameChange?.text}"
                            openViewDialog(fileName, activity)
                        }
                        true
                    }
                    R.id.delete -> {
                        if(itemObj.imageAttachment != null)
                        {
                            if(itemObj.imageAttachment!!.containsKey(position))
                            {
                                // Only the map entry is removed. The slot's views are then reset
                                // to the attach icon and the "attach files" label, so the slot
                                // looks empty again.
                                itemObj.imageAttachment!!.remove(position)
                            }
                        }
                        helper.dismiss()
                        val rlValue = (v.getChildAt(0) as RelativeLayout)
                        (rlValue.getChildAt(0) as ImageView).background = ResourcesCompat.getDrawable(activity.resources, R.drawable.icon_metro_attachment, null)
                        (rlValue.getChildAt(0) as ImageView).visibility = View.VISIBLE
                        (rlValue.getChildAt(1) as TextView).text = activity.resources.getString(R.string.attach_files)
                        true
                    }
                    else -> {
                        // Returning false leaves any other menu item unhandled.
                        false
                    }
                }

            }

            override fun onMenuModeChange(menu: MenuBuilder) {
            }

        })


        helper.show()
    }

    /**
     * True only when the slot index is a key and its value is not the empty string.
     */
    fun checkIfImageAttached(imagesMap:HashMap<Int,String>,position:Int):Boolean{
        return imagesMap.containsKey(position) && imagesMap.getValue(position)!=""
    }

    /**
     * The view id is stored in Global and also passed as the request code. The item id is stored
     * alongside it. These are static fields, so each call overwrites the values from the previous
     * call.
     */
    fun startCameraforAttachments(viewID: Int,itemId:String){
        Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE1 = viewID
        Global.CAPTURE_STOCK_MANAGEMENT_ITEM_ID = itemId
        val intent = Intent(context, CameraActivity::class.java)
        activity.startActivityForResult(intent, Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE1)
    }

    /**
     * Takes the visibility for the panel and the close control first, then the one for the open
     * control.
     */
    fun hideLayoutsOnAttachments(holder:ViewHolder,isOpenClick:Int,isClosedClick:Int){
        holder.rlAttachmentLayout.visibility = isOpenClick
        holder.rlAttachmentOpen.visibility = isClosedClick
        holder.rlAttachmentClose.visibility = isOpenClick
    }

    fun showAttachmentAnimation(attachmentlayoutnew:LinearLayout){
        try{
            attachmentlayoutnew.visibility = View.VISIBLE
            // Measuring with UNSPECIFIED in both directions gives the panel's full content height.
            // The expand animation then runs from 0 to that height.
            attachmentlayoutnew.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            val animator = slideAnimator(0,attachmentlayoutnew.measuredHeight,attachmentlayoutnew)
            animator.start()
        }catch(ex:Exception){
            ex.printStackTrace()
        }
    }

    /**
     * On each frame the animated value is written into the layout height and the layout params are
     * set again, so the layout picks up the change.
     */
    private fun slideAnimator(start: Int, end: Int,attachmentlayoutnew:LinearLayout): ValueAnimator {
        val animator = ValueAnimator.ofInt(start, end)
        try {
            animator.addUpdateListener { valueAnimator ->
                val value = valueAnimator.animatedValue as Int
                val layoutParams = attachmentlayoutnew.layoutParams
                layoutParams.height = value
                attachmentlayoutnew.layoutParams = layoutParams
            }
        }catch(ex:Exception){
            ex.printStackTrace()
        }
        return animator
    }

    private fun hideAttachmentAnimation(attachmentlayoutnew:LinearLayout){
        try{
            // The collapse starts from the panel's current height. When the animation ends the
            // panel is set to GONE, so after collapsing it takes no space.
            val top = attachmentlayoutnew.height
            val animator = slideAnimator(top,0,attachmentlayoutnew)

            animator.addListener(object : Animator.AnimatorListener{
                override fun onAnimationRepeat(p0: Animator?) {
                }
                override fun onAnimationEnd(p0: Animator?) {
                    attachmentlayoutnew.visibility = View.GONE
                }

                override fun onAnimationCancel(p0: Animator?) {
                }
                override fun onAnimationStart(p0: Animator?) {
                }
            })
            animator.start()
        }catch (ex:Exception){
            ex.printStackTrace()
        }
    }

    /**
     * Opens a dialog that shows the image file at imagePath. The delete controls are hidden, so
     * the dialog can only display the image and be closed.
     */
    fun openViewDialog(imagePath: String?, activity: Activity){
        val dialog = AlertDialog.Builder(activity).create()
        val inflater: LayoutInflater = activity.getLayoutInflater()
        val dialogView: View = inflater.inflate(R.layout.dialog_view_image_file, null)
        dialogView.findViewById<View>(R.id.rl_deleteLayout).visibility = View.GONE
        dialog.setView(dialogView)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val deleteDialog = dialogView.findViewById(R.id.deleteDialog) as TextView
        deleteDialog.visibility = View.GONE
        val closeDialog = dialogView.findViewById(R.id.closeDialog) as ImageView
        closeDialog.setOnClickListener { dialog.dismiss() }
        dialog.setOnShowListener(object : DialogInterface.OnShowListener {
            // Decoding and sizing happen here, once the dialog is showing, and read the
            // ImageView's width at that moment.
            override fun onShow(dialogInterface: DialogInterface) {
                val image = dialog.findViewById<View>(R.id.goProDialogImage) as ImageView
                var yourBitmap: Bitmap? = null
                val imgFile = File(imagePath)
                val options = BitmapFactory.Options()
                options.inPreferredConfig = Bitmap.Config.ARGB_8888
                try {
                    // use closes the file stream whether or not decoding succeeds.
                    yourBitmap = FileInputStream(imgFile).use { BitmapFactory.decodeStream(it, null, options) }
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                }
                if (yourBitmap == null) {
                    dialog.dismiss()
                    return
                }
                // For example, a 600 px wide view with a 1200x800 bitmap gives 600x400. If the
                // file is missing or does not decode, the dialog is dismissed above.
                val imagewidth = image.width.toFloat()
                val width = Math.round(imagewidth)
                // Scale the height to keep the bitmap's aspect ratio at the view's width
                val height = Math.round(imagewidth * yourBitmap!!.height / yourBitmap.width)
                val parms = RelativeLayout.LayoutParams(width, height)
                image.layoutParams = parms
                image.setImageBitmap(yourBitmap)
            }
        })
        dialog.show()
    }

    /**
     * Each view is looked up once when a row is inflated. onBindViewHolder then reuses these
     * references.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName = view.findViewById<TextView>(R.id.itemname_tv)
        val tvcategoryName = view.findViewById<TextView>(R.id.categoryname_tv)
        val tvbarcode = view.findViewById<TextView>(R.id.barcode_tv)
        val butSubtract = view.findViewById<RelativeLayout>(R.id.subtractBtn)
        val butAdd = view.findViewById<RelativeLayout>(R.id.addBut)
        val tvInventory = view.findViewById<EditText>(R.id.inventory_edit)
        val butDelete = view.findViewById<RelativeLayout>(R.id.deleteItemLayout)
        val tvUnit = view.findViewById<TextView>(R.id.unit_tv)
        val rlAttachmentOpen = view.findViewById<RelativeLayout>(R.id.rl_attachlayoutopen)
        val rlAttachmentClose = view.findViewById<RelativeLayout>(R.id.rl_attachlayoutclose)
        val rlAttachmentLayout = view.findViewById<LinearLayout>(R.id.ll_attachmentlayoutnew)
        val rlphoto1layoutattachment = view.findViewById<RelativeLayout>(R.id.photo1layoutattachment)
        val llphotoView1attachment = view.findViewById<LinearLayout>(R.id.photoView1attachment)
        val rlphoto2layoutattachment = view.findViewById<RelativeLayout>(R.id.photo2layoutattachment)
        val llphotoView2attachment = view.findViewById<LinearLayout>(R.id.photoView2attachment)
        val rlphoto3layoutattachment = view.findViewById<RelativeLayout>(R.id.photo3layoutattachment)
        val llphotoView3attachment = view.findViewById<LinearLayout>(R.id.photoView3attachment)
        val etcommentSection = view.findViewById<EditText>(R.id.et_commentsection)
    }

    /**
     * Inflating with parent but attachToRoot false gives the row the parent's layout params. The
     * RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder
            = ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_stock_add_item, parent, false))
}
