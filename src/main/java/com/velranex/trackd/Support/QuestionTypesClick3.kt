/*
 * Forwards each click to QuestionTypes.handleClick3 with the captured QuestionTypes, activity,
 * three Ref boxes, a view and parentPosition, all in constructor order. The Ref boxes deliver
 * their click-time contents.
 */
package com.velranex.trackd.Support

import android.app.Activity
import android.view.View
import kotlin.jvm.internal.Ref

class QuestionTypesClick3(
    private val types: QuestionTypes,
    private val activity: Activity,
    private val questionRef: Ref.ObjectRef<*>,
    private val buttonRef: Ref.ObjectRef<*>,
    private val valueRef: Ref.ObjectRef<*>,
    private val view: View,
    private val parentPosition: Int
) : View.OnClickListener {
    override fun onClick(it: View?) {
        QuestionTypes.handleClick3(types, activity, questionRef, buttonRef, valueRef, view, parentPosition, it)
    }
}
