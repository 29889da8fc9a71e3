/*
 * Renders the GIF plugin settings screen. It binds to the plugin manager for as long as the screen
 * is composed, follows the manager's connection state, and lists the providers the plugin reports.
 * Providers are loaded on the screen's coroutine scope each time the state becomes CONNECTED, and
 * the list is emptied on NOT_INSTALLED or UNTRUSTED_PLUGIN. Tapping the status row opens an
 * explanatory dialog, and tapping a provider opens a credential dialog. That dialog shows the
 * stored credential first, then asks the plugin for a newer one. On Save it writes the active
 * provider id and the credential to both preferences and the plugin.
 */
package helium314.keyboard.settings.screens

import android.content.Intent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.core.net.toUri
import com.leanbitlab.leantype.R
import com.leanbitlab.leantype.gif.ProviderInfo
import helium314.keyboard.latin.gif.GifPluginManager
import helium314.keyboard.latin.gif.call
import helium314.keyboard.latin.settings.Settings
import helium314.keyboard.latin.utils.prefs
import helium314.keyboard.settings.SearchSettingsScreen
import helium314.keyboard.settings.dialogs.PreferenceDialog
import helium314.keyboard.settings.preferences.Preference
import helium314.keyboard.settings.preferences.SwitchPreference
import kotlinx.coroutines.launch

/**
 * Settings screen for the GIF plugin.
 * Shows plugin status and the providers offered by the plugin.
 */
