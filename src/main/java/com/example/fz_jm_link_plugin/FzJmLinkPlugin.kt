package com.example.fz_jm_link_plugin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

import cn.jiguang.api.utils.JCollectionAuth
import cn.jiguang.jmlinksdk.api.JMLinkAPI
import cn.jiguang.jmlinksdk.api.ReplayCallback

import io.flutter.Log
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar

import java.lang.ref.WeakReference

class FzJmLinkPlugin: FlutterPlugin, MethodCallHandler, ActivityAware {
  /**
   * Null until an activity attaches or the registrar constructor runs; setup hands it to the SDK
   * as it stands.
   */
  private var context: Context? = null
  private var channel: MethodChannel? = null
  /**
   * Weak, so the plugin does not keep the activity alive; queryLink returns early once it has been
   * collected.
   */
  private var activity: WeakReference<Activity>? = null

  /**
   * Leaves every field null until the attach hooks fill them.
   */
  constructor() {}

  /**
   * The registrar path sets all three fields at once, since no attach hooks run there.
   */
  constructor(_registrar: Registrar, _channel: MethodChannel, _activity: Activity) {
    context = _registrar.context()
    channel = _channel
    activity = WeakReference(_activity)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    Log.d(TAG, "onMethodCall:" + call.method)

    if (call.method == "setup") {
      setup(call, result)
    } else if (call.method == "setDebugMode") {
      setDebugMode(call, result)
    } else if (call.method == "registerJMLinkDefaultHandler") {
      registerJMLinkDefaultHandler(call, result)
    } else if (call.method == "registerJMLinkHandler") {
      registerJMLinkHandler(call, result)
    } else if (call.method == "getJMLinkParam") {
      getJMLinkParam(call, result)
    } else if (call.method == "queryLink") {
      queryLink()
      // The reply is always an empty string, whether or not anything was routed or replayed.
      result.success("")
    } else {
      result.notImplemented()
    }
  }

  private fun setup(call: MethodCall, result: Result) {
    Log.d(TAG, "setup")

    // Grants consent unconditionally, overriding the stored privacy flag applied at engine attach.
    JCollectionAuth.setAuth(context, true)
    JMLinkAPI.getInstance().init(context)
    result.success(null)
  }

  private fun setDebugMode(call: MethodCall, result: Result) {
    Log.d(TAG, "setDebugMode")
    // An absent "debug" turns debug mode off.
    val debug: Boolean = getValueByKey(call, "debug") as Boolean? ?: false
    // A non-boolean "debug" argument makes the cast on the line above throw.
    JMLinkAPI.getInstance().setDebugMode(debug)
    result.success(null)
  }

  private fun registerJMLinkDefaultHandler(call: MethodCall, result: Result) {
    Log.d(TAG, "registerJMLinkDefaultHandler")
    // Params are copied into a fresh map, so a null map reaches Dart as an empty one; the uri is
    // not forwarded.
    JMLinkAPI.getInstance().registerDefault(fun(params: MutableMap<String, String>?, uri: Uri?) {
      val m: MutableMap<String, Any?> = java.util.HashMap()
      if (params != null) {
        m.putAll(params)
      }
      channel?.invokeMethod("onReceiveJMLinkDefaultHandler", m)
    })
    result.success(null)
  }

  private fun registerJMLinkHandler(call: MethodCall, result: Result) {
    Log.d(TAG, "registerJMLinkHandler")
    // A missing argument yields a null key, which is passed to register unchanged.
    val key: String? = getValueByKey(call, jmlink_handler_key) as String?
    JMLinkAPI.getInstance().register(key, fun(params: MutableMap<String, String>?, uri: Uri?) {
      val m: MutableMap<String, Any?> = java.util.HashMap()
      // The key goes in before putAll, so an SDK param named "jmlink_handler_key" would overwrite
      // it.
      m[jmlink_handler_key] = key
      if (params != null) {
        m.putAll(params)
      }
      channel?.invokeMethod("onReceiveJMLinkHandler", m)
    })
    result.success(null)
  }

