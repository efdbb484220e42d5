/*
 * Downloads a NarcanFeed through APICoordinator.API.getNarcanFeed on the IO scheduler and delivers
 * the response's data field, or the error text, to the ReturnDelegate on the main thread, using
 * the same base/public/path split of the feed string as the map controllers.
 */
package com.norvario.core.parsers

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.models.NarcanFeed
import com.norvario.core.transactions.ReturnDelegate

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class NarcanController(mAct: CoordinatorActivity) : Controller<NarcanFeed>(mAct) {

    override fun download(feed: String, onResult: ReturnDelegate<NarcanFeed>) {
        var subscription: Disposable? = null

        val subdomain = feed.substring(0, feed.indexOf("public/"))

        subscription = getRetrofit(subdomain)
            .create(APICoordinator.API::class.java)
            .getNarcanFeed(feed.split("/public/")[1])
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                onResult.receive(response.data)
                // Both callbacks dispose the subscription once they have delivered; the ?. skips
                // disposal while subscription is still null.
                subscription?.dispose()
            }, { e ->
                e.printStackTrace()
                onResult.error(e.toString())
                subscription?.dispose()

            })
    }
}
