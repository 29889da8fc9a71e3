package helium314.keyboard.latin.voice

import android.content.Context
import androidx.compose.runtime.Composer
import helium314.keyboard.latin.utils.ProofreadService

/**
 * Creates a ProofreadService for this context and stores it as the composer's remembered value.
 */
internal fun rememberProofreadService(context: Context, composer: Composer): ProofreadService {
    // Builds a new service on every call and overwrites the composer's remembered slot with it.
    val service = ProofreadService(context)
    composer.updateRememberedValue(service)
    return service
}
