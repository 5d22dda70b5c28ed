package com.example.people_daily_plugin

/**
 * Method names the plugin invokes on Dart over the "people_daily_plugin" channel.
 */
object ChannelContants {
  /**
   * Values must match the method names the Dart side handles.
   */
  const val error = "error"
  const val streamlist = "streamlist"
}
