/*
 * Shows a dialog with a button for each bracket size that the item list can fill, plus a cancel
 * button. The Builder makes the dialog and sets its listeners, and the size buttons are built in
 * onCreate, which runs on the first show. A size button dismisses the dialog and passes the size
 * to okListener. The cancel button and a back press both reach cancelListener with
 * BUTTON_NEGATIVE.
 */
package com.jalsarel.mygirlfriend.popup

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import com.jalsarel.mygirlfriend.R
import com.jalsarel.mygirlfriend.model.WorldCupItem
import com.jalsarel.mygirlfriend.ui.game.WorldCupGameActivity

/**
 * Asks for the bracket size of a world cup; only the sizes the item list can fill are offered.
 */
class BattleDialog(context: Context, private val list: List<WorldCupItem>) : Dialog(context) {
    companion object {
        val TAG: String = BattleDialog::class.java.simpleName
        /**
         * The sizes are checked in this order, so the buttons appear in the order of this array.
         */
        val GAME_SIZES = intArrayOf(WorldCupGameActivity.GAME_TYPE_SIZE_4, WorldCupGameActivity.GAME_TYPE_SIZE_8,
                WorldCupGameActivity.GAME_TYPE_SIZE_16, WorldCupGameActivity.GAME_TYPE_SIZE_32,
                WorldCupGameActivity.GAME_TYPE_SIZE_64, WorldCupGameActivity.GAME_TYPE_SIZE_128)
    }

    var okListener: ((Dialog, Int) -> Unit)? = null
    var cancelListener: ((Dialog, Int) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        // The window background is made transparent, so only the layout draws the dialog's
        // background.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_battle)
        window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

        // One button for each size that does not take more items than the list holds.
        val sizeLayout = findViewById<LinearLayout>(R.id.size_layout)
        // A list of n items gets a button for each size no larger than n. A list smaller than
        // every size gets only the cancel button.
        GAME_SIZES.filter { it <= list.size }.forEach { size ->
            sizeLayout.addView(Button(context).apply {
                text = size.toString() + context.getString(R.string.worldcup_game_round)
                setOnClickListener {
                    dismiss()
                    // The dialog is already dismissed when the listener gets it together with the
                    // chosen size.
                    okListener?.invoke(this@BattleDialog, size)
                }
            })
        }
        findViewById<Button>(R.id.cancel_button).setOnClickListener {
            // dismiss does not fire the cancel listener set below, so this path reports the cancel
            // only once.
            dismiss()
            cancelListener?.invoke(this, DialogInterface.BUTTON_NEGATIVE)
        }
        // A back press cancels the dialog like its cancel button.
        setOnCancelListener { cancelListener?.invoke(this, DialogInterface.BUTTON_NEGATIVE) }
    }

    class Builder(context: Context, list: List<WorldCupItem>) {
        /**
         * The Builder makes the dialog at once, so each setter changes this one dialog. The
         * listeners are read only when a button is pressed.
         */
        val dialog = BattleDialog(context, list)

        /** which is the chosen bracket size. */
        fun setOnOkClickListener(l: ((Dialog, Int) -> Unit)): Builder {
            dialog.okListener = l
            return this
        }

        fun setOnCancelClickListener(l: ((Dialog, Int) -> Unit)): Builder {
            dialog.cancelListener = l
            return this
        }

        fun setCancelable(cancelable: Boolean): Builder {
            dialog.setCancelable(cancelable)
            return this
        }

        fun show(): BattleDialog {
            dialog.show()
            return dialog
        }
    }
}
