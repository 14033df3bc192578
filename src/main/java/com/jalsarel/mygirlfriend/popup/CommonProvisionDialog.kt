/*
 * Shows a terms-agreement dialog that gates a login choice. The caller sets it up through the
 * nested Builder, whose setters write the protected fields; show() then triggers onCreate, which
 * applies the labels and attaches the click handlers. A login click is accepted only once both
 * provision checkboxes are checked. The dialog may then be dismissed, and the matching listener
 * gets the dialog as receiver and a login type constant. The two terms buttons open
 * TermsOfUseActivity, and the companion's alert reuses the layout as a one-button message box.
 */
package com.jalsarel.mygirlfriend.popup

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast

import com.jalsarel.mygirlfriend.R
import com.jalsarel.mygirlfriend.termsof.TermsOfUseActivity
import com.jalsarel.mygirlfriend.util.WorldCupConstants

open class CommonProvisionDialog(context: Context) : Dialog(context), View.OnClickListener {
    /**
     * Null keeps the layout's own button text; only the two-argument Builder setters assign it.
     */
    protected var googleButtonString: String? = null
    protected var anonymousButtonString: String? = null
    /**
     * Called with the dialog as receiver and GOOGLE_LOGIN_TYPE; when both listeners are null, both
     * login buttons are hidden.
     */
    protected var googleListener: (/*dialog*/Dialog.(/*which*/Int) -> Unit)? = null
    protected var anonymousListener: (/*dialog*/Dialog.(/*which*/Int) -> Unit)? = null
    /**
     * False by default, so an accepted click closes the dialog before the listener runs; true
     * leaves it open.
     */
    protected var isClickDismiss: Boolean = false


    override

    /**
     * Runs once, on the first show(), so labels and button visibility set through the Builder
     * after show() are never applied; the listeners and isClickDismiss are read at click time
     * instead.
     */
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        with(window)
        {
            // A transparent window background leaves only the layout's own drawing visible.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        setContentView(R.layout.dialog_provision_common)
        // Full screen width, with height fitted to the inflated content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // anonymous button
        if(anonymousButtonString != null)
        {
            // A click on the anonymous button reports ANONYMOUS_LOGIN_TYPE.
            val anonymousButton = findViewById(R.id.anonymousButton) as Button
            anonymousButton.text = anonymousButtonString
        }

        // google button
        if(googleButtonString != null)
        {
            val googleButton = findViewById(R.id.googleButton) as Button
            googleButton.text = googleButtonString
        }

        (findViewById(R.id.anonymousButton) as Button).setOnClickListener(this)
        (findViewById(R.id.googleButton) as Button).setOnClickListener(this)

        // When only one listener is set, both buttons stay visible; a click on the other button
        // passes the checkbox test and may dismiss, but calls nothing.
        if (anonymousListener == null && googleListener == null)
        {
            (findViewById(R.id.anonymousButton) as Button).visibility = View.GONE
            (findViewById(R.id.googleButton) as Button).visibility = View.GONE
        }
        (findViewById(R.id.personalInfoAgreementButton) as Button).setOnClickListener { startWebVIew() }
        (findViewById(R.id.termsOfServiceButton) as Button).setOnClickListener { startWebVIew() }
    }

    /**
     * Both terms buttons start the same activity, with no extra telling it which terms to show.
     */
    fun startWebVIew() {
        val intent = Intent(context, TermsOfUseActivity::class.java)
        context.startActivity(intent)
    }

    override fun onClick(v: View) {
        // Both terms must be agreed to: a click with either checkbox unchecked is refused. A
        // refused click shows a toast, keeps the dialog open and runs no listener.
        if(!(findViewById(R.id.provisionCheckBox01) as CheckBox).isChecked || !(findViewById(R.id.provisionCheckBox02) as CheckBox).isChecked) {
            Toast.makeText(context, context.getString(R.string.provision_no_check_message), Toast.LENGTH_SHORT).show()
            return
        }

        // Runs before the listener, so when isClickDismiss is false the listener acts on an
        // already dismissed dialog; calling dismiss() again, as alert's listener does, has no
        // further effect.
        if (!isClickDismiss) {
            dismiss()
        }

        // The two ids are tested separately, and only these two buttons get this handler, so one
        // branch runs per accepted click.
        if(v.id == com.jalsarel.myanimals.R.id.anonymousButton)
        {
            anonymousListener?.invoke(this, WorldCupConstants.ANONYMOUS_LOGIN_TYPE)
        }

        if(v.id == com.jalsarel.myanimals.R.id.googleButton)
        {
            googleListener?.invoke(this, WorldCupConstants.GOOGLE_LOGIN_TYPE)
        }
    }

    /**
     * The dialog is created eagerly, so the setters only fill fields; nothing is inflated until
     * show().
     */
    class Builder(context: Context) {
        val dialog: CommonProvisionDialog = CommonProvisionDialog(context)

        fun setClickDismiss(isClickDismiss: Boolean): Builder {
            dialog.isClickDismiss = isClickDismiss
            return this
        }

        fun setAnonymousListener(l: Dialog.(Int) -> Unit): Builder {
            dialog.anonymousListener = l
            return this
        }

        fun setGoogleListener(l: Dialog.(Int) -> Unit): Builder {
            dialog.googleListener = l
            return this
        }


        /**
         * Unlike the one-argument form, this also relabels the button.
         */
        fun setAnonymousListener(anonymousButtonString: String, l: Dialog.(Int) -> Unit): Builder {
            dialog.anonymousButtonString = anonymousButtonString
            dialog.anonymousListener = l
            return this
        }

        fun setGoogleListener(googleButtonString: String, l: Dialog.(Int) -> Unit): Builder {
            dialog.googleButtonString = googleButtonString
            dialog.googleListener = l
            return this
        }

        fun setOnDismiss(l: Dialog.() -> Unit): Builder {
            // Passes the builder's dialog as receiver, not the DialogInterface the platform hands
            // in.
            dialog.setOnDismissListener { l(dialog) }
            return this
        }

        fun setCancelable(canceleable: Boolean): Builder {
            dialog.setCancelable(canceleable)
            return this
        }

        fun show(): CommonProvisionDialog {
            dialog.show()
            return dialog
        }
    }

    companion object {
        fun alert(context: Context, message: String) {
            // The confirm string labels the anonymous button, and its listener only dismisses the
            // dialog; the message shows above the terms.
            CommonProvisionDialog.Builder(context).setAnonymousListener(context.getString(R.string.confirm)) { dismiss() }.show()
                    .findViewById<TextView>(R.id.provisionMessageText).apply { text = message; visibility = View.VISIBLE }
        }

        /**
         * Resolves the resource with the given context, then delegates to the String form.
         */
        fun alert(context: Context, stringResId: Int) {
            alert(context, context.getString(stringResId))
        }
    }
}
