package com.norvario.core.models

import java.io.Serializable

data class ParsedChecklistItem(
    val title: String,
    val isHeader: Boolean,
    var checked: Boolean
) : Serializable {

    /**
     * One CSV row: title, new section, checked. A value holding a comma or a double quote is quoted.
     */
    fun toStringCSV(): String {
        return listOf(title, if (isHeader) "Yes" else "No", if (checked) "Yes" else "No")
            .joinToString(",") { value ->
                val flat = value.replace("\n", " ")
                if (flat.contains(",") || flat.contains("\"")) "\"" + flat.replace("\"", "\"\"") + "\"" else flat
            }
    }
}
