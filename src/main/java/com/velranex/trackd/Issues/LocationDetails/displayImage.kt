/*
 * Shows one image full screen in a zoomable PhotoView. The image URL comes from the "imageurl"
 * extra, which Location_Viewmore's adapter sets when an image is tapped. Picasso loads the image
 * sized to fit the view, and tapping the back layout closes the screen.
 */
package com.velranex.trackd.Issues.LocationDetails

import android.os.Bundle
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.github.chrisbanes.photoview.PhotoView
import com.squareup.picasso.Picasso
import com.velranex.trackd.R
import com.velranex.trackd.Support.Global

class displayImage : AppCompatActivity() {

    var relback: RelativeLayout? = null
    lateinit var imagezoomerissues: PhotoView
    var ImageUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.displayimagefullscreen)

        //binding to the view variables
        relback = findViewById(R.id.relback)
        imagezoomerissues = findViewById(R.id.imagezoomerissues)

        relback!!.setOnClickListener {
            finish()
        }
        // Starting this activity without extras throws here.
        var bundle: Bundle = getIntent().extras!!
        ImageUrl = bundle.getString("imageurl")
        Picasso.with(Global.context)
            .load(ImageUrl)
            .fit()
            .into(imagezoomerissues)
    }
}
