/*
 * Robolectric tests drive MainActivity against the database and sign-in replacements used in these
 * tests. Each test goes through launch, which grants the storage permissions, signs in the given
 * user, keeps that user's database node in userRef, builds the activity and drains the main
 * looper. The helpers then read results back: user() re-reads the stored record, header() reads a
 * drawer header text, next() takes the next started intent and list() gives the current tab's
 * laid-out RecyclerView. Tests write to the database or click views, idle the looper again, and
 * check both the stored record and the screen.
 */
package com.jalsarel.mygirlfriend.ui.main

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper.getMainLooper
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.byappsoft.sap.utils.Sap_Func
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.jalsarel.mygirlfriend.R
import com.jalsarel.mygirlfriend.SecondActivty
import com.jalsarel.mygirlfriend.ranking.WorldcupItemRankingActivity
import com.jalsarel.mygirlfriend.util.WhatTodayGameInfo
import com.jalsarel.mygirlfriend.activity.SettingsActivity
import com.jalsarel.mygirlfriend.activity.ShowProfileActivity
import com.jalsarel.mygirlfriend.auth.SignInActivity
import com.jalsarel.mygirlfriend.model.GlobalData
import com.jalsarel.mygirlfriend.model.User
import com.jalsarel.mygirlfriend.model.WhatTodayInfo
import com.jalsarel.mygirlfriend.model.WorldCupItem
import com.jalsarel.mygirlfriend.read
import com.jalsarel.mygirlfriend.signInUser
import com.jalsarel.mygirlfriend.termsof.TermsOfUseActivity
import com.jalsarel.mygirlfriend.ui.game.WorldCupGameActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Set only by launch, so user() called before any launch throws
     * UninitializedPropertyAccessException; each later launch points it at the newly signed-in
     * user.
     */
    private lateinit var userRef: DatabaseReference

    private fun launch(user: User): ActivityController<MainActivity> {
        // Granted on the application before the activity exists, so the permissions are already
        // held at its first lifecycle call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        userRef = signInUser(user)
        // the seeded pictures, which other tests' folders don't hold
        System.setProperty("stubs.storage.dir", java.io.File("../stubs/data/storage").absolutePath)
        // setup() runs create, start, postCreate, resume and visible in order.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Work posted to the main looper during setup runs here, so the test's first assertion
        // sees its effects.
        shadowOf(getMainLooper()).idle()
        return controller
    }

    private fun start(user: User) = launch(user).get()

    /**
     * Reads the record again on every call, so each assertion sees the latest stored value; !!
     * fails the test when the node holds nothing.
     */
    private fun user() = read(userRef, User::class.java)!!

    /**
     * Header view 0 of the NavigationView holds the nickname, heart and level-score texts checked
     * below.
     */
    private fun MainActivity.header(id: Int) = findViewById<NavigationView>(R.id.nav_view).getHeaderView(0).findViewById<TextView>(id).text.toString()

    /**
     * Robolectric removes the intent it returns, so each call gives the next started activity, or
     * null when none is left.
     */
    private fun MainActivity.next() = shadowOf(this).nextStartedActivity

    private fun MainActivity.list(): RecyclerView {
        // Assumes the fragment list order matches the pager's page index and that each page's root
        // view is a RecyclerView; otherwise the cast fails.
        val recyclerView = supportFragmentManager.fragments[findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewpager).currentItem].view as RecyclerView
        // Measuring and laying out at 1000 by 4000 makes the RecyclerView create its rows; without
        // it getChildAt(0) returns null.
        recyclerView.measure(0, 0)
        recyclerView.layout(0, 0, 1000, 4000)
        return recyclerView
    }

    @Test
    fun joinBonusIsGivenOnceAndTheHeaderShowsTheUser() {
        // A user record with no hearts, level score or join flag: the first launch must add
        // JOIN_HART, set join and show 500 hearts.
        val activity = start(User("kim", "kim@gmail.com"))
        assertEquals(MainActivity.JOIN_HART.toLong(), user().hart)
        assertTrue(user().join)
        assertEquals("닉네임 : kim", activity.header(R.id.nick_textView))
        assertEquals("하트 : 500", activity.header(R.id.hartTextView))
        assertEquals("레벨 점수 0", activity.header(R.id.levelScoreTextView))
        // A second screen for the same user finds join already set, so hearts stay at 500 instead
        // of doubling.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(getMainLooper()).idle()
        assertEquals(500L, user().hart)

        // launch rebinds userRef to this user; a name of anonymous with an empty email gets no
        // bonus and keeps 0 hearts.
        start(User("anonymous", ""))
        assertEquals(0L, user().hart)
    }

    @Test
    fun nicknameChangeMovesFiftyHeartsToLevelScore() {
        // The arguments after the email are hearts, level score and the join flag, so the join
        // bonus is not involved here.
        val activity = start(User("kim", "kim@gmail.com", 0, 0, true))
        val settings = activity.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0).findViewById<ImageView>(R.id.settingIamgeVIew)
        settings.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // An empty nickname is refused and the dialog stays open.
        dialog.findViewById<Button>(R.id.ok_button).performClick()
        assertTrue(dialog.isShowing)
        dialog.findViewById<EditText>(R.id.nick_name_edit).setText("lee")
        dialog.findViewById<Button>(R.id.ok_button).performClick()
        shadowOf(getMainLooper()).idle()
        // With 0 hearts the rename to lee is refused with a toast and the stored name stays kim.
        assertEquals("하트가 부족합니다.", ShadowToast.getTextOfLatestToast())
        assertEquals("kim", user().username)

        // Written straight to the database; idling lets the screen's listener see 80 hearts before
        // the next attempt. 80 minus 50 leaves 30 hearts, and level score goes from 0 to 50.
        userRef.child("hart").setValue(80)
        shadowOf(getMainLooper()).idle()
        settings.performClick()
        // The second settings click opens a new dialog, so the latest one is fetched again.
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.nick_name_edit).setText("lee")
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.ok_button).performClick()
        shadowOf(getMainLooper()).idle()
        assertEquals("lee", user().username)
        assertEquals(30L, user().hart)
        assertEquals(50L, user().levelScore)
        assertEquals("닉네임 : lee", activity.header(R.id.nick_textView))
    }

    private fun huvleButton(text: String): Button {
        val buttons = ArrayList<android.view.View>()
        // Android matches text the view contains, ignoring case, so single() throws unless exactly
        // one view in the dialog contains the text.
        ShadowDialog.getLatestDialog().window!!.decorView.findViewsWithText(buttons, text, android.view.View.FIND_VIEWS_WITH_TEXT)
        return buttons.single() as Button
    }

    @Test
    fun pausedScreenCatchesUpOnResume_destroyedOneStopsListening() {
        // While paused, the header keeps showing 0 hearts after the database changes to 70; resume
        // brings it to 70.
        val controller = launch(User("kim", "kim@gmail.com", 0, 0, true))
        val activity = controller.get()
        controller.pause()
        userRef.child("hart").setValue(70)
        shadowOf(getMainLooper()).idle()
        assertEquals("하트 : 0", activity.header(R.id.hartTextView))
        controller.resume()
        shadowOf(getMainLooper()).idle()
        assertEquals("하트 : 70", activity.header(R.id.hartTextView))

        // GlobalData's list is shared across screens; its size is recorded so that, after destroy,
        // a new item under worldcup/today_in_animal leaving it unchanged shows the listener was
        // removed.
        val items = GlobalData.firebaseWorldcupItemList.size
        controller.pause().stop().destroy()
        FirebaseDatabase.getInstance().reference.child("worldcup/today_in_animal/new").setValue(WorldCupItem().apply { id = "new" })
        shadowOf(getMainLooper()).idle()
        assertEquals(items, GlobalData.firebaseWorldcupItemList.size)
    }

    @Test
    fun drawerMenuOpensEachItem() {
        val activity = start(User("kim", "kim@gmail.com", 0, 0, true))
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        // performIdentifierAction with flags 0 runs the item's action as a tap would, without
        // opening the drawer.
        menu.performIdentifierAction(R.id.nav_huvle, 0)
        huvleButton("ON").performClick()
        shadowOf(getMainLooper()).idle()
        assertTrue(Sap_Func.isNotiBarState(activity))
        menu.performIdentifierAction(R.id.nav_huvle, 0)
        huvleButton("OFF").performClick()
        assertFalse(Sap_Func.isNotiBarState(activity))
        menu.performIdentifierAction(R.id.nav_setting, 0)
        // Each next() consumes one intent, so the three checks match the settings, info and
        // sign-out items in order.
        assertEquals(SettingsActivity::class.java.name, activity.next().component!!.className)
        menu.performIdentifierAction(R.id.nav_info, 0)
        assertEquals(TermsOfUseActivity::class.java.name, activity.next().component!!.className)
        // Sign-out must clear the signed-in user, start SignInActivity and finish this screen.
        menu.performIdentifierAction(R.id.nav_sign_out, 0)
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(SignInActivity::class.java.name, activity.next().component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backClosesTheDrawerThenTheExitDialogFinishes() {
        val activity = start(User("kim", "kim@gmail.com", 0, 0, true))
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        // false skips the animation, so the drawer is open at once without advancing the looper.
        drawer.openDrawer(GravityCompat.START, false)
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        // An open drawer takes the first Back: no exit dialog yet.
        val shown = ShadowDialog.getShownDialogs().size
        activity.onBackPressed()
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
        drawer.closeDrawer(GravityCompat.START, false)
        // With the drawer closed, Back shows the exit AlertDialog, and its positive button
        // finishes the activity.
        activity.onBackPressed()
        val exit = ShadowDialog.getLatestDialog() as AlertDialog
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pointsAddToHeartsAndAreRecorded() {
        // Starts at 10 hearts; adding 30 points gives 40.
        val activity = start(User("kim", "kim@gmail.com", 10, 0, true))
        activity.takWithdrawPoints(userRef, 30)
        // A top-level points node beside the users; pointSave pushes one record there with the
        // user's key, the amount, the type and a timestamp.
        val pointsRef = userRef.root.child("points")
        activity.pointSave(pointsRef, 30)
        shadowOf(getMainLooper()).idle()
        assertEquals(40L, user().hart)
        // The node maps push keys to records; single() requires exactly one record.
        val points = read(pointsRef, Map::class.java)!!.values.single() as Map<*, *>
        assertEquals(userRef.key, points["uid"])
        assertEquals(30L, points["point"])
        assertEquals("TNKPOINT", points["type"])
        assertTrue(points["timestamp"] is Long)
    }

    @Test
    fun tabsShowTheItemsAndOpenTheirScreens() {
        val activity = start(User("kim", "kim@gmail.com", 0, 0, true))
        // Page 0 is the world-cup tab, whose row count must equal the shared list's size.
        val worldcup = activity.list()
        assertEquals(GlobalData.firebaseWorldcupItemList.size, worldcup.adapter!!.itemCount)
        assertTrue(worldcup.adapter!!.itemCount > 1)
        // For each button, tapping the first row opens a choice dialog; the button's click starts
        // one screen, and the intents come back in the order game, ranking, ideal type.
        val opened = listOf(R.id.game_button, R.id.ranking_button, R.id.ideal_type_button).map {
            worldcup.getChildAt(0).performClick()
            ShadowDialog.getLatestDialog().findViewById<Button>(it).performClick()
            shadowOf(getMainLooper()).idle()
            activity.next()
        }
        assertEquals(listOf(WorldCupGameActivity::class.java, WorldcupItemRankingActivity::class.java, SecondActivty::class.java).map { it.name },
                opened.map { it.component!!.className })
        // The game screen gets the same today_in_animal path that the world-cup items are read
        // from.
        assertEquals("today_in_animal", (opened[0].getSerializableExtra("INFO") as WhatTodayInfo).whatTodayJsonPath)
        assertEquals(GlobalData.firebaseWorldcupItemList[0].id, (opened[2].getSerializableExtra("item") as WhatTodayGameInfo).id)

        // Tab 1 is the ranking list; its first row must hold the item with the highest score, so
        // the ranking is ordered by score, highest first.
        activity.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        shadowOf(getMainLooper()).idle()
        val ranking = activity.list()
        ranking.getChildAt(0).findViewById<ImageView>(R.id.imageView).performClick()
        val profile = activity.next()
        assertEquals(ShowProfileActivity::class.java.name, profile.component!!.className)
        val top = profile.getSerializableExtra("WORLDCUP_ITEM") as WorldCupItem
        assertEquals(GlobalData.firebaseWorldcupItemList.maxOf { it.score }, top.score)
    }
}
