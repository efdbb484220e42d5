/*
 * Fetches a manifest feed through Retrofit and RxJava. The request runs on the IO scheduler, and
 * the unwrapped data or the error message reaches the caller's delegate on the main thread.
 */
package com.norvario.core.manifest.kmanifest

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.manifest.kmodels.API
import com.norvario.core.manifest.kmodels.ManifestFeed
import com.norvario.core.parsers.Controller
import com.norvario.core.transactions.ReturnDelegate
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ManifestController(mAct: CoordinatorActivity) : Controller<ManifestFeed>(mAct) {

    override fun download(feed: String, onResult: ReturnDelegate<ManifestFeed>) {

        val retrofit = getRetrofit("https://cdn.feedhost.example/apps/" + mAct.apiCoordinator.appID + "/")
        val api = retrofit.create(API::class.java)

        var disposable: Disposable? = null

        // Only the part after "/public/" is requested, relative to the app's base URL. For
        // example, "a/public/b/c.json" gives f[1] = "b/c.json". Without that marker f has one
        // element and f[1] throws.
        val f = feed.split("/public/")

        disposable = api.getManifest(f[1])
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    onResult.receive(response.data)
                    disposable?.dispose()
                }, { t ->
                    onResult.error(t.message)
                    disposable?.dispose()
                })
    }
}
