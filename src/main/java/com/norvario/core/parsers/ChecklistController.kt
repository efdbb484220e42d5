/*
 * Downloads the checklist feed by splitting the feed URL at its public/ segment into a Retrofit
 * base and a relative path. It then delivers the response's data field, or the error's text, to
 * the delegate on the main thread.
 */
package com.norvario.core.parsers

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.models.ChecklistFeed
import com.norvario.core.transactions.ReturnDelegate
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ChecklistController(mAct: CoordinatorActivity): Controller<ChecklistFeed>(mAct) {
    override fun download(feed: String, onResult: ReturnDelegate<ChecklistFeed>) {
        val trunkIndex = feed.indexOf("public/")
        val baseURL = feed.substring(0,trunkIndex)
        val path = feed.split("/public/")[1]



        var disp: Disposable? = null

        disp = getRetrofit(baseURL)
            .create(APICoordinator.API::class.java)
            .getChecklistFeed(path)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                onResult.receive(result.data)
                disp?.dispose()
            }, { error ->
                error.printStackTrace()
                onResult.error(error.toString())
                disp?.dispose()
            })

    }
}
