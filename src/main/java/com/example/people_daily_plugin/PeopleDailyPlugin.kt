/*
 * Bridges a Flutter method channel named "people_daily_plugin" to a news-stream SDK on Android.
 * Dart calls initSdk to copy keys and display and share flags into fields and build the SDK,
 * getData to request one page of list data, and jumpList or jumpDetail to open activities with
 * extras. Each call's Result is answered at once; list data comes back later, when the SDK
 * callback pushes it over the shared top-level channel. mContext must be set by registerWith or an
 * activity attach before initSdk or a jump, or the lateinit access throws.
 */
package com.example.people_daily_plugin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

import com.dm.mdstream.MdStream
import com.dm.mdstream.bridge.model.ShareChannel
import com.dm.mdstream.internal.MediumReporter
import com.dm.mdstream.internal.ShareCallBack
import com.dm.mdstream.internal.StCallback

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar

import java.io.IOException

/**
 * Shared across the file so SDK callbacks can send results; set in onAttachedToEngine or registerWith.
 */
lateinit var channel : MethodChannel

/**
 * Overwritten from the Dart arguments on each initSdk call, as are the flags below.
 */
var isGray = false

var isNight = false

//可分享渠道
var isQQ = true

var isQZone = true

var isSina = true

var isWechat = true

var isWechatMoments = true

var isDingding = false

class PeopleDailyPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
  /**
   * Defaults only; each getData call replaces page, limit and pullDownFlag before the request is
   * built.
   */
  var page = 5
  var limit = 5
  var pullDownFlag = true
  var app_key = ""
  var recommend_key = ""
  var detailsH5Url = ""
  var recommend_name = ""

  companion object{
    /**
     * Holds the current host activity, replaced on each attach or reattach, and passed to the SDK
     * builder and to startActivity.
     */
    lateinit var mContext : Context
    @JvmStatic
    fun registerWith(registrar: Registrar){
      Log.e("mqd", "registerWith")
      // Older embedding path: the activity and messenger come from the registrar instead of the
      // binding callbacks.
      mContext = registrar.activity()
      channel = MethodChannel(registrar.messenger(), "people_daily_plugin")
      channel.setMethodCallHandler(PeopleDailyPlugin())
    }
  }

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "people_daily_plugin")
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    if (call.method == "initSdk") { //初始化SDK
      // Each !! throws if the key is missing or null, so the call fails before result.success is
      // reached and no field after it is set.
      app_key = call.argument("appkey")!!
      recommend_key = call.argument("recommendKey")!!
      isGray = call.argument("isGray")!!
      isNight = call.argument("isNight")!!
      isQQ = call.argument("isQQ")!!
      isQZone = call.argument("isQZone")!!
      isSina = call.argument("isSina")!!
      isWechat = call.argument("isWechat")!!
      isWechatMoments = call.argument("isWechatMoments")!!
      isDingding = call.argument("isDingding")!!
      // The SDK is built with the app_key just read, so the fields must be assigned first.
      initRMRBSdk()
      result.success("initSdk")
    } else if (call.method == "getData") {
      page = call.argument("page")!!
      limit = call.argument("limit")!!
      pullDownFlag = call.argument("pullDownFlag")!!
      // A pull-down refresh always restarts from page 0, whatever page Dart sent.
      if (pullDownFlag) {
        page = 0
      }
      getData()
      // Success only means the request was issued; the list arrives later through the streamlist
      // channel call.
      result.success("getData")
    } else if (call.method == "jumpList") {
      val intent = Intent(mContext, StreamListActivity::class.java)
      val bundle = Bundle()
      // Also replaces recommend_key, so a later getData requests this key's list.
      recommend_key = call.argument("recommendKey")!!
      recommend_name = call.argument("recommend_name")!!
      bundle.putString("recommend_key", recommend_key)
      bundle.putString("recommend_name", recommend_name)
      intent.putExtras(bundle)
      mContext.startActivity(intent)
      result.success("jumpList")
    } else if (call.method == "jumpDetail") {
      detailsH5Url = call.argument("detailsH5Url")!!
      val intent = Intent(mContext, StreamDetailActivity::class.java)
      val bundle = Bundle()
      bundle.putString("detailsH5Url", detailsH5Url)
      intent.putExtras(bundle)
      mContext.startActivity(intent)
      result.success("jumpDetail")
    } else {
      result.notImplemented()
    }
  }

  /**
   * 获取列表数据
   */
  fun getData(): String {
    val sb = StringBuffer("")
    var offsetPlusValue = 0
    var offset = 0

    //下拉刷新时offset传入0，上拉加载时offset是page*limit
   if (pullDownFlag) {
      page = 0
      offset = 0
    } else {
      // Load-more case: page 2 with limit 5 gives offset 10 and offsetPlusValue 1; a refresh gives
      // offset 0 and offsetPlusValue 0.
      offset = page * limit
      offsetPlusValue = 1
    }

    MediumReporter.getInstance().serviceProvider
            .streamingListData(recommend_key, offsetPlusValue, limit, offset, object : StCallback<String> {
                      // Sends ChannelContants.error with no payload, so Dart learns only that the
                      // request failed.
                      override fun onFailure(e: IOException) {
                        //得到错误回调
                        channel.invokeMethod(ChannelContants.error, null)
                      }

                      // This parameter shadows the local offsetPlusValue; the raw response string
                      // goes to Dart under ChannelContants.streamlist for both refresh and
                      // load-more.
                      override fun onResponse(response: String, offsetPlusValue: Int) {
                        //offsetPlusValue==1为上拉加载更多，否则为下拉刷新
                       channel.invokeMethod(ChannelContants.streamlist, response)
                      }
                    }
            )
    return sb.toString()
  }

  //初始化SDK
  fun initRMRBSdk() {
    // Fixed share channels are passed here; the is-flags read in initSdk are not consulted in this
    // builder.
    MdStream.newBuilder()
            //传入全局上下文
            .context(mContext)
            //配置用户id，用于统计用户阅读和行为，默认为空->从业务方传递
            .userId("")
            //设置true,输出更多的网络日志，可设置为debugMode
            .loggable(true)
            //配置该应用的appKey->此处填写SDK接入时返回的appKey值
            .appKey(app_key)
            //配置自定义的streamDetailsActivityClass
            .streamDetailsActivityClass(StreamDetailActivity::class.java)
            //支持的分享渠道
            .supportShareChannels(arrayOf(
                    ShareChannel.QQ,
                    ShareChannel.SINA_WEIBO,
                    ShareChannel.WECHAT_FRIEND))
            //构建该回调对象，点击右上角分享后回调分享渠道（返回的是ShareChannel对象）
            .shareCallBack(object : ShareCallBack {
                      override fun onShare(shareChannel: ShareChannel) {
                      }
                    })
            //上述必填参数配置完成后调用build方法完成SdkManager的构建工作
            .build()
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    Log.e("mqd", "onAttachedToActivity")
    mContext = binding.activity
  }

  override fun onDetachedFromActivityForConfigChanges() {
    Log.e("mqd", "onDetachedFromActivityForConfigChanges")
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    Log.e("mqd", "onReattachedToActivityForConfigChanges")
    // After a configuration change the new activity replaces the old one, so later jumps start
    // from it.
    mContext = binding.activity
  }

  override fun onDetachedFromActivity() {
    Log.e("mqd", "onDetachedFromActivity")
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
  }
}
