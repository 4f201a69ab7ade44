// Stand-in for the removed kotlin-android-extensions plugin: the synthetic view properties of layout
// activity_report_comments, each a findViewById on the Activity (non-null), typed as the view in the layout.
package kotlinx.android.synthetic.main.activity_report_comments

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.velranex.trackd.R

val Activity.pbLoadingChat: ProgressBar get() = findViewById<ProgressBar>(R.id.pbLoadingChat)!!
val Activity.rvMainView: RecyclerView get() = findViewById<RecyclerView>(R.id.rvMainView)!!
val Activity.srlSwipeRefreshLay: SwipeRefreshLayout get() = findViewById<SwipeRefreshLayout>(R.id.srlSwipeRefreshLay)!!
val Activity.ivSendCommentNew: ImageView get() = findViewById<ImageView>(R.id.ivSendCommentNew)!!
val Activity.etEnterCommentNew: EditText get() = findViewById<EditText>(R.id.etEnterCommentNew)!!
