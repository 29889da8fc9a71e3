/*
 * A function object that casts its argument to IGifEngine and reads the credential under the
 * provider id and the given key. Any other argument, including null, throws.
 */
package helium314.keyboard.settings.screens

import com.leanbitlab.leantype.gif.IGifEngine
import com.leanbitlab.leantype.gif.ProviderInfo

class GetCredentialCall(
    private val provider: ProviderInfo,
    private val key: String,
) : (Any?) -> Any? {
    override fun invoke(engine: Any?): Any? {
        return (engine as IGifEngine).getCredential(provider.id, key)
    }
}
