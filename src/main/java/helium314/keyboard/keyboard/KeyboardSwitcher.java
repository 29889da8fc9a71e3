package helium314.keyboard.keyboard;

import helium314.keyboard.latin.suggestions.SuggestionStripView;

/** Switches the keyboards the keyboard view shows, and holds its views. */
public final class KeyboardSwitcher {
    public static final KeyboardSwitcher sInstance = new KeyboardSwitcher();

    private Keyboard mKeyboard;
    public SuggestionStripView mSuggestionStripView;

    private KeyboardSwitcher() {}

    public static KeyboardSwitcher getInstance() { return sInstance; }

    /** The keyboard shown now, or null. */
    public Keyboard getKeyboard() { return mKeyboard; }

    public void setKeyboard(final Keyboard keyboard) { mKeyboard = keyboard; }
}
