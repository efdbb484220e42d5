package com.norvario.core.models

import com.brandongogetap.stickyheaders.exposed.StickyHeader
import com.squareup.moshi.Json
import java.io.Serializable
import java.time.OffsetDateTime

/**
 * One calendar event, or a day header row (isHeader, an OCVCalendarHeader) that the calendar list
 * inserts. The raw dates are epoch seconds; the processed ones are filled in by the list in the
 * device's zone.
 */
open class OCVCalendarItem(
    @Json(name = "title") var title: String? = null,
    @Json(name = "subtitle") val subtitle: String? = null,
    @Json(name = "description") val description: String? = null,
    @Json(name = "address") val address: String = "",
    @Json(name = "startDate") val startDateRaw: Long? = null,
    @Json(name = "endDate") val endDateRaw: Long? = null,
    @Json(name = "type") val type: CalenderItemType? = null,
    @Json(name = "images") val images: List<CalenderImage> = emptyList(),
    @Json(name = "phones") val phones: List<CalenderPhone>? = null,
    @Json(name = "emails") val emails: List<CalenderEmail>? = null,
    @Json(name = "links") val links: List<CalenderLink>? = null,
    @Json(name = "twitter") val twitter: String? = null,
    @Json(name = "facebook") val facebook: String? = null
) : Serializable {

    @Json(ignore = true) var startDateProcessed: OffsetDateTime? = null
    @Json(ignore = true) var endDateProcessed: OffsetDateTime? = null
    @Json(ignore = true) var isHeader: Boolean = false

    /**
     * The rows of the detail screen: phones, emails and links, each group under a header, then
     * Twitter and Facebook. A row's name pair is (shown text, value acted on).
     */
    val details: List<DetailItem>
        get() {
            val rows = ArrayList<DetailItem>()
            val phoneRows = phones.orEmpty().filter { !it.number.isNullOrEmpty() }
            if (phoneRows.isNotEmpty()) {
                rows.add(DetailItem(DetailItem.DetailType.HEADER, "Phones"))
                phoneRows.forEach {
                    rows.add(DetailItem(DetailItem.DetailType.PHONE, OCVPair(it.name ?: it.number!!, it.number!!)))
                }
            }
            val emailRows = emails.orEmpty().filter { !it.email.isNullOrEmpty() }
            if (emailRows.isNotEmpty()) {
                rows.add(DetailItem(DetailItem.DetailType.HEADER, "Emails"))
                emailRows.forEach {
                    rows.add(DetailItem(DetailItem.DetailType.EMAIL, OCVPair(it.name ?: it.email!!, it.email!!)))
                }
            }
            val linkRows = links.orEmpty().filter { !it.link.isNullOrEmpty() }
            if (linkRows.isNotEmpty()) {
                rows.add(DetailItem(DetailItem.DetailType.HEADER, "Links"))
                linkRows.forEach {
                    rows.add(DetailItem(DetailItem.DetailType.LINK, OCVPair(it.name ?: it.link!!, it.link!!)))
                }
            }
            if (!twitter.isNullOrEmpty() || !facebook.isNullOrEmpty()) {
                rows.add(DetailItem(DetailItem.DetailType.HEADER, "Social Media"))
                if (!twitter.isNullOrEmpty()) {
                    rows.add(DetailItem(DetailItem.DetailType.TWITTER, twitter.removePrefix("@")))
                }
                if (!facebook.isNullOrEmpty()) {
                    rows.add(DetailItem(DetailItem.DetailType.FACEBOOK, facebook))
                }
            }
            return rows
        }
}

/** A day header row of the calendar list; the sticky layout manager keeps it on top of its day. */
class OCVCalendarHeader : OCVCalendarItem(), StickyHeader
