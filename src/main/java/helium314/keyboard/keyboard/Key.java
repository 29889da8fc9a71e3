package helium314.keyboard.keyboard;

import android.graphics.Rect;

/** A key of a keyboard: what it types, where it is and how it is drawn. */
public class Key {
    public final int mCode;
    public final int mBackgroundType;
    private final int mX;
    private final int mY;
    private final int mWidth;
    private final int mHeight;
    private final int mHexVariant;
    private final Rect mHitBox;

    /** [hexVariant] is the shape of the key on hexagonal layouts: 1 and 2 have a cut side, others are whole. */
    public Key(final int code, final int x, final int y, final int width, final int height,
            final int backgroundType, final int hexVariant) {
        mCode = code;
        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;
        mBackgroundType = backgroundType;
        mHexVariant = hexVariant;
        mHitBox = new Rect(x, y, x + width, y + height);
    }

    public int getX() { return mX; }

    public int getY() { return mY; }

    public int getWidth() { return mWidth; }

    public int getHeight() { return mHeight; }

    public int getHexVariant() { return mHexVariant; }

    /** The area that counts as touching this key. */
    public Rect getHitBox() { return mHitBox; }

    /** An empty place in a row, which nothing types. */
    public static class Spacer extends Key {
        public Spacer(final int x, final int y, final int width, final int height) {
            super(0, x, y, width, height, 0, 0);
        }
    }
}
