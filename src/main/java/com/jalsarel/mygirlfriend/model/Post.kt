/*
 * Firebase builds a Post from its defaults and setters. toMap writes the same eight keys as the
 * fields, so a node written from the map reads back as a Post.
 */
package com.jalsarel.mygirlfriend.model

/**
 * A post, written at posts/<category>/<item id>/<key> and user-posts/<uid>/<category>/<item id>/<key>.
 */
class Post(
        var uid: String = "",
        var author: String = "",
        var body: String = "",
        var starImagePath: String = "") {
    var hartCount: Long = 0
    var commentCount: Long = 0
    var reportCount: Long = 0
    var timestamp: Long = 0

    fun toMap(): HashMap<String, Any> = hashMapOf(
            "uid" to uid, "author" to author, "body" to body, "starImagePath" to starImagePath,
            "hartCount" to hartCount, "commentCount" to commentCount, "reportCount" to reportCount,
            "timestamp" to timestamp)
}
