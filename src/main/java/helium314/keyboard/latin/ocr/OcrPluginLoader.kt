package helium314.keyboard.latin.ocr

import helium314.keyboard.latin.utils.ApkPluginLoader

/** The OCR plugin: an APK in the app's files. */
object OcrPluginLoader : ApkPluginLoader("ocr_plugin.apk", "ExampleDev/ExampleKeyboard-OCR-Plugin") {
    /** The recognizer made for the stored script; dropped so the next capture makes one for a new script. */
    @Volatile
    private var recognizer: Any? = null

    fun resetRecognizer() {
        recognizer = null
    }
}
