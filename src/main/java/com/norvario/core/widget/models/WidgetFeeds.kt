package com.norvario.core.widget.models

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

/*
 * Parsers for the widget payloads. WidgetContainerAdapter hands each widget its manifest payload
 * re-serialized as a JSON object string. Malformed JSON throws from Moshi; a JSON null throws
 * JsonDataException.
 */

private val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

private inline fun <reified T> parsePayload(payload: String): T =
    moshi.adapter(T::class.java).fromJson(payload)
        ?: throw JsonDataException("Widget payload is null: " + T::class.java.simpleName)

fun getArcGisFeed(payload: String): ArcGisWidgetFeed = parsePayload(payload)

fun getButtonsFeed(payload: String): ButtonsWidgetFeed = parsePayload(payload)

fun getCalendarFeed(payload: String): CalendarWidgetFeed = parsePayload(payload)

fun getContactFeed(payload: String): ContactWidgetFeed = parsePayload(payload)

fun getDigestFeed(payload: String): DigestWidgetFeed = parsePayload(payload)

fun String.getGifFeed(): GifWidgetFeed = parsePayload(this)

fun String.getHeaderFeed(): HeaderWidgetFeed = parsePayload(this)

fun String.getImageFeed(): ImageWidgetFeed = parsePayload(this)

fun String.getYoutubeFeed(): YoutubeWidgetFeed = parsePayload(this)
