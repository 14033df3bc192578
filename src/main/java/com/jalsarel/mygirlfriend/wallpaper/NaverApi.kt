package com.jalsarel.mygirlfriend.wallpaper

import com.google.gson.Gson
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * The image search API. Its base URL is the system property naver.api.url.
 */
object NaverApi {
    const val BASE_URL_PROPERTY = "naver.api.url"
    private const val DEFAULT_BASE_URL = "http://127.0.0.1:8091"
    const val DISPLAY = 10

    private class Result(val items: List<WallPaper>?)

    /**
     * One page of at most DISPLAY images for the query, from the 1-based position start.
     * Blocks, so it is called off the main thread; a failed call throws.
     */
    fun getList(query: String, start: Int): List<WallPaper> {
        val url = URL(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL).trimEnd('/') +
                "/v1/search/image?query=" + URLEncoder.encode(query, "UTF-8") + "&start=$start&display=$DISPLAY")
        val connection = url.openConnection() as HttpURLConnection
        try {
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("image search $url : HTTP ${connection.responseCode}")
            }
            val json = connection.inputStream.bufferedReader().use { it.readText() }
            return Gson().fromJson(json, Result::class.java).items ?: emptyList()
        } finally {
            connection.disconnect()
        }
    }
}
