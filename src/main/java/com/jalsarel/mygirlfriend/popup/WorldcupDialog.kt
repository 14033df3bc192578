/*
 * Shows a full-width popup with a transparent background and three choices. Callers attach one
 * callback per choice, usually through the nested Builder, and then show it. Each click dismisses
 * the dialog first and then runs the matching callback, passing the dialog and a fixed code: 0 for
 * game, 1 for ranking, 2 for ideal type. A choice with no callback set just closes the dialog.
 */
package com.jalsarel.mygirlfriend.popup

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import com.jalsarel.mygirlfriend.R

class WorldcupDialog(context: Context) : Dialog(context), View.OnClickListener {
    /**
     * Runs with code 0 when the game button is pressed; it may stay null.
     */
    var gameListener: ((dlg: Dialog, button: Int) -> Unit)? = null
    var idealTypeListener: ((dlg: Dialog, button: Int) -> Unit)? = null
    var rankingListener: ((dlg: Dialog, button: Int) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The no-title feature must be requested before setContentView, otherwise the platform
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background removes the default dialog frame so the layout's own
        // background shows.
        getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        setContentView(R.layout.dialog_worldcup)
        // Set after the content is attached, so the dialog spans the screen width and is only as
        // tall as its content.
        getWindow()!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT)

        val gameButton = findViewById(R.id.game_button) as Button
        val rankButton = findViewById(com.jalsarel.myanimals.R.id.ranking_button) as Button
        val idealButton = findViewById(R.id.ideal_type_button) as Button
        gameButton.setOnClickListener(this)
        rankButton.setOnClickListener(this)
        idealButton.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // Dismissal comes before dispatch, so the dialog is already closed when a callback runs,
        // or when no callback is set.
        dismiss()

        if (v.id == R.id.game_button) {
            gameListener?.invoke(this, 0)
            return
        }  else if (v.id == com.jalsarel.myanimals.R.id.ranking_button) {
            rankingListener?.invoke(this, 1)
            return
        }  else if (v.id == R.id.ideal_type_button) {
            idealTypeListener?.invoke(this, 2)
            return
        }
    }

    /**
     * Builder class for creating WorldcupDialogs
     */
    class Builder(context: Context) {
        /**
         * Created along with the builder; the setters write straight onto it, so show returns this
         * same instance.
         */
        val dialog: WorldcupDialog = WorldcupDialog(context)

        /**
         * Returns the builder so that calls can be chained.
         */
        fun setGameListener(l: (dlg: Dialog, button: Int) -> Unit) : Builder {
            dialog.gameListener = l
            return this
        }

        fun setRankingListener(l: (dlg: Dialog, button: Int) -> Unit) : Builder {
            dialog.rankingListener = l
            return this
        }

        fun setIdealTypeListener(l: (dlg: Dialog, button: Int) -> Unit) : Builder {
            dialog.idealTypeListener = l
            return this
        }

        /**
         * Shows the dialog.
         *
         * @return The shown WorldcupDialog
         */
        fun show(): WorldcupDialog {
            dialog.show()
            return dialog
        }
    }

    companion object {
        val TAG = DefaultDialog::class.java.simpleName
    }
}
