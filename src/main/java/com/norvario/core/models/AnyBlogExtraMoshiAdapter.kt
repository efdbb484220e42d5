/*
 * Turns loosely typed JSON values into BlogExtra and FeatureObject models. extraFromJson reads a
 * link, a featureID and a list of buttons, and sends each button's nested action map through
 * mapToFeatureObject. featureObjectFromJson uses the same mapper for a standalone value. Any input
 * that is not a map yields null. The mapper copies a key only when its value has the expected
 * type, so absent or mistyped keys keep the object's own defaults.
 */
package com.norvario.core.models

import com.squareup.moshi.FromJson

class AnyBlogExtraMoshiAdapter {

    @FromJson
    fun extraFromJson(any: Any?): BlogExtra? {
        if(any is Map<*, *>) {
            val link = (any["link"] as String?)
            val featureID = (any["featureID"] as String?)
            // A missing buttons key gives an empty list. Each present button must carry an action
            // map and the three strings, or the non-null casts throw.
            val buttons = (any["buttons"] as ArrayList<Map<*, *>>?)?.map {
                val action = (it["action"] as Map<*, *>).let { mapToFeatureObject(it) }
                val buttonBackgroundColor = it["buttonBackgroundColor"] as String
                val buttonTextColor = it["buttonTextColor"] as String
                val buttonTitle = it["buttonTitle"] as String

                return@map BlogButton(
                    buttonBackgroundColor,
                    buttonTextColor,
                    buttonTitle,
                    action
                )
            }?.toList() ?: emptyList()

            return BlogExtra(link, featureID, buttons)
        }
        return null

    }

    @FromJson
    fun featureObjectFromJson(any: Any?): FeatureObject?{
        return if(any is Map<*, *>){
            mapToFeatureObject(any)
        }else {
            null
        }
    }

    /**
     * Keys are read in a fixed order, so a later key overwrites an earlier one. "title" replaces
     * "buttonTitle", and "url" replaces "action". For example, {action: "a", url: "b"} ends with
     * url "b".
     */
    private fun mapToFeatureObject(map: Map<*, *>): FeatureObject {
        val featureObject = FeatureObject()

        // The nested detail button is only built when the value is itself a map.
        if (map["detailButton"] is Map<*, *>) {
            featureObject.detailButton = (map["detailButton"] as Map<*, *>).let { mapToDetailButton(it) }
        }

        if (map["buttonTitle"] is String) {
            featureObject.title = map["buttonTitle"] as String
        }
        if (map["action"] is String) {
            featureObject.url = map["action"] as String
        }
        if (map["buttonTextColor"] is String) {
            featureObject.textHex = map["buttonTextColor"] as String
        }
        if (map["buttonBackgroundColor"] is String) {
            featureObject.backgroundHex = map["buttonBackgroundColor"] as String
        }

        if (map["title"] is String) {
            featureObject.title = map["title"] as String
        }

        if (map["type"] is String) {
            featureObject.type = map["type"] as String
        }
        // Only the list type is checked here; element types are not.
        if (map["subtypes"] is ArrayList<*>) {
            featureObject.subtypes = map["subtypes"] as ArrayList<String>
        }
        if (map["url"] is String) {
            featureObject.url = map["url"] as String
        }
        if (map["image"] is String) {
            featureObject.image = map["image"] as String
        }
        if (map["imageURL"] is String) {
            featureObject.imageURL = map["imageURL"] as String
        }
        if (map["formAutofillFieldID"] is String) {
            featureObject.formAutofillFieldID = map["formAutofillFieldID"] as String
        }
        if (map["formAnalyticsID"] is String) {
            featureObject.formAnalyticsID = map["formAnalyticsID"] as String
        }
        if (map["formDetailID"] is String) {
            featureObject.formDetailID = map["formDetailID"] as String
        }
        if (map["analyticsName"] is String) {
            featureObject.analyticsName = map["analyticsName"] as String
        }
        if (map["pinID"] is String) {
            featureObject.pinID = map["pinID"] as String
        }

        if (map["popupID"] is String) {
            featureObject.popupID = map["popupID"] as String
        }

        // submenuID is a fallback and runs after the keys above. It sets analyticsName only when
        // neither analyticsName key was present.
        if(featureObject.analyticsName == null && map["submenuID"] is String) {
            featureObject.analyticsName = map["submenuID"] as String
        }

        // submenuID also fills url, but only when url still equals the empty string after both the
        // "action" and "url" keys were applied.
        if(featureObject.url == "" && map["submenuID"] is String) {
            featureObject.url = map["submenuID"] as String
        }



        return featureObject
    }

    /**
     * Copies the four button strings by the same type-checked rule, leaving absent keys at
     * DetailButton's defaults.
     */
    private fun mapToDetailButton(map: Map<*, *>): DetailButton {
        val detailtButton = DetailButton()

        if (map["buttonTitle"] is String) {
            detailtButton.buttonTitle = map["buttonTitle"] as String
        }
        if (map["action"] is String) {
            detailtButton.action = map["action"] as String
        }
        if (map["buttonTextColor"] is String) {
            detailtButton.buttonTextColor = map["buttonTextColor"] as String
        }
        if (map["buttonBackgroundColor"] is String) {
            detailtButton.buttonBackgroundColor = map["buttonBackgroundColor"] as String
        }
        return detailtButton
    }

}
