package com.norvario.core.models

import com.squareup.moshi.Json
import java.util.Date

/**
 * A reminder template. layout lists the rows of the edit screen in order: "date", "time" or a key
 * of customItems.
 */
data class Reminder(
    @Json(name = "title") var title: String?,
    @Json(name = "date") var date: Date,
    @Json(name = "layout") val layout: List<String> = emptyList(),
    @Json(name = "customItems") val customItems: Map<String, ReminderCustomItem> = emptyMap()
)

/**
 * A custom row: type "dropdown" (pick one of choices) or "freeText"; value is what the user chose
 * or typed.
 */
data class ReminderCustomItem(
    @Json(name = "type") val type: String?,
    @Json(name = "label") val label: String?,
    @Json(name = "placeholder") val placeholder: String?,
    @Json(name = "value") var value: String?,
    @Json(name = "choices") val choices: List<ReminderChoice>?
)

/**
 * A dropdown choice; note is shown under the dropdown once it is picked.
 */
data class ReminderChoice(
    @Json(name = "title") val title: String?,
    @Json(name = "note") val note: String?
)
