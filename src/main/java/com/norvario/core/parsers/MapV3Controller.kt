/*
 * Downloads a list of MapV3Point through APICoordinator.API.getMapV3Feed and hands it, or the
 * error text, to the ReturnDelegate on the main thread, while the request itself runs on the IO
 * scheduler.
 */
package com.norvario.core.parsers

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.models.MapV3Point
import com.norvario.core.transactions.ReturnDelegate

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class MapV3Controller(mAct: CoordinatorActivity) : Controller<List<MapV3Point>>(mAct) {

    override fun download(feed: String, onResult: ReturnDelegate<List<MapV3Point>>) {
        var subscription: Disposable? = null

        // For a feed shaped base/public/rest, this gives base/ as the Retrofit root and the split
        // below gives rest as the path, so the feed must contain /public/.
        val subdomain = feed.substring(0, feed.indexOf("public/"))

        subscription = getRetrofit(subdomain)
            .create(APICoordinator.API::class.java)
            .getMapV3Feed(feed.split("/public/")[1])
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                onResult.receive(list)
                subscription?.dispose()
            }, { e ->
                e.printStackTrace()
                onResult.error(e.toString())
                subscription?.dispose()

            })
    }
}
