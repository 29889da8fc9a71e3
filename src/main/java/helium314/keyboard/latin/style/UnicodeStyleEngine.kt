/*
 * Converts plain Latin text into decorative Unicode look-alike characters and back, using one
 * StyleSet of built-in alphabets plus user alphabets parsed from customStylesRaw. currentSet
 * builds that set on first use and caches it: builtinStyles supplies the fixed styles, and
 * parseCustomStyleLine turns each non-blank custom line into a table-driven style. StyleSet
 * derives an id lookup, a reverse table from styled code points to plain ones, and the set of
 * combining marks. transformText first runs toPlainText, so applying a style to already styled
 * text replaces the old style instead of stacking on it. isLiveStyleAllowed and activeLiveStyleId
 * record which editors permit styling while typing and which style is chosen.
 */
package helium314.keyboard.latin.style

import android.text.InputType
import android.view.inputmethod.EditorInfo

object UnicodeStyleEngine {

    /**
     * Derived lookups over one fixed list of styles; all three are computed once in init and never
     * change afterwards.
     */
    class StyleSet(val styles: List<StyleDefinition>) {
        /**
         * Keeps list order; if two styles share an id, the later one replaces the earlier.
         */
        val byId: LinkedHashMap<String, StyleDefinition>
        /**
         * Maps a styled code point to the plain character that produced it; toPlainText uses it to
         * undo any non-reversed style.
         */
        val reverse: HashMap<Int, Int>
        /**
         * The marks that toPlainText removes, taken from every style whose combiningMark is
         * non-zero.
         */
        val combiningMarks: Set<Int>

        init {
            val map = LinkedHashMap<String, StyleDefinition>(styles.size.coerceAtLeast(16))
            for (s in styles) map[s.id] = s
            byId = map

            // Only these 77 characters are probed, so a style's mapping for any other input is
            // never entered in the reverse table.
            val plainChars = buildString {
                for (i in 'a'.code..'z'.code) append(i.toChar())
                for (i in 'A'.code..'Z'.code) append(i.toChar())
                for (i in '0'.code..'9'.code) append(i.toChar())
                append("+-=() .,?!'\"<>_")
            }
            // Initial capacity 2048 leaves room for roughly 26 styles times 77 probed characters
            // without rehashing.
            val rev = HashMap<Int, Int>(2048)
            for (style in styles) {
                // Mark styles and the reversed upside-down style are skipped, so text they produce
                // is not mapped back by toPlainText.
                if (style.combiningMark != 0 || style.isReversed) continue
                var pos = 0
                while (pos < plainChars.length) {
                    val plain = plainChars.codePointAt(pos)
                    val mapped = style.mapCodePoint(plain)
                    // Identity mappings are skipped, and so is any result below 0x80, so a custom
                    // alphabet built from ASCII letters never turns ordinary text into other
                    // letters during toPlainText. Small Caps maps 's' to 0x0073, itself, so it
                    // adds no entry.
                    if (mapped != plain && mapped >= 0x80) {
                        // putIfAbsent keeps the first plain character found, in list order and
                        // then in plainChars order. Squared maps both 'a' (0x61 + 0x1F0CF) and 'A'
                        // (0x41 + 0x1F0EF) to 0x1F130; lowercase is probed first, so 0x1F130
                        // reverses to 'a'.
                        rev.putIfAbsent(mapped, plain)
                    }
                    pos += Character.charCount(plain)
                }
            }
            reverse = rev
            combiningMarks = styles.mapNotNull { s ->
                if (s.combiningMark != 0) s.combiningMark else null
            }.toSet()
        }
    }

    @Volatile private var styleSet: StyleSet? = null
    /**
     * Read only while currentSet builds the set, so its value at that moment is what the cached
     * set contains.
     */
    var customStylesRaw: String = ""
    /**
     * Null means no live style is chosen; isLiveStyleActive reads nothing else.
     */
    var activeLiveStyleId: String? = null

    val isLiveStyleActive: Boolean get() = activeLiveStyleId != null

    /**
     * Returns true only for text-class editors whose variation is not a password, URI or email
     * kind; a null EditorInfo returns false.
     */
    fun isLiveStyleAllowed(info: EditorInfo?): Boolean {
        if (info == null) return false
        // Masking first keeps the class comparison unaffected by flag bits set in other parts of
        // inputType.
        val input = info.inputType and InputType.TYPE_MASK_CLASS
        if (input != InputType.TYPE_CLASS_TEXT) return false
        val variation = info.inputType and InputType.TYPE_MASK_VARIATION
        if (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
            || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD) return false
        if (variation == InputType.TYPE_TEXT_VARIATION_URI
            || variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS) return false
        return true
    }

