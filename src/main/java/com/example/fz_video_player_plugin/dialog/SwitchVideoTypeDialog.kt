/*
 * Builds a vertical list of text rows in code, a title and then one clickable row per item, as the
 * dialog's content. The caller shows the dialog after initList and gets the picked row's position
 * through onPick.
 */
package com.example.fz_video_player_plugin.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Lists the items under a title, the current one in bold orange; a pick reports its position and
 * closes the dialog.
 */
class SwitchVideoTypeDialog(context: Context) : Dialog(context) {

    /**
     * With null items only the title is shown; current is compared by equality, so every item
     * equal to it is highlighted.
     */
    fun initList(title: String, items: List<String>?, current: String?, onPick: (Int) -> Unit) {
        val list = LinearLayout(context)
        list.orientation = LinearLayout.VERTICAL
        // Padding values are in pixels, not dp.
        list.setPadding(48, 24, 48, 24)
        list.addView(TextView(context).apply {
            text = title
            textSize = 16f
        })
        items?.forEachIndexed { position, item ->
            list.addView(TextView(context).apply {
                text = item
                textSize = 14f
                setPadding(0, 24, 0, 24)
                if (item == current) {
                    setTextColor(Color.parseColor("#FF5722"))
                    setTypeface(null, Typeface.BOLD)
                }
                setOnClickListener {
                    // The position is the item's index in items, reported before the dialog
                    // closes.
                    onPick(position)
                    dismiss()
                }
            })
        }
        // Replaces any content set before, so initList can be called again with a new list.
        setContentView(list)
    }
}
