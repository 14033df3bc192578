package com.jalsarel.mygirlfriend.model

/**
 * What the screens of one run share.
 */
object GlobalData {
    val firebaseWorldcupItemList = ArrayList<WorldCupItem>()
    val sessionMap = HashMap<String, User>()
    val whatTodayInfoList = ArrayList<WhatTodayInfo>()
}
