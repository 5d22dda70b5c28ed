package com.example.people_daily_plugin

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Shows the page of the extra detailsH5Url.
 */
class StreamDetailActivity : Activity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The layout must contain R.id.stream_web.
    setContentView(R.layout.activity_stream_detail)
    val web = findViewById<WebView>(R.id.stream_web)
    // Keeps redirects and links in this screen instead of handing them to a browser.
    web.webViewClient = WebViewClient()
    web.loadUrl(intent.getStringExtra("detailsH5Url"))
  }
}
