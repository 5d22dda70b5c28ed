/*
 * Adds the app's plugins to the engine one by one. Each add sits in its own try, so a plugin that
 * throws while being built or attached is logged and the rest still register.
 */
package io.flutter.plugins;

import io.flutter.Log;
import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's plugins with the engine. The Flutter tool writes this file from the app's
 * plugin list; FlutterActivity calls it by reflection.
 */
public final class GeneratedPluginRegistrant {
  /**
   * Tag under which failed registrations are logged.
   */
  private static final String TAG = "GeneratedPluginRegistrant";

  /**
   * Plugins are attached in the order listed; a plugin that fails is logged and left out, and the
   * engine runs without it.
   */
  public static void registerWith(FlutterEngine flutterEngine) {
    try {
      flutterEngine.getPlugins().add(new com.galvovex.shortcut.flutter_shortcut.FlutterShortcutPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin flutter_shortcut", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.galvovex.ttsplugin.TtsPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin ttsplugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.galvovex.audioplay_plugin.AudioplayPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin audioplay_plugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.example.people_daily_plugin.PeopleDailyPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin people_daily_plugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.example.fz_jm_link_plugin.FzJmLinkPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin fz_jm_link_plugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.example.fz_video_player_plugin.FzVideoPlayerPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin fz_video_player_plugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.example.fz_geolocator.FzGeolocatorPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin fz_geolocator", e);
    }
  }
}