@Composable
fun GifSettingsScreen(
    onClickBack: () -> Unit,
) {
    val context = LocalContext.current
    // remember keeps one manager per composition, so the DisposableEffect keyed on it binds once
    // instead of on every recomposition.
    val manager = remember { GifPluginManager.get(context) }
    val scope = rememberCoroutineScope()
    val prefs = remember { context.prefs() }

    var selectedProviderForConfig by remember { mutableStateOf<ProviderInfo?>(null) }
    // Seeded from the manager's cache so rows appear before the plugin answers. Only
    // refreshProviders and the emptying branch below replace it.
    var cachedProviders by remember { mutableStateOf(manager.cachedProviders) }
    var isLoadingProviders by remember { mutableStateOf(false) }
    // Mirrors the "pref_gif_provider" preference, with null read as empty. Empty means no explicit
    // choice and "disabled" means none; effectiveProviderId below interprets both.
    var selectedProviderId by remember { mutableStateOf(prefs.getString("pref_gif_provider", "") ?: "") }

    // Binding lasts exactly as long as this screen is in the composition. onDispose unbinds when
    // the user navigates away.
    DisposableEffect(manager) {
        manager.bind()
        onDispose { manager.unbind() }
    }

    // Every state change recomposes the screen and restarts the LaunchedEffect keyed on it below.
    val state by manager.state.collectAsState()

    // Does nothing unless the state seen by this composition is CONNECTED. A failed fetch keeps
    // the previous list and only clears the spinner flag.
    fun refreshProviders() {
        if (state == GifPluginManager.State.CONNECTED) {
            scope.launch {
                isLoadingProviders = true
                manager.getProviders()
                    .onSuccess { providerList ->
                        cachedProviders = providerList
                        isLoadingProviders = false
                    }
                    .onFailure {
                        isLoadingProviders = false
                    }
            }
        }
    }

    // When state changes to CONNECTED, load providers
    LaunchedEffect(state) {
        // DISCONNECTED, CONNECTING and other states keep whatever list is cached, so rows stay
        // visible while the plugin reconnects.
        if (state == GifPluginManager.State.CONNECTED) {
            refreshProviders()
        } else if (state == GifPluginManager.State.NOT_INSTALLED || state == GifPluginManager.State.UNTRUSTED_PLUGIN) {
            cachedProviders = emptyList()
        }
    }

    // rememberSaveable keeps the status dialog open across configuration changes. The provider
    // dialog uses plain remember and does not.
    var showStatusDialog by rememberSaveable { mutableStateOf(false) }

    if (showStatusDialog) {
        PreferenceDialog(
            onDismissRequest = { showStatusDialog = false },
            title = stringResource(R.string.gif_plugin_status_title),
            scrollable = true,
            confirmButton = { CloseButton(onClick = { showStatusDialog = false }) },
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                Text(
                    text = when (state) {
                        GifPluginManager.State.CONNECTED -> {
                            // getPluginInfo may yield null; the version is then shown as "?".
                            val info = manager.getPluginInfo()
                            context.getString(R.string.gif_plugin_connected, info?.version ?: "?")
                        }
                        GifPluginManager.State.NOT_INSTALLED -> {
                            if (isLeanTypeFDroidBuild) {
                                context.getString(R.string.gif_plugin_not_installed_fdroid)
                            } else {
                                context.getString(R.string.gif_plugin_not_installed)
                            }
                        }
                        GifPluginManager.State.UNTRUSTED_PLUGIN -> {
                            context.getString(R.string.gif_plugin_untrusted)
                        }
                        // Disconnected, binding, version mismatches and an unavailable plugin show the
                        // status title.
                        else -> {
                            context.getString(R.string.gif_plugin_status_title)
                        }
                    },
                    style = MaterialTheme.typography.bodyLarge,
                )
                // The store install button is only offered outside the F-Droid build.
                if (state == GifPluginManager.State.NOT_INSTALLED && !isLeanTypeFDroidBuild) {
                    Spacer(modifier = Modifier.height(8.dp))
                    Button(
                        onClick = {
                            val intent = Intent(Intent.ACTION_VIEW, "market://details?id=com.example.gifplugin".toUri())
                            context.startActivity(intent)
                        },
                    ) {
                        Icon(Icons.Default.Download, null)
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(stringResource(R.string.gif_plugin_install_button))
                    }
                }
            }
        }
    }

    SearchSettingsScreen(
        onClickBack = onClickBack,
        title = stringResource(R.string.gif_settings_title),
        settings = emptyList(),
        content = {
            val context = LocalContext.current
            val isLeanTypeInstalled = isLeanTypePackageInstalled(context)
            val showMainControls = state == GifPluginManager.State.CONNECTED || isLeanTypeInstalled

            if (showMainControls) {
                // showMainControls is true when connected, or when the package check reports the
                // plugin installed even though binding has not succeeded. The switch stores
                // Settings.PREF_GIF_ENABLED with a default of false.
                SwitchPreference(name = stringResource(R.string.gif_enable), key = Settings.PREF_GIF_ENABLED, default = false)
            }

            state?.let { currentState ->
                if (state != GifPluginManager.State.CONNECTED) {
                    // Shown for every state except CONNECTED; tapping it opens the status dialog
                    // above.
                    Preference(
                        name = when (currentState) {
                            GifPluginManager.State.NOT_INSTALLED -> {
                                if (isLeanTypeFDroidBuild) {
                                    // On the F-Droid build, NOT_INSTALLED with the package present
                                    // is labelled with the binding-timeout text rather than the
                                    // not-installed text.
                                    if (isLeanTypePackageInstalled(context)) stringResource(R.string.gif_plugin_binding_timeout) else stringResource(R.string.gif_plugin_not_installed_fdroid)
                                } else {
                                    stringResource(R.string.gif_plugin_not_installed)
                                }
                            }
                            GifPluginManager.State.UNTRUSTED_PLUGIN -> stringResource(R.string.gif_plugin_untrusted)
                            GifPluginManager.State.DISCONNECTED, GifPluginManager.State.CONNECTING -> context.getString(R.string.gif_plugin_status_title)
                            else -> context.getString(R.string.gif_plugin_status_title)
                        },
                        description = stringResource(R.string.gif_plugin_status_summary_tap_for_details),
                        onClick = { showStatusDialog = true }
                    )
                }

                if (state == GifPluginManager.State.NOT_INSTALLED) {
                    // Hidden on the F-Droid build and whenever the package is already installed.
                    if (!isLeanTypeFDroidBuild && !isLeanTypePackageInstalled(context)) {
                        Spacer(modifier = Modifier.height(12.dp))
                        Button(
                            onClick = {
                                val intent = Intent(Intent.ACTION_VIEW, "market://details?id=com.example.gifplugin".toUri())
                                context.startActivity(intent)
                            },
                            modifier = Modifier.padding(horizontal = 16.dp).fillMaxWidth(),
                        ) {
                            Icon(Icons.Default.Download, contentDescription = null)
                            Spacer(modifier = Modifier.width(8.dp))
                            Text(stringResource(R.string.gif_plugin_install_button))
                        }
                    }
                }
            }

            if (showMainControls) {
                // The spinner is drawn above the list while loading, so the old provider rows stay
                // visible beneath it.
                if (isLoadingProviders) {
                    CircularProgressIndicator(modifier = Modifier.padding(16.dp))
                }
                // Each row sets selectedProviderForConfig, which composes the credential dialog at
                // the end of this function.
                cachedProviders.forEach { provider ->
                    Preference(
                        name = provider.name,
                        onClick = { selectedProviderForConfig = provider }
                    )
                }
            }
        }
    )

    // Credential dialog
    selectedProviderForConfig?.let { provider ->
        val credentialField = provider.credentialFields.firstOrNull() ?: "api_key"
        // For example, a provider with id "p1" and no credential fields gets the key
        // "gif_cred_p1_api_key".
        val credentialKey = "gif_cred_" + provider.id + "_" + credentialField
        // Keyed on provider.id, so choosing another provider reloads its stored value and discards
        // text typed for the previous one.
        val existingValue = remember(provider.id) {
            prefs.getString(credentialKey, "") ?: ""
        }
        var credentialInput by remember(provider.id) {
            mutableStateOf(existingValue)
        }

        LaunchedEffect(provider.id) {
            // Waits up to 3000 ms for the plugin. A non-empty reply replaces the input, including
            // anything typed meanwhile, and is cached under credentialKey. A null, empty or failed
            // reply leaves the stored value in place.
            manager.call(timeoutMs = 3000) { plugin -> plugin.getCredential(provider.id, credentialField) }.onSuccess { cred ->
                if (!cred.isNullOrEmpty()) {
                    credentialInput = cred
                    prefs.edit().putString(credentialKey, cred).apply()
                }
            }
        }

        // "disabled" yields no provider. An explicit id counts only while Settings still reports
        // it enabled. With no choice, it takes the first configured and enabled cached provider.
        // For example, with an empty choice and providers [A unconfigured, B configured and
        // enabled], the result is B's id.
        val effectiveProviderId = when {
            selectedProviderId == "disabled" -> ""
            selectedProviderId.isNotEmpty() -> if (Settings.isGifProviderEnabled(prefs, selectedProviderId)) selectedProviderId else ""
            else -> cachedProviders.firstOrNull { it.configured && Settings.isGifProviderEnabled(prefs, it.id) }?.id ?: ""
        }
        val isEnabled = Settings.isGifProviderEnabled(prefs, provider.id)
        // Save is enabled only for the provider that is configured, enabled and currently
        // effective.
        val isEffectivelyEnabled = provider.configured && isEnabled && provider.id == effectiveProviderId

        PreferenceDialog(
            onDismissRequest = { selectedProviderForConfig = null },
            title = if (provider.credentialFields.isNotEmpty()) {
                stringResource(R.string.gif_dialog_title)
            } else {
                stringResource(R.string.gif_settings_title)
            },
            confirmButton = {
                val defaultLocale = context.resources.configuration.locale
                val canTest = credentialInput.isNotBlank() && when (provider.authType) {
                    "api_key+credential" -> {
                        // For "key:secret" both parts are non-blank, so the check passes;
                        // ":secret" and "key:" fail. "a:b:c" passes because only the first two
                        // parts are checked.
                        credentialInput.contains(":") &&
                                credentialInput.split(":")[0].isNotBlank() &&
                                credentialInput.split(":")[1].isNotBlank()
                    }
                    else -> credentialInput.isNotBlank()
                }
                Row {
                    // Sets the local id as well as the preference, so effectiveProviderId is
                    // recomputed without rereading prefs. The typed credential goes to the
                    // preference and to the plugin, which the dialog reads it from.
                    Button(
                        enabled = isEffectivelyEnabled,
                        onClick = {
                            manager.setActiveProviderId(provider.id)
                            prefs.edit().putString("pref_gif_provider", provider.id).putString(credentialKey, credentialInput).apply()
                            scope.launch { manager.call(timeoutMs = 3000) { plugin -> plugin.setCredential(provider.id, credentialField, credentialInput) } }
                            selectedProviderId = provider.id
                            refreshProviders()
                            selectedProviderForConfig = null
                        },
                        modifier = Modifier.padding(horizontal = 8.dp)
                    ) { Text(stringResource(R.string.gif_dialog_save)) }
                    // Enabled by canTest. It opens the provider's signup URL for the device locale
                    // in an external viewer.
                    Button(
                        enabled = canTest,
                        onClick = {
                            val intent = Intent(Intent.ACTION_VIEW, provider.getSignupUrl(defaultLocale).toUri())
                            context.startActivity(intent)
                        },
                        modifier = Modifier.padding(horizontal = 8.dp)
                    ) { Text(stringResource(R.string.gif_dialog_test_connection)) }
                    // Enabled whenever the provider is enabled. It clears the manager's token and
                    // removes only the locally stored credential; the plugin is not sent a new
                    // credential here.
                    Button(
                        enabled = isEnabled,
                        onClick = {
                            manager.clearToken()
                            prefs.edit().remove(credentialKey).apply()
                            selectedProviderForConfig = null
                        },
                        modifier = Modifier.padding(horizontal = 8.dp)
                    ) { Text(stringResource(R.string.gif_dialog_clear_token)) }
                }
            }
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                Text(provider.getDescription(context))
                Spacer(modifier = Modifier.height(12.dp))
                // An authType of "none" hides the input entirely. Any authType containing
                // "credential" gets the credential label; all others get the API key label.
                if (provider.authType != "none") {
                    Text(
                        text = when {
                            provider.authType.contains("credential") -> stringResource(R.string.gif_dialog_credential_label)
                            else -> stringResource(R.string.gif_dialog_api_key_label)
                        },
                        style = MaterialTheme.typography.labelMedium
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    // The input is masked. It is persisted through the plugin fetch above and
                    // on Save, not on each keystroke.
                    OutlinedTextField(
                        value = credentialInput,
                        onValueChange = { credentialInput = it },
                        singleLine = true,
                        visualTransformation = PasswordVisualTransformation(),
                        modifier = Modifier.fillMaxWidth()
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                }
            }
        }
    }
}
