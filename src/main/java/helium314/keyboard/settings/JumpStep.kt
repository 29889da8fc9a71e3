package helium314.keyboard.settings

// what a jump does to reveal a row
sealed class JumpStep {
    data class Show(val keepOpen: Set<String>) : JumpStep()
    data class OpenSections(val sections: Set<String>) : JumpStep()
    data object GiveUp : JumpStep()
}
