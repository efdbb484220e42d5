/*
 * Holds the data for one map: pins with their contact details, two-level filters, tags and pin
 * types, and builds marker bitmaps for pin types. Pin implements ClusterItem, so clustering reads
 * a pin's position and title directly from its coordinates and name. getPinType resolves a type
 * name to a PinType, and getMarker turns that PinType into a bitmap by stacking a sprite from the
 * icon sheet on a tinted copy of a reference pin. Both bitmap caches live in enum companions, are
 * shared process-wide and load lazily from whatever Resources the first caller passes. Secondary
 * filters are attached to primaries by setSecondaryFilter and read back, merged, through
 * secondaryFilters.
 */
package com.norvario.core.models

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LightingColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem
import com.norvario.core.R
import java.io.Serializable
import java.util.HashMap
import java.util.HashSet
import java.util.Vector

class OCVMap(feed: String) : Serializable {
    /**
     * One entry in a pin's contact list; dataType tells how data is read, and HEADER entries hold
     * a section title in data rather than a contact value.
     */
    class ContactInfo : Serializable {
        var data = ""
        var dataType = DataType.PHONE
        var name = ""

        enum class DataType {
            EMAIL, LINK, PHONE, IMAGE, HEADER, TWITTER, FACEBOOK
        }
    }

    class Image : Serializable {
        var small = ""
        var large = ""
    }

    class Extra : Serializable {
        var name = ""
        var value = ""
    }

    /**
     * Plain holder for one map point; every field is mutable and starts empty, zero or false,
     * except directions, which starts true.
     */
    class Pin : Serializable, ClusterItem {
        var address = ""
        var latitude = 0.0
        var longitude = 0.0
        var favorited = false
        var startDate: Long = 0
        var endDate: Long = 0
        var name = ""
        var subtitle = ""
        var pinTypeName = ""
        var primaryFilter = ""
        var secondaryFilter = ""
        var description = ""
        var facebookLink = ""
        var twitterHandle = ""
        var directions = true
        var tags = Vector<String>()
        var emails = Vector<ContactInfo>()
        var links = Vector<ContactInfo>()
        var phones = Vector<ContactInfo>()
        var images = Vector<Image>()
        var extras = Vector<Extra>()
        var pinID = ""

        /**
         * Builds an HTML fragment with bold labels; description and address lines are skipped when
         * they hold only spaces, since only the space character is stripped before the emptiness
         * test (a tab would still count as content). Lat/Long is always written. Example:
         * description "Flood", address "   " gives "<b>Description: </b>Flood<br/><b>Lat/Long:
         * </b>42.1, -83.5".
         */
        val prettyPrintSnippet: String
            get() {
                val stringBuilder = StringBuilder()

                var descriptionString = ""

                if (description != "" && !description.replace(" ".toRegex(), "").isEmpty()) {
                    descriptionString = "<b>Description: </b>" + description + "<br/>"
                }

                stringBuilder.append(descriptionString)

                var addressString = ""

                if (address != "" && !address.replace(" ".toRegex(), "").isEmpty()) {
                    addressString = "<b>Address: </b>" + address + "<br/>"
                }

                stringBuilder.append(addressString)

                return stringBuilder.append("<b>Lat/Long: </b>").append(latitude).append(", ").append(longitude).toString()
            }

        override fun getPosition(): LatLng {
            return LatLng(latitude, longitude)
        }

        override fun getTitle(): String {
            return name
        }

        /**
         * Always null, so any snippet a clustering renderer shows has to come from elsewhere, for
         * instance prettyPrintSnippet.
         */
        override fun getSnippet(): String? {
            return null
        }

