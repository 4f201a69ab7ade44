/*
 * Data-binding adapters that fill report screens from CustomValuerv rows and review comments. Each
 * adapter is chosen by its bind: attribute in a layout and runs when that bound value changes. The
 * type lists at the end of the file decide which content adapter writes a value and which
 * visibility adapter shows the matching layout, so a row shows only the section for its type.
 * Attachment icons follow one path: setLoadAttachment gets the URL, getMimeType maps it to a MIME
 * type, and changeDrawableBased picks an icon or loads the image, using dpToPx for sizing.
 */
package com.velranex.trackd.reports

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.View.inflate
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import android.webkit.MimeTypeMap

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.databinding.BindingAdapter

import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.squareup.picasso.Picasso
import com.velranex.trackd.R
import com.velranex.trackd.Support.Global
import com.velranex.trackd.Support.TrakdDB
import com.velranex.trackd.databinding.ItemPreviousReviewCommentBinding

import java.math.RoundingMode
import java.text.DecimalFormat
import kotlin.math.roundToInt

@BindingAdapter("bind:addReviewComments")
fun setReviewComments(ll : LinearLayout, reviews:List<ReviewCustomValueCommentrv>?){
    // Clearing first makes a rebind replace the comment rows instead of appending to them; a null
    // or empty list leaves the container empty.
    ll.removeAllViews()
    if(reviews != null && reviews.isNotEmpty()){
        for(commentrv in reviews){
            val wrapper: View = inflate(ll!!.context, R.layout.item_previous_review_comment, null)
            val binding = ItemPreviousReviewCommentBinding.bind(wrapper)
            binding.rowCommentdata = commentrv
            // Forces the child binding to apply rowCommentdata now, so the inflated row is filled
            // before it is added rather than on a later frame.
            binding.executePendingBindings()
            ll.addView(wrapper)
        }
    }
}

@BindingAdapter("bind:loadFlagIcon")
fun loadFlagIcon(im: ImageView, rowdata : CustomValuerv){
    // Hidden by default and shown only when flagValues has at least one entry.
    im.visibility = View.GONE
    if(rowdata.flagValues?.size!! > 0){
        im.visibility = View.VISIBLE
    }
    // Only status 2 gives the green flag; any other status, including a null flagInfo, gives red.
    // The drawable is set even when the icon stays hidden.
    var isgreenflag = rowdata.flagInfo?.status == 2
    if(isgreenflag){
        im.setImageDrawable(im.context.resources.getDrawable(R.drawable.green_flag_new))
    }else{
        im.setImageDrawable(im.context.resources.getDrawable(R.drawable.red_flag))
    }
}

@BindingAdapter("bind:addScannedRow")
fun setScannedRow(ll : LinearLayout, customVal : CustomValuerv?){
    ll.removeAllViews()
    // Only scanCode values are drawn here. The value is cast to a List and each element's toString
    // fills one scannedrow, with the trash control hidden so the row is read-only.
    if(customVal?.value != null && customVal?.value.toString().length > 0){
        if(scanCodeTypes.indexOf(customVal?.type) > -1){
            val testlist = customVal?.value
            for(l in testlist as List<*>){
                var wrapper: View = inflate(ll!!.context, R.layout.scannedrow, null)
                wrapper.findViewById<TextView>(R.id.tvLdetails).text = l.toString()
                wrapper.findViewById<TextView>(R.id.trash).visibility = View.GONE
                ll.addView(wrapper)
            }
        }
    }
}

@BindingAdapter("bind:formatTime")
fun setformatTime(view: TextView, time: String?){
    if(time != null) {
        // Converts from the server time format to the mobile display format; a null time leaves
        // the existing text in place.
        view.text = Global.convertTimeFormat(time, Global.svtimeFormat1, Global.mobtimeFormat16)
    }
}

