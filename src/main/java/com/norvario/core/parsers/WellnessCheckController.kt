/*
 * Fetches a WellnessCheckFeed through a Retrofit API built from the part of the feed URL before
 * "public/", with the text after "/public/" as the request path. The call runs on the IO scheduler
 * and delivers data or an error message to the ReturnDelegate on the main thread.
 */
package com.norvario.core.parsers

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.models.WellnessCheckFeed
import com.norvario.core.transactions.ReturnDelegate
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class WellnessCheckController(mAct: CoordinatorActivity) : Controller<WellnessCheckFeed>(mAct) {
    override fun download(feed: String, onResult: ReturnDelegate<WellnessCheckFeed>) {
        var disposable: Disposable? = null
        val base = feed.substring(0, feed.indexOf("public/"))
        val feedPath = feed.split("/public/").toTypedArray()[1]
        disposable = getRetrofit(base)
            .create(APICoordinator.API::class.java)
            .getWellnessCheckFeed(feedPath)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    onResult.receive(result.data)
                    // Disposes the subscription once the single result has arrived.
                    disposable?.dispose()
                }
            ) { e: Throwable ->
                e.printStackTrace()
                onResult.error(e.toString())
                disposable?.dispose()
            }
    }
}
