/*
 * Holds a shared boolean box, an image view, seven text views and the owning fragment, and passes
 * them all, with the clicked view, to NarcanHelpFragment.onHelpClick30 on every click.
 */
package com.norvario.core.features.narcan

import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import kotlin.jvm.internal.Ref

class NarcanHelpClickListener30(
        val flag: Ref.BooleanRef,
        val imageView: ImageView,
        val textView1: AppCompatTextView,
        val textView2: AppCompatTextView,
        val textView3: AppCompatTextView,
        val textView4: AppCompatTextView,
        val textView5: AppCompatTextView,
        val textView6: AppCompatTextView,
        val textView7: AppCompatTextView,
        val fragment: NarcanHelpFragment)
    : View.OnClickListener {

    override fun onClick(view: View) {
        NarcanHelpFragment.onHelpClick30(flag, imageView, textView1, textView2, textView3, textView4, textView5, textView6, textView7, fragment, view)
    }
}
