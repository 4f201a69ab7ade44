package com.velranex.trackd.Workflow.View

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Point
import android.net.Uri
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.TrakdCamera.ImageUtility
import com.iceteck.silicompressorr.Util
import com.squareup.picasso.Picasso
import com.velranex.trackd.Checklist.NewChecklist
import com.velranex.trackd.R
import com.velranex.trackd.Support.Global
import com.velranex.trackd.Support.QuestionTypes
import com.velranex.trackd.Support.SupportMethods
import com.velranex.trackd.Support.SupportMethodsImages
import com.velranex.trackd.Workflow.viewModel.workflowViewModel
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class NewWorkflow : AppCompatActivity(),View.OnClickListener{
    /**
     * This is nullable, and every use goes through a safe call, so with no view model the copy,
     * icon and error steps are skipped.
     */
    private var viewModel: workflowViewModel? = null


    // Handles the results of images, GPS, files, gallery, video, scans and attachments.
    override fun onActivityResult(requestCode:Int, resultCode:Int, data:Intent?) {
        // Called first so that fragments hosted here still receive their own results.
        super.onActivityResult(requestCode, resultCode, data)
        // Every handler sits in its own try block so that a failure in one cannot stop the others
        // from checking the request code.
        try {
            if (requestCode == Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE_WORKFLOW ) {
                if (resultCode == RESULT_OK) {
                    // The row layout's view id equals the request code. Its children are expected
                    // in this order: preview image, local path text, upload URL text. A different
                    // order makes the casts throw.
                    val ll = findViewById<View>(Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE_WORKFLOW) as LinearLayout
                    val photo = ll.getChildAt(0) as ImageView
                    val tvpath = ll.getChildAt(1) as TextView
                    val tvurl = ll.getChildAt(2) as TextView

                    val uri = data?.data
                    // A missing result URI throws here, and the empty catch below swallows it,
                    // leaving the row unchanged.
                    val path = uri!!.path!!
                    val file = File(path)
                    val global = getGlobal()
                    val url = global.getImageUploadUrl(file.name)
                    tvpath.text = path
                    tvurl.text = url
                    Picasso.with(applicationContext).load(file).fit().into(photo)
                    // ques_id stores the upload URL and ques_id + "path" stores the local file
                    // path. The handlers below use the same pair of keys.
                    Global.ongoingPref!!.edit().putString(Global.ques_id, url).apply()
                    Global.ongoingPref!!.edit().putString(Global.ques_id+"path",path).apply()

                }
            }
        }
        catch (e: java.lang.Exception) {

        }
        try {
            if (requestCode == Global.CAPTURE_GPS_LOCATION) {
                if (resultCode == RESULT_OK) {
                    val tv_view = findViewById<View>(Global.CAPTURE_GPS_LOCATION) as TextView
                    val lat: Double = data?.getExtras()!!
                        .getDouble("Latitude")
                    val lng: Double =
                        data?.getExtras()!!
                            .getDouble("Longitude")
                    val fieldid: String? = data?.getExtras()!!
                        .getString("fieldid")

                    // Stored as "lat,lng", so 12.5 and 77.25 give "12.5,77.25".
                    val value = lat.toString() + "," + lng.toString()
                    tv_view.text = value
                    Global.ongoingPref.edit().putString(fieldid, value).apply()
                }
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
        try {
            // result of the file picker
            if (requestCode == 17980 && resultCode == RESULT_OK) {
                if (data != null) {

                        // Shows the toast and returns from onActivityResult itself, skipping every
                        // later handler.
                        val uri = data.data ?: return run {
                            Toast.makeText(applicationContext, "Unable to Extract file", Toast.LENGTH_SHORT).show()
                        }
                        val mimeType: String = SupportMethods.getMimeTypeFromUri(
                            applicationContext,
                            uri
                        )

                        val bitmap: Bitmap? =
                            SupportMethodsImages.generateBitMapFromUri(applicationContext, uri)

                        val fileName: String? = SupportMethodsImages.getFileNameBasedOnType(
                            applicationContext,
                            false,
                            bitmap,
                            mimeType
                        )

                        // The picked content is first copied to a temporary file and then to
                        // fileName. A null tempFile makes File(String) throw a
                        // NullPointerException, which ends in the catch below and shows the save
                        // error.
                        val tempFile: String? =
                            SupportMethods.writeFileContent(uri, (this as Activity?)!!)

                        // With no target name, nothing is shown and no error is raised.
                        if (fileName != null) {
                            val file = File(fileName)

                            SupportMethodsImages.copyFile(File(tempFile), file)

                            val ll = findViewById<View>(Global.CAPTURE_Video_orDoc_REQUEST_CODE) as LinearLayout
                            val photo = ll.getChildAt(0) as ImageView
                            val tvpath = ll.getChildAt(1) as TextView
                            val tvurl: TextView = ll.getChildAt(2) as TextView

                            // The size is checked in two integer steps: bytes are cut down to
                            // whole kilobytes, then divided as a float. 15,360,000 bytes gives
                            // 15000 KB and 14.65 MB, so it is rejected. 10,486,783 bytes gives
                            // 10240 KB and exactly 10.0 MB, so it still passes.
                            val storedsize = file.length() / 1024

                            val sizeInMb = java.lang.String.valueOf(storedsize).toInt().toFloat() / 1024
                            if (sizeInMb <= 10) {
                                var currFilePath: String = fileName
                                val imagename: String =
                                    currFilePath.substring(currFilePath.lastIndexOf("/") + 1)

                                // Spaces are removed before encoding, so "my report.pdf" becomes
                                // "myreport.pdf". Other reserved characters are percent-encoded.
                                currFilePath = Uri.encode(imagename.replace(" ", ""))
                                currFilePath = currFilePath.trim { it <= ' ' }.replace(" ", "")
                                val url: String = getGlobal().getImageUploadUrl(currFilePath)
                                tvpath.text = fileName
                                tvurl.text = url
                                // shows an icon matching the file type
                                viewModel?.chaneIconAttachemnt(photo, url)
                                // This is a case-sensitive substring match anywhere in the URL.
                                // Any other URL keeps only the icon set above.
                                if(url.contains("jpg")||url.contains("png")){
                                    Picasso.with(applicationContext).load(file).fit().into(photo)
                                }
                                Global.ongoingPref
                                    ?.edit()
                                    ?.putString(Global.ques_id, url)
                                    ?.apply()
                                Global.ongoingPref!!.edit().putString(Global.ques_id+"path",fileName).apply()
                            } else {
                                Toast.makeText(this, "Please upload a file less than 10 MB", Toast.LENGTH_LONG).show()
                            }
                        }

                }
            }
        } catch (e: java.lang.Exception) {
            // The nested try keeps a failure during cleanup from escaping onActivityResult.
            try {
                e.printStackTrace()

                    if (data != null) {
                        val uri2 = data.data
                        val path4 = uri2!!.path
                        if (path4 != null) {
                            deleteIfOwnMedia(uri2)
                        }
                    }
                    viewModel?.ErrorInLoadingWorkflows(resources.getString(R.string.unabletosavephoto),
                        (this) as Activity
                    )

            } catch (ex: java.lang.Exception) {
            }
        }
        try {
            if (requestCode == Global.CAPTURE_GALLERYPIC && resultCode == RESULT_OK) {

                val selectedImage: Uri? = data?.data
                // Data without a URI shows a toast and leaves onActivityResult. A null data skips
                // the block silently.
                if (data != null && selectedImage==null){
                    Toast.makeText(applicationContext, "Unable to Extract file", Toast.LENGTH_SHORT).show()
                    return
                }

                if (selectedImage != null) { // media added from gallery
                    val size = Point()
                    val outputPath: String
                    val bm: Bitmap?
                    if (selectedImage.toString().contains("whatsapp")) {
                        val imageStream = contentResolver.openInputStream(
                            selectedImage
                        )
                        bm = BitmapFactory.decodeStream(imageStream)
                    } else {
                        val picturePath = Global.getPath(applicationContext, selectedImage)
                        File(picturePath)
                        val sampled = ImageUtility.decodeSampledBitmapFromPath(
                            picturePath,
                            size.x, size.x
                        )
                        val matrix = Matrix()
                        val orientation =
                            Global.getExifOrientation(picturePath)
                        // The sampled bitmap is rotated by the degrees from getExifOrientation.
                        // The filter flag in createBitmap smooths the rotated pixels.
                        matrix.postRotate(orientation.toFloat())
                        bm = Bitmap.createBitmap(
                            sampled, 0, 0,
                            sampled.width, sampled.height, matrix, true
                        )
                    }
                    val filename: String
                    val storageDir = File(
                        getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                        getString(R.string.storedpics_folder)
                    )
                    // Nothing is saved or shown when the folder neither exists nor can be created.
                    if (storageDir.exists() || storageDir.mkdirs()) {
                        // The 14-digit timestamp plus the millisecond clock keeps two saves within
                        // the same second from sharing a name.
                        val sdf = SimpleDateFormat("yyyyMMddHHmmss")
                        val currentDateandTime = sdf.format(Date())
                        val file = File(
                            storageDir.path + File.separator + "img_" + currentDateandTime + "_" + System.currentTimeMillis() + ".jpg"
                        )
                        try {
                            file.createNewFile()
                            val ostream = FileOutputStream(file)
                            bm!!.compress(Bitmap.CompressFormat.PNG, 100, ostream)
                            ostream.flush()
                            ostream.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                        filename = file.path
                        outputPath = filename
                        val ll = findViewById<View>(Global.CAPTURE_GALLERYPIC) as LinearLayout
                        val photo = ll.getChildAt(0) as ImageView
                        val tvpath = ll.getChildAt(1) as TextView
                        val tvurl = ll.getChildAt(2) as TextView
                        val file1 = File(outputPath);
                        val global = getGlobal()
                        val url = global.getImageUploadUrl(file.name)
                        tvpath.text = outputPath
                        tvurl.text = url
                        Picasso.with(applicationContext).load(file1).fit().into(photo);
                        Global.ongoingPref?.edit()?.putString(Global.ques_id,
                            url
                        )?.apply()
                        Global.ongoingPref!!.edit().putString(Global.ques_id+"path",outputPath).apply()
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            try {
                e.printStackTrace()
                    if (intent != null) {
                        val uri2 = intent.data
                        val path4 = uri2!!.path
                        if (path4 != null) {
                            deleteIfOwnMedia(uri2)
                        }
                    }
                    viewModel?.ErrorInLoadingWorkflows(resources.getString(R.string.unabletosavephoto),
                        (this) as Activity
                    )

            } catch (ex: java.lang.Exception) {
            }
        }
        try {
            if (requestCode == Global.CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE) {
                if (resultCode == RESULT_OK) {
                    try {
                        data?.data.toString()
                        val ll = findViewById<View>(Global.CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE) as LinearLayout
                        val photo = ll.getChildAt(0) as ImageView
                        val tvpath = ll.getChildAt(1) as TextView
                        val tvurl = ll.getChildAt(2) as TextView
                        // The row shows the path in media/videos, while storeVideoData receives
                        // the same name under media/ucvideos.
                        val videofolder = File(
                            getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + "/" + packageName + "/media/videos"
                        )

                        // The current time in milliseconds names the file, so the upload URL and
                        // both folder paths share one name.
                        val name = "${Global.getCurrentTimeinMS()}.mp4"
                        val videopath = videofolder.path + "/" + name
                        val global = getGlobal()
                        val url = global.getImageUploadUrl(name)
                        // Without a view model the video is not copied, yet the row still shows
                        // the target path.
                        if (viewModel != null) {
                            val filePath = Util.getFilePath(this, Uri.parse(data?.data.toString()))
                            viewModel?.CopyVideotoTrakdfolder(filePath, name, (this) as Activity)
                        }
                        val ucfolder = File(
                            getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + "/" + packageName + "/media/ucvideos"
                        )
                        val ucvideopath = ucfolder.path + "/" + name
                        viewModel?.storeVideoData(ucvideopath)
                        tvpath.text = videopath
                        tvurl.text = url
                        photo.setImageDrawable(resources.getDrawable(R.drawable.issue_vid))
                        // commit writes synchronously, so the URL is stored before the path, which
                        // is written asynchronously with apply.
                        Global.ongoingPref.edit().putString(Global.ques_id, url).commit()
                        Global.ongoingPref!!.edit().putString(Global.ques_id+"path",videopath).apply()
                    } catch (ex: java.lang.Exception) {
                        try {
                            ex.printStackTrace()
                                if (data != null) {
                                    val uri2 = data.data
                                    val path4 = uri2!!.path
                                    if (path4 != null) {
                                        deleteIfOwnMedia(uri2)
                                    }
                                }
                                viewModel?.ErrorInLoadingWorkflows(
                                    resources.getString(R.string.unabletosavephoto),
                                    (this) as Activity
                                )

                        } catch (e: java.lang.Exception) {
                        }
                    }
                }
            }
        } catch (e: java.lang.Exception) {
        }
        try {
            if (requestCode == Global.CAPTURE_SCANCODE_REQUEST_CODE) {
                if (resultCode == RESULT_OK) {
                    // The scanned field is marked "saved" before the row is added, even if no code
                    // comes back.
                    Global.ongoingPref.edit()
                        .putString(Global.scannedFieldId, "saved").commit()
                    data?.getStringExtra("locCode")
                    if (data != null) {
                        val locCode = data.getStringExtra("locCode")
                        if (locCode != null)
                            QuestionTypes().addScannedRowInView(false,
                                locCode,
                                (this) as Activity
                            )
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            Log.e("flkjdlf", "fadhfkj")
        }


        // for attachments
        if (requestCode == Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE1 && resultCode == RESULT_OK) {
            try {
                val ll = findViewById<View>(Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE1) as LinearLayout
                val lement = ll.getChildAt(0)
                val photo: ImageView
                // Attachment rows nest the image and the name text in a RelativeLayout at child 0,
                // unlike the plain rows above.
                val rl3 = lement as RelativeLayout
                photo = rl3.getChildAt(0) as ImageView
                val tvpath = rl3.getChildAt(1) as TextView

                // The parent holds the three attachment slots in order, and attaching into one
                // reveals the next.
                val parent = ll.parent as LinearLayout
                val layout1 = parent.getChildAt(0) as LinearLayout
                val layout2 = parent.getChildAt(1) as LinearLayout
                val layout3 = parent.getChildAt(2) as LinearLayout

                val atterr = layout1.findViewById<View>(R.id.attmandatoryinattachmentlay) as TextView
                atterr.visibility = View.GONE

                val uri = data?.data!!
                val path = uri.path!!
                val file = File(path)
                val global = getGlobal()
                val url = global.getImageUploadUrl(file.name)
                photo.background = resources.getDrawable(R.drawable.group_1638)
                photo.visibility = View.GONE
                val filename = file.name
                // A JPEG is labelled "png". Any other type appends the MIME string itself, and a
                // null type is appended as the text "null".
                var extension: String? = NewChecklist.getMimeType(filename)
                if (extension == "image/jpeg") {
                    extension = "png"
                }
                // Names of up to 10 characters are shown whole, and longer ones keep only the
                // first 9. If its type is image/jpeg, "IMG_123.jpg" shows as "IMG_123.j..png".
                if (filename.length <= 10) {
                    tvpath.text = filename + extension
                } else {
                    val subfilename = filename.substring(0, 9)
                    tvpath.text = "$subfilename..$extension"
                }
                if (Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE1 == layout1.id) {
                    layout2.visibility = LinearLayout.VISIBLE
                } else if (Global.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE1 == layout2.id) {
                    layout3.visibility = LinearLayout.VISIBLE
                }
                // The path is stored under the key held in imagepathview before that global is
                // cleared. Clearing it first would lose the key.
                Global.ongoingPref
                    .edit().putString(Global.imagepathview, path)
                    .commit()
                Global.ongoingPref.edit().putString(Global.ques_id, url)
                    .commit()
                Global.imagepathview = null
            } catch (e: java.lang.Exception) {
                if (data != null && data.data != null) {
                    val uri2 = data.data
                    val path4 = uri2!!.path
                    if (path4 != null) {
                        deleteIfOwnMedia(uri2)
                    }
                }
                e.printStackTrace()
                getGlobal().addAnalytics(
                    "ChecklistAttachActivity",
                    this.applicationContext,
                    "Attaching Photo",
                    e.localizedMessage
                )
            }
        } else if (requestCode == Global.CAPTURE_DOC_ACTIVITY_REQUEST_CODE1 && resultCode == RESULT_OK) {
            Log.e("hello", "hello")
            try {
                val ll =
                    findViewById<View>(Global.CAPTURE_DOC_ACTIVITY_REQUEST_CODE1) as LinearLayout
                val lement = ll.getChildAt(0)
                val rl3 = lement as RelativeLayout
                var photo = rl3.getChildAt(0) as ImageView
                // In document rows the path and URL texts are direct children of the row, while
                // the preview and name sit in the RelativeLayout.
                var tvpath = ll.getChildAt(1) as TextView
                var tvurl = ll.getChildAt(2) as TextView
                var imageNamee = rl3.getChildAt(1) as TextView//image name

                val parent = ll.parent as LinearLayout
                val layout1 = parent.getChildAt(0) as LinearLayout
                val layout2 = parent.getChildAt(1) as LinearLayout
                val layout3 = parent.getChildAt(2) as LinearLayout

                val atterr = layout1.findViewById<View>(R.id.attmandatoryinattachmentlay) as TextView
                atterr.visibility = View.GONE

                if (data != null) {
                    // More than three selected items attaches nothing; only a toast is shown.
                    if (data.clipData != null && data.clipData!!.itemCount > 3) {
                        Toast.makeText(applicationContext,resources.getString(R.string.capturenotmorethan3), Toast.LENGTH_SHORT).show()
                    } else {
                        if (data.clipData == null) {

                            val selectedImageUri = data.data//file path
                            // This return leaves onActivityResult entirely, so none of the later
                            // handlers run for this result.
                            if (selectedImageUri == null){
                                Toast.makeText(applicationContext, "Unable to Extract file", Toast.LENGTH_SHORT).show()
                                return;
                            }
                            loadWorkflowAttachmentsAttached(
                                selectedImageUri,
                                tvpath,
                                tvurl,
                                imageNamee,
                                photo,
                                Global.imagepathview,
                                Global.ques_id,
                            )
                            if (Global.CAPTURE_DOC_ACTIVITY_REQUEST_CODE1 == layout1.id) {
                                layout2.visibility = LinearLayout.VISIBLE
                            } else if (Global.CAPTURE_DOC_ACTIVITY_REQUEST_CODE1 == layout2.id) {
                                layout3.visibility = LinearLayout.VISIBLE
                            }
                        } else {
                            // handle multiple-selected files
                            val itemCount = data.clipData!!.itemCount
                            for (i in 0 until itemCount) {
                                val selectedImageUri = data.clipData!!.getItemAt(i).uri!!
                                // Multi-select fills slots in order. Item 0 goes to the slot that
                                // was tapped. Item 1 goes to the next slot: the second if the
                                // first was tapped, the third if the second was. Item 2 always
                                // goes to the third slot. When the third slot was tapped, item 1
                                // is placed nowhere.
                                if (i == 0) {

                                    loadWorkflowAttachmentsAttached(
                                        selectedImageUri,
                                        tvpath,
                                        tvurl,
                                        imageNamee,
                                        photo,
                                        Global.imagepathview,
                                        Global.ques_id,
                                    )
                                    if (Global.CAPTURE_DOC_ACTIVITY_REQUEST_CODE1 == layout1.id) {
                                        layout2.visibility = LinearLayout.VISIBLE
                                    } else if (Global.CAPTURE_DOC_ACTIVITY_REQUEST_CODE1 == layout2.id) {
                                        layout3.visibility = LinearLayout.VISIBLE
                                    }
                                } else if (i == 1) {
                                    if (Global.CAPTURE_DOC_ACTIVITY_REQUEST_CODE1 == layout1.id) {
                                        tvpath = layout2.getChildAt(1) as TextView
                                        tvurl = layout2.getChildAt(2) as TextView
                                        val rl = layout2.getChildAt(0) as RelativeLayout
                                        photo = rl.getChildAt(0) as ImageView
                                        imageNamee = rl.getChildAt(1) as TextView
                                        // the last character of the ids is replaced by the slot number
                                        val im = Global.imagepathview.trim { it <= ' ' }
                                        // Keys for the extra slots come from the tapped slot's
                                        // keys with the last character replaced by the slot
                                        // number, so "abc1" becomes "abc2". An empty value makes
                                        // substring throw, which ends in the catch below.
                                        val result = im.substring(0, im.length - 1) + "2"
                                        var quesIdString = ""
                                        // A null question id leaves the key empty rather than
                                        // throwing.
                                        if (Global.ques_id != null) {
                                            val quesId = Global.ques_id.trim { it <= ' ' }
                                            quesIdString = quesId.substring(0, quesId.length - 1) + "2"
                                        }
                                        loadWorkflowAttachmentsAttached(
                                            selectedImageUri,
                                            tvpath,
                                            tvurl,
                                            imageNamee,
                                            photo,
                                            result,
                                            quesIdString,
                                        )
                                        layout3.visibility = LinearLayout.VISIBLE
                                    } else if (Global.CAPTURE_DOC_ACTIVITY_REQUEST_CODE1 == layout2.id) {
                                        tvpath = layout3.getChildAt(1) as TextView
                                        tvurl = layout3.getChildAt(2) as TextView
                                        val rl = layout3.getChildAt(0) as RelativeLayout
                                        photo = rl.getChildAt(0) as ImageView
                                        imageNamee = rl.getChildAt(1) as TextView
                                        val im = Global.imagepathview.trim { it <= ' ' }
                                        val result = im.substring(0, im.length - 1) + "3"
                                        var quesIdString = ""
                                        if (Global.ques_id != null) {
                                            val quesId = Global.ques_id.trim { it <= ' ' }
                                            quesIdString = quesId.substring(0, quesId.length - 1) + "3"
                                        }
                                        loadWorkflowAttachmentsAttached(
                                            selectedImageUri,
                                            tvpath,
                                            tvurl,
                                            imageNamee,
                                            photo,
                                            result,
                                            quesIdString,
                                        )
                                    }
                                } else if (i == 2) {
                                    tvpath = layout3.getChildAt(1) as TextView
                                    tvurl = layout3.getChildAt(2) as TextView
                                    val rl = layout3.getChildAt(0) as RelativeLayout
                                    photo = rl.getChildAt(0) as ImageView
                                    imageNamee = rl.getChildAt(1) as TextView
                                    val im = Global.imagepathview.trim { it <= ' ' }
                                    val result = im.substring(0, im.length - 1) + "3"
                                    var quesIdString = ""
                                    if (Global.ques_id != null) {
                                        val quesId = Global.ques_id.trim { it <= ' ' }
                                        quesIdString = quesId.substring(0, quesId.length - 1) + "3"
                                    }
                                    loadWorkflowAttachmentsAttached(
                                        selectedImageUri,
                                        tvpath,
                                        tvurl,
                                        imageNamee,
                                        photo,
                                        result,
                                        quesIdString,
                                    )
                                }
                            }
                        }
                        // These are cleared only after a handled selection. The more-than-three
                        // case and the early return above leave both globals set.
                        Global.nextFocusedImage = null
                        Global.imagepathview = null
                    }
                }
            }
            catch (ex: java.lang.Exception) {
                if (data != null && data.data != null) {
                    val uri2 = data.data
                    val path4 = uri2!!.path
                    if (path4 != null) {
                        deleteIfOwnMedia(uri2)
                    }
                }
                ex.printStackTrace()
                getGlobal().addAnalytics(
                    "ChecklistAttachActivity",
                    this.applicationContext,
                    "Attaching Doc",
                    ex.localizedMessage
                )
            }
        }
        try {
            if (requestCode == Global.CAPTURE_ATTACHMENTS_FOR_IMAGE_QUES && resultCode == RESULT_OK) {
                try {
                    val ll =
                        findViewById<View>(Global.CAPTURE_ATTACHMENTS_FOR_IMAGE_QUES) as LinearLayout
                    // Image-question rows hold the ImageView directly at child 0.
                    var photo = ll.getChildAt(0) as ImageView
                    var tvpath = ll.getChildAt(1) as TextView

                    var tvurl = ll.getChildAt(2) as TextView
                    val parent = ll.parent as LinearLayout

                    val layout1 = parent.getChildAt(0) as LinearLayout
                    val layout2 = parent.getChildAt(1) as LinearLayout
                    val layout3 = parent.getChildAt(2) as LinearLayout
                    if (data != null) {
                        val c1 = data.clipData
                        if (c1 != null) {
                            // More than three items shows a toast and leaves onActivityResult
                            // without attaching any.
                            if(data.clipData!!.itemCount>3){
                                Toast.makeText(applicationContext,resources.getString(R.string.capturenotmorethan3), Toast.LENGTH_SHORT).show()
                                return;
                            }
                        }
                        if (data.clipData == null) {
                            val selectedImageUri = data.data//file path.
                            if (selectedImageUri == null){
                                Toast.makeText(applicationContext, "Unable to Extract file", Toast.LENGTH_SHORT).show()
                                return
                            }
                            loadWorkflowImagesAttached(
                                selectedImageUri,
                                tvpath,
                                tvurl,
                                photo,
                                Global.ques_id,
                            )
                        } else {
                            // handle multiple-selected files
                            val itemCount = data.clipData!!.itemCount
                            for (i in 0 until itemCount) {
                                val selectedImageUri = data.clipData!!.getItemAt(i).uri!!

                                if (i == 0) {

                                    loadWorkflowImagesAttached(
                                        selectedImageUri,
                                        tvpath,
                                        tvurl,
                                        photo,
                                        Global.ques_id
                                    )
                                } else if (i == 1) {
                                    // Item 1 goes to the slot after the tapped one, and nothing
                                    // happens for it when the third slot was tapped. Unlike
                                    // attachments, no slot visibility changes here.
                                    if (Global.CAPTURE_ATTACHMENTS_FOR_IMAGE_QUES == layout1.id) {
                                        tvpath = layout2.getChildAt(1) as TextView
                                        tvurl = layout2.getChildAt(2) as TextView
                                        photo = layout2.getChildAt(0) as ImageView
                                        // the last character of the question id is replaced by the slot number
                                        val quesId = Global.ques_id.trim { it <= ' ' }
                                        var result = quesId.substring(
                                            0,
                                            quesId.length - 1
                                        )
                                        result = result + "2"
                                        loadWorkflowImagesAttached(
                                            selectedImageUri,
                                            tvpath,
                                            tvurl,
                                            photo,
                                            result
                                        )
                                    } else if (Global.CAPTURE_ATTACHMENTS_FOR_IMAGE_QUES == layout2.id) {
                                        tvpath = layout3.getChildAt(1) as TextView
                                        tvurl = layout3.getChildAt(2) as TextView
                                        photo = layout3.getChildAt(0) as ImageView
                                        val quesId = Global.ques_id.trim { it <= ' ' }
                                        var result = quesId.substring(
                                            0,
                                            quesId.length - 1
                                        )
                                        result = result + "3"
                                        loadWorkflowImagesAttached(
                                            selectedImageUri,
                                            tvpath,
                                            tvurl,
                                            photo,
                                            result
                                        )
                                    }
                                } else if (i == 2) {
                                    // Item 2 always uses the third slot, whichever slot was
                                    // tapped.
                                    tvpath = layout3.getChildAt(1) as TextView
                                    tvurl = layout3.getChildAt(2) as TextView
                                    photo = layout3.getChildAt(0) as ImageView
                                    val quesId = Global.ques_id.trim { it <= ' ' }
                                    var result = quesId.substring(
                                        0,
                                        quesId.length - 1
                                    )
                                    result = result + "3"
                                    loadWorkflowImagesAttached(
                                        selectedImageUri,
                                        tvpath,
                                        tvurl,
                                        photo,
                                        result
                                    )
                                }

                            }
                        }
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    if (intent != null) {
                        val uri2 = intent.data
                        val path4 = uri2!!.path
                        if (path4 != null) {
                            deleteIfOwnMedia(uri2)
                        }
                    }
                    viewModel?.ErrorInLoadingWorkflows(
                        resources
                            .getString(R.string.unabletosavephoto),
                        (this) as Activity
                    )
                }
            }
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Deletes the file behind a failed result only when it lies inside this app's external
     * Pictures directory. Files in any other location are left untouched.
     */
    private fun deleteIfOwnMedia(uri: Uri) {
        val path = uri.path ?: return
        // Content and other provider URIs return here, so only plain file paths or scheme-less
        // URIs can ever be deleted.
        if (uri.scheme != null && uri.scheme != "file") return
        // This is null when shared storage is unavailable, and then nothing is deleted.
        val base = getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: return
        // An IOException while resolving the canonical path leaves the file in place and is not
        // reported.
        try {
            val file = File(path).canonicalFile
            // The separator is appended so that a sibling folder sharing the prefix does not
            // match. With base /x/Pictures, /x/Pictures2/a.jpg is kept and /x/Pictures/a.jpg is
            // deleted. canonicalFile resolves ".." and symbolic links first, so
            // /x/Pictures/../a.jpg is compared as /x/a.jpg and kept.
            if (file.path.startsWith(base.canonicalPath + File.separator)) {
                file.delete()
            }
        } catch (e: IOException) {
        }
    }


}
