/*
 * Connects a Flutter method channel named ttsplugin to the speech SDK's synthesizer and dictation
 * recognizer on Android. Both the embedding attach path and the older registrar path install a
 * handler on the same channel. All state lives in the companion object, so every instance shares
 * one synthesizer, one recognizer and one channel. Dart must send initAppId first, which creates
 * the SDK utility and both engines and applies default synthesis settings. Until then, play and
 * listen answer with an error, while pause, resume and the stop calls report true without doing
 * anything. Detaching from the engine destroys both engines, so initAppId is needed again
 * afterwards.
 */
package com.galvovex.ttsplugin

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.util.Log
import androidx.annotation.NonNull
import com.iflytek.cloud.ErrorCode
import com.iflytek.cloud.SpeechConstant
import com.iflytek.cloud.SpeechRecognizer
import com.iflytek.cloud.SpeechSynthesizer
import com.iflytek.cloud.SpeechUtility
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar

class TtsPlugin: FlutterPlugin, MethodCallHandler, ActivityAware {
  companion object {
    /**
     * Kept across calls so a context is available when no activity is attached; set by either
     * attach path or, failing those, from the activity during initialization.
     */
    private var mApplication: Application? = null
    /**
     * Updated by the activity lifecycle callbacks and read only as the fallback context in
     * initSpeechSynthesizer.
     */
    private var mActivity: Activity? = null
    private var channel: MethodChannel? = null

    /**
     * Null until initAppId runs and again after onDetachedFromEngine; every use goes through a
     * safe call, so a null engine turns most commands into no-ops.
     */
    private var mTts: SpeechSynthesizer? = null
    private var mIat: SpeechRecognizer? = null

    /**
     * 初始化语音合成与听写对象并设置参数
     */
    fun initSpeechSynthesizer(activity: Activity?,appID: String) {
        // Prefers the application context; when neither attach path has set mApplication, the
        // activity is used and its application is stored for later calls.
        var context: Context? = mApplication?.getApplicationContext();
        if (context == null){
          context=activity
          this.mApplication = activity?.getApplication()
        }

        Log.i("ttsPlugin", "appID:$appID");
        //初始化SDK及合成、听写对象
        SpeechUtility.createUtility(context, SpeechConstant.APPID + "=" + appID)

        // The init callbacks only log the result code, so initAppId answers true whatever code the
        // engines report.
        mTts = SpeechSynthesizer.createSynthesizer(context) { code ->
            if (code != ErrorCode.SUCCESS) {
                Log.i("ttsPlugin", "初始化失败,错误码：" + code);
            } else {
                Log.i("ttsPlugin", "初始化成功");
            }
        }
        mIat = SpeechRecognizer.createRecognizer(context) { i ->
            if (i != ErrorCode.SUCCESS) {
                Log.i("ttsPlugin", "初始化失败,错误码：" + i);
            } else {
                Log.i("ttsPlugin", "初始化成功");
            }
        }

        //设置参数
        setParam();
    }
    /**
     * 语音合成参数设置
     */
    private fun setParam() {
        // 清空参数
        mTts?.setParameter(SpeechConstant.PARAMS, null);
        // 根据合成引擎设置相应参数
        if (mEngineType == SpeechConstant.TYPE_CLOUD) {
            // mEngineType is a fixed val, so this branch sets the defaults: voicer and 50 for
            // speed, pitch and volume, which ttsPlay overrides on each call.
            mTts?.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);

            // 设置在线合成发音人
            mTts?.setParameter(SpeechConstant.VOICE_NAME, voicer);

            //设置合成语速
            mTts?.setParameter(SpeechConstant.SPEED, "50");
            //设置合成音调
            mTts?.setParameter(SpeechConstant.PITCH, "50");
            //设置合成音量
            mTts?.setParameter(SpeechConstant.VOLUME, "50");
        } else {
            mTts?.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_LOCAL);
            mTts?.setParameter(SpeechConstant.VOICE_NAME, "");
        }

