/*
 * Builds storage paths for captured images and files, and decodes, sizes and copies them.
 * getFileNameBasedOnType picks a name pattern from preferences in Global and appends the suffix
 * from getBitmapDimesnions. generateBitMapFromUri decodes only when getMimeTypeFromUri yields a
 * jpg, jpeg or png extension. The object keeps no state of its own.
 */
package com.velranex.trackd.Support

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.webkit.MimeTypeMap
import com.velranex.trackd.R
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel
import java.text.SimpleDateFormat
import java.util.Date

object SupportMethodsImages {
    /**
     * Returns null when the pictures subfolder can't be created, and a path when the stored
     * capture type is checklist. Any other type gives an empty string. Overlay names look like
     * img_<stamp>_<millis>_<qid>_<qsubid>_live_DIM_1080_1920_ORI_P.jpg, with to_blob_img_ in place
     * of img_ when enableTextOverlay is 1.
     */
    @JvmStatic
    fun getFileNameBasedOnType(context: Context, isImageOverlayReq: Boolean, bitmap: Bitmap?, extenstion: String): String? {
        // Stamp to the second, in the default locale and time zone. The millisecond clock appended
        // later separates names made within one second.
        val timeStamp = SimpleDateFormat("yyyyMMddHHmmss").format(Date())
        val bitmapDimensions = getBitmapDimesnions(bitmap)
        val mediaStorageDir = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), context.getString(R.string.storedpics_folder))
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            return null
        } else {
            when(Global.cameraprefs.getString("imageCapturedType", "checklist")) {
                "checklist" -> {
                    // The random 11-character default is built on every call, even when the key is
                    // set. A missing id therefore gives a name part that can't be reproduced.
                    val qidToCapture = Global.cameraprefs.getString("scheduleidforcamerafile", getAlphaNumericString(11))
                    val qsubidToCapture = Global.cameraprefs.getString("slotidforcamerafile", getAlphaNumericString(11))
                    return if (isImageOverlayReq) {
                        val isTextOverlayEnabled = Global.modulePrefs.getString("enableTextOverlay", "0")
                        if (isTextOverlayEnabled == "1") {
                            mediaStorageDir.path + File.separator + "to_blob_img_" + timeStamp + "_" + System.currentTimeMillis() + "_" + qidToCapture + "_" + qsubidToCapture + "_live" + bitmapDimensions + "." + extenstion
                        } else {
                            mediaStorageDir.path + File.separator + "img_" + timeStamp + "_" + System.currentTimeMillis() + "_" + qidToCapture + "_" + qsubidToCapture + "_live" + bitmapDimensions + "." + extenstion
                        }
                    } else {
                        mediaStorageDir.path + File.separator + "file_" + timeStamp + "_" + System.currentTimeMillis() + bitmapDimensions + "." + extenstion
                    }
                }
            }
        }
        return ""
    }

    /**
     * Each of the n characters is drawn independently from the pool. An n of zero gives an empty
     * string, and a negative n makes the StringBuilder constructor throw.
     */
    fun getAlphaNumericString(n: Int): String {
        // chose a Character random from this String
        val AlphaNumericString = "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + "0123456789" + "abcdefghijklmnopqrstuvxyz"

        // create StringBuilder with capacity n
        val sb = StringBuilder(n)

        // Math.random() lies in [0,1), so the floored product always indexes inside the pool. For
        // example, 0.5 times the pool length of 61 gives 30.5, which floors to index 30, the
        // character 4.
        for (i in 0 until n) {

            // generate a random number between
            // 0 to AlphaNumericString variable length
            val index = (AlphaNumericString.length
                    * Math.random()).toInt()

            // add Character one by one in end of sb
            sb.append(AlphaNumericString[index])
        }

        return sb.toString()
    }

        /**
         * Returns null for non-image extensions, when an IOException occurs (it is printed and
         * swallowed), or when BitmapFactory can't decode the stream.
         */
        @JvmStatic
    fun generateBitMapFromUri(context: Context, uri: Uri): Bitmap? {
        // uri.path = /external/images/media/1
        // uri = content://media/external/images/media/1
        val mimeType = getMimeTypeFromUri(context, uri)
        var bitmap: Bitmap? = null
        try {
            if (mimeType != null) {
                // mimeType actually holds an extension from getMimeTypeFromUri, so these checks
                // match values like jpg or png.
                if (mimeType.contains("jpg") || mimeType.contains("jpeg") || mimeType.contains("png")) {
                    val input = context.contentResolver.openInputStream(uri)
                    bitmap = BitmapFactory.decodeStream(input)
                    input?.close()
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return bitmap
    }

    /**
     * Returns a file extension, not a MIME type. Content URIs map their resolver type, so
     * image/png gives png. Other URIs take the extension of their path, and a URI with no path
     * throws on the !! assertion.
     */
    fun getMimeTypeFromUri(context: Context, uri: Uri): String? {
        var type: String? = null
        val extension: String
        if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            val mime = MimeTypeMap.getSingleton()
            type = mime.getExtensionFromMimeType(context.contentResolver.getType(uri))
        } else {
            extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(File(uri.path!!)).toString())
            type = extension
        }
        return type
    }

    /**
     * Width comes before height. For example, 1080 by 1920 gives _DIM_1080_1920_ORI_P. Square
     * bitmaps count as landscape, and a null bitmap gives an empty suffix.
     */
    @JvmStatic
    fun getBitmapDimesnions(bitmap: Bitmap?): String {
        var bitmapsDimsStr = ""
        try {
            if (bitmap != null) {
                val height = bitmap.height
                val width = bitmap.width
                if (height > width) {
                    bitmapsDimsStr = "_DIM_" + width + "_" + height + "_ORI_P" // Portrait Mode
                } else {
                    bitmapsDimsStr = "_DIM_" + width + "_" + height + "_ORI_L" // Landscape Mode
                }
            }
        }catch (e: Exception) {
            e.printStackTrace()
        }
        return bitmapsDimsStr
    }

    /**
     * Creates any missing parent directories, then overwrites destFile with the bytes of
     * sourceFile. Both channels are closed in finally, and IO failures pass to the caller.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun copyFile(sourceFile: File?, destFile: File) {
        if (!destFile.parentFile.exists()) destFile.parentFile.mkdirs()
        if (!destFile.exists()) destFile.createNewFile()
        var source: FileChannel? = null
        var destination: FileChannel? = null
        try {
            source = FileInputStream(sourceFile).channel
            destination = FileOutputStream(destFile).channel
            destination!!.transferFrom(source, 0, source!!.size())
        } finally {
            source?.close()
            destination?.close()
        }
    }
}