@BindingAdapter("bind:getUserName")
fun setusername(view: TextView, userid: String?){
    if(userid != null){
        // Looks up the display name for the user id in the local TrakdDB.
        view.text = TrakdDB.getInstance(view.context).getUsersname(userid)
    }
}

@BindingAdapter("bind:addTextCustomValue")
fun setCustomValue(view: TextView, customVal : CustomValuerv?){
    // Cleared first so a reused view does not keep a previous row's text when neither branch
    // matches.
    view.text = ""
    if(customVal != null && textTypes.indexOf(customVal?.type) > -1
            && customVal?.value != null){
        view.text = decodeMessage(customVal?.value.toString())
    }else if(customVal != null && meterReadingType.indexOf(customVal?.type) > -1
        && customVal?.value != null){
        try {
            // Cut the current reading out of the serialized value, between "currentReading" and "previousReading"
            var input = customVal?.value.toString()
            // Worked example: for "{currentReading=42, previousReading=40}", lastIndexOf gives 1
            // and curs = 16, which skips the 14-character key and one separator. indexOf gives 20
            // and preds = 18, which drops ", ". So substring(16, 18) is "42". When the bounds come
            // out invalid, substring throws and the catch leaves the text empty.
            val indexcurs = customVal?.value.toString().lastIndexOf("currentReading")
            val indexprevs = customVal?.value.toString().indexOf("previousReading")
            var curs = indexcurs + 15
            var preds = indexprevs - 2
            val current = input.substring(curs, preds)
            view.text = current
        }catch (e:Exception){
        }
    }

}
@BindingAdapter("bind:addTextGpsValue")
fun setGpsLocation(view: TextView, customVal : CustomValuerv?){
    view.text = ""
    // Only gpsLocation values are written, passed through decodeMessage.
    if(customVal != null && gpsLocationtype.indexOf(customVal?.type) > -1
        && customVal?.value != null){
        view.text = decodeMessage(customVal?.value.toString())
    }
}

@BindingAdapter("bind:addUrl", "bind:Urlposition")
fun loadImageVideoValuRL(tv : TextView?, customVal: CustomValuerv?, position: Int){
    tv?.text = ""
    // The position attribute selects one URL from a picture or video value list; a position past
    // the end leaves the text empty.
    if(customVal?.value != null && customVal?.value is List<*>
        && imageTypes.indexOf(customVal?.type) > -1){
        if(position < (customVal?.value as List<*>).size){
            println((customVal?.value as List<*>)[position].toString())
            tv?.text = (customVal?.value as List<*>)[position].toString()
        }
    }
}

@BindingAdapter("bind:addAttUrl", "bind:UrlAttposition")
fun loadAttImageuRL(tv : TextView?, customVal: CustomValuerv?, position: Int){
    tv?.text = ""
    // Same as loadImageVideoValuRL, but it indexes the attImage list of attachment URLs instead of
    // the value list.
    if(customVal?.attImage != null && customVal?.attImage != null){
        if(position < (customVal?.attImage)?.size!!){
            tv?.text = customVal?.attImage!![position]
        }
    }
}

@BindingAdapter("bind:customValObj", "bind:position")
fun loadImage(imageView : ImageView?, customVal: CustomValuerv?, position: Int){
    // Only picture and video values are handled; other types leave the view as it is.
    if(customVal?.value != null && customVal?.value is List<*>
            && imageTypes.indexOf(customVal?.type) > -1){
        println(customVal)
        // INVISIBLE rather than GONE keeps the slot's space, so a fixed row of image slots keeps
        // its layout when there are fewer items than slots.
        if(position >= (customVal?.value as List<*>).size){
            if(imageView != null)
                imageView?.visibility = View.INVISIBLE
        }else{
            if(imageView != null)
                imageView?.visibility = View.VISIBLE
            // Pictures load through Picasso, cropped to the view, with errbg on failure. Videos
            // get a static icon instead of a frame.
            if(imageView != null && customVal?.type == "picture") {
                Picasso.with(imageView?.context)
                    .load((customVal?.value as List<*>)[position].toString())
                    .fit()
                    .centerCrop()
                    .error(R.drawable.errbg)
                    .into(imageView)

            }else if(imageView != null && customVal?.type == "video"){
                imageView?.setImageDrawable(imageView?.context?.resources?.getDrawable(R.drawable.issue_vid))
            }
        }
    }
}