  //如果有拉起
  private fun queryLink() {
    if (activity?.get() == null) return
    val data: Uri? = activity?.get()?.intent?.data
    val actionKey: String = activity?.get()?.intent?.action ?: ""
    // ACTION_MAIN is skipped even if the intent carries data; a null action becomes "" and falls
    // through.
    if (actionKey == Intent.ACTION_MAIN)
    {
      return
    }
    if (data != null && data.toString() != "fjrb://") {
      JMLinkAPI.getInstance().router(data)
    } else {
      JMLinkAPI.getInstance().replay(object: ReplayCallback {
        override fun onSuccess() {}
        override fun onFailed() {}
      })
    }
  }

  private fun getJMLinkParam(call: MethodCall, result: Result) {
    Log.d(TAG, "getJMLinkParam")
    // Sends the SDK's current params map as is; the codec delivers it as a Dart map.
    val params: MutableMap<String, String> = JMLinkAPI.getInstance().params
    result.success(params)
  }

  /**
   * Returns null for a null call, for a missing key and for an explicit null argument alike.
   */
  private fun getValueByKey(call: MethodCall?, key: String): Any? {
    return if (call != null && call.hasArgument(key)) {
      call.argument<Any>(key)
    } else null
  }

  companion object {
    private const val TAG = "| JML | Android | -"
    private const val jmlink_handler_key = "jmlink_handler_key"        //自定义 key，可用于任意一处注册跳转回调接口
    private const val jmlink_getParam_key = "jmlink_getParam_key"
    @JvmStatic
    fun registerWith(registrar: Registrar) {
      val channel = MethodChannel(registrar.messenger(), "com.fzyun.fz_jm_link_plugin")
      val activity: Activity = registrar.activity()
      val instance = FzJmLinkPlugin(registrar, channel, activity)
      channel.setMethodCallHandler(instance)

      // The listener returns true in every branch, ACTION_MAIN included.
      registrar.addNewIntentListener(object: io.flutter.plugin.common.PluginRegistry.NewIntentListener {
        override fun onNewIntent(intent: Intent): Boolean {
          val data: Uri? = intent.data
          val action = intent.action
          if(action == Intent.ACTION_MAIN)
          {
            return true
          }
          if (data != null && data.toString() != "fjrb://") {

            JMLinkAPI.getInstance().router(data)
          } else {
            JMLinkAPI.getInstance().replay(object:ReplayCallback {
              override fun onSuccess() {}
              override fun onFailed() {}
            })
          }
          return true
        }
      })
    }
  }

  override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(binding.getBinaryMessenger(), "com.fzyun.fz_jm_link_plugin")
    channel?.setMethodCallHandler(this)
    //设置插件的隐私协议状态，确定是否允许采集权限。 需要在 init SDK 之前调用此接口设置
    val sharedPreferences = binding.applicationContext.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
    val isContained = sharedPreferences?.getBoolean("flutter.kAgreedPrivacy", false) ?: false

    Log.d("fz_jm_link_plugin", "应用隐私协议状态： " + isContained)

    JCollectionAuth.setAuth(binding.applicationContext, isContained)
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    // The application context replaces any earlier one, and a new-intent listener is added on
    // every attach.
    context = binding.activity.applicationContext
    activity = WeakReference(binding.activity)
    binding.addOnNewIntentListener { intent: Intent ->
      val data = intent.data
      val actionKey: String = intent.action ?: ""
      if (actionKey == Intent.ACTION_MAIN)
      {
        return@addOnNewIntentListener true
      }
      if (data != null && data.toString() != "fjrb://") {
        JMLinkAPI.getInstance().router(data)
      } else {
        JMLinkAPI.getInstance().replay(object: ReplayCallback{
          override fun onSuccess() {

          }
          override fun onFailed() {

          }
        })
      }
      true
    }
  }

  override fun onDetachedFromActivityForConfigChanges() {
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    // Reattach reruns the whole attach, so the new binding gets its own new-intent listener.
    onAttachedToActivity(binding)
  }

  /**
   * Nothing is cleared here; the weak activity reference is what stops queryLink from using a
   * collected activity.
   */
  override fun onDetachedFromActivity() {
  }
}
