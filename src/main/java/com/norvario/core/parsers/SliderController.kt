package com.norvario.core.parsers

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.models.SliderFeed
import com.norvario.core.transactions.ReturnDelegate
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * SliderController is the interface to retrieve and handle the coordinator received data. This handles coordinator connection and data formatting.
 *
 * @param mAct parent activity
 */
internal class SliderController(mAct : CoordinatorActivity) : Controller<SliderFeed>(mAct) {

    override fun download(feed : String, onResult: ReturnDelegate<SliderFeed>) {
        var disposable : Disposable? = null
        // The domain is the text before the first "public/". If the marker is missing, substring
        // throws.
        val domain = feed.substring(0, feed.indexOf("public/"))
        // The whole response is handed to onResult, not a data field. A failure is printed and
        // passed to onResult.error.
        disposable = getRetrofit(domain).create(APICoordinator.API::class.java).getSliderFeed(feed.split("/public/")[1]).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
            { res ->
                onResult.receive(res)
                disposable?.dispose()},
            { e ->
                e.printStackTrace()
                onResult.error(e.toString())
                disposable?.dispose() })
    }

}
