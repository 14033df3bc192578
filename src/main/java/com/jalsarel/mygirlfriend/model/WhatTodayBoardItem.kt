package com.jalsarel.mygirlfriend.model

/**
 * A post of a board: id is the paging cursor, count the board's total.
 */
class WhatTodayBoardItem(
        var id: Int = 0,
        var boardName: String = "",
        var nickName: String = "",
        var content: String = "",
        var regDate: String = "",
        var count: Int = 0)
