/*
 * Downloads blog items, choosing between two endpoint shapes by inspecting the feed URL, and
 * returns the whole decoded response rather than an inner field. In both branches the request runs
 * on an io thread, and the result or a fixed failure message reaches the delegate on the main
 * thread. The subscription then disposes itself.
 */
package com.norvario.core.parsers

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.base.coordinators.APICoordinator
import com.norvario.core.transactions.ReturnDelegate
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class BlogController(mAct: CoordinatorActivity): Controller<Any>(mAct) {
    override fun download(feed: String, onResult: ReturnDelegate<Any>) {
        //check for RTJB
        var disp: Disposable? = null
        var baseUrl = ""
        var trunk = ""
        if(feed.contains("/rtjb/") || feed.contains("s3.amazonaws.com/")){
            val split = feed.split("/")
            baseUrl = feed.substring(0, feed.lastIndexOf("/") + 1)
            trunk = split[6]

             disp = getRetrofit(baseUrl)
                .create(APICoordinator.API::class.java)
                .getRTJBBlogItems(trunk)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    onResult.receive(result)
                    disp?.dispose()
                }, { error ->
                    onResult.error("Failed to download")
                    disp?.dispose()
                })
        } else{

            if(feed.contains("/public/")){
                baseUrl = "https://cdn.myocv.com/ocvapps/" + feed.split("/")[4] + "/"
                trunk = feed.split("/public/")[1]
            }else {
                baseUrl = "https://cdn.myocv.com/ocvapps/" + feed.split("/")[5] + "/"
                trunk = "blog_" + feed.split("/")[6] + ".json"
            }

            disp = getRetrofit(baseUrl)
                .create(APICoordinator.API::class.java)
                .getBlogItems(trunk)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    onResult.receive(result)
                    disp?.dispose()
                }, { error ->
                    onResult.error("Failed to download")
                    disp?.dispose()
                })

        }

    }
}
