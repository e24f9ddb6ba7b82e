// Stand-in of the integration server's API: a time span in milliseconds.
package emds.util;

public class Duration {

    private final long millis;

    public Duration(long millis) {
        this.millis = millis;
    }

    /// a copy; null gives a span of 0
    public Duration(Duration other) {
        this(other != null ? other.millis : 0);
    }

    public long getMillis() {
        return millis;
    }

    public int getMillisInt() {
        return (int) millis;
    }
}
