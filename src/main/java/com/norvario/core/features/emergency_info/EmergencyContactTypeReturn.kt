package com.norvario.core.features.emergency_info

import com.norvario.core.models.InfoItem
import com.norvario.core.models.MyInfoData
import com.norvario.core.models.enums.InfoType
import com.norvario.core.transactions.ReturnDelegate

/**
 * Receives a new item from the item dialog and adds it to its section of the user's info, which
 * is then cached and listed again.
 */
class EmergencyContactTypeReturn(
    private val infoType: InfoType,
    private val fragment: EmergencyContactsFragment
) : ReturnDelegate<InfoItem> {
    override fun receive(value: InfoItem?) {
        if (value == null) return
        value.itemType = infoType
        value.header = false
        if (fragment.data == null) fragment.data = MyInfoData()
        val data = fragment.data!!
        when (infoType) {
            InfoType.FAMILY -> data.addFamilyItem(value)
            InfoType.MEDICAL -> data.addMedicalItem(value)
            InfoType.INSURANCE -> data.addInsuranceItem(value)
            InfoType.OUT_OF_TOWN -> data.addOutOfTownItem(value)
            InfoType.LOCATIONS -> data.addLocationItem(value)
            InfoType.IMPORTANT_NUMBERS -> data.addImportantNoItem(value)
        }
        fragment.cacheContactInputs()
    }

    override fun error(error: String?) {}
}
