/*
 * Hides the questions layout by setting it to GONE once the animation ends. The start, cancel and
 * repeat callbacks do nothing, so a cancelled animation leaves the layout visible.
 */
package com.velranex.trackd.Workflow.View

import android.animation.Animator
import android.view.View
import android.widget.LinearLayout

class NewWorkflowHideQuestionAnimationListener(
    private val workflowQuestions: LinearLayout
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
        // Do nothing
    }

    override fun onAnimationEnd(animator: Animator) {
        workflowQuestions.visibility = View.GONE
    }

    override fun onAnimationCancel(animation: Animator) {
        // Do nothing
    }

    override fun onAnimationRepeat(animation: Animator) {
        // Do nothing
    }
}
