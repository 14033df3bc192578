/*
 * Shows a simple two-button dialog. The Builder fills the title, the message and two optional
 * listeners, and show() runs onCreate, which inflates the layout, applies the texts and routes
 * both buttons to onClick. A click always dismisses first, then calls the matching listener with
 * the dialog as receiver and BUTTON_POSITIVE or BUTTON_NEGATIVE.
 */
package com.jalsarel.mygirlfriend.popup

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView

import com.jalsarel.mygirlfriend.R

open class DefaultDialog(context: Context) : Dialog(context), View.OnClickListener {

    /**
     * Null hides the title view; onCreate is the only place it is read, so it must be set before
     * show().
     */
    var title: String? = null
    /**
     * Null leaves the message view with whatever text the layout gives it.
     */
    var message: String? = null
    /**
     * Optional; when it is null, the ok click only dismisses.
     */
    var okListener: (Dialog.(Int) -> Unit)? = null
    var noListener: (Dialog.(Int) -> Unit)? = null

    companion object {
        /**
         * Holds the simple class name, "DefaultDialog".
         */
        val TAG: String = DefaultDialog::class.java.simpleName
    }

    class Builder(context: Context) {
        val dialog: DefaultDialog

        init {
            dialog = DefaultDialog(context)
        }

        fun setTitle(title: String): Builder {
            dialog.title = title
            return this
        }

        fun setMessage(message: String): Builder {
            dialog.message = message
            return this
        }

        fun setOkListener(l: Dialog.(Int) -> Unit): Builder {
            dialog.okListener = l
            return this
        }

        fun setNoListener(l: Dialog.(Int) -> Unit): Builder {
            dialog.noListener = l
            return this
        }

        /**
         * Hands the builder's dialog to the block as receiver; it runs after the ok click, the no
         * click and any other dismissal alike.
         */
        fun setOnDissmiss(l: Dialog.() -> Unit): Builder {
            dialog.setOnDismissListener { l(dialog) }
            return this
        }

        fun setCancelable(canceleable: Boolean): Builder {
            dialog.setCancelable(canceleable)
            return this
        }

        fun show(): DefaultDialog {
            dialog.show()
            return dialog
        }
    }

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Has to come before setContentView, because the platform accepts feature requests only
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window
                .setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_default)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val titleTextView = findViewById(R.id.title_textView) as TextView
        if (title != null) {
            titleTextView.text = title
        } else {
            titleTextView.visibility = View.GONE
        }

        val messageTextView = findViewById(R.id.message_textView) as TextView
        if (message != null) {
            messageTextView.text = message
        }

        val okBtn = findViewById(R.id.ok_button) as Button
        val noBtn = findViewById(R.id.no_button) as Button

        okBtn.setOnClickListener(this)
        noBtn.setOnClickListener(this)
    }

    /**
     * Each branch returns, so at most one listener runs per click, and the dialog is closed even
     * when the matching listener is null.
     */
    override fun onClick(v: View) {
        dismiss()
        if (v.id == R.id.ok_button) {
            if (okListener != null)
                okListener!!.invoke(this@DefaultDialog, DialogInterface.BUTTON_POSITIVE)
            return
        }

        if (v.id == R.id.no_button) {
            if (noListener != null)
                noListener!!.invoke(this@DefaultDialog, DialogInterface.BUTTON_NEGATIVE)
            return
        }
    }


}
