package com.norvario.core.features.form

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar
import java.util.Locale

/**
 * Decimal sliders run on ten times their range; the bubble shows the value divided back by ten,
 * so a raw 25 reads "2.5".
 */
class SliderNumericTransformer : DiscreteSeekBar.NumericTransformer() {
    override fun transform(value: Int): Int = value

    override fun transformToString(value: Int): String = String.format(Locale.ENGLISH, "%.1f", value / 10f)

    override fun useStringTransform(): Boolean = true
}
