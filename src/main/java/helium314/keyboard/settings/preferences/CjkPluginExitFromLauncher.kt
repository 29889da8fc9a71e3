package helium314.keyboard.settings.preferences

/** Exits the process after two seconds. */
internal suspend fun exitFromLauncher() {
    // Code after this call never runs, because the process is gone.
    kotlinx.coroutines.delay(2000)
    Runtime.getRuntime().exit(0)
}
