package helium314.keyboard.keyboard.internal

import android.content.res.TypedArray

// Drawing parameters for key popup
class KeyPreviewDrawParams(mainKeyboardViewAttr: TypedArray) {
    // The show popup setting
    var mShowPopup = true

    // The offset of the key popup
    val mPreviewOffset: Int = mainKeyboardViewAttr.getDimensionPixelOffset(
            33, 0)

    // The background of key popup
    val mPreviewBackgroundResId: Int = mainKeyboardViewAttr.getResourceId(
            32, 0)
}
