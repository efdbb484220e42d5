package com.norvario.core.features.contacts

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.models.OCVItem
import com.norvario.core.transactions.ReturnDelegate
import java.util.Vector

/**
 * Caches parsed contacts under "contacts" and the feed, then reports the title to onFinish.
 * Parse errors go to onFinish unchanged and nothing is cached.
 */
class ContactsPreCacheDelegate(
    private val activity: CoordinatorActivity,
    private val feed: String?,
    private val onFinish: ReturnDelegate<String>,
    private val title: String
) : ReturnDelegate<Vector<OCVItem>> {

    override fun receive(value: Vector<OCVItem>?) {
        if (value == null) {
            error("No content")
            return
        }
        activity.transactionCoordinator.cache("contacts", feed, value)
        onFinish.receive(title)
    }

    override fun error(error: String?) {
        onFinish.error(error)
    }
}
