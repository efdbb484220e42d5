/*
 * Holds one detail entry tagged by a DetailType, carrying either a plain string value or an
 * OCVPair name, depending on which constructor built it.
 */
package com.norvario.core.models

import java.io.Serializable

class DetailItem : Serializable {
    // main properties
    lateinit var type:DetailType
    /**
     * Stays null when the OCVPair constructor is used, just as name stays null with the string
     * constructor.
     */
    var value:String? = null
    var name: OCVPair<String, String>? = null
    // initializers
    constructor(type: DetailType, value: String?) {
        this.value = value
        this.type = type
    }
    // social (facebook, twitter)
    constructor(type: DetailType, name: OCVPair<String, String>?) {
        this.name = name
        this.type = type
    }

    enum class DetailType : Serializable {
        // contact details
        PHONE,
        EMAIL,
        HEADER,
        LINK,
        // social
        FACEBOOK,
        TWITTER
    }
}
