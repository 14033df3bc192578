/*
 * Every field has a default, so Firebase can build a User from users/<uid> even when children are
 * missing.
 */
package com.jalsarel.mygirlfriend.model

/**
 * A user's node, users/<uid>.
 */
class User(
        var username: String = "",
        var email: String = "",
        var hart: Long = 0,
        var levelScore: Long = 0,
        var join: Boolean = false) {

    override fun toString(): String {
        return "User(username='$username', email='$email', hart=$hart, levelScore=$levelScore, join=$join)"
    }
}
