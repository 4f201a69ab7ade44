/*
 * Forwards each click to QuestionTypes.handleClick7 with a captured QuestionTypes, activity, two
 * Ref boxes, a CheckedTextView with its Value, a questionId and a question view with
 * parentPosition. Unlike the boxes, value, questionId and parentPosition are fixed when the
 * listener is built.
 */
package com.velranex.trackd.Support

import android.app.Activity
import android.view.View
import android.widget.CheckedTextView
import com.velranex.trackd.Workflow.model.Value
import kotlin.jvm.internal.Ref

class QuestionTypesClick7(
    private val types: QuestionTypes,
    private val activity: Activity,
    private val questionRef: Ref.ObjectRef<*>,
    private val view: CheckedTextView,
    private val value: Value,
    private val groupRef: Ref.ObjectRef<*>,
    private val questionId: String,
    private val questionView: View,
    private val parentPosition: Int
) : View.OnClickListener {
    override fun onClick(it: View?) {
        QuestionTypes.handleClick7(types, activity, questionRef, view, value, groupRef, questionId, questionView, parentPosition, it)
    }
}
