package helium314.keyboard.keyboard;

/** Finds the key a touch hits on the keyboard it is set to, after the touch correction. */
public class KeyDetector {
    protected Keyboard mKeyboard;
    protected final int mCorrectionX;
    protected final int mCorrectionY;

    public KeyDetector(final float correctionX, final float correctionY) {
        mCorrectionX = (int) correctionX;
        mCorrectionY = (int) correctionY;
    }

    public void setKeyboard(final Keyboard keyboard) {
        mKeyboard = keyboard;
    }

    /** The nearest key whose hit box holds the corrected touch, or null. */
    public Key detectHitKey(final int x, final int y) {
        if (mKeyboard == null) return null;
        final int touchX = x + mCorrectionX;
        final int touchY = y + mCorrectionY;
        Key best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (final Key key : mKeyboard.getNearestKeys(touchX, touchY)) {
            if (!key.getHitBox().contains(touchX, touchY)) continue;
            final int dx = touchX - key.getHitBox().centerX();
            final int dy = touchY - key.getHitBox().centerY();
            final int distance = dx * dx + dy * dy;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = key;
            }
        }
        return best;
    }
}
