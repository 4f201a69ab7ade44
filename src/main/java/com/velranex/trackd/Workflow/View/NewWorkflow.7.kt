package com.velranex.trackd.Workflow.View

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Point
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import com.TrakdCamera.ImageUtility
import com.squareup.picasso.Picasso
import com.velranex.trackd.Checklist.NewChecklist
import com.velranex.trackd.R
import com.velranex.trackd.Support.Global
import com.velranex.trackd.Support.SupportMethods
import com.velranex.trackd.Support.SupportMethodsImages
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.channels.FileChannel
import java.text.SimpleDateFormat
import java.util.Date

@Suppress("DEPRECATION", "MISSING_DEPENDENCY_SUPERCLASS_WARNING", "CAST_NEVER_SUCCEEDS")
class NewWorkflow : AppCompatActivity(), View.OnClickListener {

    /**
     * Saves a picked image as a PNG under the app's pictures folder, shows its path, upload URL
     * and preview, and stores the URL under imageId and the path under imageId + "path".
     */
    @Throws(FileNotFoundException::class)
    fun loadWorkflowImagesAttached(selectedImageUri: Uri, tvpathView: TextView, tvurlView: TextView, imView: ImageView, imageId : String){

        val size = Point()
        val imagePath :String
        var bitmap : Bitmap
        val uriString = selectedImageUri.toString()
        // Content from a whatsapp URI is decoded straight from its stream, with no file path and
        // no EXIF rotation; other sources are read from a path so their orientation can be
        // applied.
        if (uriString.contains("whatsapp")) {    //check from which application user chosen the file
            val imageStream: InputStream? = contentResolver.openInputStream(selectedImageUri)
            bitmap = BitmapFactory.decodeStream(imageStream)  //get the original bitmap
        } else {
            imagePath = Global.getPath(applicationContext, selectedImageUri)
            val file = File(imagePath)
            val originalBitmap: Bitmap =
                ImageUtility.decodeSampledBitmapFromPath(imagePath, size.x, size.x)
            val matrix = Matrix()
            // The PNG written below carries no EXIF tag, so the rotation is baked into the pixels
            // here.
            matrix.postRotate(Global.getExifOrientation(imagePath))
            bitmap = Bitmap.createBitmap(
                originalBitmap,
                0,
                0,
                originalBitmap.width,
                originalBitmap.height,
                matrix,
                true
            ) // rotating bitmap
        }

        val extStore: File = File(
            this.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
            getString(R.string.storedpics_folder))
        // Nothing is saved, shown or stored if the folder neither exists nor can be created.
        if(extStore.exists() || extStore.mkdirs()) {

            val timeStamp: String = SimpleDateFormat("yyyyMMddHHmmss").format(Date())
            val extension =
                SupportMethods.getMimeTypeFromUri(applicationContext, selectedImageUri)
            // bm is decoded only to choose the file name; the bytes written come from bitmap.
            val bm: Bitmap = SupportMethodsImages.generateBitMapFromUri(applicationContext, selectedImageUri)
            val fileName: String
            fileName = SupportMethodsImages.getFileNameBasedOnType(applicationContext, false, bm, extension)


            val internalImage: File = File(fileName)
            try {
                internalImage.createNewFile()

                val fOut: OutputStream = FileOutputStream(internalImage)
                // PNG is lossless, so the quality argument is ignored and the file holds PNG data
                // whatever extension the name has.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut)
                fOut.flush()
                fOut.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            val internalImage_path: String = internalImage.path
            val file = File(internalImage_path)
            val blobUrl: String? = global.getImageUploadUrl(internalImage.name)
            tvpathView.text = internalImage_path
            tvurlView.text = blobUrl
            Picasso.with(applicationContext)
                .load(internalImage)
                .fit()
                .into(imView)
            val ongoingPref = Global.ongoingPref
            ongoingPref?.edit()?.putString(imageId, blobUrl)?.apply()
            Global.ongoingPref!!.edit().putString(imageId + "path", internalImage_path).apply()
        }

    }

    /**
     * Copies any attached file unchanged into the app folder, shows a type icon and a short label,
     * and stores its path and upload URL under the given keys.
     */
    fun loadWorkflowAttachmentsAttached(uri: Uri, tvpath: TextView, tvurl: TextView,
                                        attachTextView: TextView, photo: ImageView, imagePathViewString :String, quesIdString : String){

        val mimetype = SupportMethods.getMimeTypeFromUri(applicationContext, uri)
        val extStore: File = File(
            this.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
            getString(R.string.storedpics_folder))
        if(extStore.exists() || extStore.mkdirs()) {

            val timeStamp: String = SimpleDateFormat("yyyyMMddHHmmss").format(Date())

            try {
                val bm: Bitmap = SupportMethodsImages.generateBitMapFromUri(applicationContext, uri)
                val fileName: String
                fileName = SupportMethodsImages.getFileNameBasedOnType(applicationContext, false, bm, mimetype)

                val internalFile = File(fileName)
                val gotImage = SupportMethods.writeFileContent(uri, this@NewWorkflow)
                // A null result ends the method before any view or preference changes.
                if (gotImage == null) {
                    return
                }
                val sampleFile = File(gotImage)
                copyFile(sampleFile, internalFile)

                val blobUrl: String? = global.getImageUploadUrl(internalFile.name)
                tvpath.text = internalFile.absolutePath
                tvurl.text = blobUrl

                changeDrawableBased(blobUrl, NewChecklist.getMimeType(blobUrl), photo)
                photo.visibility = View.GONE
                val name: String = internalFile.name
                var mime: String? = NewChecklist.getMimeType(name)
                if (mime == "image/jpeg") {
                    mime = "png"
                }
                // Long names keep their first 9 characters, e.g. "abcdefghijkl.pdf" shows
                // "abcdefghi.." followed by the type.
                if(name.length > 10){
                    val nameNew: String = name.substring(0, 9)
                    attachTextView.setText( "" + nameNew + ".." + mime)
                }
                else{
                    // Shorter names are joined to the type with no separator.
                    attachTextView.setText( "" + name + mime)
                }


                // commit() writes synchronously; an exception anywhere earlier in the try leaves
                // both keys unchanged.
                Global.ongoingPref.edit().putString(imagePathViewString, internalFile.absolutePath).commit()
                Global.ongoingPref.edit().putString(quesIdString, blobUrl).commit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    /**
     * Creates missing parent folders and the destination, then replaces its contents with the
     * source bytes.
     */
    @Throws(IOException::class)
    fun copyFile(sourceFile: File?, destFile: File) {
        val parent: File? = destFile.parentFile
        if (!parent!!.exists()) {
            parent.mkdirs()
        }
        if (!destFile.exists()) {
            destFile.createNewFile()
        }
        var source: FileChannel? = null
        var destination: FileChannel? = null
        try {
            source = FileInputStream(sourceFile).getChannel()
            destination = FileOutputStream(destFile).getChannel()
            destination!!.transferFrom(source, 0.toLong(), source!!.size())
        } finally {
            if (source != null) {
                source.close()
            }
            if (destination != null) {
                destination.close()
            }
        }
    }

    /**
     * Picks an icon by substring checks on the MIME type, in order, and the first match wins.
     */
    fun changeDrawableBased(bloburl : String?, mimetype : String?, photo1 : ImageView){

        if(bloburl!=null && mimetype ==null){

        }else if(bloburl!=null && mimetype!!.contains("pdf")){
            photo1.background = ResourcesCompat.getDrawable(resources, R.drawable.adobe_pdf_icon, null)
        }
        // Check for MS Excel
        else if (bloburl!=null && mimetype!!.contains(("sheet")) ||
            mimetype!!.contains(("excel")) ) {
            photo1.background  = ResourcesCompat.getDrawable(resources, R.drawable.excel_doc_icon, null)
        }
            // check for MS PowerPoint
        else if (bloburl!=null && mimetype.contains( ("presentation")) ||
            mimetype.contains( ("powerpoint"))) {
            photo1.background  = ResourcesCompat.getDrawable(resources, R.drawable.powerpoint_doc_icon, null)
        }
            // check for MS Word
        else if (bloburl!=null && (mimetype.contains(("document")) ||
            mimetype.contains(("docx")) || mimetype.contains(("msword")))) {
            photo1.background  = ResourcesCompat.getDrawable(resources, R.drawable.word_doc_icon, null)
        } else if (bloburl!=null && mimetype.contains("text/plain")) {
            photo1.background  = ResourcesCompat.getDrawable(resources, R.drawable.text_doc_icon, null)
        } else if (bloburl!=null && (mimetype.contains("jpg") || mimetype.contains("jpeg") || mimetype.contains("png"))) {
            photo1.background  = ResourcesCompat.getDrawable(resources, R.drawable.group_1638, null)
        }
    }

}
