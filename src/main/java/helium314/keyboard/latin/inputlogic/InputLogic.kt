package helium314.keyboard.latin.inputlogic

import helium314.keyboard.latin.Suggest

/** The keyboard's input logic; it asks [mSuggest] for suggestions. */
class InputLogic {
    @JvmField
    val mSuggest = Suggest()
}
