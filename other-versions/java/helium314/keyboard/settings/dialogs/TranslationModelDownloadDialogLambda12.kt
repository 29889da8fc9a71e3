/*
 * Fills a lazy list with one entry per language. It casts the untyped receiver to LazyListScope
 * and registers an item count, a key and a content type, each built from the same language list.
 * Each entry's content builds a new TranslationModelDownloadItemLambda and calls it with the item
 * scope and index. Every entry shares one set of progress, status and fallback maps, coroutine
 * scope, provider and context.
 */
package helium314.keyboard.settings.dialogs

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.snapshots.SnapshotStateMap
import helium314.keyboard.latin.translation.ITranslationProvider
import kotlinx.coroutines.CoroutineScope

class TranslationModelDownloadDialogLambda12(
    private val languages: List<*>,
    private val progress: SnapshotStateMap<*, *>,
    private val status: SnapshotStateMap<*, *>,
    private val fallback: SnapshotStateMap<*, *>,
    private val scope: CoroutineScope,
    private val provider: ITranslationProvider,
    private val context: Context
) : Function1<Any, Unit> {
    override fun invoke(it: Any) {
        // Passing any receiver that is not a LazyListScope throws ClassCastException here, before
        // any items are added.
        val lazyListScope = it as LazyListScope
        val languages = languages
        lazyListScope.items(
            count = languages.size,
            key = TranslationModelDownloadKeyLambda(languages),
            contentType = TranslationModelDownloadTypeLambda(languages),
            itemContent = { index ->
                TranslationModelDownloadItemLambda(
                    languages = languages,
                    progress = progress,
                    status = status,
                    fallback = fallback,
                    scope = scope,
                    provider = provider,
                    context = context
                )(this, index)
            }
        )
    }
}
