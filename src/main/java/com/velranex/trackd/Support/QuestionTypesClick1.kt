/*
 * On each click, forwards the captured view, QuestionTypes, two Ref boxes and activity, plus the
 * clicked view, to QuestionTypes.handleClick1.
 */
package com.velranex.trackd.Support

import android.app.Activity
import android.view.View
import kotlin.jvm.internal.Ref

class QuestionTypesClick1(
    private val view: View,
    private val types: QuestionTypes,
    private val dateRef: Ref.ObjectRef<*>,
    private val questionRef: Ref.ObjectRef<*>,
    private val activity: Activity
) : View.OnClickListener {
    override fun onClick(it: View?) {
        QuestionTypes.handleClick1(view, types, dateRef, questionRef, activity, it)
    }
}
