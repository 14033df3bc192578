package com.jalsarel.mygirlfriend.post

/** 최신순: newest first. */
class PostNewFragment : PostListFragment() {
    override val orderKey = "timestamp"
}
