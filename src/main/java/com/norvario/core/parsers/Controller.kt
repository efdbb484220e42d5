/*
 * Base class for feed downloaders: each subclass implements download and builds its Retrofit
 * service through getRetrofit. That service is wired with a Moshi converter using custom adapters,
 * an RxJava 2 call adapter and an OkHttp client. The client's interceptor checks connectivity on
 * every request and rewrites Cache-Control, so offline requests are answered from a disk cache
 * that the companion map shares per directory.
 */
package com.norvario.core.parsers

import com.norvario.core.base.CoordinatorActivity
import com.norvario.core.models.AnyBlogExtraMoshiAdapter
import com.norvario.core.models.ColorAdapter
import com.norvario.core.transactions.ReturnDelegate
import com.norvario.core.utility.StringArrayListMoshiAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import android.content.Context
import android.net.ConnectivityManager
import java.io.File
import java.util.Date
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory

abstract class Controller<T>(val mAct: CoordinatorActivity) {
    abstract fun download(feed: String, onResult: ReturnDelegate<T>)

    protected fun getMoshi(): Moshi {
        return Moshi.Builder()
                    .add(KotlinJsonAdapterFactory())
                    .add(Date::class.java, Rfc3339DateJsonAdapter())
                    .add(ColorAdapter())
                    .add(AnyBlogExtraMoshiAdapter())
                    .add(StringArrayListMoshiAdapter())
                    .build()
    }
    protected fun hasConnection(): Boolean {
        val cm = mAct.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }

    protected fun getClient(cacheDir: File): OkHttpClient {
        return OkHttpClient.Builder()
                    .cache(cacheFor(cacheDir))
                    .addInterceptor { chain ->
                        val request = chain.request()

                        // Add cache information to request if we don't have connection
                        val newRequest = if (hasConnection())
                            // Online, responses may be reused from cache for up to 5 seconds.
                            // Offline, only-if-cached accepts entries up to 604800 seconds (7
                            // days) stale, and OkHttp answers with a 504 when nothing is cached.
                            request.newBuilder().header("Cache-Control", "public, max-age=5").build()
                        else
                            request.newBuilder().header(
                                "Cache-Control",
                                "public, only-if-cached, max-stale=" + 60 * 60 * 24 * 7
                            ).build()

                        chain.proceed(newRequest)
                    }
                    .build()
    }

    /**
     * Each call builds a new Moshi and OkHttpClient; the Cache over cacheDir is shared. The base must
     * end with "/".
     */
    protected fun getRetrofit(base: String): Retrofit {
        return Retrofit.Builder()
                    .baseUrl(base)
                    .client(getClient(mAct.cacheDir))
                    .addConverterFactory(MoshiConverterFactory.create(getMoshi()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
    }

    private companion object {
        /**
         * Keyed by absolute path so that differently written File objects for one directory map to
         * the same Cache; entries are never removed.
         */
        private val caches = HashMap<File, Cache>()

        /**
         * Synchronized so concurrent getOrPut calls cannot create two Cache objects for one
         * directory or corrupt the HashMap; each cache is capped at 10 MiB.
         */
        @Synchronized
        fun cacheFor(dir: File): Cache =
            caches.getOrPut(dir.absoluteFile) { Cache(dir, 10 * 1024 * 1024) }
    }
}
