/*
 * Hooks a presenter exposes: start its work and clear its disposables.
 */
package com.jalsarel.mygirlfriend.base

interface BasePresenter {
    fun start()

    fun clearDisposable()
}
