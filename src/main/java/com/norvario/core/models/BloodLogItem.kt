/*
 * Stores one blood reading as four strings and turns them into a CSV row.
 */
package com.norvario.core.models

import java.io.Serializable

class BloodLogItem(var bloodPressure: String = "1",var bloodDate: String = "2",var bloodTime: String = "3",var bloodRate: String = "4") : Serializable {

    // Values containing a comma are wrapped in quotes.
    fun toStringCSV(): String {
        var csv: String = ""

        val bloodLogItem: Array<String?> = arrayOf(bloodPressure, bloodDate, bloodTime, bloodRate)
        for (entry in bloodLogItem) {
            var value: String = entry ?: continue
            // Newlines become spaces so each item stays on one CSV line.
            value = value.replace("\n", " ")
            val addQuotations: Boolean = value.contains(",")
            if (addQuotations) {
                value = "\"$value\""
            }
            // Every value ends with a comma, so the defaults give "1,2,3,4,".
            csv += "$value,"
        }
        return csv
    }

}
