/*
 * Holds state for a checklist attachment screen: up to three photo slots, each with its own image,
 * layouts and path and URL labels, plus question text, location, draft and report identifiers and
 * grid sizing counters. onCreate only sets the content view, so the nullable fields stay null and
 * the counters stay zero after it runs.
 */
package com.velranex.trackd.Upgrades.Checklist

import android.content.SharedPreferences
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.velranex.trackd.R
import com.velranex.trackd.Support.AutoFitGridRecyclerView
import com.velranex.trackd.Support.Global
import org.json.JSONArray
import org.json.JSONObject

class ChecklistAttachActivityNew  : AppCompatActivity() {

    var pref: SharedPreferences? = null
    var questionInfo: LinearLayout? = null
    var optionsArr: JSONArray? = null
    var fieldJsonDraftObj: JSONObject? = null
    private var tvSave: TextView? = null
    /**
     * Slots are numbered 1 to 3 across the photo, photoView, tvpath, tvurl, photo layout and
     * attachTextView groups. Keep the numbers aligned across all of these groups when changing any
     * one of them.
     */
    var photo1: ImageView? = null
    var photo2: ImageView? = null
    var photo3: ImageView? = null
    var photoView1: LinearLayout? = null
    var photoView2: LinearLayout? = null
    var photoView3: LinearLayout? = null
    /**
     * These request codes keep image-capture results apart from document results, so the two
     * values must stay different.
     */
    var CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE1 = 1245
    var CAPTURE_DOC_ACTIVITY_REQUEST_CODE1 = 1556
    var tvpath1: TextView? = null
    var tvpath2: TextView? = null
    var tvpath3: TextView? = null
    var tvurl1: TextView? = null
    var tvurl2: TextView? = null
    var tvurl3: TextView? = null
    var photo1layout: RelativeLayout? = null
    var photo2layout: RelativeLayout? = null
    var photo3layout: RelativeLayout? = null
    var attachTextView1: TextView? = null
    var attachTextView2: TextView? = null
    var attachTextView3: TextView? = null
    var questiontv: TextView? = null
    var questionNotv: TextView? = null
    var label: String? = null
    var title: TextView? = null
    var fieldid: String? = null
    var locId: String? = null
    var locName: String? = null
    var position: String? = null
    var defaultvalue: String? = null
    var customValue: String? = null
    var type: String? = null
    var fieldValue: EditText? = null
    var ansqueslayout: LinearLayout? = null
    var global: Global? = null
    /**
     * This flag starts false and is never set in this class.
     */
    var firstOptionAdded = false
    var isChecklistOrDraftAttachment: String? = null
    var draftid: String? = null
    var reporttypeid: String? = null
    var locCode: String? = null
    var slotId: String? = null
    var ansMultiRecyclerView: AutoFitGridRecyclerView? = null
    var gridlayoutSize = 0
    var totalcount = 0
    var prevWidth = 0
    var toolbar: Toolbar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkl_list_attach)
    }
}
