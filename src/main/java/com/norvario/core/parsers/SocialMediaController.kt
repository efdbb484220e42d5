package com.norvario.core.parsers

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.kmodels.SocialMediaComboFeed
import com.norvario.core.transactions.ReturnDelegate
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * SocialMediaController is the interface to retrieve and handle the coordinator received data. This handles coordinator connection and data formatting.
 *
 * @param mAct parent activity
 */
internal class SocialMediaController(mAct : CoordinatorActivity) : Controller<SocialMediaComboFeed>(mAct) {

    override fun download(feed : String, onResult: ReturnDelegate<SocialMediaComboFeed>) {
        var disposable : Disposable? = null
        // Split index 0 gives the same base as the substring used elsewhere. Without the marker it
        // keeps the whole feed, but the path split then throws.
        disposable = getRetrofit(feed.split("public/")[0]).create(APICoordinator.API::class.java).getSocialMediaFeed(feed.split("/public/")[1]).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe({ res ->
            onResult.receive(res.data)
            disposable?.dispose()
        }, { e ->
                onResult.error(e.toString())
                disposable?.dispose() })
    }

}
