package com.norvario.core.models

import java.util.Vector

/**
 * A form as FormParser reads it. active is 1 while the form takes submissions; images is the
 * number of images that may be attached (0 hides uploads); alert911 1 shows the alert with a
 * "Call 911" choice.
 */
class Form {
    var title: String? = null
    var saveUserInfo: Vector<String> = Vector()
    var alertText: String? = null
    var alert911: Int = 0
    var active: Int = 1
    var leaderText: String? = null
    var footerText: String? = null
    var sections: Vector<Section> = Vector()
    var images: Int = 0
    var inactiveMessage: String? = null
}
