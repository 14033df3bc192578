/*
 * Shows two web pages, one in each WebView, on a single screen and closes the screen when the OK
 * button is tapped.
 */
package com.jalsarel.mygirlfriend.termsof

import android.os.Bundle
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.jalsarel.mygirlfriend.R
import kotlinx.android.synthetic.main.activity_terms_of_use.*

class TermsOfUseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms_of_use)


        // A plain WebViewClient makes each WebView load the pages itself, so links open inside the
        // view and not in an external browser.
        webView.webViewClient = WebViewClient()
        webView2.webViewClient = WebViewClient()


        // JavaScript is switched on for both views, so scripts in the loaded pages can run.
        webView.settings.javaScriptEnabled = true
        webView2.settings.javaScriptEnabled = true


        // 개인정보 보호 방침 주소
        webView.loadUrl("http://terms.example/WhatToDayServer/woo_privacy.jsp")
        // 이용약관 주소
        webView2.loadUrl("http://terms.example/WhatToDayServer/woo_clause.jsp");


        // The button only calls finish(), so this screen stores no record that the terms were
        // accepted.
        okButton.setOnClickListener {
            finish()
        }

    }
}
