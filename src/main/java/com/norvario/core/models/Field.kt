package com.norvario.core.models

import java.util.Vector

/**
 * One form field. type picks the view (0..11), subtype the text input kind (0..6); length 0 means
 * no limit; optional 1 lets the field stay empty; intOnly 1 makes a slider whole-numbered.
 */
class Field {
    var fieldID: String = ""
    var title: String = ""
    var type: Int = 0
    var subtype: Int = 0
    var length: Int = 0
    var multi: Int = 0
    var elements: Vector<String> = Vector()
    var optional: Int = 0
    var intOnly: Int = 0
    var max: Int = 0
    var min: Int = 0
}
