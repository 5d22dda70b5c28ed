@file:JvmName("PeopleDailyPluginKt")

package com.example.people_daily_plugin

import io.flutter.plugin.common.MethodChannel

/**
 * Shared across the file so SDK callbacks can send results; set in onAttachedToEngine or registerWith.
 */
lateinit var channel : MethodChannel

var isGray = false

var isNight = false

//可分享渠道
var isQQ = true

var isQZone = true

var isSina = true

var isWechat = true

var isWechatMoments = true

var isDingding = false
