package helium314.keyboard.latin.ai

import helium314.keyboard.latin.utils.ApkPluginLoader

/** The offline AI plugin: an APK in the app's files. */
object OfflineAiLoader : ApkPluginLoader("offline_ai_plugin.apk", "ExampleDev/ExampleKeyboard-Offline-AI-Plugin")
