package com.norvario.core.features.emergency_info

import com.norvario.core.models.InfoItem
import com.norvario.core.models.enums.InfoType
import com.norvario.core.transactions.ReturnDelegate

/**
 * Receives an edited item from the item dialog and puts it in place of the item listed at
 * position, in the same section; the info is then cached and listed again.
 */
class EmergencyContactInfoReturn(
    private val fragment: EmergencyContactsFragment,
    private val position: Int
) : ReturnDelegate<InfoItem> {
    override fun receive(value: InfoItem?) {
        val original = fragment.items?.getOrNull(position) ?: return
        val data = fragment.data ?: return
        if (value == null) return
        value.header = false
        val section = when (value.itemType ?: original.itemType) {
            InfoType.FAMILY -> data.familyItems
            InfoType.MEDICAL -> data.medicalItems
            InfoType.INSURANCE -> data.insuranceItems
            InfoType.OUT_OF_TOWN -> data.outOfTownItems
            InfoType.LOCATIONS -> data.locationItems
            InfoType.IMPORTANT_NUMBERS -> data.importantNoItems
            null -> return
        }
        val index = section.indexOf(original)
        if (index >= 0) section[index] = value else section.add(value)
        fragment.cacheContactInputs()
    }

    override fun error(error: String?) {}
}
