/*
 * Updates the picker view for each plugin connection state, but only while the picker is open.
 * Connecting shows the spinner. Connected bumps loadSeq, asks the engine for its provider through
 * the shared lambda with class id 0, then reloads. The other states hide the spinner and show a
 * status message, with a settings shortcut when the plugin is missing or untrusted.
 */
package helium314.keyboard.latin.gif

import android.content.Intent
import android.view.View

import com.leanbitlab.leantype.R

import helium314.keyboard.settings.SettingsActivity

import kotlinx.coroutines.flow.FlowCollector

internal class GifPickerOpenCollector(private val view: GifPickerView) : FlowCollector<GifPluginManager.State> {
    override suspend fun emit(value: GifPluginManager.State) {
        // States that arrive after the picker closed are dropped, so a hidden view is not touched.
        if (!view.opened) return
        when (value) {
            GifPluginManager.State.Idle -> {}
            // The status panel is hidden while connecting, so an earlier error does not show next
            // to the spinner.
            GifPluginManager.State.Connecting -> {
                view.progress.visibility = View.VISIBLE
                view.statusContainer.visibility = View.GONE
            }
            GifPluginManager.State.Connected -> {
                view.loadSeq++
                view.manager.call(3_000L, GifPickerOpenLambda(0, view))
                // The result of the provider lookup above is not checked, so the reload still runs
                // when that call fails.
                view.reload(false)
            }
            GifPluginManager.State.NotInstalled -> {
                view.progress.visibility = View.GONE
                view.showStatus(
                    view.context.getString(R.string.gif_error_plugin_not_installed),
                    view.context.getString(R.string.gif_open_settings),
                ) {
                    // FLAG_ACTIVITY_NEW_TASK lets the settings screen start from a context that
                    // may not be an Activity.
                    view.context.startActivity(
                        Intent(view.context, SettingsActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                }
            }
            GifPluginManager.State.UntrustedCertificate -> {
                view.progress.visibility = View.GONE
                view.showStatus(
                    view.context.getString(R.string.gif_plugin_untrusted_desc),
                    view.context.getString(R.string.gif_open_settings),
                ) {
                    view.context.startActivity(
                        Intent(view.context, SettingsActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                }
            }
            GifPluginManager.State.HostTooOld -> {
                view.progress.visibility = View.GONE
                // Version mismatches and unavailability pass null for both the label and the
                // handler, so they offer no action.
                view.showStatus(view.context.getString(R.string.gif_error_host_too_old), null, null)
            }
            GifPluginManager.State.PluginTooOld -> {
                view.progress.visibility = View.GONE
                view.showStatus(view.context.getString(R.string.gif_error_plugin_too_old), null, null)
            }
            GifPluginManager.State.Unavailable -> {
                view.progress.visibility = View.GONE
                view.showStatus(view.context.getString(R.string.gif_error_unavailable), null, null)
            }
        }
    }
}
