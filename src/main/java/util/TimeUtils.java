package util;

public class TimeUtils {

    /**
     * The current time in seconds since the epoch.
     */
    public static long currentTime() {
        return System.currentTimeMillis() / 1000;
    }
}
