/*
 * Sizes one submenu row, and the circles in it, once the container has been measured. On its first
 * callback the listener detaches itself and sets the row height from the container height. It then
 * makes the circle inside each CircleView child a square derived from that height, capped at a
 * third of the container width. Children of other types are left as they are.
 */
package com.norvario.core.manifest.runners

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import com.norvario.core.R
import com.norvario.core.components.CircleView

class SubmenuLayoutListener(val row: LinearLayout, val layout: ViewGroup, val runner: ManifestActionRunner): ViewTreeObserver.OnGlobalLayoutListener{
    override fun onGlobalLayout(){
       // Detaching first stops the new layout params, which trigger another layout pass, from
       // running this code again.
       row.viewTreeObserver.removeOnGlobalLayoutListener(this)

       // Row height is a third of the container, but never less than 100dp
       if (layout.measuredHeight / 3 >= runner.mAct!!.getDP(100)) {
           val params: LinearLayout.LayoutParams = row.layoutParams as LinearLayout.LayoutParams
           params.height = layout.measuredHeight / 3
           row.layoutParams = params
           for(i in 0 until row.childCount){
               val child: View = row.getChildAt(i)
               if(child is CircleView){
                   val circleConstraint: View = child.findViewById(R.id.circle_constraint)
                   val constraintParam: ViewGroup.LayoutParams = circleConstraint.layoutParams
                   val circleText: View = child.findViewById(R.id.circle_text)
                   // Leaves room below the circle for 1.2 times the label height. For example,
                   // with getDP(100) = 300, a 1200 px container gives a 400 px row; 50 px text
                   // gives 340, capped at 300 for a 900 px wide container.
                   val circleSize: Int = (params.height - (1.2 * circleText.measuredHeight).toInt()).coerceAtMost(layout.measuredWidth/3)
                   constraintParam.width = circleSize
                   constraintParam.height = circleSize
               }
           }
       } else {
           val params: LinearLayout.LayoutParams = row.layoutParams as LinearLayout.LayoutParams
           // For example, a 600 px container gives 200, below 300, so the row takes 300 and a
           // circle with 50 px text becomes 300 - 60 = 240.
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
