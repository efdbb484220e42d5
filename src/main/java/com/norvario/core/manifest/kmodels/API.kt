package com.norvario.core.manifest.kmodels

import com.norvario.core.kmodels.Internal
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Retrofit interface for the manifest feed. The base URL is the app's folder and the path is the
 * text after "/public/", so the prefix is put back here.
 */
interface API {
    @GET("public/{path}")
    fun getManifest(@Path(value = "path", encoded = true) path: String): Observable<Internal<ManifestFeed>>
}