@BindingAdapter("bind:questionCommentObj")
fun loadQuestionCommentImage(imageView : ImageView, imageUrl: String ){
    imageView.visibility = View.VISIBLE
    // An empty URL hides the view. Otherwise the image loads, and a tap opens ImageViewActivity
    // with the link and the view-only flag.
    if(imageUrl != ""){
        Picasso.with(imageView.context)
            .load(imageUrl)
            .fit()
            .centerCrop()
            .error(R.drawable.errbg)
            .into(imageView)
        imageView.setOnClickListener(View.OnClickListener { view ->
            val intent = Intent(imageView.context, ImageViewActivity::class.java)
            intent.putExtra("link", imageUrl)
            intent.putExtra("isViewOnlyFormat", true)
            imageView.context.startActivity(intent)
        })
    }else{
        imageView.visibility = View.GONE
    }
}
@BindingAdapter("bind:imageTypeVisibility")
fun setImageLayoutVisibility(view: View?, type: String){
    // Each visibility adapter checks against the same list its content adapter uses, so a layout
    // is shown only when something will be written into it.
    if(imageTypes.indexOf(type) > -1){
        view?.visibility = View.VISIBLE
    }else{
        view?.visibility = View.GONE
    }
}

@BindingAdapter("bind:textTypeVisibility")
fun setTextLayoutVisibility(view: View?, type: String){
    if(textTypes.indexOf(type) > -1){
        view?.visibility = View.VISIBLE
    }else if(meterReadingType.indexOf(type) > -1) {
        view?.visibility = View.VISIBLE
    } else{
        view?.visibility = View.GONE
    }
}

@BindingAdapter("bind:gpsTypeVisibility")
fun setGpsVisibility(view: View?, customVal: CustomValuerv?){
    // A null customVal leaves the visibility unchanged. The layout shows only for a gpsLocation
    // value that is neither null nor an empty string.
    if(customVal != null){
        if(gpsLocationtype.indexOf(customVal?.type) > -1 && customVal?.value != null
            && customVal?.value != ""){
            view?.visibility = View.VISIBLE
        }else{
            view?.visibility = View.GONE
        }
    }
}

@BindingAdapter("bind:raiseIssueVisibility")
fun setRaiseIssueVisibility(view: View?, customVal: CustomValuerv?){
    if(customVal != null){
        // Rows added for a custom object never offer raising an issue; neither do the types in
        // dontSupportRaiseIssue.
        if(customVal?.addedForCustomObject == true){
            view?.visibility = View.GONE
        }else{
            if(dontSupportRaiseIssue.indexOf(customVal?.type) > -1){
                view?.visibility = View.GONE
            }else{
                view?.visibility = View.VISIBLE
            }
        }
    }
}

@BindingAdapter("bind:scanTypeVisibility")
fun setScanLocLayoutVisibility(view: View?, type: String){
    if(scanCodeTypes.indexOf(type) > -1){
        view?.visibility = View.VISIBLE
    }else{
        view?.visibility = View.GONE
    }
}

@BindingAdapter("bind:ratingTypeVisibility")
fun setratingTypeVisibility(view: View?, type: String){
    if(ratingTypes.indexOf(type) > -1){
        view?.visibility = View.VISIBLE
    }else{
        view?.visibility = View.GONE
    }
}

@BindingAdapter("bind:signTypeVisibility")
fun setsignTypeVisibility(view: View?, type: String){
    if(signType.indexOf(type) > -1){
        view?.visibility = View.VISIBLE
    }else{
        view?.visibility = View.GONE
    }
}


