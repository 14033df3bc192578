package com.jalsarel.mygirlfriend.post

/** 하트순: most hearts first. */
class PostRankingFragment : PostListFragment() {
    override val orderKey = "hartCount"
}
