/*
 * Downloads a map feed through APICoordinator.API.getMapFeed, unwraps the data field of the
 * response as a MapV4Feed and passes it, or the error text, to the ReturnDelegate on the main
 * thread after the request runs on the IO scheduler.
 */
package com.norvario.core.parsers

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.models.MapV4Feed
import com.norvario.core.transactions.ReturnDelegate

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class MapV4Controller(mAct: CoordinatorActivity) : Controller<MapV4Feed>(mAct) {

    override fun download(feed: String, onResult: ReturnDelegate<MapV4Feed>) {
        var subscription: Disposable? = null

        // Everything before public/ becomes the Retrofit root, and the split below takes the text
        // after /public/ as the path.
        val subdomain = feed.substring(0, feed.indexOf("public/"))

        subscription = getRetrofit(subdomain)
            .create(APICoordinator.API::class.java)
            .getMapFeed(feed.split("/public/")[1])
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                onResult.receive(response.data)
                subscription?.dispose()
            }, { e ->
                e.printStackTrace()
                onResult.error(e.toString())
                subscription?.dispose()
            })
    }
}
