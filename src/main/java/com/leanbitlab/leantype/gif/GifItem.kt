package com.leanbitlab.leantype.gif

/** A GIF, sticker or pack as the plugin lists it. */
class GifItem(
    val id: String,
    val provider: String,
    val kind: Int,
    val previewUri: String,
    val width: Int,
    val height: Int,
    val isPack: Boolean,
    val attribution: String?,
    val extra: String?,
)
