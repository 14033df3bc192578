package com.jalsarel.mygirlfriend.wallpaper

/**
 * One image search hit: the full picture's URL and its thumbnail's.
 */
class WallPaper(val link: String, val thumbnail: String)