    /**
     * Turns one line into a name and its 52 or 62 code points, ordered as A–Z, then a–z, then
     * optionally 0–9; returns null when the name is blank or the count is wrong.
     */
    fun parseCustomStyleLine(index: Int, line: String): Pair<String, IntArray>? {
        // Both the ASCII colon and the fullwidth colon U+FF1A separate the name; only the first
        // one found counts, so later colons belong to the alphabet.
        val colonIdx = line.indexOfFirst { it == ':' || it == '：' }
        val name: String
        val chars: String
        if (colonIdx >= 0) {
            name = line.substring(0, colonIdx).trim()
            chars = line.substring(colonIdx + 1)
        } else {
            // index counts only non-blank lines, so the third non-blank line without a colon is
            // named "Custom 3".
            name = "Custom ${index + 1}"
            chars = line
        }
        if (name.isEmpty()) return null

        val codePoints = mutableListOf<Int>()
        var pos = 0
        while (pos < chars.length) {
            val cp = chars.codePointAt(pos)
            // Whitespace, variation selectors in both ranges, and format characters are dropped,
            // so spaces between letters or invisible joiners do not shift the slots.
            if (!Character.isWhitespace(cp) && cp !in 0xFE00..0xFE0F
                && cp !in 0xE0100..0xE01EF && Character.getType(cp) != Character.FORMAT.toInt()) {
                codePoints.add(cp)
            }
            pos += Character.charCount(cp)
        }
        // 52 gives letters only; 62 adds digits. A line with 53 usable code points is rejected
        // whole.
        if (codePoints.size != 52 && codePoints.size != 62) return null
        return name to codePoints.toIntArray()
    }

    /**
     * Double-checked locking: the unlocked read is the fast path, and the second read inside the
     * lock stops two threads from both building a set.
     */
    fun currentSet(): StyleSet {
        var set = styleSet
        if (set == null) {
            synchronized(this) {
                set = styleSet
                if (set == null) {
                    // A name seen on an earlier line makes a later line with the same name be
                    // dropped, so ids stay unique among custom styles.
                    val seenNames = HashSet<String>()
                    // Custom alphabets: A–Z, a–z and optionally 0–9, one per non-blank line
                    val custom = customStylesRaw.lineSequence()
                        .filter { it.isNotBlank() }
                        .withIndex()
                        .mapNotNull { (index, line) ->
                            val (name, codePoints) = parseCustomStyleLine(index, line) ?: return@mapNotNull null
                            if (!seenNames.add(name)) return@mapNotNull null
                            // Preview shows the styled forms of "Abc"; the slot formula gives 0
                            // for 'A', 27 for 'b' and 28 for 'c'.
                            val preview = buildString {
                                for (c in "Abc") {
                                    val slot = if (c.isUpperCase()) c.code - 'A'.code else c.code - 'a'.code + 26
                                    appendCodePoint(codePoints[slot])
                                }
                            }
                            // The id gets the "custom_" prefix, which keeps it apart from the
                            // built-in ids, since no built-in id carries that prefix.
                            StyleDefinition(
                                id = "custom_$name",
                                displayName = name,
                                category = StyleCategory.DECORATIVE,
                                previewText = preview,
                                mapCodePoint = { cp ->
                                    when {
                                        cp in 'A'.code..'Z'.code -> codePoints[cp - 'A'.code]
                                        cp in 'a'.code..'z'.code -> codePoints[cp - 'a'.code + 26]
                                        // The digit branch exists only for 62-entry alphabets; in
                                        // a 52-entry one, digits fall through and stay unchanged.
                                        // For example, '5' uses slot 0x35 - 0x30 + 52 = 57.
                                        cp in '0'.code..'9'.code && codePoints.size == 62 -> codePoints[cp - '0'.code + 52]
                                        else -> cp
                                    }
                                }
                            )
                        }
                        .toList()
                    // Built-ins come first, so they win putIfAbsent races in the reverse table and
                    // keep their place at the front of byId.
                    val all = builtinStyles + custom
                    set = StyleSet(all)
                    styleSet = set
                }
            }
        }
        // set is non-null here: it was either read as non-null or assigned before the lock was
        // released.
        return set!!
    }

