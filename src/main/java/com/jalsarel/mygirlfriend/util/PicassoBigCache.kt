package com.jalsarel.mygirlfriend.util

import android.content.Context
import com.squareup.picasso.LruCache
import com.squareup.picasso.Picasso

/**
 * Makes the Picasso singleton keep a large memory cache of pictures.
 */
object PicassoBigCache {
    private const val CACHE_SIZE = 64 * 1024 * 1024

    fun init(context: Context) {
        try {
            Picasso.setSingletonInstance(Picasso.Builder(context).memoryCache(LruCache(CACHE_SIZE)).build())
        } catch (e: IllegalStateException) {
            // The singleton was already made
        }
    }
}
