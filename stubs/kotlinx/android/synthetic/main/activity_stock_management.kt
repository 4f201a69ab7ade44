// Stand-in for the removed kotlin-android-extensions plugin: the synthetic view properties of layout
// activity_stock_management, each a findViewById on the Activity (non-null), typed as the view in the layout.
package kotlinx.android.synthetic.main.activity_stock_management

import android.app.Activity
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.velranex.trackd.R

val Activity.searchitem: AutoCompleteTextView get() = findViewById<AutoCompleteTextView>(R.id.searchitem)!!
val Activity.recycler_view: RecyclerView get() = findViewById<RecyclerView>(R.id.recycler_view)!!
val Activity.confirm_but: Button get() = findViewById<Button>(R.id.confirm_but)!!
val Activity.barcodelayout: RelativeLayout get() = findViewById<RelativeLayout>(R.id.barcodelayout)!!
val Activity.stockmanagement: RelativeLayout get() = findViewById<RelativeLayout>(R.id.stockmanagement)!!
val Activity.recyclerviewlinearlayout: LinearLayout get() = findViewById<LinearLayout>(R.id.recyclerviewlinearlayout)!!
