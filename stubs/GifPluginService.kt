/*
 * Stand-in for the GIF plugin app: its service, implementing IGifEngine, answers from the
 * providers and credentials it is given. Installing the plugin's package and registering this
 * service for binding is the host's part, done by the run or test.
 */
package stubs

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.leanbitlab.leantype.gif.IGifEngine
import com.leanbitlab.leantype.gif.ProviderInfo

class GifPluginService : Service() {
    private val engine = object : IGifEngine.Stub() {
        override fun getContractVersion(): Int = GifPluginService.contractVersion

        override fun listProviders(): List<ProviderInfo> = providers.toList()

        override fun getCredential(providerId: String, field: String): String? = credentials["$providerId/$field"]

        override fun setCredential(providerId: String, field: String, value: String) {
            credentials["$providerId/$field"] = value
        }
    }

    override fun onBind(intent: Intent?): IBinder = engine

    companion object {
        var contractVersion = 2
        val providers = mutableListOf<ProviderInfo>()
        /** Stored credentials by "providerId/field". */
        val credentials = mutableMapOf<String, String>()
    }
}
