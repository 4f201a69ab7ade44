package com.velranex.trackd.reports

import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity

/**
 * Utility helpers for runtime permission results.
 */
object PermissionUtils {
    /**
     * Checks whether the given permission has been granted.
     *
     * @param grantResults results
     * @return if the permission has been granted
     */
    @JvmStatic
    fun isPermissionGranted(
        grantPermissions: Array<out String>, grantResults: IntArray,
        permission: String
    ): Boolean {
        // The first matching entry decides, so later duplicates of the same permission are never
        // checked.
        for ((i, grantPermission) in grantPermissions.withIndex()) {
            if (permission == grantPermission) {
                // Expects grantResults to be at least as long as grantPermissions, or indexing
                // throws.
                return grantResults[i] == PackageManager.PERMISSION_GRANTED
            }
        }
        // An absent permission, or an empty array, counts as not granted.
        return false
    }

    /**
     * Does not request anything; the body is intentionally empty.
     */
    @JvmStatic
    fun requestPermission(
        activity: AppCompatActivity, requestId: Int,
        permission: String, finishActivity: Boolean
    ) {
    }
}