        //设置播放器音频流类型
        mTts?.setParameter(SpeechConstant.STREAM_TYPE, "3");
        // 播放合成音频时不请求音频焦点
        mTts?.setParameter(SpeechConstant.KEY_REQUEST_FOCUS, "false");
    }

    /**
     * Entry point for the older v1 embedding; it needs an attached activity, from which both the
     * application and the fallback context are taken.
     */
    @JvmStatic
    fun registerWith(registrar: Registrar) {
      channel = MethodChannel(registrar.messenger(), "ttsplugin")
      channel?.setMethodCallHandler(TtsPlugin())
      mApplication = registrar.activity().getApplication()
      mActivity = registrar.activity()
    }

    private val mEngineType = SpeechConstant.TYPE_CLOUD
    private val voicer: String = "xiaoyan";
  }

  override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
      channel = MethodChannel(flutterPluginBinding.getBinaryMessenger(), "ttsplugin")
      // A fresh instance handles the calls, which works because everything it touches lives in the
      // companion object.
      channel?.setMethodCallHandler(TtsPlugin())
      mApplication = flutterPluginBinding.applicationContext as Application;
  }
  override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
    when (call.method) {
      "getPlatformVersion" -> {
        result.success("Android ${Build.VERSION.RELEASE}")
      }
      "initAppId" -> {
        // The argument is expected to be a bare string; any other type makes the cast throw.
        var appID =  call.arguments() as String
          initSpeechSynthesizer(mActivity,appID);
          result.success(true);
      }
      "ttsPlay" -> {
        var txt = call.argument<String?>("text")
        var isBoy = call.argument<Boolean?>("isBoy")
        var speed = call.argument<String?>("speed")
        var pitch = call.argument<String?>("pitch")
        var volume = call.argument<String?>("volume")
        // The chosen voice is written onto the shared synthesizer and stays in effect until the
        // next ttsPlay changes it.
        if (isBoy!!) {
            mTts?.setParameter(SpeechConstant.VOICE_NAME, "vixf");
            Log.i("科大讯飞语音播放插件", "设置了男声");
        }else{
          mTts?.setParameter(SpeechConstant.VOICE_NAME, "xiaoyan");
          Log.i("科大讯飞语音播放插件", "设置了女声");
        }
        // A missing value falls back to 50, so each call resets any setting it omits rather than
        // keeping the previous one.
        mTts?.setParameter(SpeechConstant.SPEED, speed ?: "50");
        mTts?.setParameter(SpeechConstant.PITCH, pitch ?: "50");
        mTts?.setParameter(SpeechConstant.VOLUME, volume ?: "50");
        Log.i("科大讯飞语音播放插件","要播报语音了  "+txt+" speed:$speed pitch:$pitch volume:$volume")
        // The parameters above are applied even when the text is missing; the call then answers
        // false without speaking.
        if (txt == null) return result.success(false);
        // An utterance still playing is stopped before the new text starts, so a second ttsPlay
        // interrupts the first.
        if( mTts?.isSpeaking == true){
            mTts?.stopSpeaking()
        }
        // TtsSynthesizerListener receives the result to complete the call; before initAppId there
        // is no synthesizer and the call is answered with an error.
        mTts?.startSpeaking(txt,  TtsSynthesizerListener(result)) ?: result.error("-1", "initAppId first", null)
      }
      "ttsPause" -> {
        // With no synthesizer these still answer true, so the Dart side cannot tell whether
        // anything was paused, resumed or stopped.
        mTts?.pauseSpeaking()
        result.success(true);
      }
      "ttsResume" -> {
        mTts?.resumeSpeaking()
        result.success(true);
      }
      "ttsStop" -> {
        mTts?.stopSpeaking()
        result.success(true);
      }


      "ttsSpeechRecognizerStart" -> {
        // 不使用云端语法
          mIat?.setParameter(SpeechConstant.CLOUD_GRAMMAR, null);
          // All dictation settings are set fresh on each start, so a start before initAppId sets
          // nothing and falls through to the error below.
          mIat?.setParameter(SpeechConstant.SUBJECT, null);
        //设置返回结果格式
          mIat?.setParameter(SpeechConstant.RESULT_TYPE, "plain")
        //设置听写引擎
          mIat?.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD)
        //设置语言
          mIat?.setParameter(SpeechConstant.LANGUAGE, "zh_cn")
        //设置语言区域"mandarin"表示普通话
          mIat?.setParameter(SpeechConstant.ACCENT, "mandarin")
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
          mIat?.setParameter(SpeechConstant.VAD_BOS, "4000");
        // 设置语音后端点:用户停止说话多长时间后自动停止录音
          mIat?.setParameter(SpeechConstant.VAD_EOS, "1000");
        // 设置为"0"返回结果无标点
          mIat?.setParameter(SpeechConstant.ASR_PTT, "0");

          // As with playback, the result is passed to the listener, which completes the Flutter
          // call, or answered with an error before initAppId.
          mIat?.startListening(TtsRecognizerListener(result)) ?: result.error("-1", "initAppId first", null)
      }
      "ttsSpeechRecognizerStop" -> {
          // This answers only the stop call; the earlier start call is still completed by its
          // listener.
          mIat?.stopListening()
          result.success(true);
      }
      else -> {
        result.notImplemented()
      }
    }
  }

  override fun onDetachedFromEngine(@NonNull binding: FlutterPluginBinding) {
    Log.i("ttsPlugin","onDetachedFromEngine");
    // Clearing the handler first keeps new calls from reaching engines that are being destroyed;
    // mApplication and mActivity are left as they are.
    channel?.setMethodCallHandler(null)
    mTts?.destroy()
    mIat?.destroy()
    // Nulling both makes later play and listen calls answer with the initAppId error until
    // initialization runs again.
    mTts = null
    mIat = null
  }

  /**
   * Without an activity, initSpeechSynthesizer relies on mApplication for its context.
   */
  override fun onDetachedFromActivity() {
    Log.i("ttsPlugin","onDetachedFromActivity");
    mActivity = null
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    Log.i("ttsPlugin","onReattachedToActivityForConfigChanges");
    mActivity = binding.activity
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    mActivity  = binding.activity
  }

  /**
   * mActivity keeps pointing at the old activity until onReattachedToActivityForConfigChanges
   * replaces it.
   */
  override fun onDetachedFromActivityForConfigChanges() {
    Log.i("ttsPlugin","onDetachedFromActivityForConfigChanges");
  }
}
