package helium314.keyboard.latin.cjk

import android.content.Context

/**
 * Interface for CJK input engine.
 */
interface ICjkEngine {
    /**
     * Initializes the CJK engine with data directories.
     * @param context Application context
     * @param sharedDir Path to shared schema directory
     * @param userDir Path to user data directory
     * @return true if initialization succeeded
     */
    fun init(context: Context, sharedDir: String, userDir: String): Boolean
    
    /**
     * Checks if the engine is initialized and available.
     * @return true if available
     */
    fun isAvailable(): Boolean

    /**
     * Processes a key event.
     * @param keysym X11 keysym
     * @param mask Modifier mask
     * @return true if key was handled by CJK engine
     */
    fun processKey(keysym: Int, mask: Int = 0): Boolean
    
    /**
     * Gets the current composition context (preedit and candidates).
     * @return CjkContextData or null if no active composition
     */
    fun getContext(): CjkContextData?
    
    /**
     * Gets the last commit string since last call.
     * @return committed text or null
     */
    fun getCommit(): String?
    
    /**
     * Selects a candidate by index.
     * @param index Candidate index (0-based)
     * @return true if selection succeeded
     */
    fun selectCandidate(index: Int): Boolean
    
    /**
     * Clears the current composition.
     */
    fun clearComposition()
    
    /**
     * Destroys the current session but keeps engine initialized.
     */
    fun destroySession()
    
    /**
     * Cleans up all engine resources.
     */
    fun cleanup()
    
    /**
     * Gets the plugin interface version.
     * @return version number (2 for full interface)
     */
    fun getInterfaceVersion(): Int = 2
    
    /**
     * Sets the active language/locale for the engine.
     * @param locale Language code (e.g., "zh", "ja")
     * @return true if locale set successfully
     */
    fun setLocale(locale: String): Boolean = true

    /**
     * Checks if engine supports a language.
     * @param language Language code
     * @return true if language is supported
     */
    fun supportsLanguage(language: String): Boolean = language == "zh"
}
