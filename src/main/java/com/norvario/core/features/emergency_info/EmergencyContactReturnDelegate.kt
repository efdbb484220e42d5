package com.norvario.core.features.emergency_info

import com.norvario.core.models.enums.InfoType
import com.norvario.core.transactions.ReturnDelegate

/**
 * Receives the section picked in the "add contact" dialog and opens that section's item dialog.
 */
class EmergencyContactReturnDelegate(private val fragment: EmergencyContactsFragment) : ReturnDelegate<InfoType> {
    override fun receive(value: InfoType?) {
        fragment.setInfoType(value ?: InfoType.FAMILY)
    }

    override fun error(error: String?) {}
}