        val contactInformation: Vector<ContactInfo>
            get() {
                // Entries are ordered phones, emails, links, then Facebook and Twitter; each
                // non-empty group is preceded by a HEADER entry. Each social entry is added only
                // when its field is non-empty.
                val contactInformation = Vector<ContactInfo>()

                if (phones.size > 0) {
                    val phoneHeader = ContactInfo()
                    phoneHeader.data = "Phones"
                    phoneHeader.dataType = ContactInfo.DataType.HEADER
                    contactInformation.add(phoneHeader)
                    contactInformation.addAll(phones)
                }

                if (emails.size > 0) {
                    val emailHeader = ContactInfo()
                    emailHeader.data = "Emails"
                    emailHeader.dataType = ContactInfo.DataType.HEADER
                    contactInformation.add(emailHeader)
                    contactInformation.addAll(emails)
                }

                if (links.size > 0) {
                    val linkHeader = ContactInfo()
                    linkHeader.data = "Links"
                    linkHeader.dataType = ContactInfo.DataType.HEADER
                    contactInformation.add(linkHeader)
                    contactInformation.addAll(links)
                }

                if (facebookLink != "" || twitterHandle != "") {
                    val mediaHeader = ContactInfo()
                    mediaHeader.data = "Social Media"
                    mediaHeader.dataType = ContactInfo.DataType.HEADER
                    contactInformation.add(mediaHeader)

                    if (facebookLink != "") {
                        val facebookInfo = ContactInfo()
                        facebookInfo.data = facebookLink
                        facebookInfo.dataType = ContactInfo.DataType.FACEBOOK
                        facebookInfo.name = "Facebook"
                        contactInformation.add(facebookInfo)
                    }

                    if (twitterHandle != "") {
                        val twitterInfo = ContactInfo()
                        twitterInfo.data = twitterHandle
                        twitterInfo.dataType = ContactInfo.DataType.TWITTER
                        twitterInfo.name = "Twitter"
                        contactInformation.add(twitterInfo)
                    }
                }

                return contactInformation
            }
    }

    /**
     * A primary filter keeps its secondary filters in filterSecondary; secondaries are Filters
     * whose own lists normally stay empty.
     */
    class Filter : Comparable<Filter> {
        var name = ""
        var checked = false
        var filterSecondary = Vector<Filter>()

        /**
         * Ordering uses name alone, but equals also compares checked and the secondary lists, so
         * two filters can sort as equal yet still count as distinct.
         */
        override fun compareTo(other: Filter): Int {
            return name.compareTo(other.name)
        }

        override fun equals(obj: Any?): Boolean {
            if (this === obj) {
                return true
            }

            if (obj !is Filter) {
                return false
            }

            if (name != obj.name) {
                return false
            }

            if (filterSecondary != obj.filterSecondary) {
                return false
            }

            return checked == obj.checked
        }

        /**
         * Hashes the same three fields equals compares, so HashSet deduplication in
         * secondaryFilters follows the same rule.
         */
        override fun hashCode(): Int {
            var result = name.hashCode()
            result = 31 * result + filterSecondary.hashCode()
            result = 31 * result + checked.hashCode()
            return result
        }

        companion object {
            /**
             * Shared by every Filter; reading either title before it has been assigned throws
             * UninitializedPropertyAccessException.
             */
            lateinit var primaryTitle: String
            lateinit var secondaryTitle: String
        }
    }

    /**
     * Tag does not override equals, so two tags with the same name are still different objects to
     * contains or a set.
     */
    class Tag : Comparable<Tag> {
        var name = ""
        var checked = false

        override fun compareTo(other: Tag): Int {
            return name.compareTo(other.name)
        }
    }

    class PinType : Comparable<PinType> {
        var name = ""
        var pinIcon = PinIcons.WHITECIRCLE
        var pinColor = PinColors.RED
        var checked = false

        /**
         * Identity is the name alone: icon, colour and checked state play no part, so two types
         * with the same name are interchangeable as map keys.
         */
        override fun equals(obj: Any?): Boolean {
            return if (obj is PinType) name == obj.name else false
        }

        override fun hashCode(): Int {
            return name.hashCode()
        }

        override fun compareTo(other: PinType): Int {
            return name.compareTo(other.name)
        }

