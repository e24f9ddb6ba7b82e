// Stand-in of the integration server's API: the text encoding of a channel's messages.
package emds.epi.decl.modell;

public class MessageSerializationConfig {

    private final String encoding;

    public MessageSerializationConfig(String encoding) {
        this.encoding = encoding;
    }

    /// the encoding's name, ISO-8859-1 where none is set
    public String getEncoding() {
        return encoding == null || encoding.isBlank() ? "ISO-8859-1" : encoding;
    }
}
