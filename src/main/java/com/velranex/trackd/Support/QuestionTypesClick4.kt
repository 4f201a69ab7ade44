/*
 * Passes each click to QuestionTypes.handleClick4, with a captured JSONObject, QuestionTypes,
 * activity and three Ref boxes in constructor order. The boxes are shared, so later changes to
 * them reach the handler.
 */
package com.velranex.trackd.Support

import android.app.Activity
import android.view.View
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class QuestionTypesClick4(
    private val `object`: JSONObject,
    private val questionRef: Ref.ObjectRef<*>,
    private val types: QuestionTypes,
    private val activity: Activity,
    private val rowsRef: Ref.ObjectRef<*>,
    private val layoutRef: Ref.ObjectRef<*>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        QuestionTypes.handleClick4(`object`, questionRef, types, activity, rowsRef, layoutRef, v)
    }
}