    /**
     * True when cp has an entry in the reverse table or falls in one of four Unicode
     * combining-mark blocks, whether or not any style uses that mark.
     */
    fun isStyledCharacter(cp: Int): Boolean {
        return currentSet().reverse.containsKey(cp)
            || (cp in 0x0300..0x036F)
            || (cp in 0x1AB0..0x1AFF)
            || (cp in 0x1DC0..0x1DFF)
            || (cp in 0x20D0..0x20FF)
    }

    /**
     * Removes only the marks in combiningMarks and maps each other code point through the reverse
     * table, leaving anything unknown as is. For example, Bold 'B' is 0x42 + 0x1D3BF = 0x1D401,
     * which maps back to 'B'.
     */
    fun toPlainText(styledText: String): String {
        val rev = currentSet().reverse
        val sb = StringBuilder(styledText.length)
        var pos = 0
        while (pos < styledText.length) {
            val cp = styledText.codePointAt(pos)
            // Other combining characters, such as ones typed by the user, are kept.
            if (cp in currentSet().combiningMarks) {
                pos += Character.charCount(cp)
                continue
            }
            sb.appendCodePoint(rev[cp] ?: cp)
            pos += Character.charCount(cp)
        }
        return sb.toString()
    }

    /**
     * Returns text unchanged when styleId is unknown; otherwise it restyles the plain form of
     * text.
     */
    fun transformText(text: String, styleId: String): String {
        val style = currentSet().byId[styleId] ?: return text
        val plain = toPlainText(text)
        // Doubling the capacity covers one appended mark per code point.
        val sb = StringBuilder(plain.length * 2)
        var pos = 0
        while (pos < plain.length) {
            val cp = plain.codePointAt(pos)
            sb.appendCodePoint(style.mapCodePoint(cp))
            // Spaces and newlines get no mark, so "a b" under Strikethrough becomes 'a', 0x0336, '
            // ', 'b', 0x0336.
            if (style.combiningMark != 0 && cp != ' '.code && cp != '\n'.code) {
                sb.appendCodePoint(style.combiningMark)
            }
            pos += Character.charCount(cp)
        }
        // Collecting whole code points before reversing keeps surrogate pairs in order; reversing
        // chars would split them. "ab" upside-down maps to 0x0250, 0x0071 and is returned as
        // 0x0071, 0x0250.
        if (style.isReversed) {
            val cps = ArrayList<Int>()
            var i = 0
            while (i < sb.length) {
                val c = sb.codePointAt(i)
                cps.add(c)
                i += Character.charCount(c)
            }
            cps.reverse()
            return buildString(sb.length) {
                for (c in cps) appendCodePoint(c)
            }
        }
        return sb.toString()
    }

