/*
 * Holds an optional title and a growable, initially empty list of fields.
 */
package com.norvario.core.models

import java.util.Vector

class Section {
    var title: String? = null
    var fields: Vector<Field> = Vector()
}
