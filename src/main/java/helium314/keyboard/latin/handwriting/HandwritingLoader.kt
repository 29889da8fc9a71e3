package helium314.keyboard.latin.handwriting

import helium314.keyboard.latin.utils.ApkPluginLoader

/** The handwriting plugin: an APK in the app's files. */
object HandwritingLoader : ApkPluginLoader("handwriting_plugin.apk", "ExampleDev/ExampleKeyboard-Handwriting-Plugin")
