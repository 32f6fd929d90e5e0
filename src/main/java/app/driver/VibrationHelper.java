/*
 * Static helpers that vibrate the given Vibrator once for 150 ms, or once in a pattern of two 100
 * ms pulses 50 ms apart.
 */
package app.driver;

import android.os.Vibrator;

public final class VibrationHelper {
    private static final long SHORT_DURATION_MS = 150L;

    public static void vibrateShort(Vibrator vibrator) {
        vibrator.vibrate(SHORT_DURATION_MS);
    }

    public static void vibratePattern(Vibrator vibrator) {
        vibrator.vibrate(new long[]{0, 100, 50, 100, 0, 0, 0}, -1);
    }
}
