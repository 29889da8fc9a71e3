package helium314.keyboard.settings.updates

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/** A plugin whose releases the update check follows; [getInstalledVersion] is null while it is not installed. */
class PluginInfo(
    val id: String,
    @StringRes val titleRes: Int,
    val name: String,
    @DrawableRes val iconRes: Int,
    val repoReleasesApi: String,
    val releasesPageUrl: String,
    val getInstalledVersion: (Context) -> String?,
)

/** An installed plugin, with the newest release tag known for it. */
class PluginUpdateStatus(
    val plugin: PluginInfo,
    val installedVersion: String,
    val latestVersion: String?,
    val isUpdateAvailable: Boolean,
)
