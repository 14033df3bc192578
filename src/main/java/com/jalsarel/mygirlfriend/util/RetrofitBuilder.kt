package com.jalsarel.mygirlfriend.util

import android.os.Handler
import android.os.Looper
import com.jalsarel.mygirlfriend.model.WhatTodayBoardItem
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The board server's API. Its base URL is the system property board.server.url.
 */
object RetrofitBuilder
{
    const val BASE_URL_PROPERTY = "board.server.url"
    private const val DEFAULT_BASE_URL = "http://127.0.0.1:8080/"

    interface BoardApi
    {
        /** The newest page of a board. */
        @GET("board")
        fun getBoardList(@Query("mode") mode: String, @Query("boardName") boardName: String): Call<ArrayList<WhatTodayBoardItem>>

        /** The page of posts older than the post toIdx. */
        @GET("board")
        fun getBoardList(@Query("mode") mode: String, @Query("idx") toIdx: String, @Query("boardName") boardName: String): Call<ArrayList<WhatTodayBoardItem>>

        /** Writes a post; the answer is the new post. */
        @FormUrlEncoded
        @POST("board")
        fun writeBoard(@Field("mode") mode: String, @Field("boardName") boardName: String,
                       @Field("nickName") nickName: String, @Field("content") content: String): Call<WhatTodayBoardItem>
    }

    fun buildRetrofitManager(): BoardApi
    {
        val mainHandler = Handler(Looper.getMainLooper())
        return Retrofit.Builder()
                .baseUrl(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                // Callbacks touch views, so they run on the main thread.
                .callbackExecutor { mainHandler.post(it) }
                .build()
                .create(BoardApi::class.java)
    }
}
