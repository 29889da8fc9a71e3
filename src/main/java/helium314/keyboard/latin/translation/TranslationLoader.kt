package helium314.keyboard.latin.translation

import helium314.keyboard.latin.utils.ApkPluginLoader

/** The translation plugin: an APK in the app's files. */
object TranslationLoader : ApkPluginLoader("translation_plugin.apk", "ExampleDev/ExampleKeyboard-Translation-Plugin")
