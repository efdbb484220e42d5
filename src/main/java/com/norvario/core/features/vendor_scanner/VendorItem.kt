package com.norvario.core.features.vendor_scanner

import java.io.Serializable

class VendorItem : Serializable {
    var name: String = ""
    var title: String? = null
    var address: String? = null
    var phone: String? = null
    var email: String? = null
    var notes: String? = null
    var header: Boolean = false
    var imageFilePath: String? = null

    constructor()
    constructor(nameIn: String, isHeader: Boolean) { name = nameIn; header = isHeader }

    /**
     * Writes name, title, address, phone, email and notes in that order, each followed by a comma,
     * so the result always ends with one; header and imageFilePath are not written.
     */
    fun toStringCSV(): String {
        var s = ""
        val fields = arrayOf(name, title ?: "", address ?: "", phone ?: "", email ?: "", notes ?: "")

        for (f in fields) {
            if (f != null) {
                var s1 = f.replace("\n","\n\n")
                // A value containing a comma or double quote is wrapped in double quotes, with inner
                // quotes doubled, e.g. name "A,B" with
                // phone "555" gives "\"A,B\",555,".
                s1 = if (s1.contains(",") || s1.contains("\"")) { "\"${f.replace("\"", "\"\"")}\"" } else s1

                s += "$s1,"
            }
        }
        return s
    }
}
