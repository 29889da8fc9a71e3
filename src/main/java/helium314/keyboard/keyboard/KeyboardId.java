/*
 * Holds a keyboard's element id and hexagonal flag, and classifies the id by its numeric order.
 */
package helium314.keyboard.keyboard;

/** Which keyboard of a layout set a keyboard is, and its form. */
public final class KeyboardId {
    public static final int ELEMENT_ALPHABET = 0;
    public static final int ELEMENT_ALPHABET_SHIFTED = 1;
    public static final int ELEMENT_SYMBOLS = 5;
    public static final int ELEMENT_SYMBOLS_SHIFTED = 6;
    public static final int ELEMENT_PHONE = 7;

    public final int mElementId;
    private final boolean mHexagonal;

    public KeyboardId(final int elementId, final boolean hexagonal) {
        mElementId = elementId;
        mHexagonal = hexagonal;
    }

    public boolean isHexagonal() { return mHexagonal; }

    /**
     * ELEMENT_ALPHABET (0) and ELEMENT_ALPHABET_SHIFTED (1) pass, and ELEMENT_SYMBOLS (5) is the
     * first declared id that fails.
     */
    public boolean isAlphabetKeyboard() { return mElementId < ELEMENT_SYMBOLS; }

    /**
     * ELEMENT_PHONE (7) is the only declared id that returns false.
     */
    public boolean isAlphaOrSymbolKeyboard() { return mElementId <= ELEMENT_SYMBOLS_SHIFTED; }
}
