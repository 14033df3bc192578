/*
 * Asks for a nickname in a two-button dialog. OK rejects empty text by flagging the field and
 * keeping the dialog open; otherwise it dismisses the dialog and calls `okListener`, which can
 * read the text with `getNickName()`. The no button dismisses and calls `noListener`. The nested
 * `Builder` sets listeners and cancel behaviour before `show()`.
 */
package com.jalsarel.mygirlfriend.popup

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.graphics.drawable.ColorDrawable
import android.widget.Button
import android.widget.EditText
import com.jalsarel.mygirlfriend.R

open class NickNameDialog(context: Context) : Dialog(context), View.OnClickListener {
    companion object {
        val TAG: String = NickNameDialog::class.java.simpleName
        private var REQUIRED = "내용을 입력해주세요."
    }

    var okListener: ((Dialog, Int) -> Unit)? = null
    var noListener: ((Dialog, Int) -> Unit)? = null

    /**
     * Lazy lookup; valid only after onCreate has set the content view.
     */
    val nickNameEditText by lazy { findViewById(R.id.nick_name_edit) as EditText }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_nick_name)
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

        val okButton = findViewById(R.id.ok_button) as Button
        val noButton = findViewById(R.id.no_button) as Button

        okButton.setOnClickListener(this)
        noButton.setOnClickListener(this)
    }

    /**
     * Returns the text exactly as typed, surrounding spaces included; it can still be read after
     * dismiss().
     */
    public  fun getNickName() : String {
        return nickNameEditText.text.toString()
    }


    override fun onClick(v: View) {
        // OK is acted on only when okListener is set. Only zero length is rejected, so a name made
        // only of spaces passes.
        if (v.id == R.id.ok_button && okListener != null) {
            if (nickNameEditText.text.toString().length == 0) {
                // Shows REQUIRED as the field's error; no dismissal and no listener call.
                nickNameEditText.setError(REQUIRED)
                return
            }

            // Dismissed before okListener runs, so the callback sees a closed dialog.
            dismiss()
            if (okListener != null) {
                okListener!!.invoke(this, DialogInterface.BUTTON_POSITIVE)
            }
        } else if (v.id == R.id.no_button) {
            dismiss()
            if (noListener != null) {
                noListener!!.invoke(this, DialogInterface.BUTTON_NEGATIVE)
            }
        }
    }

    /**
     * Creates the dialog immediately; setters mutate it and return the builder for chaining.
     */
    class Builder (context: Context) {
        val dialog: NickNameDialog

        init {
            this.dialog = NickNameDialog(context)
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
            // The callback always receives the builder's dialog, not the parameter passed to the
            // dismiss listener.
            dialog.setOnDismissListener { dialog -> l.invoke(this.dialog)}
            return this
        }

        fun setCancelable(canceleable: Boolean): Builder {
            dialog.setCancelable(canceleable)
            return this
        }

        fun show(): NickNameDialog {
            dialog.show()
            return dialog
        }
    }
}
