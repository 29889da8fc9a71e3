package helium314.keyboard.settings

import androidx.lifecycle.SavedStateHandle

class JumpState(val state: SavedStateHandle?) {

    /** Jump finished: clears the jump target from the saved state. */
    fun done() {
        state?.remove<String>("settings_jump_to")
    }

    fun setOpenedSections(sections: Collection<String>) {
        // Copied into an ArrayList so the saved state can hold it; does nothing without saved
        // state.
        state?.set("settings_jump_opened_sections", ArrayList(sections))
    }
}
