package com.velranex.trackd.Support

import android.app.Activity
import android.view.View
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * Forwards clicks to QuestionTypes.handleClick4; the JSON object and Ref boxes are captured at
 * construction, the clicked view added.
 */
class QuestionTypesClick4(
    private val `object`: JSONObject,
    private val ref: Ref.ObjectRef<*>,
    private val types: QuestionTypes,
    private val activity: Activity,
    private val ref1: Ref.ObjectRef<*>,
    private val ref2: Ref.ObjectRef<*>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        QuestionTypes.handleClick4(`object`, ref, types, activity, ref1, ref2, v)
    }
}