@BindingAdapter("bind:signcustomValObj", "bind:signposition")
fun loadSignature(imageView : ImageView?, customVal: CustomValuerv?, position: Int){
    if(customVal?.value != null && customVal?.value.toString().length > 0
            && customVal?.value is List<*> && signType.indexOf(customVal?.type) > -1){
        if(position >= (customVal?.value as List<*>).size){
            if(imageView != null)
                imageView?.visibility = View.INVISIBLE
        }else{
            if(imageView != null){
                imageView?.visibility = View.VISIBLE
            }
            if(imageView != null) {
                // Glide receives the list element itself rather than its toString.
                Glide.with(imageView.context).load((customVal?.value as List<*>)[position]).into(imageView!!)
            }

        }
    }


}
@BindingAdapter("bind:addRatingCustomValue")
fun setaddRatingCustomValue(view:RatingBar?, customVal : CustomValuerv?){
    if(ratingTypes.indexOf(customVal?.type) > -1
        && customVal?.value != null && customVal?.value != ""){
        if(view != null){
            // The value is parsed with toFloat, with no catch here, so it must be a numeric
            // string.
            view.rating = customVal?.value.toString().toFloat()
        }
    }
}

@BindingAdapter("bind:displayGroupScorePercent")
fun setdisplayGroupScorePercent(tv:TextView?, customVal : CustomValuerv?){
    tv?.text = "0.0 %"
    // The percentage is groupScore × 100 / maxGroupScore, formatted to at most three decimals and
    // rounded up. For example, 1 of 3 gives 33.333… and is shown as "33.334%". A zero maximum
    // keeps the default "0.0 %".
    if(customVal?.groupScore != null && customVal?.maxGroupScore != null && customVal?.maxGroupScore != 0.0){
        var df = DecimalFormat("#.###");
        df.roundingMode = RoundingMode.CEILING
        tv?.text = df.format((customVal?.groupScore!!.times(100.0)).div(customVal?.maxGroupScore!!)).toString() + "%"
    }
}

@BindingAdapter("bind:setReviewBackgroundTint")
fun setBackgroundTint(butView: MaterialButton, reviewed: Int) {
    // 0 shows "MARK AS REVIEWED", 1 shows "REVIEW AGAIN", 2 shows "REVIEW MISSED", and any other
    // value shows "REVIEW DONE", each with its own colour.
    when(reviewed){
        1 -> {
            butView.setBackgroundColor(
                ContextCompat.getColor(
                    butView.context,
                    R.color.sadardarkgreen
                )
            )
            butView.text = "REVIEW AGAIN"
        }
        2 -> {
            butView.setBackgroundColor(
                ContextCompat.getColor(
                    butView.context,
                    R.color.red
                )
            )
            butView.text = "REVIEW MISSED"

        }
        0 -> {
            butView.setBackgroundColor(
                ContextCompat.getColor(
                    butView.context,
                    R.color.myPrimaryColor
                )
            )
            butView.text = "MARK AS REVIEWED"

        }
        else -> {
            butView.setBackgroundColor(
                ContextCompat.getColor(
                    butView.context,
                    R.color.sadardarkgreen
                )
            )
            butView.text = "REVIEW DONE"
        }
    }
}


@BindingAdapter("bind:loadAttachment", "bind:loadAttposition")
fun setLoadAttachment(photo1:ImageView?, customVal: CustomValuerv?, position:Int){
    if(customVal?.attImage != null && customVal?.attImage != null){
        if(position >= customVal?.attImage!!.size){
            if(photo1 != null)
                photo1?.visibility = View.INVISIBLE

        }else{
            if(photo1 != null){
                photo1?.visibility = View.VISIBLE
            }
            if(photo1 != null) {
                // Any failure while picking or loading the icon, such as a cast error in
                // changeDrawableBased, hides the slot instead of propagating.
                try{
                    var bloburl = customVal?.attImage!![position].toString()
                    var mimetype = getMimeType(bloburl)
                    changeDrawableBased(bloburl, mimetype, photo1)

                }catch (e:Exception){
                    println("exception " + e.localizedMessage)
                    photo1?.visibility = View.INVISIBLE
                }
            }
        }
    }
}

