package com.jalsarel.mygirlfriend.model

/**
 * A record of points given to a user.
 */
class Point(var uid: String = "", var type: String = "", var point: Int = 0) {

    fun toMap(): HashMap<String, Any> {
        return hashMapOf("uid" to uid, "type" to type, "point" to point)
    }
}
