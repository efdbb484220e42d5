package com.norvario.core.parsers

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.models.BlogItem
import com.norvario.core.transactions.ReturnDelegate
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * PageController is the interface to retrieve and handle the coordinator received data. This handles coordinator connection and data formatting.
 *
 * @param mAct parent activity
 */
internal class PageController(mAct : CoordinatorActivity) : Controller<BlogItem>(mAct) {

    override fun download(feed : String, onResult: ReturnDelegate<BlogItem>) {
        var disposable : Disposable? = null
        // The base URL is the text before the first "public/". If the marker is missing, indexOf
        // returns -1 and substring throws.
        val url = feed.substring(0, feed.indexOf("public/"))
        // For a feed a/public/b, the request goes to base a/ with path b.
        disposable = getRetrofit(url).create(APICoordinator.API::class.java).getPage(feed.split("/public/")[1]).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
            { res ->
                onResult.receive(res.data)
                disposable?.dispose()
            },
            {
                onResult.error("Failed to download")
                disposable?.dispose() })
    }

}
