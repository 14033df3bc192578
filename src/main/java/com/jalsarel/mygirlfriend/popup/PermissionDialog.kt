/*
 * Shows a two-button confirmation dialog without a title, with a transparent background and full
 * screen width. Either button dismisses it first and then calls the matching listener if one is
 * set. The nested `Builder` assigns the listeners, dismiss callback and cancel behaviour on one
 * instance before `show()`.
 */
package com.jalsarel.mygirlfriend.popup

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import com.jalsarel.mygirlfriend.R

class PermissionDialog(context: Context) : Dialog(context), View.OnClickListener {
    companion object {
        val TAG: String = PermissionDialog::class.java.simpleName
    }

    var okListener: ((Dialog, Int) -> Unit)? = null
    var noListener: ((Dialog, Int) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_permission)
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

        // The generic findViewById returns the typed view directly, so no cast is needed.
        val okButton = findViewById<Button>(R.id.ok_button)
        val noButton = findViewById<Button>(R.id.no_button)

        okButton.setOnClickListener(this)
        noButton.setOnClickListener(this)
    }

    /**
     * Dismissal is unconditional, so the dialog closes even when no listener is set for the
     * pressed button.
     */
    override fun onClick(v: View) {
        dismiss()
        // The two id checks are independent ifs, but a view has a single id, so at most one
        // listener runs per click.
        if (v.id == R.id.ok_button && okListener != null) {
            okListener!!.invoke(this, DialogInterface.BUTTON_POSITIVE)
        }
        if (v.id == R.id.no_button && noListener != null) {
            noListener!!.invoke(this, DialogInterface.BUTTON_NEGATIVE)
        }
    }

    /**
     * Builds the dialog at construction; each setter returns the builder so calls chain up to
     * show().
     */
    class Builder (context: Context) {
        val dialog: PermissionDialog

        init {
            this.dialog = PermissionDialog(context)
        }


        fun setOkListener(l: ((Dialog, Int) -> Unit)) : Builder {
            dialog.okListener = l
            return this
        }

        fun setNoListener(l: ((Dialog, Int) -> Unit)): Builder {
            dialog.noListener = l
            return this
        }

        fun setOnDissmiss(l: ((Dialog) -> Unit)): Builder {
            // The callback receives the builder's dialog, which is the same object the dismiss
            // listener is attached to.
            dialog.setOnDismissListener { dialog -> l.invoke(this.dialog)}
            return this
        }

        fun setCancelable(canceleable: Boolean): Builder {
            dialog.setCancelable(canceleable)
            return this
        }

        fun show(): PermissionDialog {
            dialog.show()
            return dialog
        }
    }
}