        enum class PinIcons {
            ANIMAL, ARSON,  ASSAULT,
            BURGLARY,  BUSINESS, CAPITALX, CAR, CHECKMARK,
            CONSTRUCTION, COURTHOUSE,  DISTURBINGTHEPEACE,
            DOLLAR,  DRUGS, DUI, EMA, FEMALE, FILLEDCIRCLE,
            FIREDEPARTMENT, FRAUD,  HANDICAP,  HOMICIDE,
            HOSPITAL, HOUSE, INFORMATION, JAIL, LETTERC,
            LETTERP, LETTERS, LIBRARY, MALE, MOTORVEHICLETHEFT,
            PARKING, PLANE, POLICESTATION, RECREATIONALACTIVITIES,
            RESTAURANT, ROBBERY, SANDBAG, SCHOOL, SEXOFFENDERS,
            SHELTERS, SHERIFF, SPORTS, STAR, THEFTLARCENY,
            TRAFFICCONE,  TREE, VANDALISM,
            VEHICLEBREAKIN, WEAPONS, WHITECIRCLE;

            /**
             * sprites is indexed by ordinal, so constants must stay in the same order as the icons
             * on the sheet; inserting or reordering a constant shifts every icon after it.
             */
            fun getIcon(resources: Resources): Bitmap {
                if (sprites == null) {
                    PinIcons.setIcons(resources)
                }

                return sprites!![ordinal]
            }

            companion object {
                private var spritesheet: Bitmap? = null
                private var sprites: Vector<Bitmap>? = null

                /**
                 * Loads the sheet unscaled so that its pixel height is the true icon size, and
                 * each square icon is cut from that.
                 */
                fun setIcons(resources: Resources) {
                    val options = BitmapFactory.Options()
                    options.inScaled = false
                    spritesheet = BitmapFactory.decodeResource(resources, R.drawable.spritesheet, options)

                    val iconLength = spritesheet!!.height

                    sprites = Vector()

                    // The inclusive range below yields 51 offsets, one per constant. Example:
                    // height 64 gives x = 0, 64, ..., 3200, so the sheet must be at least 3264
                    // pixels wide or createBitmap throws.
                    val spriteSheetLength = iconLength * 50

                    // The sheet is one row of square icons, in enum order
                    for (i in 0..spriteSheetLength step iconLength) {
                        sprites!!.add(Bitmap.createBitmap(spritesheet!!, i, 0, iconLength, iconLength))
                    }
                }
            }
        }

        enum class PinColors private constructor(private val hex: String) {
            REDORANGE("#f44236"), HOTPINK("#e91f63"), PURPLE("#9c28b1"), BLUE("#3f51b5"),
            TURQUOISE("#01bcd5"), LIGHTGREEN("#4cb050"), YELLOW("#e3c800"), ORANGE("#ff9700"),
            BROWN("#795547"), LIGHTGRAY("#9e9e9e"), BLACK("#000000"), SEAGREEN("#0e5c68"), GREEN("#3f652d"),
            ADOBE("#933304"), GRAY("#3a3c3e"), RED("#98041b"), FLATPURPLE("#593482"), FLATPINK("#ee62a2"),
            TAN("#f0a30a"), LIMEGREEN("#a4c400");

            fun getPinColor(): Int {
                return Color.parseColor(hex)
            }

            /**
             * Returns a new mutable copy each call, so the shared reference pin is never tinted in
             * place. LightingColorFilter multiplies each channel by this colour, so white areas of
             * the reference pin take the enum's colour and black areas stay black.
             */
            fun getPinBackground(resources: Resources): Bitmap {
                if (referencePin == null) {
                    PinColors.setReferencePin(resources)
                }

                val newPin = referencePin!!.copy(referencePin!!.config, true)
                val bluePaint = Paint()
                val filter = LightingColorFilter(getPinColor(), 1)
                bluePaint.colorFilter = filter
                Canvas(newPin).drawBitmap(newPin, 0f, 0f, bluePaint)

                return newPin
            }

            companion object {
                /**
                 * Shared by all colours; loaded once on first use and never released.
                 */
                var referencePin: Bitmap? = null

                fun setReferencePin(resources: Resources) {
                    referencePin = BitmapFactory.decodeResource(resources, R.drawable.pin)
                }
            }
        }

