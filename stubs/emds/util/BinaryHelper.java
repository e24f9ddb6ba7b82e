// Stand-in of the integration server's API: bytes as hex text for log and error messages.
package emds.util;

public final class BinaryHelper {

    private BinaryHelper() {
    }

    /// e.g. 0x4F gives "4F"
    public static String formatByte(int value) {
        return String.format("%02X", value & 0xFF);
    }

    /// the bytes from offset on, separated by spaces
    public static String formatBytes(byte[] bytes, int offset, int length) {
        StringBuilder builder = new StringBuilder();
        for (int i = offset; i < offset + length; i++) {
            if (i > offset) {
                builder.append(' ');
            }
            builder.append(formatByte(bytes[i]));
        }
        return builder.toString();
    }
}
