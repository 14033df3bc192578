/*
 * Shows a dialog where the user builds an amount and checks it against a balance held as a string
 * in `count`. The four increment buttons add 1, 10, 50 or 100 to the number already in the edit
 * field. OK parses both values and, only if the amount fits the balance, dismisses the dialog and
 * calls `okListener`. Callers configure the dialog through the nested `Builder` before `show()`,
 * which triggers `onCreate`.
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
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.jalsarel.mygirlfriend.R
import com.jalsarel.mygirlfriend.util.Log

open class HartDialog (context: Context) : Dialog(context), View.OnClickListener {
    companion object {
        val TAG: String = NickNameDialog::class.java.simpleName
        private val REQUIRED = "내용을 입력해주세요."
    }

    /**
     * Called after dismissal with this dialog and BUTTON_POSITIVE, only once the amount check in
     * onClick passes.
     */
    var okListener: ((Dialog, Int) -> Unit)? = null
    var noListener: ((Dialog, Int) -> Unit)? = null
    /**
     * Balance as a decimal string, read twice: once in onCreate for the label and again at each OK
     * click for the check. When it is null, the balance counts as 0.
     */
    var count : String? = null

    /**
     * Lazy, so the lookup runs on first access; that access must come after setContentView in
     * onCreate, or findViewById returns null and the cast throws.
     */
    val hartEditText by lazy { findViewById(R.id.hart_name_edit) as EditText }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The Android framework requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        // Replaces the default window background with a transparent one, so only what the layout
        // draws is visible.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_hart)
        // Applied after setContentView: the dialog spans the full screen width and its height
        // wraps the content.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

        val hartCountTextView = findViewById(R.id.hart_count_textView) as TextView
        // When count is null the text view keeps whatever text the layout gives it.
        count?.let {
            hartCountTextView.text = it
        }
        val okButton = findViewById(R.id.ok_button) as Button
        val noButton = findViewById(R.id.no_button) as Button
        val hart01Button = findViewById(R.id.hart01Button) as Button
        val hart10Button = findViewById(R.id.hart10Button) as Button
        val hart50Button = findViewById(R.id.hart50Button) as Button
        val hart100Button = findViewById(R.id.hart100Button) as Button

        // All six buttons share this dialog as their listener; onClick tells them apart by view
        // id.
        hart01Button.setOnClickListener(this)
        hart10Button.setOnClickListener(this)
        hart50Button.setOnClickListener(this)
        hart100Button.setOnClickListener(this)
        okButton.setOnClickListener(this)
        noButton.setOnClickListener(this)

    }

    /**
     * An empty field gives 0; otherwise the whole text is parsed, so "25" gives 25.
     */
    public  fun getInputHart() : Long {
        return if (hartEditText.text.toString().length != 0)
            hartEditText.text.toString().toLong()
        else
            0
    }
    override fun onClick(v: View) {
        if (v.id == R.id.ok_button && okListener != null) {
            val myHart = if (count != null)
                count!!.toLong()
            else
                0L

            Log.d(TAG, "onClick myHart : $myHart")
            Log.d(TAG, "onClick getInputHart : ${getInputHart()}")

            // With a balance of "30": an input of 30 passes because equality is allowed, but 50
            // shows the toast and leaves the dialog open. A null or "0" balance refuses every
            // amount, including 0.
            if (myHart <= 0 || getInputHart() > myHart) {
                Toast.makeText(context, "하트가 부족합니다.", Toast.LENGTH_SHORT).show()
                return
            }

            // The dialog is already dismissed when okListener runs; the callback can still read
            // getInputHart().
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
        else if (v.id == R.id.hart01Button) {
            // The increments accumulate on the current value: "10" plus the 10 button gives "20",
            // and an empty field starts from 0.
            hartEditText.setText((getPlus() + 1).toString())
        }
        else if (v.id == R.id.hart10Button) {
            hartEditText.setText((getPlus() + 10).toString())
        }
        else if (v.id == R.id.hart50Button) {
            hartEditText.setText((getPlus() + 50).toString())
        }
        else if (v.id == R.id.hart100Button) {
            hartEditText.setText((getPlus() + 100).toString())
        }
    }

    // Current amount in the input field, 0 when empty
    fun getPlus() : Long {
        if (hartEditText.text.isEmpty()) {
            return 0
        }
        else {
            return hartEditText.text.toString().toLong()
        }
    }

    /**
     * Creates the dialog at once; each setter changes that one instance and returns the builder
     * for chaining, and show() displays and returns it.
     */
    class Builder(context: Context) {
        val dialog: HartDialog

        init {
            this.dialog = HartDialog(context)
        }


        fun setOkListener(l: ((Dialog, Int) -> Unit)): Builder {
            dialog.okListener = l
            return this
        }

        fun setNoListener(l: ((Dialog, Int) -> Unit)): Builder {
            dialog.noListener = l
            return this
        }

        fun setOnDissmiss(l: ((Dialog) -> Unit)): Builder {
            // The listener's own parameter is ignored; the callback receives the builder's dialog,
            // which is the same instance.
            dialog.setOnDismissListener { dialog -> l.invoke(this.dialog)}
            return this
        }

        fun setCancelable(canceleable: Boolean): Builder {
            dialog.setCancelable(canceleable)
            return this
        }

        /**
         * Setting this after show() still affects the OK check, but not the label that onCreate
         * already filled.
         */
        fun setHart(count: String): Builder {
            dialog.count = count
            return this
        }

        fun show(): HartDialog {
            dialog.show()
            return dialog
        }
    }
}
