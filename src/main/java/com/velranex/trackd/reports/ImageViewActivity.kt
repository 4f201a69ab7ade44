/*
 * Shows one image from the "link" extra in a zoomable PhotoView loaded by Picasso, with a button
 * that opens the quote screen to raise an issue about that image. When "allowEditing" is true, a
 * background thread fetches the same URL as bytes into data. An edit link, revealed by Picasso's
 * success callback, then swaps the viewer for an EditSavePhotoFragment in frameLayout and hands it
 * those bytes. data and fetchFailed are shared by that thread, the UI callbacks and the click
 * handler. onSuccess checks fetchFailed before showing the link, and the thread hides it again if
 * its fetch fails later. onResume keeps the editor frame hidden until a fragment sits in it.
 */
package com.velranex.trackd.reports

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.TrakdCamera.EditSavePhotoFragment
import com.TrakdCamera.ImageParameters
import com.github.chrisbanes.photoview.PhotoView
import com.google.android.material.button.MaterialButton
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.velranex.trackd.Messaging.quote
import com.velranex.trackd.R
import com.velranex.trackd.Support.SupportMethods

import java.io.BufferedInputStream
import java.io.FileOutputStream
import java.io.OutputStream
import java.net.URL

import org.json.JSONObject

class ImageViewActivity : AppCompatActivity()  {
    @Volatile var data: ByteArray? = null
    /**
     * Lets a late Picasso onSuccess know not to show the edit link that the fetch thread has
     * already hidden.
     */
    @Volatile private var fetchFailed = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_view)

        // The fetch starts only when this extra is present and true. Otherwise data stays null and
        // onSuccess hides the edit link.
        if(intent.hasExtra("allowEditing")){
            if(intent.getBooleanExtra("allowEditing",false)){
                /** fetch the image bytes in the background so the picture can be edited */
                val applyJobTask: Thread = object : Thread() {
                    override fun run() {
                        try {
                            // This runs off the main thread. data stays null until it finishes, or
                            // for good if the fetch fails.
                            data = SupportMethods.getByteArrayImage(intent.getStringExtra("link").toString())
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                        // getByteArrayImage returns null on failure; the edit link is then hidden.
                        if (data == null) {
                            fetchFailed = true
                            // View changes must run on the UI thread, so the hide is posted with
                            // runOnUiThread.
                            runOnUiThread { findViewById<TextView>(R.id.tv_edit_pic).visibility = View.GONE }
                        }
                    }
                }
                // Started before Picasso's load, so the byte fetch and the displayed download run
                // side by side and neither waits for the other.
                applyJobTask.start()
            }
        }

        setupToolbar()
        // toString() turns a missing extra into the text "null" instead of throwing, so Picasso is
        // still handed a string.
        val img =  Picasso.with(applicationContext).load(intent.getStringExtra("link").toString())

        // If the load fails, Picasso shows errbg in the PhotoView and calls onError instead of
        // onSuccess.
        img.error(R.drawable.errbg).into(findViewById<View>(R.id.photo_view) as PhotoView, object : Callback {
            override fun onSuccess() {
                /** hide progress bar */

                findViewById<ProgressBar>(R.id.pb_imview).visibility = View.GONE
                try {
                    // The issue button is hidden only when isViewOnlyFormat is present and true. A
                    // missing or false extra shows it.
                    if(intent.hasExtra("isViewOnlyFormat")){
                        if(intent.getBooleanExtra("isViewOnlyFormat",false)){
                            findViewById<MaterialButton>(R.id.but_issue_im).visibility =View.GONE

                        }else{
                            findViewById<MaterialButton>(R.id.but_issue_im).visibility =View.VISIBLE

                        }
                    }else{
                        findViewById<MaterialButton>(R.id.but_issue_im).visibility =View.VISIBLE

                    }

                    // If the fetch is still running, fetchFailed is still false and the link
                    // appears here. The thread hides it later if the fetch then fails.
                    if(intent.hasExtra("allowEditing")){
                        if(intent.getBooleanExtra("allowEditing",false) && !fetchFailed) {
                            findViewById<TextView>(R.id.tv_edit_pic).visibility = View.VISIBLE
                        }else{
                            findViewById<TextView>(R.id.tv_edit_pic).visibility = View.GONE
                        }
                    }else{
                        findViewById<TextView>(R.id.tv_edit_pic).visibility = View.GONE
                    }
                } catch (ex_bitmap: Exception) {
                    ex_bitmap.printStackTrace()
                    findViewById<TextView>(R.id.tv_edit_pic).visibility = View.VISIBLE
                }
            }

            // After a failed load, the issue button is hidden so no issue can be raised against an
            // image that never showed. The edit link is left as it was.
            override fun onError() {
                /** hide progress bar */

                findViewById<ProgressBar>(R.id.pb_imview).visibility = View.GONE
                findViewById<MaterialButton>(R.id.but_issue_im).visibility = View.GONE

            }
        })
        // The issue is raised against the original link, not against the fetched bytes.
        findViewById<MaterialButton>(R.id.but_issue_im).setOnClickListener(View.OnClickListener { raiseIssueWithImage(intent.getStringExtra("link").toString()) })

        // A tap before the fetch finishes, or after it failed, finds data null and changes
        // nothing.
        findViewById<TextView>(R.id.tv_edit_pic).setOnClickListener {
            val imageParameters: ImageParameters = ImageParameters()
            if (data != null) {
                findViewById<PhotoView>(R.id.photo_view).visibility =View.GONE
                findViewById<MaterialButton>(R.id.but_issue_im).visibility =View.GONE

                val fm: FragmentManager = getSupportFragmentManager()
                val ft: FragmentTransaction = fm.beginTransaction()

                val modelChildFragment: Fragment
                // These arguments, set on the fragment below, carry allowEditing as the string
                // "true", the reqObj and commentImageFor extras, the fetched bytes, rotation 0 and
                // a fresh copy of default ImageParameters.
                val modelArgs = Bundle()
                modelArgs.putString("allowEditing", "true")
                modelArgs.putString("reqObj", intent.getStringExtra("reqObj"))
                modelArgs.putString("commentImageFor", intent.getStringExtra("commentImageFor"))
                modelArgs.putByteArray("bitmap_byte_array", data)
                modelArgs.putInt("rotation", 0 )
                modelArgs.putParcelable("image_info", imageParameters.createCopy())
                modelChildFragment = EditSavePhotoFragment.newInstance(data, 0, imageParameters.createCopy())
                modelChildFragment.setArguments(modelArgs)

                // replace clears any fragment already in the container. The edit link is hidden
                // right after, so it cannot open a second editor.
                ft.replace(com.pazoinc.app.R.id.frameLayout, modelChildFragment)
                ft.commit()
            // The frame must be made visible here because onResume hides it while it holds no
            // fragment.
            findViewById<FrameLayout>(R.id.frameLayout).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_edit_pic).visibility = View.GONE
            }
        }
    }


    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
    override fun onBackPressed() {

        finish()
        super.onBackPressed()
    }
    private fun setupToolbar() {
        var toolbar = findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.title = "Image"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true);
    }

    override fun onResume() {
        super.onResume()
        // On every resume, first start included, the editor frame is hidden unless the editor is open.
        if (supportFragmentManager.findFragmentById(com.pazoinc.app.R.id.frameLayout) == null)
            findViewById<FrameLayout>(R.id.frameLayout).visibility = View.GONE
    }


    /**
     * Streams a URL to a file on external storage in 1024-byte chunks while publishing a
     * percentage. The pre, post and progress callbacks add nothing to the defaults, so that
     * percentage is never displayed.
     */
    inner class DownloadFileFromURL : AsyncTask<String, String, String>() {

        override fun onPreExecute() {
            super.onPreExecute()

        }

        override fun doInBackground(vararg f_url: String?): String? {
            var count: Int
            try {
                // Only the first argument is read.
                val url = URL(f_url[0])
                val conection = url.openConnection()
                // This connection is used only to read the content length. The bytes come from
                // url.openStream() below, which opens a second connection.
                conection.connect()
                val lenghtOfFile = conection.contentLength

                // download the file
                val input = BufferedInputStream(url.openStream(), 8192)
                val output: OutputStream = FileOutputStream(
                    Environment
                        .getExternalStorageDirectory().toString()
                        .toString() + "/2011.kml"
                )
                data = ByteArray(1024)
                var total: Long = 0
                // read returns how many bytes it filled, or -1 at the end of the stream. Writing
                // only that count keeps a short last read from writing leftover bytes.
                while (input.read(data).also { count = it } != -1) {
                    total += count.toLong()
                    // Gives the percentage of the content length read so far. For example, with
                    // 2048 bytes expected and 512 read, 512 * 100 / 2048 = 25. Long arithmetic
                    // keeps total * 100 from overflowing an Int on large files.
                    publishProgress("" + (total * 100 / lenghtOfFile).toInt())

                    output.write(data, 0, count)
                }
                output.flush()
                output.close()
                input.close()
            } catch (e: java.lang.Exception) {
                // Any failure is only logged, and null is still returned.
                Log.e("Error: ", (e.message)!!)
            }
            return null
        }

        override fun onPostExecute(file_url: String?) {

        }
        override fun onProgressUpdate(vararg progress: String?) {



        }
    }
    /**
     * Opens the quote screen in issue mode with url as the image path, adding location details
     * when the locationid extra parses as JSON.
     */
    fun raiseIssueWithImage(url:String){
        val issueFilterActivity = Intent(this, quote::class.java)
        issueFilterActivity.putExtra("quotetype", "issue")
        issueFilterActivity.putExtra("navigate", "front")

        // It starts empty, so a missing or unparsable locationid leaves it with no keys and the
        // location extras are skipped. A missing extra becomes the text "null", which JSONObject
        // rejects.
        var objLoc = JSONObject()
        try {
            objLoc = JSONObject(intent.getStringExtra("locationid").toString())

        }catch (ex:Exception){
            ex.printStackTrace()
        }
           if (objLoc.length() > 0) {
               // optString returns a default rather than throwing when a key is absent.
               issueFilterActivity.putExtra("loccode", objLoc.optString("nfcTag"))
               issueFilterActivity.putExtra("locid",objLoc.optString("_id"))

           }
            issueFilterActivity.putExtra("displayLocDetails", "false")
            issueFilterActivity.putExtra("GalleryImage", "true")
            issueFilterActivity.putExtra("imagepath", url)

        startActivity(issueFilterActivity)
        // This must follow startActivity directly so the custom animation applies to that
        // transition.
        overridePendingTransition(R.anim.closefrom, R.anim.closeto)
    }

}
