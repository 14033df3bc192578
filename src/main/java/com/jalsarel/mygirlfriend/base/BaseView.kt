/*
 * A view that holds its presenter of type T and shows or hides progress.
 */
package com.jalsarel.mygirlfriend.base

interface BaseView<T> {
    var presenter: T

    fun showProgressDialog()

    fun hideProgressDialog()
}
