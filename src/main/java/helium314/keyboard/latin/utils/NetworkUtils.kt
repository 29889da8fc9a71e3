/*
 * Reports whether an internet connection seems available. It asks the connectivity service first,
 * and scans network interfaces only when that service is missing or throws. An answer from the
 * service is final. The scan leans toward true when the interface list is null or the scan fails.
 */
package helium314.keyboard.latin.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

import java.net.NetworkInterface
import java.util.Enumeration

object NetworkUtils {
    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean {
        // Try ConnectivityManager first
        try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            if (cm != null) {
                val network = cm.activeNetwork
                if (network != null) {
                    val caps = cm.getNetworkCapabilities(network)
                    // The active network counts only if it declares internet capability, and null
                    // capabilities count as false.
                    return caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
                }
                // No active network means offline, and the interface scan is not tried.
                return false
            }
        } catch (e: Throwable) {
            Log.w("NetworkUtils", "ConnectivityManager check failed", e)
        }

        // Fallback: look for any up, non-loopback, non-virtual interface with at least one
        // address that is neither loopback, link-local nor wildcard.
        return try {
            val interfaces: Enumeration<NetworkInterface>? = NetworkInterface.getNetworkInterfaces()
            // A null interface list is treated as a connection being available.
            if (interfaces == null) return true
            for (intf in interfaces) {
                if (!intf.isUp || intf.isLoopback) continue
                val name = intf.name.lowercase()
                // Interfaces whose names start with these prefixes are skipped.
                if (name.startsWith("dummy") || name.startsWith("bond") || name.startsWith("sit") || name.startsWith("ip_vti")) continue
                val addrs = intf.inetAddresses
                while (addrs.hasMoreElements()) {
                    val addr = addrs.nextElement()
                    if (!addr.isLoopbackAddress && !addr.isLinkLocalAddress && !addr.isAnyLocalAddress) {
                        return true
                    }
                }
            }
            false
        } catch (e: Throwable) {
            Log.w("NetworkUtils", "NetworkInterface check failed", e)
            // A failed scan also reports available, so errors lean toward a connection rather than
            // away from one.
            true
        }
    }
}
