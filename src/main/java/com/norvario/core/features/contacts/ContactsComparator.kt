/*
 * Orders OCVItem values by comparing their titles; a null item throws through the non-null
 * assertions.
 */
package com.norvario.core.features.contacts

import com.norvario.core.models.OCVItem

import java.util.Comparator

class ContactsComparator : Comparator<OCVItem> {
    override fun compare(o1: OCVItem?, o2: OCVItem?) = o1!!.title.compareTo(o2!!.title)
}
