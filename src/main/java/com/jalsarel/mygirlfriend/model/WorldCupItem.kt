/*
 * Serializable so it can travel in intents as WORLDCUP_ITEM; toString leaves out both image paths.
 */
package com.jalsarel.mygirlfriend.model

import java.io.Serializable

/**
 * An item of a world cup, worldcup/<path>/<id>.
 */
class WorldCupItem : Serializable {
    var id: String = ""
    var name: String = ""
    var content: String = ""
    var starImagePath: String = ""
    var imagePath: String = ""
    var score: Long = 0

    override fun toString(): String {
        return "WorldCupItem(id='$id', name='$name', content='$content', score=$score)"
    }
}
