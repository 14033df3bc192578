/*
 * Holds one push message's image URL, link, title, content and category, with every field
 * defaulting to empty.
 */
package com.welnera.famous.model

class FCMData {
    var imgUrl: String = ""
    var link: String = ""
    var title: String = ""
    var content: String = ""
    var category: String = ""

    override fun toString(): String {
        return "FCMData(imgUrl='$imgUrl', link='$link', title='$title', content='$content', category='$category')"
    }
}
