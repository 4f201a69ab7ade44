/*
 * Shows one location's name, code, joined address and custom fields, using values from the intent
 * extras and from stored data. onCreate reads the field definitions from the "location-fields"
 * JSON in the LoginPrefs preferences. It pairs each definition with this location's saved value
 * from Global.trakdDB by matching "_id", then passes the merged JSONArray to CustomFieldAdapter.
 * The adapter shows each entry as a label with a text answer, or, for type "picture", as up to
 * three images loaded with Picasso. Tapping one of those images opens displayImage with that
 * image's URL.
 */
package com.velranex.trackd.Issues.LocationDetails

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.velranex.trackd.R
import com.velranex.trackd.Support.Global
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * @category Issues
 * This class is used for display a complete location details
 */
class Location_Viewmore : AppCompatActivity() {
    lateinit var global: Global
    lateinit var rlclosebtn: RelativeLayout
    var tvlocationdetailsheader: TextView? = null
    var tvlocname: TextView? = null
    var tvlocode: TextView? = null
    var tvlocadd: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.location_viewmore)
        // This instance supplies the regular and bold typefaces, while globalization, context and
        // trakdDB are reached through Global's static members.
        global = Global(applicationContext)
        rlclosebtn = findViewById(R.id.closebtn)
        tvlocationdetailsheader = findViewById(R.id.locationdetailsheader)
        tvlocname = findViewById(R.id.tvlocname)
        tvlocode = findViewById(R.id.tvlocode)
        tvlocadd = findViewById(R.id.tvlocadd)
        var strlocationdetails = resources.getString(R.string.locationdetails)
        // The header string from R.string.locationdetails is a format pattern, and the translated
        // word for "Location" is filled into it.
        tvlocationdetailsheader!!.setText(String.format(strlocationdetails, Global.globalization("Location")))
        tvlocationdetailsheader!!.setTypeface(global.typefacebold)
        tvlocname!!.setTypeface(global.typeface)
        tvlocode!!.setTypeface(global.typeface)
        rlclosebtn.setOnClickListener { finish()  }


        // The !! throws when the activity is started without extras, and every value shown below
        // comes from these extras; note that the id key is "Locid" with a capital L.
        var bundle: Bundle = getIntent().extras!!

        var loccode: String? = bundle.getString("loccode")
        var locname: String? = bundle.getString("locname")
        var locaddress: String? = bundle.getString("locaddress")
        var locid: String? = bundle.getString("Locid")
        var area: String? = bundle.getString("area")
        var city: String? = bundle.getString("city")
        // Joins the three parts with single spaces, so "12 Main St", "North" and "Springfield"
        // become "12 Main St North Springfield".
        var address: String = locaddress + " " + area + " " + city

        tvlocname!!.setText(locname)
        tvlocode!!.setText(loccode)
        tvlocadd!!.setText(address)

        // Defaults stay empty when the preference is missing or has no "customValues", so the loop
        // below adds nothing and the list shows no rows.
        var locationfields: JSONArray = JSONArray()
        var temp: JSONObject = JSONObject()

        //checks whether the location has custom fields or not
        var prefslocationfields = Global.context.getSharedPreferences("LoginPrefs", Context.MODE_PRIVATE)
        // "nolocationfield" is the sentinel for a missing preference, and the check below compares
        // against the same text.
        var locationfieldsresponse = prefslocationfields.getString("location-fields", "nolocationfield")

        if (locationfieldsresponse != "nolocationfield") {
            temp = JSONObject(locationfieldsresponse)
            if (temp.has("customValues")) {
                locationfields = temp.optJSONArray("customValues")
            }
        }

        // Any exception while merging or attaching the list is swallowed, so the name, code and
        // address set above still show, but the custom field list gets no adapter.
        try {
            //gets custom field details
            var locationcustomvalues: JSONArray = Global.trakdDB.getCustomDetails(locid)
            var customlocationfields: JSONArray = JSONArray()

            // Builds one output entry per field definition, in definition order, carrying its
            // type, its label and a "value". If the definitions are
            // [{_id:"a",type:"text",label:"Gate"}] and the stored values are
            // [{_id:"a",value:"North"}], the result is [{type:"text",label:"Gate",value:"North"}].
            // A length of 0 gives the empty range 0..-1, so the loop body never runs.
            for (j in 0..locationfields.length() - 1) {
                var customdetails: JSONObject = JSONObject()
                customdetails.put("type", locationfields.optJSONObject(j).optString("type"))
                customdetails.put("label", locationfields.optJSONObject(j).optString("label"))

                var valueexists = false

                // Scans every stored value for a matching "_id". If several match, each put
                // replaces the last, so the final match wins.
                for (k in 0..locationcustomvalues.length() - 1) {
                    if (locationfields.optJSONObject(j).optString("_id") == locationcustomvalues.optJSONObject(k).optString("_id")) {
                        // Picture fields keep their value as a JSONArray of image URLs, which the
                        // adapter indexes by position. All other types keep the value as a plain
                        // string.
                        if (locationfields.optJSONObject(j).optString("type").equals("picture")) {
                            var imagestring: JSONArray = locationcustomvalues.optJSONObject(k).optJSONArray("value")
                            customdetails.put("value", imagestring)
                        } else {
                            customdetails.put("value", locationcustomvalues.optJSONObject(k).optString("value"))
                        }

                        valueexists = true
                    }
                }

                // A field with no stored value still gets a row, with "" as its answer.
                if (!valueexists) {
                    customdetails.put("value","")
                }

                customlocationfields.put(customdetails)
            }

            //displays custom fields
            val customfieldadapter = CustomFieldAdapter(customlocationfields)
            // Each entry is listed vertically in the same order as the merged array.
            findViewById<RecyclerView>(R.id.customfieldslistiew).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            findViewById<RecyclerView>(R.id.customfieldslistiew).adapter = customfieldadapter
        } catch (ex : Exception) {
        }
    }


    /**
     * @uses Custom field adapter for displaying the custom fields
     */
    class CustomFieldAdapter(val questionlist: JSONArray) : RecyclerView.Adapter<CustomFieldAdapter.ViewHolder>() {
        /**
         * Each row is inflated from location_viewmore_questions through Global.context rather than
         * the parent's context.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(Global.context).inflate(R.layout.location_viewmore_questions, parent, false))
        }

        override fun getItemCount(): Int {
            return questionlist.length()
        }

        /**
         * Returning the position makes every row its own view type, so RecyclerView only reuses a
         * holder for the same position.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val tvcustomquestion: TextView = view.findViewById(R.id.customquestion)
            val tvcustomanswer: TextView = view.findViewById(R.id.customanswer)
            val rlcustomimagelayout: RelativeLayout = view.findViewById(R.id.imagelayout)
            val rlcustomtextlayout: RelativeLayout = view.findViewById(R.id.customanswerlayout)
            val ivcustomanswerimage1: ImageView = view.findViewById(R.id.customansweimage1)
            val ivcustomanswerimage2: ImageView = view.findViewById(R.id.customansweimage2)
            val ivcustomanswerimage3: ImageView = view.findViewById(R.id.customansweimage3)

        }

        /**
         * Reads the row's merged entry from the array on every bind. Picture entries hide the text
         * answer and show images, and all other entries show the label with its string answer.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            if (questionlist.optJSONObject(position).optString("type").equals("picture")) {
                holder.tvcustomquestion.text = questionlist.optJSONObject(position).optString("label")
                holder.rlcustomtextlayout.visibility = View.GONE

                // For an array value, optString gives its JSON text, so an empty array still
                // passes this check. The lookups below then find no URLs, and no image is shown.
                if (questionlist.optJSONObject(position).has("value") && questionlist.optJSONObject(position).optString("value").length != 0) {
                    try {
                        // optString returns "" for an index past the array's end, so only slots 0
                        // to 2 that hold a non-empty URL are made visible and loaded. An array
                        // with two URLs fills the first two image views, and the third keeps its
                        // current visibility.
                        if (questionlist.optJSONObject(position).optJSONArray("value").optString(0).length > 0) {
                            holder.ivcustomanswerimage1.visibility = View.VISIBLE
                            var url = questionlist.optJSONObject(position).optJSONArray("value").getString(0)
                            Picasso.with(Global.context).load(url).fit().into(holder.ivcustomanswerimage1)
                        }
                        if (questionlist.optJSONObject(position).optJSONArray("value").optString(1).length > 0) {
                            holder.ivcustomanswerimage2.visibility = View.VISIBLE
                            var url = questionlist.optJSONObject(position).optJSONArray("value").getString(1)
                            Picasso.with(Global.context).load(url).fit().into(holder.ivcustomanswerimage2)
                        }
                        if (questionlist.optJSONObject(position).optJSONArray("value").optString(2).length > 0) {
                            holder.ivcustomanswerimage3.visibility = View.VISIBLE
                            var url = questionlist.optJSONObject(position).optJSONArray("value").getString(2)
                            Picasso.with(Global.context).load(url).fit().into(holder.ivcustomanswerimage3)
                        }

                    } catch (ex: JSONException) {
                    }
                }
                // When no image was shown, the text area is brought back with an empty answer, so
                // the row displays only its label.
                if (holder.ivcustomanswerimage1.visibility == View.GONE && holder.ivcustomanswerimage2.visibility == View.GONE && holder.ivcustomanswerimage3.visibility == View.GONE) {
                    holder.rlcustomtextlayout.visibility = View.VISIBLE
                    holder.tvcustomanswer.text = ""

                }

                // The URL is read again from the array when the image is tapped.
                // FLAG_ACTIVITY_NEW_TASK is set because the start goes through Global.context and
                // not through this activity.
                holder.ivcustomanswerimage1.setOnClickListener {
                    val myintent = Intent(Global.context, displayImage::class.java)
                    myintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    myintent.putExtra("imageurl",questionlist.optJSONObject(position).optJSONArray("value").getString(0))
                    Global.context.startActivity(myintent)
                }

                holder.ivcustomanswerimage2.setOnClickListener {
                    val myintent = Intent(Global.context, displayImage::class.java)
                    myintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    myintent.putExtra("imageurl",questionlist.optJSONObject(position).optJSONArray("value").getString(1))
                    Global.context.startActivity(myintent)
                }

                holder.ivcustomanswerimage3.setOnClickListener {
                    val myintent = Intent(Global.context, displayImage::class.java)
                    myintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    myintent.putExtra("imageurl",questionlist.optJSONObject(position).optJSONArray("value").getString(2))
                    Global.context.startActivity(myintent)
                }
            } else {
                // For non-picture entries, an empty value and a missing value both show as "".
                if (questionlist.optJSONObject(position).optString("label") != null) {
                    holder.tvcustomquestion.text = questionlist.optJSONObject(position).optString("label")
                    if (questionlist.optJSONObject(position).optString("value").length == 0) {
                        holder.tvcustomanswer.text = ""
                    } else {
                        holder.tvcustomanswer.text = questionlist.optJSONObject(position).optString("value")
                    }
                }

            }
        }

    }
}
