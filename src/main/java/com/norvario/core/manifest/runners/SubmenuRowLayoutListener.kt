/*
 * Gives a submenu row its height and sizes the circle items in it, once, after the container has a
 * measured size. The row is a third of the container height or getDP(100), whichever is larger.
 * Each CircleView child's circle_constraint view becomes a square: the row height minus room for
 * its circle_text label, capped at a third of the container width. Children of other types are
 * skipped.
 */
package com.norvario.core.manifest.runners

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import com.norvario.core.R
import com.norvario.core.components.CircleView

class SubmenuRowLayoutListener(val row: LinearLayout, val layout: ViewGroup, val runner: ManifestActionRunner): ViewTreeObserver.OnGlobalLayoutListener{
    override fun onGlobalLayout(){
        // Removing the listener first makes it one-shot, since changing the row's layout params
        // leads to further global layout callbacks.
        row.viewTreeObserver.removeOnGlobalLayoutListener(this)

        // Row height is a third of the container, but never less than 100dp
        if (layout.measuredHeight / 3 >= runner.mAct!!.getDP(100)) {
            row.viewTreeObserver.removeOnGlobalLayoutListener(this)
            val params: LinearLayout.LayoutParams = row.layoutParams as LinearLayout.LayoutParams
            params.height = layout.measuredHeight / 3
            row.layoutParams = params
            for(i in 0 until row.childCount){
                val child: View = row.getChildAt(i)
                if(child is CircleView){
                    val circleConstraint: View = child.findViewById(R.id.circle_constraint)
                    val constraintParam: ViewGroup.LayoutParams = circleConstraint.layoutParams
                    val circleText: View = child.findViewById(R.id.circle_text)
                    // Worked case: getDP(100) = 300 and a 1500 px tall, 1080 px wide container
                    // give a 500 px row; a 40 px label gives 500 - 48 = 452, capped at 360.
                    val circleSize: Int = (params.height - (1.2 * circleText.measuredHeight).toInt()).coerceAtMost(layout.measuredWidth/3)
                    constraintParam.width = circleSize
                    constraintParam.height = circleSize
                }
            }
        } else {
            val params: LinearLayout.LayoutParams = row.layoutParams as LinearLayout.LayoutParams
            // Worked case: an 840 px container gives 280, below 300, so the row is 300; a 40 px
            // label gives 252, under the 360 cap for a 1080 px width.
            params.height = runner.mAct!!.getDP(100)
            row.layoutParams = params
            for(i in 0 until row.childCount){
                val child: View = row.getChildAt(i)
                if(child is CircleView){
                    val circleConstraint: View = child.findViewById(R.id.circle_constraint)
                    val constraintParam: ViewGroup.LayoutParams = circleConstraint.layoutParams
                    val circleText: View = child.findViewById(R.id.circle_text)
                    val circleSize: Int = (params.height - (1.2 * circleText.measuredHeight).toInt()).coerceAtMost(layout.measuredWidth/3)
                    constraintParam.width = circleSize
                    constraintParam.height = circleSize
                }
            }
        }
    }
}
