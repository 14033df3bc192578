package com.jalsarel.mygirlfriend.model

/**
 * A comment, post-comments/<post key>/<key>.
 */
class Comment(
        var uid: String = "",
        var author: String = "",
        var text: String = "",
        var timestamp: Long = 0)
