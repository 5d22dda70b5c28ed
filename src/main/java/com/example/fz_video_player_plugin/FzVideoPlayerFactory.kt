/*
 * Builds the native view for each Flutter platform view. It reads "playerType" from the creation
 * arguments, turns it into an FzPlayerType and picks one of four view classes from that type. Each
 * view gets its own MethodChannel named "plugins/fz_video_player_" plus the view id, so viewId 7
 * listens on "plugins/fz_video_player_7" and calls for one view do not reach another.
 */
package com.example.fz_video_player_plugin

import android.app.Activity
import android.content.Context

import com.example.fz_video_player_plugin.view.FzFullVideoView
import com.example.fz_video_player_plugin.view.FzLivingVideoView
import com.example.fz_video_player_plugin.view.FzNormalVideoView
import com.example.fz_video_player_plugin.view.FzVideoView

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class FzVideoPlayerFactory(
    private val messenger: BinaryMessenger,
    private val activity: Activity
) :
    PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    /**
     * The type stays VIDEO when args is not a Map or "playerType" is missing or not an Int, so a
     * view created without arguments becomes an FzVideoView.
     */
    override fun create(context: Context, viewId: Int, args: Any): PlatformView {
        var type: FzPlayerType = FzPlayerType.VIDEO
        if (args is Map<*, *>) {
            val playerType = args["playerType"]
            if (playerType is Int) {
                type = FzPlayerType.getFzPlayerType(playerType)
            }
        }
        return when (type) {
            // Both live types share one view class and pass the type on, so the view itself can
            // tell live from playback.
            FzPlayerType.LIVE, FzPlayerType.LIVE_PLAYBACK -> {
                FzLivingVideoView(
                    viewId,
                    args,
                    MethodChannel(
                        messenger,
                        "plugins/fz_video_player_" + viewId
                    ),
                    activity,
                    type
                )
            }
            // Unlike the other branches, the full-screen view is not given the type.
            FzPlayerType.FULLSCREEN_VIDEO -> {
                FzFullVideoView(
                    viewId,
                    args,
                    MethodChannel(
                        messenger,
                        "plugins/fz_video_player_" + viewId
                    ),
                    activity
                )
            }
            // VIDEO and LIST_VIDEO share FzVideoView, which receives the type to tell them apart.
            FzPlayerType.VIDEO, FzPlayerType.LIST_VIDEO -> {
                FzVideoView(
                    viewId,
                    args,
                    MethodChannel(
                        messenger,
                        "plugins/fz_video_player_" + viewId
                    ),
                    activity,type
                )
            }
            else -> {
                // Of the six enum values, only NORMAL reaches this branch.
                FzNormalVideoView(
                    viewId,
                    args,
                    MethodChannel(
                        messenger,
                        "plugins/fz_video_player_" + viewId
                    ),
                    activity
                )
            }
        }
    }
}
