package box.media.audiator.jni;

/**
 * Bridge to the native engine libaudiator (src/main/jni), loaded by _INDEX_APPLICATION. The engine
 * writes _PROGRESS (0..100) while it runs and stops when _INTERRUPT_JAVA is above 0.
 */
public class _INDEX_JNI {

    public static int _PROGRESS = 0;
    public static int _INTERRUPT_JAVA = 0;

    /**
     * Boosts pathIn by boost, keeps samples within +-opt of full scale and writes an MP3 at the
     * given bit rate, sample rate and channel count to pathOut; durationSeconds above 0 stops
     * there. Returns 0 on success, 1 when interrupted, a negative code on failure.
     */
    public static native int naBoost(String pathIn, String pathOut, double boost, int bitRate, int sampleRate,
                                     int channels, int durationSeconds, double opt, String logPath);
}
