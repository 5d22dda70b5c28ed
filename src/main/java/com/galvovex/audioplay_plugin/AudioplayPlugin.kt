/*
 * A Flutter plugin that shows a media-control notification with a custom layout and passes its
 * button taps and audio-focus changes back to Dart over the "audioplay_plugin" method channel.
 * Dart must call showAudioNotification before the other notification calls, because that call
 * creates mNotificationManager, registers the tap receiver and requests player focus. Later calls
 * such as play, pause and refreshData change isPlay, title or imgUrl and rebuild the notification
 * through updateNotify and getContentView. Taps arrive as broadcasts to NotificationClickReceiver,
 * which calls back into Dart and refreshes the view, and the cover is fetched on a background
 * thread and cached in imgBitmap. All Android calls go through the companion mContext, which must
 * be set by activity attachment or registerWith first.
 */
package com.galvovex.audioplay_plugin

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.os.Build
import android.util.Log
import android.widget.RemoteViews
import android.widget.Toast

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * One instance holds all notification state, and the method-call handler, the broadcast receiver,
 * the focus listeners and the cover thread all read and write it.
 */
class AudioplayPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    lateinit var receiver: NotificationClickReceiver
    /**
     * True only between a successful registerReceiver and the matching unregister, so
     * unRegisterBroadcast can safely run more than once.
     */
    var receiverFlag = false

    /**
     * Chooses the play button icon: true shows the pause drawable, false shows the play drawable.
     */
    var isPlay = true//是否在播放
    var title = ""
    var imgUrl = ""

    /**
     * When true, previous and next are drawn greyed out and tapping them shows a toast instead of
     * calling Dart.
     */
    var singleFlag = false
    /**
     * Read only in showAudioNotification, where it seeds isPlay.
     */
    var isPlaying = true


    lateinit var mNotificationManager: NotificationManager
    lateinit var mRemoteViews: RemoteViews
    /**
     * Cached cover for imgUrl; null means getContentView will start a download.
     */
    var imgBitmap: Bitmap? = null

    private lateinit var channel: MethodChannel

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "audioplay_plugin")
        channel.setMethodCallHandler(this)
    }

    /**
     * Each branch answers success with its own method name and unknown names get notImplemented.
     * The play, pause, previous and next branches only change the icon state here, because
     * playback itself is driven on the Dart side.
     */
    override fun onMethodCall(call: MethodCall, result: Result) {
        if (call.method == "getPlatformVersion") {
            result.success("Android ${android.os.Build.VERSION.RELEASE}")
        } else if (call.method == "initListener") {
            // 初始化监听
            getAudioDetailListener()
            result.success("initListener")
        } else if (call.method == "removeListener") {
            // 移除监听
            releaseTheAudioDetailFocus()
            result.success("removeListener")
        } else if (call.method == "showAudioNotification") {
            try {
                isPlay = true
                // A missing title makes `!!` throw NullPointerException, which the catch turns
                // into an error reply.
                title = call.argument<String>("title")!!
                // As in refreshData, a new URL drops the cached cover.
                if (call.argument<String>("imageUrl") != imgUrl) imgBitmap = null
                // Runs after the comparison above, so the comparison still sees the previous URL.
                imgUrl = call.argument<String>("imageUrl")!!

                // singleFlag and isPlaying must both be present as booleans; a missing one throws,
                // and the catch below answers error.
                singleFlag = call.argument("singleFlag")!!
                isPlaying = call.argument("isPlaying")!!
                isPlay = isPlaying

                // registerBroadcast runs first so the buttons have a receiver as soon as the
                // notification is posted. showNotification then sets mNotificationManager, which
                // every later update and cancel depends on.
                registerBroadcast()
                showNotification()
                initAudioListener()
            } catch (e: Exception) {
                e.printStackTrace()
                return result.error("showAudioNotification", e.toString(), null)
            }
            result.success("showAudioNotification")
        } else if (call.method == "refreshData") {
            // There is no try block here, so a missing title or imageUrl throws out of
            // onMethodCall and no error reply is sent.
            isPlay = true
            title = call.argument<String>("title")!!
            val imgUrlTmp = call.argument<String>("imageUrl")!!
            if (imgUrlTmp != imgUrl) {
                imgUrl = imgUrlTmp
                imgBitmap = null
            }

            updateNotify()
            result.success("refreshData")
        } else if (call.method == "play") {
            isPlay = true
            updateNotify()
            result.success("play")
        } else if (call.method == "pause") {
            isPlay = false
            updateNotify()
            result.success("pause")
        } else if (call.method == "previous") {
            // Skipping a track counts as playing, so the button shows pause again.
            isPlay = true
            updateNotify()
            result.success("previous")
        } else if (call.method == "next") {
            isPlay = true
            updateNotify()
            result.success("next")
        } else if (call.method == "close") {
            isPlay = false
            // This is the same teardown as ACTION_CLOSE and permanent focus loss, but Dart is not
            // called back because Dart made this request.
            mNotificationManager.cancel(NOTIFICATION_ID)
            releaseTheAudioFocus()
            unRegisterBroadcast()
            result.success("close")
        } else {
            result.notImplemented()
        }
    }

    /**
     * 注册广播
     */
    private fun registerBroadcast() {
        // A receiver from an earlier showAudioNotification goes first, so each tap is handled once.
        unRegisterBroadcast()
        receiver = NotificationClickReceiver()
        val filter = IntentFilter()
        filter.addAction(ACTION_LIKE)       // 喜欢
        filter.addAction(ACTION_PREVIOUS)   // 上一首
        filter.addAction(ACTION_PLAY)       // 播放或暂停
        filter.addAction(ACTION_NEXT)       // 下一首
        filter.addAction(ACTION_LYRIC)      // 显示歌词
        filter.addAction(ACTION_CLOSE)      // 关闭播放
        // The filter only receives broadcasts from inside the app, which matches the
        // package-scoped Intents built in getContentView.
        ContextCompat.registerReceiver(mContext, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        receiverFlag = true
    }

    /**
     * 取消注册广播
     */
    private fun unRegisterBroadcast() {
        // Unregistering a receiver the system no longer knows throws IllegalArgumentException,
        // which is logged here so the caller continues.
        try {
            if (receiverFlag) {
                mContext.unregisterReceiver(receiver)
                receiverFlag = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 通知栏展示
     */
    private fun showNotification() {
        // From Android 8.0, a notification posted to a channel id that was never created is not
        // shown, so the channel is created before the first updateNotify. Creating an existing
        // channel again does not duplicate it.
        mNotificationManager =
                mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Android 8.0 以上需要特殊处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mChannel = NotificationChannel(
                    CHANNEL,
                    "mymusic",
                    NotificationManager.IMPORTANCE_LOW
            )
            mNotificationManager.createNotificationChannel(mChannel)
        }
        updateNotify()
    }

    /**
     * 更新通知栏
     */
    @Synchronized
    private fun updateNotify() {
        // Synchronized: the cover download's update waits until the update that started it has
        // posted, so a notification without the cover never replaces the one with it.
        // A new notification is built on every change. Reusing NOTIFICATION_ID makes each one
        // replace the last instead of stacking.
        val mNotification = NotificationCompat.Builder(mContext, CHANNEL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_launcher)
                .setAutoCancel(false)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCustomBigContentView(getContentView())
                .setChannelId(CHANNEL)
                .build()
        mNotificationManager.notify(NOTIFICATION_ID, mNotification)
    }

    /**
     * 获取加载到通知栏的自定义View
     */
    private fun getContentView(): RemoteViews {
        // The comparison is exact and case-sensitive, so only the manufacturer string "Xiaomi"
        // selects the alternate layout.
        mRemoteViews = if (Build.MANUFACTURER == "Xiaomi") {
            // 小米
            RemoteViews(mContext.packageName, R.layout.view_notify_xiaomi)
        } else {
            RemoteViews(mContext.packageName, R.layout.view_notify)
        }
        mRemoteViews.setTextViewText(R.id.songNameTv, title)

        if (isPlay) {
            mRemoteViews.setImageViewResource(R.id.playIv, R.drawable.note_btn_pause_white)
        } else {
            mRemoteViews.setImageViewResource(R.id.playIv, R.drawable.note_btn_play_white)
        }
        // The RemoteViews is new on every call, so when singleFlag is false the layout's default
        // enabled icons appear without being reset.
        if (singleFlag) {
            mRemoteViews.setImageViewResource(R.id.previousIv, R.drawable.note_btn_pre_white_unable)
            mRemoteViews.setImageViewResource(R.id.nextIv, R.drawable.note_btn_next_white_unable)
        }
        if (imgBitmap != null) {
            mRemoteViews.setImageViewBitmap(R.id.songIv, imgBitmap)
        } else {
            // Each notify without a bitmap starts another download. A failed fetch returns null,
            // so the cover stays empty and the next update tries again. An image that arrives
            // after the URL changed is dropped.
            val url = imgUrl
            // The thread keeps the URL it started with. If refreshData changes the URL from A to B
            // before A finishes, url stays "A" and imgUrl is "B", so the old image is discarded.
            Thread {
                val bmp = getBitmap(url)
                if (bmp != null && url == imgUrl) {
                    imgBitmap = bmp
                    // This runs on the download thread. imgBitmap is now set, so this update draws
                    // the cover and starts no further download.
                    updateNotify()
                }
            }.start()
        }
        // Each button gets its own request code and action, so its PendingIntent stays separate.
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent instead of creating a new one on
        // every rebuild.
        mRemoteViews.setOnClickPendingIntent(
                R.id.previousIv,
                PendingIntent.getBroadcast(
                        mContext,
                        REQUEST_CODE_PREVIOUS,
                        Intent(ACTION_PREVIOUS).setPackage(mContext.packageName),
                        PendingIntent.FLAG_UPDATE_CURRENT
                )
        )
        mRemoteViews.setOnClickPendingIntent(
                R.id.playIv,
                PendingIntent.getBroadcast(
                        mContext,
                        REQUEST_CODE_PLAY,
                        Intent(ACTION_PLAY).setPackage(mContext.packageName),
                        PendingIntent.FLAG_UPDATE_CURRENT
                )
        )
        mRemoteViews.setOnClickPendingIntent(
                R.id.nextIv,
                PendingIntent.getBroadcast(
                        mContext,
                        REQUEST_CODE_NEXT,
                        Intent(ACTION_NEXT).setPackage(mContext.packageName),
                        PendingIntent.FLAG_UPDATE_CURRENT
                )
        )
        mRemoteViews.setOnClickPendingIntent(
                R.id.closeIv,
                PendingIntent.getBroadcast(
                        mContext,
                        REQUEST_CODE_CLOSE,
                        Intent(ACTION_CLOSE).setPackage(mContext.packageName),
                        PendingIntent.FLAG_UPDATE_CURRENT
                )
        )

        return mRemoteViews
    }


    /**
     * Blocking network fetch, so it is only called from the background thread in getContentView.
     * It returns null for a non-200 response, any exception including a malformed URL, or bytes
     * that BitmapFactory cannot decode.
     */
    fun getBitmap(imgUrl: String?): Bitmap? {
        var `is`: InputStream? = null
        var bos: ByteArrayOutputStream? = null
        try {
            val url = URL(imgUrl)
            val conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            // Each read waits at most 2000 ms, while connecting uses the connection's default
            // timeout.
            conn.readTimeout = 2 * 1000

            conn.connect()
            if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                `is` = conn.inputStream
                bos = ByteArrayOutputStream()

                val buffer = ByteArray(8 * 1024)
                var len = 0
                // Copies the body in 8 KiB chunks until read returns -1, so the whole image is in
                // memory before it is decoded.
                while (`is`.read(buffer).also { len = it } != -1) {
                    bos.write(buffer, 0, len)
                }
                val bos1 = bos.toByteArray()
                return BitmapFactory.decodeByteArray(bos1, 0, bos1.size)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // close.
            try {
                `is`?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                bos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return null
    }


    /**
     * 播放详情listener
     */
    fun getAudioDetailListener() {
        mDetailAudioManager = mContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        mDetailAudioFocusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
            when (focusChange) {
                AudioManager.AUDIOFOCUS_GAIN -> {
                    //重新获得焦点
                }
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT -> {
                    //短暂性获取焦点
                }
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK -> {
                    //短暂性获取焦点并降低音量
                }
                AudioManager.AUDIOFOCUS_LOSS -> {
                    //失去焦点
                    releaseTheAudioDetailFocus()
                }
                else -> {
                }
            }
        }
        // While the notification's player holds focus, a second request would take it from the
        // player, which would then close.
        if (!receiverFlag) mDetailAudioManager.requestAudioFocus(
                mDetailAudioFocusChangeListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
        )
    }

    /**
     * 释放播放详情焦点
     */
    fun releaseTheAudioDetailFocus() {
        // The isInitialized checks make this a no-op when initListener was never called.
        if (::mDetailAudioManager.isInitialized && ::mDetailAudioFocusChangeListener.isInitialized) {
            mDetailAudioManager.abandonAudioFocus(mDetailAudioFocusChangeListener)
        }
    }

    /**
     * 播放器listener
     */
    fun initAudioListener() {
        mAudioManager = mContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        mAudioFocusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
            when (focusChange) {
                AudioManager.AUDIOFOCUS_GAIN,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK -> {
                    //重新获得焦点
                    // 继续播放
                    channel.invokeMethod("play", null)
                    isPlay = true
                    updateNotify()
                }
                AudioManager.AUDIOFOCUS_LOSS -> {
                    //失去焦点
                    // 停止播放
                    mNotificationManager.cancel(NOTIFICATION_ID)
                    channel.invokeMethod("close", null)
                    releaseTheAudioFocus()
                    unRegisterBroadcast()
                }
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT,
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                    //焦点暂时性丢失
                    // 暂停播放
                    channel.invokeMethod("pause", null)
                    isPlay = false
                    updateNotify()
                }
            }
        }
        mAudioManager.requestAudioFocus(
                mAudioFocusChangeListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
        )
    }

    /**
     * 释放播放器焦点
     */
    fun releaseTheAudioFocus() {
        if (::mAudioManager.isInitialized && ::mAudioFocusChangeListener.isInitialized) {
            mAudioManager.abandonAudioFocus(mAudioFocusChangeListener)
        }
    }

    /**
     * 通知栏监听
     */
    inner class NotificationClickReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent!!.action
            print(action)
            when (intent.action) {
                ACTION_LIKE -> channel.invokeMethod("like", null)
                // A previous tap always sets isPlay to true before telling Dart, so the button
                // switches to pause.
                ACTION_PREVIOUS -> if (!singleFlag) {
                    isPlay = true
                    channel.invokeMethod("previous", null)
                    updateNotify()
                } else {
                    Toast.makeText(mContext, "没有上一首", Toast.LENGTH_SHORT).show()
                }
                ACTION_PLAY -> {
                    // Dart is told the opposite of the current state, and then the state flips.
                    // For example, isPlay true sends "pause", becomes false, and the next rebuild
                    // shows the play icon.
                    if (isPlay) {
                        channel.invokeMethod("pause", null)
                    } else {
                        channel.invokeMethod("play", null)
                    }
                    isPlay = !isPlay
                    updateNotify()
                }
                ACTION_NEXT -> if (!singleFlag) {
                    isPlay = true
                    channel.invokeMethod("next", null)
                    updateNotify()
                } else {
                    Toast.makeText(mContext, "没有下一首", Toast.LENGTH_SHORT).show()
                }
                ACTION_LYRIC -> channel.invokeMethod("lyric", null)
                // Unlike the Dart "close" call, this path starts from the notification, so Dart is
                // told with "close".
                ACTION_CLOSE -> {
                    mNotificationManager.cancel(NOTIFICATION_ID)
                    channel.invokeMethod("close", null)
                    releaseTheAudioFocus()
                    unRegisterBroadcast()
                }
            }
        }
    }


    /**
     * Player focus and detail focus use separate managers and listeners, so each can be released
     * without touching the other.
     */
    lateinit var mAudioManager: AudioManager
    lateinit var mAudioFocusChangeListener: AudioManager.OnAudioFocusChangeListener
    lateinit var mDetailAudioManager: AudioManager
    lateinit var mDetailAudioFocusChangeListener: AudioManager.OnAudioFocusChangeListener

    /**
     * mContext becomes the activity, and it is replaced again on reattach after a configuration
     * change.
     */
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        Log.e("AudioPlay", "onAttachedToActivity")
        mContext = binding.activity
    }

    override fun onDetachedFromActivityForConfigChanges() {
        Log.e("AudioPlay", "onDetachedFromActivityForConfigChanges")
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        Log.e("AudioPlay", "onReattachedToActivityForConfigChanges")
        mContext = binding.activity
    }

    /**
     * Releases the receiver and both focus requests, but leaves any posted notification in place.
     */
    override fun onDetachedFromActivity() {
        Log.e("AudioPlay", "onDetachedFromActivity")
        unRegisterBroadcast()
        releaseTheAudioFocus()
        releaseTheAudioDetailFocus()
    }

    companion object {
        /**
         * Stored in the companion, so every plugin instance shares it. Both activity attachment
         * and registerWith set it, and any use before either one throws
         * UninitializedPropertyAccessException.
         */
        lateinit var mContext: Context

        /**
         * Plugin registration.
         */
        @JvmStatic
        fun registerWith(registrar: PluginRegistry.Registrar) {
            Log.e("AudioPlay", "registerWith")
            mContext = registrar.activity()
            val channel = MethodChannel(registrar.messenger(), "audioplay_plugin")
            channel.setMethodCallHandler(AudioplayPlugin().also { it.channel = channel })
        }

        /**
         * Used both to create the channel and to build each notification, so the two ids always
         * match.
         */
        const val CHANNEL = "com.galvovex.mymusic"               // 通知栏标识
        /**
         * Every notify and cancel uses this id, so at most one of these notifications exists at a
         * time.
         */
        const val NOTIFICATION_ID = 1000086                     // 通知栏id

        /**
         * These strings must match both the IntentFilter in registerBroadcast and the Intents in
         * getContentView. LIKE and LYRIC are registered, but getContentView attaches no
         * PendingIntent for them.
         */
        const val ACTION_LIKE = "com.galvovex.mymusic.like"          // 喜欢
        const val ACTION_PREVIOUS = "com.galvovex.mymusic.previous"  // 上一首
        const val ACTION_PLAY = "com.galvovex.mymusic.play"          // 播放或暂停
        const val ACTION_NEXT = "com.galvovex.mymusic.next"          // 下一首
        const val ACTION_LYRIC = "com.galvovex.mymusic.lyric"        // 显示歌词
        const val ACTION_CLOSE = "com.galvovex.mymusic.close"        // 关闭播放

        /**
         * Request codes keep the PendingIntent for each button separate. getContentView uses only
         * PREVIOUS, PLAY, NEXT and CLOSE.
         */
        const val REQUEST_CODE_LIKE = 1 // 喜欢
        const val REQUEST_CODE_PREVIOUS = 2 // 上一首
        const val REQUEST_CODE_PLAY = 3     // 播放或暂停
        const val REQUEST_CODE_NEXT = 4     // 下一首
        const val REQUEST_CODE_LYRIC = 5    // 歌词
        const val REQUEST_CODE_CLOSE = 6    // 关闭播放
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    }
}
