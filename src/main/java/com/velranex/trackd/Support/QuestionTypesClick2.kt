/*
 * Forwards each click, with the captured QuestionTypes, activity and three Ref boxes, to
 * QuestionTypes.handleClick2. Because the boxes themselves are passed, the handler sees whatever
 * they hold at click time.
 */
package com.velranex.trackd.Support

import android.app.Activity
import android.view.View
import kotlin.jvm.internal.Ref

class QuestionTypesClick2(
    private val types: QuestionTypes,
    private val activity: Activity,
    private val datetimeRef: Ref.ObjectRef<*>,
    private val questionRef: Ref.ObjectRef<*>,
    private val calendarRef: Ref.ObjectRef<*>
) : View.OnClickListener {
    override fun onClick(it: View?) {
        QuestionTypes.handleClick2(types, activity, datetimeRef, questionRef, calendarRef, it)
    }
}
