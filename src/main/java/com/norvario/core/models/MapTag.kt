package com.norvario.core.models

import java.io.Serializable

class MapTag(val value: String, var isChecked: Boolean = false) : Serializable
