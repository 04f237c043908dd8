/*
 * Chart value formatter that writes values as prices through Utilities.formatPrice.
 */
package driver.insoftdev.androiddriver.userInterface.earnings

import com.github.mikephil.charting.formatter.ValueFormatter

import driver.insoftdev.androiddriver.Utilities

class PriceValueFormatter internal constructor() : ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        // A zero value gets no label text at all.
        if (value == 0f) {
            return ""
        }
        return Utilities.formatPrice(value.toDouble())
    }
}
