/*
 * Listens for download broadcasts, looks the download up in the system DownloadManager by the id
 * it carries, and logs a readable reason when that download has failed. Broadcasts without an id
 * are ignored.
 */
package com.velranex.trackd

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.util.Log

class DownloadCompletedReceiver: BroadcastReceiver() {
    private var dm: DownloadManager? = null
    /**
     * context and intent are assumed non-null; the !! operators throw if either is null.
     */
    override fun onReceive(context: Context?, intent: Intent?) {

        // A value of -1 means the broadcast carried no id, and the receiver ignores it.
        val downloadId = intent!!.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
        if(downloadId != -1L){
            val downloadManager = context!!.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            // The query is filtered to a single id, so moveToFirst returns false if the entry no
            // longer exists; the cursor is closed in both cases.
            val cursor: Cursor = downloadManager.query(DownloadManager.Query().setFilterById(downloadId))
            if (cursor.moveToFirst()) {
                val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                val reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON))
                if (status == DownloadManager.STATUS_FAILED) {
                    val failedReason = getReasonText(reason)
                    Log.e("Downloadfailed","Download failed with reason: $failedReason")

                }
            }
            cursor.close()
        }
    }

    /**
     * Only two error codes are translated; any other value, for example a network or storage
     * error, logs as "Unknown reason".
     */
    private fun getReasonText(reason: Int): String {
        return when (reason) {
            DownloadManager.ERROR_CANNOT_RESUME -> "Cannot resume the download"
            DownloadManager.ERROR_DEVICE_NOT_FOUND -> "Device not found"
                else -> "Unknown reason"
            }
        }
}
