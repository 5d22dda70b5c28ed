/*
 * Exposes the device's current latitude and longitude to Dart over a method channel named
 * "fz_geolocator", using a native geocoding manager. Engine attach creates the channel and routes
 * calls to onMethodCall. Activity attach, or the registerWith path, stores the Activity in the
 * companion-level mContext, which each getCurrentPosition call passes to a new GeocodingManager. A
 * location request must arrive after one of those has run, since reading the lateinit context
 * earlier throws. Results reach Dart as a map, and failures as an error with code "0".
 */
package com.example.fz_geolocator

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.Log

import com.example.fz_geolocator.bean.Latlng
import com.example.fz_geolocator.location.GoogleGeocoding.SiLoOption
import com.example.fz_geolocator.location.IGeocoding.ISiLoResponseListener

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar

class FzGeolocatorPlugin: FlutterPlugin, MethodCallHandler,ActivityAware {
  override fun onDetachedFromActivity() {
    Log.e("mqd","onDetachedFromActivity")
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    Log.e("mqd","onReattachedToActivityForConfigChanges")
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    Log.e("mqd","onAttachedToActivity:${binding}")
    // Fills the shared context that getCurrentPosition reads; the detach hooks only log, so this
    // reference is never cleared.
    mContext = binding.activity
  }

  override fun onDetachedFromActivityForConfigChanges() {
    Log.e("mqd","onDetachedFromActivityForConfigChanges")
  }

  /// The MethodChannel that handles the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the plugin is detached from the Flutter Engine
  private lateinit var channel : MethodChannel
  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "fz_geolocator")
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    if (call.method == "getPlatformVersion") {
      result.success("Android ${Build.VERSION.RELEASE}")
    }else if (call.method == "getCurrentPosition"){
      // Each call builds its own option and manager, so concurrent requests do not share state.
      val geoOption: GeocodingManager.GeoOption = GeocodingManager.GeoOption().setGeoType(0).setOption(SiLoOption().setGpsFirst(false))
      val geocodingManager = GeocodingManager(mContext,geoOption)
      // onSuccess replies and then calls stop on the manager; onFail replies without calling stop.
      geocodingManager.start(object :ISiLoResponseListener{
        override fun onSuccess(latlng: Latlng) {
          // The standard codec turns a HashMap into a Dart Map, so a fix at 31.2, 121.5 arrives as
          // {latitude: 31.2, longitude: 121.5}.
          val hashMap = HashMap<String,Any>()
          hashMap["latitude"] = latlng.latitude
          hashMap["longitude"] = latlng.longitude
          result.success(hashMap)
          geocodingManager.stop()
        }

        override fun onFail(msg: String) {
          // The failure text is sent as both the message and the details.
          result.error("0",msg,msg)
        }

      })

    } else {
      result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Only the handler is cleared; the channel field is replaced on the next engine attach.
    channel.setMethodCallHandler(null)
  }

  companion object {
    /**
     * Shared by every plugin instance, including the one registerWith creates.
     */
    lateinit var mContext : Context
    @JvmStatic
    fun registerWith(registrar: Registrar) {
      // No onAttachedToEngine runs on this path, so it builds its own channel and takes the
      // context straight from the registrar's activity.
      Log.e("mqd","registerWith")
      val activity: Activity = registrar.activity()
      mContext = activity
      val channel = MethodChannel(registrar.messenger(), "fz_geolocator")
      channel.setMethodCallHandler(FzGeolocatorPlugin())
    }
  }
}
