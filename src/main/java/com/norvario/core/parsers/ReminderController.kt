/*
 * Fetches a reminders feed by splitting the given address into a base address and a path,
 * requesting it on an I/O thread and handing the response's data, or the error's message, to
 * onResult on the main thread.
 */
package com.norvario.core.parsers

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.models.Reminder
import com.norvario.core.transactions.ReturnDelegate
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * ReminderController is the interface to retrieve and handle the coordinator received data. This handles coordinator connection and data formatting.
 *
 * @param mAct parent activity
 */
internal class ReminderController(mAct : CoordinatorActivity) : Controller<Reminder>(mAct) {

    override fun download(feed : String, onResult: ReturnDelegate<Reminder>) {
        var disposable : Disposable? = null
        // Keeps everything before the first "public/", so "a/public/b" gives "a/"; without
        // "public/" the index is -1 and substring throws.
        val url = feed.substring(0, feed.indexOf("public/"))
        // The path is what follows "/public/", so "a/public/b" gives "b".
        disposable = getRetrofit(url).create(APICoordinator.API::class.java).getRemindersFeed(feed.split("/public/")[1]).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
            { res ->
                onResult.receive(res.data)
                disposable?.dispose()
            },
            {
                    e ->
                onResult.error(e.message)
                // onResult.error gets the throwable's message, which can be null.
                disposable?.dispose() })
    }

}
