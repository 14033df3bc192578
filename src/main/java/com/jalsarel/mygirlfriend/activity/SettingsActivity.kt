/*
 * Shows the settings screen. A switch mirrors whether the notification bar is on and turns it on
 * or off through Sap_Func, and a button opens the terms of use.
 */
package com.jalsarel.mygirlfriend.activity

import android.os.Bundle
import android.widget.Button
import android.widget.CompoundButton
import androidx.appcompat.app.AppCompatActivity
import com.byappsoft.sap.utils.Sap_Func
import com.jalsarel.mygirlfriend.R
import com.jalsarel.mygirlfriend.util.ActivityUtil

/**
 * 설정: the notification bar on/off, as the drawer's menu switches it, and the terms of use.
 */
class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        val notiSwitch = findViewById<CompoundButton>(R.id.notiSwitch)
        // The switch takes its state from the stored setting before its listener is attached, so
        // filling it in here neither updates nor cancels the bar.
        notiSwitch.isChecked = Sap_Func.isNotiBarState(applicationContext)
        notiSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                Sap_Func.notiUpdate(applicationContext)
            } else {
                Sap_Func.notiCancel(applicationContext)
            }
        }
        findViewById<Button>(R.id.termsButton).setOnClickListener { ActivityUtil.startTermsOfUseActivity(this) }
    }
}
