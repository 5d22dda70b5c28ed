package com.example.fz_video_player_plugin.player

/**
 * Speed labels in the "<Double>X" form VideoPlayer.changeSpeed compares and parses.
 */
val playSpeed = arrayOf("0.5X", "0.75X", "1.0X", "1.25X", "1.5X", "2.0X")
