package com.velranex.trackd.Support

import android.app.Activity
import android.view.View
import kotlin.jvm.internal.Ref

/**
 * Forwards clicks to QuestionTypes.handleClick3 with the view and index fixed when the listener
 * was made.
 */
class QuestionTypesClick3(
    private val types: QuestionTypes,
    private val activity: Activity,
    private val ref: Ref.ObjectRef<*>,
    private val ref1: Ref.ObjectRef<*>,
    private val ref2: Ref.ObjectRef<*>,
    private val view: View,
    private val i: Int
) : View.OnClickListener {
    override fun onClick(it: View?) {
        QuestionTypes.handleClick3(types, activity, ref, ref1, ref2, view, i, it)
    }
}
