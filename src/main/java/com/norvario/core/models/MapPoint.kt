package com.norvario.core.models

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem
import com.squareup.moshi.Json
import java.io.Serializable

/**
 * One pin of a map feed. latitude/longitude are strings; "0.0"/"0.0" marks an unplaced pin.
 * Points sort by title.
 */
class MapPoint : Serializable, ClusterItem, Comparable<MapPoint> {
    @Json(name = "pinID") var pinID: String? = null
    @Json(name = "title") var titleRaw: String? = null
    @Json(name = "subtitle") var subtitle: String? = null
    @Json(name = "description") var description: String? = null
    @Json(name = "address") var address: String? = null
    @Json(name = "latitude") var latitude: String? = null
    @Json(name = "longitude") var longitude: String? = null
    @Json(name = "pinType") var pinType: String? = null
    @Json(name = "filterPrimary") var filterPrimary: String? = null
    @Json(name = "filterSecondary") var filterSecondary: String? = null
    @Json(name = "tags") var tags: List<String>? = null
    @Json(name = "startDate") var startDate: Long? = null
    @Json(name = "endDate") var endDate: Long? = null
    @Json(name = "status") var status: String? = null
    @Json(name = "images") var images: List<ItemImage> = emptyList()
    @Json(name = "extra") var extra: Map<String, Any?>? = null
    @Json(name = "directions") var directions: Boolean? = null
    @Json(name = "email") var email: List<CalenderEmail>? = null
    @Json(name = "phone") var phone: List<CalenderPhone>? = null
    @Json(name = "links") var links: List<CalenderLink>? = null
    @Json(name = "facebookLink") var facebookLink: String? = null
    @Json(name = "twitterHandle") var twitterHandle: String? = null
    @Json(name = "favorited") var favorited: Boolean = false

    override fun getPosition(): LatLng =
        LatLng(latitude?.toDoubleOrNull() ?: 0.0, longitude?.toDoubleOrNull() ?: 0.0)

    override fun getTitle(): String = titleRaw ?: ""

    override fun getSnippet(): String? = subtitle

    override fun compareTo(other: MapPoint): Int = getTitle().compareTo(other.getTitle())

    /**
     * The rows of the detail screen: phones, emails and links, each group under a header, then
     * Facebook and Twitter under "Social Media".
     */
    val contactInformation: List<ContactInfo>
        get() {
            val rows = ArrayList<ContactInfo>()
            val phones = phone.orEmpty().filter { !it.number.isNullOrEmpty() }
            if (phones.isNotEmpty()) {
                rows.add(row(ContactInfo.DataType.HEADER, "", "Phones"))
                phones.forEach { rows.add(row(ContactInfo.DataType.PHONE, it.name ?: "Phone", it.number!!)) }
            }
            val emails = email.orEmpty().filter { !it.email.isNullOrEmpty() }
            if (emails.isNotEmpty()) {
                rows.add(row(ContactInfo.DataType.HEADER, "", "Emails"))
                emails.forEach { rows.add(row(ContactInfo.DataType.EMAIL, it.name ?: "Email", it.email!!)) }
            }
            val webLinks = links.orEmpty().filter { !it.link.isNullOrEmpty() }
            if (webLinks.isNotEmpty()) {
                rows.add(row(ContactInfo.DataType.HEADER, "", "Links"))
                webLinks.forEach { rows.add(row(ContactInfo.DataType.LINK, it.name ?: "Website", it.link!!)) }
            }
            if (!facebookLink.isNullOrEmpty() || !twitterHandle.isNullOrEmpty()) {
                rows.add(row(ContactInfo.DataType.HEADER, "", "Social Media"))
                if (!facebookLink.isNullOrEmpty()) {
                    rows.add(row(ContactInfo.DataType.FACEBOOK, "Facebook", facebookLink!!))
                }
                if (!twitterHandle.isNullOrEmpty()) {
                    rows.add(row(ContactInfo.DataType.TWITTER, "Twitter", twitterHandle!!))
                }
            }
            return rows
        }

    private fun row(type: ContactInfo.DataType, name: String, data: String) = ContactInfo().also {
        it.dataType = type
        it.name = name
        it.data = data
    }
}
