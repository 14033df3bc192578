/*
 * Reads world cup items once from a child path in the Firebase Realtime Database and passes them
 * to the view as a list. A separate private loader fills the shared GlobalData info list and shows
 * a progress dialog while it runs. Both loads go through RxFirebaseDatabase, and both add their
 * subscription to one CompositeDisposable, so clearDisposable() stops every load that is still
 * pending.
 */
package com.jalsarel.mygirlfriend.ui.game

import android.app.Activity
import android.widget.Toast
import com.androidhuman.rxfirebase2.database.RxFirebaseDatabase
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.jalsarel.mygirlfriend.model.GlobalData
import com.jalsarel.mygirlfriend.model.WhatTodayInfo
import com.jalsarel.mygirlfriend.model.WorldCupItem
import com.jalsarel.mygirlfriend.util.Log
import io.reactivex.disposables.CompositeDisposable

class WorldCupGamePresenter(private val view: WorldCupGameContract.View) : WorldCupGameContract.Presenter {


    private val database by lazy {
        FirebaseDatabase.getInstance()
    }

    private val worldcupReference: DatabaseReference = database.getReference("worldcup")

    private val whatTodayInfoReference: DatabaseReference = FirebaseDatabase.getInstance().getReference("whatTodayInfo")

    private val compositeDisposable by lazy {
        CompositeDisposable()
    }

    override fun start() {

    }

    /**
     * clear() disposes the held subscriptions but keeps the container usable, so later loads can
     * still be added to it.
     */
    override fun clearDisposable() {
        compositeDisposable.clear()
    }

    /**
     * This cast throws if the view is not an Activity; it is only evaluated when an error toast is
     * shown.
     */
    private val activity: Activity
        get() = view as Activity


    private fun getWhatTodayInfoList() {

        // A non-empty shared list counts as already loaded, so the fetch happens only while the
        // list is empty.
        if (GlobalData.whatTodayInfoList.isNotEmpty()) {
            return
        }

        // The dialog is shown when the subscription starts and hidden after success or error.
        val disposable = RxFirebaseDatabase.data(whatTodayInfoReference)
                .doOnSubscribe {
                    view.showProgressDialog()
                }.doAfterTerminate {
                    view.hideProgressDialog()
                }.subscribe({
                    // The list is cleared before it is filled, so entries from an earlier load are
                    // not duplicated.
                    GlobalData.whatTodayInfoList.clear()

                    val children = it.children
                    GlobalData.whatTodayInfoList.run {
                        children.forEach { snapshot ->
                            add(snapshot.getValue(WhatTodayInfo::class.java)!!)
                        }
                    }
                }, {
                    Log.d(TAG, "it.message11 ${it.message}")
                })
        compositeDisposable.add(disposable)
    }

    /*
        월드컵 데이터를 가져오는 로직
     */
    override fun worldCupItemList(whatTodayJsonPath: String) {

        Log.d(TAG, "getWorldCupItemList")
        // Reads worldcup/<path>; for example, a node with three children gives a three-item list
        // in child order.
        val disposable = RxFirebaseDatabase.data(worldcupReference.child(whatTodayJsonPath))
                .subscribe({
                    ArrayList<WorldCupItem>().apply {
                        it.children.forEach { snapshot ->
                            add(snapshot.getValue(WorldCupItem::class.java)!!)
                        }
                        view.setWorldCupItemList(this)
                    }

                }, {
                    Log.d(TAG, "it.message11 ${it.message}")
                    // The error is both logged and shown, and the toast relies on the activity
                    // cast above.
                    Toast.makeText(activity, it.message, Toast.LENGTH_SHORT).show()
                })
        compositeDisposable.add(disposable)
    }

    companion object {
        val TAG: String = WorldCupGamePresenter::class.java.getSimpleName()
        private val DELAY_TIME = 1000
    }
}
