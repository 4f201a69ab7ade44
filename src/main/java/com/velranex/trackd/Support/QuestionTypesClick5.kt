/*
 * Forwards each click to QuestionTypes.handleClick5 with everything captured at construction: a
 * BooleanRef, three ObjectRef boxes, the activity, QuestionTypes, a view with its parentPosition,
 * and a TextView, RelativeLayout and ImageView. The handler gets the boxes rather than their
 * contents, so their values can change and persist between clicks.
 */
package com.velranex.trackd.Support

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import kotlin.jvm.internal.Ref

class QuestionTypesClick5(
    private val listOpenRef: Ref.BooleanRef,
    private val questionRef: Ref.ObjectRef<*>,
    private val valuesRef: Ref.ObjectRef<*>,
    private val activity: Activity,
    private val types: QuestionTypes,
    private val questionJsonRef: Ref.ObjectRef<*>,
    private val view: View,
    private val parentPosition: Int,
    private val valueText: TextView,
    private val layout: RelativeLayout,
    private val arrow: ImageView
) : View.OnClickListener {
    override fun onClick(it: View?) {
        QuestionTypes.handleClick5(listOpenRef, questionRef, valuesRef, activity, types, questionJsonRef, view, parentPosition, valueText, layout, arrow, it)
    }
}
