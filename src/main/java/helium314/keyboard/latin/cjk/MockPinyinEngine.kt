/*
 * Simulates a Pinyin input engine: letters and apostrophes build a lowercase composition buffer,
 * and each buffer edit rebuilds a cached context of candidates from a small fixed table. Space,
 * Enter, a digit key or selectCandidate puts the chosen text into a single pending-commit slot and
 * clears the buffer and context. Callers then collect that text with getCommit. Keys are processed
 * only after init, and cleanup turns processing off again.
 */
package helium314.keyboard.latin.cjk

import android.content.Context

/**
 * A minimal Pinyin engine for testing the CJK architecture.
 * It uses a hardcoded dictionary to simulate behavior.
 */
class MockPinyinEngine : ICjkEngine {
    
    private val buffer = StringBuilder()
    private var isReady = false
    private var pendingCommit: String? = null
    /**
     * Describes the current buffer, or is null once the buffer empties or text is committed.
     */
    private var cachedContext: CjkContextData? = null
    
    // Tiny dictionary for testing
    private val dictionary = mapOf(
        "ni" to listOf("你", "泥", "拟", "逆", "妮"),
        "hao" to listOf("好", "号", "毫", "浩", "耗"),
        "nihao" to listOf("你好", "拟好"),
        "zhong" to listOf("中", "种", "重", "钟"),
        "guo" to listOf("国", "过", "果", "裹"),
        "zhongguo" to listOf("中国"),
        "wo" to listOf("我", "握", "窝"),
        "men" to listOf("们", "门", "闷"),
        "women" to listOf("我们"),
        "ta" to listOf("他", "她", "它"),
        "shi" to listOf("是", "时", "事", "十", "市"),
        "de" to listOf("的", "得", "地"),
        "xian" to listOf("先", "现", "线", "西安"),
        "leantype" to listOf("LeanType")
    )

    override fun init(context: Context, sharedDir: String, userDir: String): Boolean {
        // The context and directories are ignored; init only enables key handling.
        isReady = true
        return true
    }

    override fun isAvailable(): Boolean = isReady

    override fun processKey(keysym: Int, mask: Int): Boolean {
        // Before init, or after cleanup, every key is reported as unhandled.
        if (!isReady) return false
        
        val c = keysym.toChar()

        // Handle A-Z
        if (c in 'a'..'z' || c in 'A'..'Z') {
            // Folding to lower case lets mixed-case input match the lowercase dictionary keys.
            buffer.append(c.lowercaseChar())
            updateContext()
            return true
        }
        
        // Handle Apostrophe
        if (c == '\'') {
            buffer.append('\'')
            updateContext()
            return true
        }
        
        // Handle Backspace
        if (keysym == KeycodeTranslator.XK_BACKSPACE) {
            if (buffer.isNotEmpty()) {
                buffer.deleteCharAt(buffer.length - 1)
                updateContext()
                return true
            }
            // An empty buffer leaves nothing to delete, so the key is reported as unhandled.
            return false
        }
        
        // Handle Enter (Commit raw buffer)
        if (keysym == KeycodeTranslator.XK_RETURN) {
            if (buffer.isNotEmpty()) {
                pendingCommit = buffer.toString()
                buffer.clear()
                cachedContext = null
                return true
            }
            return false
        }
        
        // Handle Space (Commit top candidate or raw buffer)
        if (keysym == KeycodeTranslator.XK_SPACE) {
            if (buffer.isNotEmpty()) {
                // The raw buffer is committed instead only when no context is cached.
                val topCandidate = cachedContext?.candidates?.firstOrNull()?.text
                pendingCommit = topCandidate ?: buffer.toString()
                buffer.clear()
                cachedContext = null
                return true
            }
            return false
        }
        
        // Handle 1-9 Selection
        if (keysym in '1'.code..'9'.code && buffer.isNotEmpty()) {
            // For example, key '3' gives index 2. A digit past the candidate count falls through
            // to return false.
            val index = keysym - '1'.code
            val candidates = cachedContext?.candidates
            if (candidates != null && index >= 0 && index < candidates.size) {
                pendingCommit = candidates[index].text
                buffer.clear()
                cachedContext = null
                return true
            }
        }
        
        return false
    }

    override fun getContext(): CjkContextData? = cachedContext

    override fun getCommit(): String? {
        // Reading the commit empties the slot, so each commit is returned once. An uncollected
        // commit is overwritten by the next one.
        val commit = pendingCommit
        pendingCommit = null
        return commit
    }

    override fun selectCandidate(index: Int): Boolean {
        // Without a cached context there is nothing to select.
        val candidates = cachedContext?.candidates ?: return false
        if (index >= 0 && index < candidates.size) {
            pendingCommit = candidates[index].text
            buffer.clear()
            cachedContext = null
            return true
        }
        return false
    }

    override fun clearComposition() {
        buffer.clear()
        pendingCommit = null
        cachedContext = null
    }

    override fun destroySession() {
        clearComposition()
    }

    override fun cleanup() {
        clearComposition()
        isReady = false
    }

    private fun updateContext() {
        if (buffer.isEmpty()) {
            cachedContext = null
            return
        }
        
        val preeditText = buffer.toString()
        // For example, "ni'hao" is looked up as "nihao", giving 你好 and 拟好, while the preedit keeps
        // the apostrophe.
        val lookupKey = preeditText.replace("'", "")
        // An unknown key such as "wox" yields the preedit text itself as the only candidate, so a
        // non-empty buffer always has at least one candidate.
        val rawCandidates = dictionary[lookupKey] ?: listOf(preeditText)
        
        val candidates = rawCandidates.mapIndexed { index, text ->
            CjkCandidate(index, text)
        }
        
        cachedContext = CjkContextData(
            preeditText,
            candidates,
            0,
            false,
            false
        )
    }
}
