package helium314.keyboard.keyboard;

import java.util.ArrayList;
import java.util.List;

/** A keyboard: its keys, sorted by row and then from left to right, and the height they take. */
public class Keyboard {
    public final KeyboardId mId;
    public final int mOccupiedHeight;
    private final List<Key> mSortedKeys;
    private final int mMostCommonKeyWidth;

    public Keyboard(final KeyboardId id, final int occupiedHeight, final List<Key> sortedKeys) {
        mId = id;
        mOccupiedHeight = occupiedHeight;
        mSortedKeys = sortedKeys;
        int widest = 0;
        for (final Key key : sortedKeys) widest = Math.max(widest, key.getWidth());
        mMostCommonKeyWidth = widest;
    }

    public List<Key> getSortedKeys() { return mSortedKeys; }

    /** The keys whose hit box lies within a key width of the point, in key order. */
    public List<Key> getNearestKeys(final int x, final int y) {
        final ArrayList<Key> nearest = new ArrayList<>();
        for (final Key key : mSortedKeys) {
            final int dx = Math.max(0, Math.max(key.getHitBox().left - x, x - key.getHitBox().right));
            final int dy = Math.max(0, Math.max(key.getHitBox().top - y, y - key.getHitBox().bottom));
            if (dx <= mMostCommonKeyWidth && dy <= mMostCommonKeyWidth) nearest.add(key);
        }
        return nearest;
    }
}