fun getMimeType(url: String): String? {
    var type: String? = null
    // The extension is read from the URL and mapped through the system MIME table; an unknown
    // extension yields null, and then no icon is set.
    val extension = MimeTypeMap.getFileExtensionFromUrl(url)
    if (extension != null) {
        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
    }
    return type
}

fun changeDrawableBased(bloburl: String?, mimetype:String?, photo1:ImageView){
    // The checks run in order, and the first matching substring wins. For example,
    // "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" contains both "sheet"
    // and "document", but it gets the xls icon because "sheet" is tested first. A type that
    // matches nothing leaves the previous drawable in place.
    if(bloburl != null && mimetype?.contains("pdf") == true){
        photo1.setImageDrawable(ResourcesCompat.getDrawable(photo1.context.resources,R.drawable.issue_pdf,null))
    }else if(bloburl != null && mimetype?.contains("sheet") == true || mimetype?.contains("excel") == true){
        photo1.setImageDrawable(ResourcesCompat.getDrawable(photo1.context.resources,R.drawable.issue_xls,null))
    }else if(bloburl != null && mimetype?.contains("presentation") == true ||  mimetype?.contains("powerpoint") == true){
        photo1.setImageDrawable(ResourcesCompat.getDrawable(photo1.context.resources,R.drawable.issue_ppt,null))
    }else if(bloburl != null && (mimetype?.contains("document") == true || mimetype?.contains("docx") == true || mimetype?.contains("msword") == true)){
        photo1.setImageDrawable(ResourcesCompat.getDrawable(photo1.context.resources,R.drawable.issue_doc,null))
    }else if(bloburl != null && mimetype?.contains("text/plain") == true){
        photo1.setImageDrawable(ResourcesCompat.getDrawable(photo1.context.resources,R.drawable.issue_txt,null))
    }else if(bloburl != null && (mimetype?.contains("jpg") == true || mimetype?.contains("jpeg") == true || mimetype?.contains("png") == true)){
        // For images, the parent, which must be a LinearLayout for the cast to succeed, is resized
        // to a 110 dp square before Glide loads the picture.
        var parent =photo1.parent as LinearLayout
        val lp = parent.layoutParams as LinearLayout.LayoutParams
        lp.width = dpToPx(110, photo1.context)
        lp.height = dpToPx(110, photo1.context)
        parent.layoutParams = lp
        Glide.with(photo1.context)
            .load(bloburl)
            .into(photo1)
    }
}

fun dpToPx(dp: Int, context: Context): Int {
    // Scales by screen density and rounds. For example, 110 dp at density 2.625 is 288.75, which
    // rounds to 289 px.
    return (dp * context.resources.displayMetrics.density).roundToInt()
}


/**
 * Type names that share the plain text layout; lookups use indexOf, so only membership matters.
 */
val textTypes = arrayOf("text", "number", "radio", "checkbox", "text", "longText", "date", "datetime","select")
val imageTypes = arrayOf("picture", "video")
val ratingTypes = arrayOf("rating")
val scanCodeTypes = arrayOf("scanCode")
val meterReadingType = arrayOf("meterReading")
val signType = arrayOf("signature")
val gpsLocationtype = arrayOf("gpsLocation")
/**
 * Types for which setRaiseIssueVisibility hides the raise-issue control.
 */
val dontSupportRaiseIssue = arrayOf("signature", "label")
/**
 * Returns its input unchanged, so values are shown exactly as stored.
 */
private fun decodeMessage(escaped: String): String {
    return escaped
}
