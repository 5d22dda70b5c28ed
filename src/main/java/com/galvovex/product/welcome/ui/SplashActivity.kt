/*
 * A Flutter host activity that adds nothing to FlutterActivity's own behavior.
 */
package com.galvovex.product.welcome.ui

import io.flutter.embedding.android.FlutterActivity

class SplashActivity: FlutterActivity() {
}
