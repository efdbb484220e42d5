/*
 * Fetches the ad feed for a feed URL by splitting the URL into a base and a relative path. It
 * sends one request through the shared Retrofit setup and hands the decoded data field to the
 * delegate on the main thread.
 */
package com.norvario.core.parsers

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.models.AdsFeed
import com.norvario.core.transactions.ReturnDelegate
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class AdController(mAct: CoordinatorActivity): Controller<AdsFeed>(mAct) {
    override fun download(feed: String, onResult: ReturnDelegate<AdsFeed>) {
        // The base is the first 40 characters, whatever they contain, and a feed shorter than that
        // throws here.
        val baseURL = feed.substring(0, 40)
        val path = feed.split("/public/")[1]
        var disp: Disposable? = null

        disp = getRetrofit(baseURL)
            .create(APICoordinator.API::class.java)
            .getAdsFeed(path)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                onResult.receive(result.data)
                disp?.dispose()
            }, { error ->
                onResult.error(error.message)
                disp?.dispose()
            })
    }
}
