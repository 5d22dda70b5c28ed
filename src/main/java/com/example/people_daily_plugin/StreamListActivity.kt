/*
 * Lists news titles for a recommendation key and opens the tapped item's page in
 * StreamDetailActivity. onCreate sets up the list, then asks the MediumReporter service for the
 * stream once. The response callback fills urls and the adapter together, so a row's position
 * finds its page.
 */
package com.example.people_daily_plugin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Toast

import com.dm.mdstream.internal.MediumReporter
import com.dm.mdstream.internal.StCallback

import org.json.JSONArray

import java.io.IOException

/**
 * Shows the news of the extra recommend_key under the title recommend_name; a tap opens the item's page.
 */
class StreamListActivity : Activity() {
  /**
   * Filled in the same order as the adapter's rows, so urls[position] is the page of the tapped
   * row.
   */
  private val urls = ArrayList<String>()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_stream_list)
    setTitle(intent.getStringExtra("recommend_name"))
    val adapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1)
    val list = findViewById<ListView>(R.id.stream_list)
    list.adapter = adapter
    list.setOnItemClickListener { _, _, position, _ ->
      startActivity(Intent(this, StreamDetailActivity::class.java).putExtra("detailsH5Url", urls[position]))
    }
    // One request, made once per onCreate; no further items are fetched.
    MediumReporter.getInstance().serviceProvider
            .streamingListData(intent.getStringExtra("recommend_key"), 0, 20, 0, object : StCallback<String> {
              override fun onFailure(e: IOException) {
                // A failed request shows its message and leaves the list empty.
                Toast.makeText(this@StreamListActivity, e.message, Toast.LENGTH_SHORT).show()
              }

              override fun onResponse(response: String, offsetPlusValue: Int) {
                // The response must be a JSON array of objects with detailsH5Url and title; a
                // missing key throws JSONException.
                val items = JSONArray(response)
                for (i in 0 until items.length()) {
                  val item = items.getJSONObject(i)
                  urls.add(item.getString("detailsH5Url"))
                  adapter.add(item.getString("title"))
                }
              }
            })
  }
}
