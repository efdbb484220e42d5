/*
 * Contact row model tagged with a DataType that decides how its data is read.
 */
package com.norvario.core.models

class ContactInfo {
    /**
     * Until set, a new instance is a PHONE with an empty name and empty data.
     */
    var dataType : DataType = DataType.PHONE
    var name = ""
    var data = ""

    enum class DataType{
        EMAIL,
        LINK,
        PHONE,
        IMAGE,
        HEADER,
        TWITTER,
        FACEBOOK
    }
}
