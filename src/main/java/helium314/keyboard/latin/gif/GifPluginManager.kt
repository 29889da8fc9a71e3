package helium314.keyboard.latin.gif

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.IBinder
import com.leanbitlab.leantype.gif.IGifEngine
import com.leanbitlab.leantype.gif.ProviderInfo
import helium314.keyboard.latin.utils.prefs
import helium314.keyboard.settings.screens.isLeanTypePackageInstalled
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import java.util.concurrent.Executors

/**
 * The connection to the GIF plugin app: binds its engine while clients hold it, checks that the
 * plugin is trusted (signed like the app) and speaks a compatible contract, and rebinds with
 * backoff when the connection is lost.
 */
class GifPluginManager private constructor(context: Context) {
    enum class State { DISCONNECTED, CONNECTING, CONNECTED, NOT_INSTALLED, UNTRUSTED_PLUGIN, HOST_TOO_OLD, PLUGIN_TOO_OLD, UNAVAILABLE }

    /** What the package manager says of the installed plugin. */
    class PluginInfo(val version: String?)

    private val context = context.applicationContext
    internal val lock = Any()
    internal var generation = 0
    internal val _state = MutableStateFlow(State.DISCONNECTED)
    val state: StateFlow<State> = _state
    internal var engineRef: IGifEngine? = null
    internal val clientRefs = HashSet<String>()
    internal var bound = false
    internal var incompatible = false
    internal var currentContractVersion = 0
    internal var attempts = 0
    internal var backoffMs = 500L
    internal val _connectionGeneration = MutableStateFlow(0)
    internal val pluginScope = CoroutineScope(
        SupervisorJob() + Executors.newSingleThreadExecutor(GifPluginManagerThreadFactory()).asCoroutineDispatcher()
    )

    @Volatile
    var cachedProviders: List<ProviderInfo> = emptyList()

    @Volatile
    private var activeProviderId: String? = null

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder) {
            val gen = synchronized(lock) { generation }
            runCatching { binder.linkToDeath(GifPluginManagerDeathRecipient(this@GifPluginManager), 0) }
            val engine = IGifEngine.Stub.asInterface(binder)
            pluginScope.launch { handleServiceConnected(engine, gen) }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // a connection that was unbound on purpose is not lost
            onConnectionLost(synchronized(lock) { if (!bound) return; generation })
        }
    }

    /** Holds the plugin for the settings screen while it is shown. */
    fun bind() = acquire(SETTINGS_CLIENT)

    fun unbind() = release(SETTINGS_CLIENT)

    /** Keeps the plugin bound while [client] holds it. */
    fun acquire(client: String) = synchronized(lock) {
        clientRefs.add(client)
        bindIfNeeded()
    }

    fun release(client: String) = synchronized(lock) {
        if (clientRefs.remove(client) && clientRefs.isEmpty()) {
            generation++
            engineRef = null
            unbindExactlyOnce()
            if (_state.value == State.CONNECTED || _state.value == State.CONNECTING) _state.value = State.DISCONNECTED
        }
    }

    // under lock: binds the plugin's engine unless bound, missing, untrusted or incompatible
    internal fun bindIfNeeded() {
        if (bound || incompatible || clientRefs.isEmpty()) return
        if (!isLeanTypePackageInstalled(context)) {
            _state.value = State.NOT_INSTALLED
            return
        }
        if (context.packageManager.checkSignatures(context.packageName, PLUGIN_PACKAGE) != PackageManager.SIGNATURE_MATCH) {
            _state.value = State.UNTRUSTED_PLUGIN
            return
        }
        _state.value = State.CONNECTING
        bound = context.bindService(Intent(ACTION_BIND).setPackage(PLUGIN_PACKAGE), connection, Context.BIND_AUTO_CREATE)
        if (!bound) _state.value = State.UNAVAILABLE
    }

    // under lock
    internal fun unbindExactlyOnce() {
        if (!bound) return
        bound = false
        runCatching { context.unbindService(connection) }
    }

    /** The connection of generation [gen] is gone: drop it and rebind after a backoff while clients remain. */
    internal fun onConnectionLost(gen: Int) {
        synchronized(lock) {
            if (gen != generation) return
            generation++
            engineRef = null
            unbindExactlyOnce()
            if (clientRefs.isEmpty()) {
                _state.value = State.DISCONNECTED
                return
            }
            if (++attempts > MAX_ATTEMPTS) {
                _state.value = State.UNAVAILABLE
                return
            }
            _state.value = State.DISCONNECTED
        }
        pluginScope.launch { scheduleRebindDelay() }
    }

    suspend fun getProviders(): Result<List<ProviderInfo>> =
        call(PROVIDERS_TIMEOUT_MS) { it.listProviders() }.onSuccess { cachedProviders = it }

    fun getPluginInfo(): PluginInfo? = try {
        PluginInfo(context.packageManager.getPackageInfo(PLUGIN_PACKAGE, 0).versionName)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    /** The provider GIFs are fetched from. */
    fun setActiveProviderId(id: String) {
        activeProviderId = id
    }

    /** Drops the active provider's token in the plugin, so that provider signs in anew. */
    fun clearToken() {
        // after a restart the choice is only in the preferences; "" is no choice, "disabled" GIFs off
        val providerId = activeProviderId
            ?: context.prefs().getString(PREF_GIF_PROVIDER, "")?.takeUnless { it.isEmpty() || it == "disabled" }
            ?: return
        pluginScope.launch { call(CALL_TIMEOUT_MS) { it.setCredential(providerId, TOKEN_FIELD, "") } }
    }

    companion object {
        const val PLUGIN_PACKAGE = "com.leanbitlab.leantype.gif"
        const val ACTION_BIND = "com.leanbitlab.leantype.gif.BIND_GIF_ENGINE"
        private const val SETTINGS_CLIENT = "settings"
        private const val MAX_ATTEMPTS = 5
        private const val PROVIDERS_TIMEOUT_MS = 5_000L
        private const val CALL_TIMEOUT_MS = 3_000L
        private const val TOKEN_FIELD = "token"
        private const val PREF_GIF_PROVIDER = "pref_gif_provider"

        /** States that end a wait for the connection. */
        val SETTLED = setOf(State.CONNECTED, State.NOT_INSTALLED, State.UNTRUSTED_PLUGIN, State.HOST_TOO_OLD, State.PLUGIN_TOO_OLD, State.UNAVAILABLE)

        @Volatile
        private var instance: GifPluginManager? = null

        @JvmStatic
        fun get(context: Context): GifPluginManager = synchronized(this) {
            instance?.takeIf { it.context === context.applicationContext }
                ?: GifPluginManager(context).also { instance = it }
        }
    }
}