        companion object {
            /**
             * Names equal to userGenerated skip icon and colour and return a fixed bitmap, which
             * matters because getPinType hands such names a PinType with default fields.
             */
            fun getMarker(pinType: PinType, resources: Resources): Bitmap {
                if (pinType.name == "userGenerated") {
                    return BitmapFactory.decodeResource(resources, R.drawable.pinred)
                }

                val bitmapLarge = pinType.pinIcon.getIcon(resources)
                val pin = pinType.pinColor.getPinBackground(resources)

                val result = Bitmap.createBitmap(pin.width, pin.height, pin.config)
                val canvas = Canvas(result)
                val matrix = Matrix()
                // The tinted pin is drawn unscaled first and becomes the bottom layer; its size
                // fixes the size of the result.
                canvas.drawBitmap(pin, matrix, null)

                var newPinSize = result.width
                var newiconSize = result.height

                matrix.reset()
                // Scales the icon relative to a 150-pixel reference. Example: a 300 by 300 pin
                // scales the icon by 2 in each direction.
                matrix.postScale(newPinSize / 150f, newiconSize / 150f)

                canvas.drawBitmap(bitmapLarge, matrix, null)

                newPinSize = result.width
                newiconSize = result.height
                matrix.reset()
                // Rescales the composite to 100 by 100 pixels whatever the pin size; for a 300 by
                // 300 pin the factor is one third.
                matrix.postScale(100f / newPinSize, 100f / newiconSize)
                val trans = Bitmap.createBitmap(result, 0, 0, newPinSize, newiconSize, matrix, false)
                // The intermediate bitmap is recycled here, so it must not be used after this
                // line; only trans is returned.
                result.recycle()

                return trans
            }
        }
    }

    var maxDate: Long = 0
    var minDate: Long = 0
    var tags = Vector<Tag>()
    var filters = Vector<Filter>()
    var pinTypes = HashMap<String, PinType>()
    var pins = Vector<Pin>()
    var searchFavorites = false
    var showsWeatherRadar = false
    var pager = 0
    var filter = ""
    var filteredPins: Vector<Pin>? = null
    var filtering = false

    /**
     * Matches primaries by name and assigns the same Vector instance to every match, so changes to
     * that vector show in all of them.
     */
    fun setSecondaryFilter(primaryFilterTitle: String, secondaryFilters: Vector<Filter>) {
        val iterator = filters.iterator()

        while (iterator.hasNext()) {
            val filter = iterator.next()

            if (filter.name == primaryFilterTitle) {
                filter.filterSecondary = secondaryFilters
            }
        }
    }

    /**
     * Gathers the secondaries of checked primaries only, skipping blank names. Because Filter
     * equality includes checked, a secondary named "Rain" unchecked under one primary and checked
     * under another appears twice.
     */
    val secondaryFilters: Vector<Filter>
        get() {
            var filterList = Vector<Filter>()
            val iterator = filters.iterator()
            while (iterator.hasNext()) {
                val filter = iterator.next()

                if (filter.checked) {
                    val secondaryIterator = filter.filterSecondary.iterator()
                    while (secondaryIterator.hasNext()) {
                        val secondaryFilter = secondaryIterator.next()

                        if (!secondaryFilter.name.isBlank() && !filterList.contains(secondaryFilter)) {
                            filterList.add(secondaryFilter)
                        }
                    }
                }
            }
            // The HashSet pass discards insertion order; the sort that follows restores an order
            // by name alone.
            filterList = Vector(HashSet(filterList))
            filterList.sort()
            return filterList
        }

    /**
     * Returns a new PinType for userGenerated, with default icon and colour, and it is not stored
     * in pinTypes; getMarker recognises that name on its own.
     */
    fun getPinType(name: String): PinType {
        if (name == "userGenerated") {
            val pinType = PinType()
            pinType.name = name
            return pinType
        }

        // Matches on each stored type's name field, not on the map key, so a key differing from
        // its value's name still resolves by name.
        for (key in pinTypes.keys) {
            if (pinTypes[key]!!.name == name) {
                return pinTypes[key]!!
            }
        }
        // Unknown names get a new Default type each call; it is not added to pinTypes, so repeated
        // lookups return distinct but equal objects.
        val pinType = PinType()
        pinType.name = "Default"
        pinType.pinColor = PinType.PinColors.RED
        pinType.pinIcon = PinType.PinIcons.FILLEDCIRCLE

        return pinType
    }
}
