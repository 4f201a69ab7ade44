/*
 * Forwards each click, with the captured QuestionTypes, activity and three Ref boxes in
 * constructor order, to QuestionTypes.handleClick6, which receives the boxes' click-time contents.
 */
package com.velranex.trackd.Support

import android.app.Activity
import android.view.View
import kotlin.jvm.internal.Ref

class QuestionTypesClick6(
    private val types: QuestionTypes,
    private val activity: Activity,
    private val questionRef: Ref.ObjectRef<*>,
    private val imageRef: Ref.ObjectRef<*>,
    private val questionJsonRef: Ref.ObjectRef<*>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        QuestionTypes.handleClick6(types, activity, questionRef, imageRef, questionJsonRef, v)
    }
}
