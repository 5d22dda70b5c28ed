/*
 * A URL with its resolution label; toString returns only the label.
 */
package com.example.fz_video_player_plugin.bean

data class ResolutionUrl(
    val url:String,
    val resolution:String,
    var isDefault:Boolean = false
){
    override fun toString(): String {
        return resolution
    }
}
