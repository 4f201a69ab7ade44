/*
 * Callback interface that hands a clicked View and its CustomValuerv to the implementer.
 */
package com.velranex.trackd.reports

import android.view.View

interface CustomValueRecViewClickListener {
    fun onRecycleItemClick(view: View, value: CustomValuerv)
}