    /**
     * Built once on first access; list order sets the style order in byId and the priority in the
     * reverse table.
     */
    private val builtinStyles: List<StyleDefinition> by lazy {
        // Mathematical Fraktur — A–Z, a–z
        val frakturUpper = intArrayOf(
            0x1D504, 0x1D505, 0x212D, 0x1D507, 0x1D508, 0x1D509, 0x1D50A, 0x210C, 0x2111,
            0x1D50D, 0x1D50E, 0x1D50F, 0x1D510, 0x1D511, 0x1D512, 0x1D513, 0x1D514,
            0x211C, 0x1D516, 0x1D517, 0x1D518, 0x1D519, 0x1D51A, 0x1D51B, 0x1D51C, 0x2128
        )
        // Uppercase uses a table because several capitals sit outside the main run. Lowercase is
        // one offset: 'a' is 0x61 + 0x1D4BD = 0x1D51E.
        val fraktur = StyleDefinition(
            id = "math_fraktur",
            displayName = "Fraktur",
            category = StyleCategory.HISTORIC,
            previewText = "𝔉𝔯𝔞𝔨𝔱𝔲𝔯",
            mapCodePoint = { cp ->
                when {
                    cp in 'A'.code..'Z'.code -> frakturUpper[cp - 'A'.code]
                    cp in 'a'.code..'z'.code -> cp + 0x1D4BD
                    else -> cp
                }
            }
        )

        // Bold Fraktur
        val boldFraktur = StyleDefinition(
            id = "math_bold_fraktur",
            displayName = "Bold Fraktur",
            category = StyleCategory.HISTORIC,
            previewText = "\uD835\uDD71\uD835\uDD97\uD835\uDD86\uD835\uDD90\uD835\uDD99\uD835\uDD9A\uD835\uDD97",
            mapCodePoint = { cp ->
                when {
                    // 'A' is 0x41 + 0x1D52B = 0x1D56C, and 'a' is 0x61 + 0x1D525 = 0x1D586; both
                    // cases are contiguous, so no table is needed.
                    cp in 'A'.code..'Z'.code -> cp + 0x1D52B
                    cp in 'a'.code..'z'.code -> cp + 0x1D525
                    else -> cp
                }
            }
        )

        // Script
        val scriptUpper = intArrayOf(
            0x1D49C, 0x212C, 0x1D49E, 0x1D49F, 0x2130, 0x2131, 0x1D4A2, 0x210B, 0x2110,
            0x1D4A5, 0x1D4A6, 0x2112, 0x2133, 0x1D4A9, 0x1D4AA, 0x1D4AB, 0x1D4AC,
            0x211B, 0x1D4AE, 0x1D4AF, 0x1D4B0, 0x1D4B1, 0x1D4B2, 0x1D4B3, 0x1D4B4, 0x1D4B5
        )
        // Both script tables are indexed by letter position; entries outside the main run, such as
        // 0x212F for 'e', replace gaps in it.
        val scriptLower = intArrayOf(
            0x1D4B6, 0x1D4B7, 0x1D4B8, 0x1D4B9, 0x212F, 0x1D4BB, 0x210A, 0x1D4BD,
            0x1D4BE, 0x1D4BF, 0x1D4C0, 0x1D4C1, 0x1D4C2, 0x1D4C3, 0x2134, 0x1D4C5,
            0x1D4C6, 0x1D4C7, 0x1D4C8, 0x1D4C9, 0x1D4CA, 0x1D4CB, 0x1D4CC,
            0x1D4CD, 0x1D4CE, 0x1D4CF
        )
        val script = StyleDefinition(
            id = "math_script",
            displayName = "Script",
            category = StyleCategory.HISTORIC,
            previewText = "\uD835\uDCB6\uD835\uDCB8\uD835\uDCBD\uD835\uDCBE\uD835\uDCBF\uD835\uDCC9",
            mapCodePoint = { cp ->
                when {
                    cp in 'A'.code..'Z'.code -> scriptUpper[cp - 'A'.code]
                    cp in 'a'.code..'z'.code -> scriptLower[cp - 'a'.code]
                    else -> cp
                }
            }
        )

        // Bold Script
        val boldScript = StyleDefinition(
            id = "math_bold_script",
            displayName = "Bold Script",
            category = StyleCategory.HISTORIC,
            previewText = "\uD835\uDCD1\uD835\uDCF8\uD835\uDCF5\uD835\uDCED",
            mapCodePoint = { cp ->
                val BOLD_SCRIPT_UPPER_START = 0x1D4D0
                val BOLD_SCRIPT_LOWER_START = 0x1D4EA
                when {
                    // A start constant plus the letter index; 'C' gives 0x1D4D0 + 2 = 0x1D4D2.
                    cp in 'A'.code..'Z'.code -> BOLD_SCRIPT_UPPER_START + (cp - 'A'.code)
                    cp in 'a'.code..'z'.code -> BOLD_SCRIPT_LOWER_START + (cp - 'a'.code)
                    else -> cp
                }
            }
        )

        // Double-Struck
        val doubleStruckUpper = intArrayOf(
            0x1D538, 0x1D539, 0x2102, 0x1D53B, 0x1D53C, 0x1D53D, 0x1D53E, 0x210D, 0x1D540,
            0x1D541, 0x1D542, 0x1D543, 0x1D544, 0x2115, 0x1D546, 0x2119, 0x211A, 0x211D,
            0x1D54A, 0x1D54B, 0x1D54C, 0x1D54D, 0x1D54E, 0x1D54F, 0x1D550, 0x2124
        )
        val doubleStruck = StyleDefinition(
            id = "math_double_struck",
            displayName = "Double-Struck",
            category = StyleCategory.HISTORIC,
            previewText = "𝔻𝕠𝕦𝕓𝕝𝕖",
            mapCodePoint = { cp ->
                when {
                    cp in 'A'.code..'Z'.code -> doubleStruckUpper[cp - 'A'.code]
                    // Only lowercase is contiguous here: 'a' is 0x61 + 0x1D4F1 = 0x1D552.
                    // Uppercase goes through the table.
                    cp in 'a'.code..'z'.code -> cp + 0x1D4F1
                    else -> cp
                }
            }
        )

        // Bold
        val bold = StyleDefinition(
            id = "math_bold", displayName = "Bold",
            category = StyleCategory.MATH, previewText = "𝐁𝐨𝐥𝐝",
            mapCodePoint = { cp ->
                when {
                    // Offsets differ per case because each range starts at its own base: 'A' gives
                    // 0x1D400 and 'a' gives 0x61 + 0x1D3B9 = 0x1D41A. Digits: '0' gives 0x30 +
                    // 0x1D79E = 0x1D7CE.
                    cp in 'A'.code..'Z'.code -> cp + 0x1D3BF
                    cp in 'a'.code..'z'.code -> cp + 0x1D3B9
                    cp in '0'.code..'9'.code -> cp + 0x1D79E
                    else -> cp
                }
            }
        )

        // Italic
        val italic = StyleDefinition(
            id = "math_italic", displayName = "Italic",
            category = StyleCategory.MATH, previewText = "𝐼𝑡𝑎𝑙𝑖𝑐",
            mapCodePoint = { cp ->
                when {
                    cp in 'A'.code..'Z'.code -> cp + 0x1D3F3
                    // This branch must stay above the lowercase range; otherwise 'h' would take
                    // the offset, giving 0x68 + 0x1D3ED = 0x1D455, instead of 0x210E.
                    cp == 'h'.code       -> '\u210E'.code
                    cp in 'a'.code..'z'.code -> cp + 0x1D3ED
                    else -> cp
                }
            }
        )

        // Bold Italic
        val boldItalic = StyleDefinition(
            id = "math_bold_italic", displayName = "Bold Italic",
            category = StyleCategory.MATH, previewText = "𝑩𝒐𝒍𝒅",
            mapCodePoint = { cp ->
                when {
                    // 'A' is 0x41 + 0x1D427 = 0x1D468; digits are not mapped and pass through.
                    cp in 'A'.code..'Z'.code -> cp + 0x1D427
                    cp in 'a'.code..'z'.code -> cp + 0x1D421
                    else -> cp
                }
            }
        )

        // Sans
        val sans = StyleDefinition(
            id = "math_sans", displayName = "Sans",
            category = StyleCategory.MATH, previewText = "\uD835\uDDA0\uD835\uDDBA\uD835\uDDC7\uD835\uDDCB",
            mapCodePoint = { cp ->
                when {
                    // 'A' is 0x41 + 0x1D55F = 0x1D5A0, and 'a' is 0x61 + 0x1D559 = 0x1D5BA.
                    cp in 'A'.code..'Z'.code -> cp + 0x1D55F
                    cp in 'a'.code..'z'.code -> cp + 0x1D559
                    else -> cp
                }
            }
        )

        // Sans Bold
        val sansBold = StyleDefinition(
            id = "math_sans_bold", displayName = "Sans Bold",
            category = StyleCategory.MATH, previewText = "𝗔𝗰𝘁𝘂",
            mapCodePoint = { cp ->
                when {
                    // 'A' is 0x41 + 0x1D593 = 0x1D5D4; digits: '0' is 0x30 + 0x1D7BC = 0x1D7EC.
                    cp in 'A'.code..'Z'.code -> cp + 0x1D593
                    cp in 'a'.code..'z'.code -> cp + 0x1D58D
                    cp in '0'.code..'9'.code -> cp + 0x1D7BC
                    else -> cp
                }
            }
        )

        // Sans Italic
        val sansItalic = StyleDefinition(
            id = "math_sans_italic", displayName = "Sans Italic",
            category = StyleCategory.MATH, previewText = "𝘈𝘥𝘵𝘶",
            mapCodePoint = { cp ->
                when {
                    cp in 'A'.code..'Z'.code -> cp + 0x1D5C7
                    cp in 'a'.code..'z'.code -> cp + 0x1D5C1
                    else -> cp
                }
            }
        )

        // Sans Bold Italic
        val sansBoldItalic = StyleDefinition(
            id = "math_sans_bold_italic", displayName = "Sans Bold Italic",
            category = StyleCategory.MATH, previewText = "𝘼𝙙𝙩𝙪",
            mapCodePoint = { cp ->
                when {
                    cp in 'A'.code..'Z'.code -> cp + 0x1D5FB
                    cp in 'a'.code..'z'.code -> cp + 0x1D5F5
                    else -> cp
                }
            }
        )

        // Monospace
        val monospace = StyleDefinition(
            id = "math_monospace", displayName = "Monospace",
            category = StyleCategory.MATH, previewText = "𝙼𝚘𝚗𝚘",
            mapCodePoint = { cp ->
                when {
                    // 'A' is 0x41 + 0x1D62F = 0x1D670; digits: '0' is 0x30 + 0x1D7C6 = 0x1D7F6.
                    cp in 'A'.code..'Z'.code -> cp + 0x1D62F
                    cp in 'a'.code..'z'.code -> cp + 0x1D629
                    cp in '0'.code..'9'.code -> cp + 0x1D7C6
                    else -> cp
                }
            }
        )

        // Circled
        val circled = StyleDefinition(
            id = "enclosed_circled", displayName = "Circled",
            category = StyleCategory.ENCLOSED, previewText = "\u24B8\u24D8\u24E1\u24D2\u24DB\u24D4\u24D3",
            mapCodePoint = { cp ->
                when {
                    // 'A' is 0x41 + 0x2475 = 0x24B6, and 'a' is 0x61 + 0x246F = 0x24D0.
                    cp in 'A'.code..'Z'.code -> cp + 0x2475
                    cp in 'a'.code..'z'.code -> cp + 0x246F
                    // '0' has its own branch because it does not follow the 1–9 run, which starts
                    // at '1' = 0x31 + 0x242F = 0x2460.
                    cp == '0'.code       -> 0x24EA
                    cp in '1'.code..'9'.code -> cp + 0x242F
                    else -> cp
                }
            }
        )

        // Filled Circled
        val filledCircled = StyleDefinition(
            id = "enclosed_neg_circled", displayName = "Filled Circled",
            category = StyleCategory.ENCLOSED, previewText = "🅒🅘🅡🅒🅛🅔",
            mapCodePoint = { cp ->
                when {
                    // Both cases land on the same code points: 'A' is 0x41 + 0x1F10F = 0x1F150,
                    // and 'a' is 0x61 + 0x1F0EF = 0x1F150. The reverse table therefore yields
                    // lowercase.
                    cp in 'A'.code..'Z'.code -> cp + 0x1F10F
                    cp in 'a'.code..'z'.code -> cp + 0x1F0EF
                    // '0' is set on its own; '1' is 0x31 + 0x2745 = 0x2776.
                    cp == '0'.code       -> 0x24FF
                    cp in '1'.code..'9'.code -> cp + 0x2745
                    else -> cp
                }
            }
        )

        // Squared
        val squared = StyleDefinition(
            id = "enclosed_squared", displayName = "Squared",
            category = StyleCategory.ENCLOSED,
            previewText = "\uD83C\uDD42\uD83C\uDD40\uD83C\uDD44\uD83C\uDD30\uD83C\uDD41\uD83C\uDD34",
            mapCodePoint = { cp ->
                when {
                    // Case is not kept: 'A' and 'a' both become 0x1F130, and digits pass through.
                    cp in 'A'.code..'Z'.code -> cp + 0x1F0EF
                    cp in 'a'.code..'z'.code -> cp + 0x1F0CF
                    else -> cp
                }
            }
        )

        // Filled Squared
        val filledSquared = StyleDefinition(
            id = "enclosed_neg_squared", displayName = "Filled Squared",
            category = StyleCategory.ENCLOSED, previewText = "🆂🆀🆄🅰🆁🅴",
            mapCodePoint = { cp ->
                when {
                    // Same as Squared: 'A' is 0x41 + 0x1F12F and 'a' is 0x61 + 0x1F10F, both
                    // 0x1F170.
                    cp in 'A'.code..'Z'.code -> cp + 0x1F12F
                    cp in 'a'.code..'z'.code -> cp + 0x1F10F
                    else -> cp
                }
            }
        )

        // Fullwidth
        val fullwidth = StyleDefinition(
            id = "aesthetic_fullwidth", displayName = "Fullwidth",
            category = StyleCategory.AESTHETIC, previewText = "Ｗｉｄｅ",
            mapCodePoint = { cp ->
                when (cp) {
                    in 0x21..0x7E -> cp + 0xFEE0
                    // Space becomes 0x3000, and printable ASCII shifts by 0xFEE0, so '!' (0x21)
                    // becomes 0xFF01. Both are in plainChars, so they reverse.
                    0x20 -> 0x3000
                    else -> cp
                }
            }
        )

        // Small Caps
        val smLower = intArrayOf(
            0x1D00, 0x0299, 0x1D04, 0x1D05, 0x1D07, 0x0493, 0x0262, 0x029C, 0x026A, 0x1D0A,
            0x1D0B, 0x029F, 0x1D0D, 0x0274, 0x1D0F, 0x1D18, 0x01EB, 0x0280, 0x0073, 0x1D1B,
            0x1D1C, 0x1D20, 0x1D21, 0x0078, 0x028F, 0x1D22
        )
        // One table serves both cases, so case is lost. Entries equal to the plain lowercase
        // letter, 's' and 'x', stay out of the reverse table.
        val smCaps = StyleDefinition(
            id = "aesthetic_small_caps", displayName = "Small Caps",
            category = StyleCategory.AESTHETIC, previewText = "ꜱᴍᴀʟʟ ᴄᴀᴘꜱ",
            mapCodePoint = { cp ->
                when {
                    // Both cases index the same table, so 'B' and 'b' each give 0x0299.
                    cp in 'a'.code..'z'.code -> smLower[cp - 'a'.code]
                    cp in 'A'.code..'Z'.code -> smLower[cp - 'A'.code]
                    else -> cp
                }
            }
        )

        // Superscript
        val supMap = mapOf(
            '0' to 0x2070, '1' to 0x00B9, '2' to 0x00B2, '3' to 0x00B3,
            '4' to 0x2074, '5' to 0x2075, '6' to 0x2076, '7' to 0x2077,
            '8' to 0x2078, '9' to 0x2079, '+' to 0x207A, '-' to 0x207B,
            '=' to 0x207C, '(' to 0x207D, ')' to 0x207E,
            'a' to 0x1D43, 'b' to 0x1D47, 'c' to 0x1D9C, 'd' to 0x1D48,
            'e' to 0x1D49, 'f' to 0x1DA0, 'g' to 0x1D4D, 'h' to 0x02B0,
            'i' to 0x2071, 'j' to 0x02B2, 'k' to 0x1D4F, 'l' to 0x02E1,
            'm' to 0x1D50, 'n' to 0x207F, 'o' to 0x1D52, 'p' to 0x1D56,
            'r' to 0x02B3, 's' to 0x02E2, 't' to 0x1D57, 'u' to 0x1D58,
            'v' to 0x1D5B, 'w' to 0x02B7, 'x' to 0x02E3, 'y' to 0x02B8, 'z' to 0x1DBB,
            'A' to 0x1D2C, 'B' to 0x1D2E, 'D' to 0x1D30, 'E' to 0x1D31,
            'G' to 0x1D33, 'H' to 0x1D34, 'I' to 0x1D35, 'J' to 0x1D36,
            'K' to 0x1D37, 'L' to 0x1D38, 'M' to 0x1D39, 'N' to 0x1D3A,
            'O' to 0x1D3C, 'P' to 0x1D3E, 'R' to 0x1D3F, 'T' to 0x1D40,
            'U' to 0x1D41, 'V' to 0x2C7D, 'W' to 0x1D42
        )
        // The guard runs before toChar because toChar keeps only the low 16 bits of larger code
        // points. Characters missing from supMap, such as 'q', pass through unchanged.
        val superscript = StyleDefinition(
            id = "aesthetic_superscript", displayName = "Superscript",
            category = StyleCategory.AESTHETIC, previewText = "ˢᵘᵖᵉʳ",
            mapCodePoint = { if (it < 0x10000) supMap[it.toChar()] ?: it else it }
        )

        // Subscript
        val subMap = mapOf(
            '0' to 0x2080, '1' to 0x2081, '2' to 0x2082, '3' to 0x2083,
            '4' to 0x2084, '5' to 0x2085, '6' to 0x2086, '7' to 0x2087,
            '8' to 0x2088, '9' to 0x2089, '+' to 0x208A, '-' to 0x208B,
            '=' to 0x208C, '(' to 0x208D, ')' to 0x208E,
            'a' to 0x2090, 'e' to 0x2091, 'h' to 0x2095, 'i' to 0x1D62,
            'j' to 0x2C7C, 'k' to 0x2096, 'l' to 0x2097, 'm' to 0x2098,
            'n' to 0x2099, 'o' to 0x2092, 'p' to 0x209A, 'r' to 0x1D63,
            's' to 0x209B, 't' to 0x209C, 'u' to 0x1D64, 'v' to 0x1D65, 'x' to 0x2093
        )
        // Same lookup as Superscript; subMap covers far fewer letters, so most letters stay plain.
        val subscript = StyleDefinition(
            id = "aesthetic_subscript", displayName = "Subscript",
            category = StyleCategory.AESTHETIC, previewText = "ₛᵤᵦ",
            mapCodePoint = { if (it < 0x10000) subMap[it.toChar()] ?: it else it }
        )

        // Inverted (Upside Down)
        val invertedMap = mapOf(
            'a' to 0x0250, 'b' to 0x0071, 'c' to 0x0254, 'd' to 0x0070,
            'e' to 0x01DD, 'f' to 0x025F, 'g' to 0x0183, 'h' to 0x0265,
            'i' to 0x1D09, 'j' to 0x027E, 'k' to 0x029E, 'l' to 0x05DF,
            'm' to 0x026F, 'n' to 0x0075, 'o' to 0x006F, 'p' to 0x0064,
            'q' to 0x0062, 'r' to 0x0279, 's' to 0x0073, 't' to 0x0287,
            'u' to 0x006E, 'v' to 0x028C, 'w' to 0x028D, 'x' to 0x0078,
            'y' to 0x028E, 'z' to 0x007A,
            'A' to 0x2200, 'B' to 0x10412, 'C' to 0x0186, 'D' to 0x25D6,
            'E' to 0x018E, 'F' to 0x2132, 'G' to 0x2141, 'H' to 0x0048,
            'I' to 0x0049, 'J' to 0x017F, 'K' to 0x029E, 'L' to 0x02E5,
            'M' to 0x0057, 'N' to 0x004E, 'O' to 0x004F, 'P' to 0x0500,
            'Q' to 0x038C, 'R' to 0x1D1A, 'S' to 0x0053, 'T' to 0x22A5,
            'U' to 0x2229, 'V' to 0x039B, 'W' to 0x004D, 'X' to 0x0058,
            'Y' to 0x2144, 'Z' to 0x005A,
            '0' to 0x0030, '1' to 0x0196, '2' to 0x218A, '3' to 0x0190,
            '4' to 0x0427, '5' to 0x03DB, '6' to 0x0039, '7' to 0x3125,
            '8' to 0x0038, '9' to 0x0036,
            '.' to 0x02D9, ',' to 0x0027, '?' to 0x00BF, '!' to 0x00A1,
            '\'' to 0x002C, '"' to 0x201E, '<' to 0x003E, '>' to 0x003C, '_' to 0x203E
        )
        // isReversed makes transformText reverse the whole output and keeps this style out of the
        // reverse table. Several entries map to ASCII, such as 'b' to 'q', and 'B' maps to
        // 0x10412, outside the 16-bit range.
        val inverted = StyleDefinition(
            id = "transform_inverted", displayName = "Upside-Down",
            category = StyleCategory.DECORATIVE, previewText = "ʇxǝʇ",
            isReversed = true,
            mapCodePoint = { if (it < 0x10000) invertedMap[it.toChar()] ?: it else it }
        )

        // Combining decorations
        val strikethrough = StyleDefinition(
            id = "decorative_strikethrough", displayName = "Strikethrough",
            category = StyleCategory.DECORATIVE, previewText = "s̶t̶r̶i̶k̶e̶",
            combiningMark = 0x0336
        )

        // Like Strikethrough, these mark styles change no base characters; transformText only
        // appends the mark, and toPlainText strips it because it is in combiningMarks.
        val underline = StyleDefinition(
            id = "decorative_underline", displayName = "Underline",
            category = StyleCategory.DECORATIVE, previewText = "u̲n̲d̲e̲r̲",
            combiningMark = 0x0332
        )

        val doubleUnderline = StyleDefinition(
            id = "decorative_double_underline", displayName = "Double Underline",
            category = StyleCategory.DECORATIVE, previewText = "u̳n̳d̳e̳r̳",
            combiningMark = 0x0333
        )

        val slash = StyleDefinition(
            id = "decorative_slash", displayName = "Slash",
            category = StyleCategory.DECORATIVE, previewText = "s̷l̷a̷s̷h̷",
            combiningMark = 0x0337
        )

        // This order decides the order of byId and which style's entry putIfAbsent keeps in the
        // reverse table.
        listOf(
            fraktur, boldFraktur, script, boldScript,
            doubleStruck, bold, italic, boldItalic, sans,
            sansBold, sansItalic, sansBoldItalic, monospace,
            circled, filledCircled, squared, filledSquared,
            fullwidth, smCaps, superscript, subscript, inverted,
            strikethrough, underline, doubleUnderline, slash
        )
    }
}
