package emds.epi.impl.adapter.tcp.block;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * class to build a TCP/IP Block from elem primitive data types
 */
public class BlockBuilder
    extends ByteArrayOutputStream
    implements ProtocolConstants {

    /// get the text as byte[] encoded with the protocol charset
    static byte[] toBytes(final String text) {
        // The encoded bytes are the whole backing array of the buffer; a length-limited check
        // below relies on this array holding only the encoded text.
        ByteBuffer byteBuffer = charset.encode(text);
        return byteBuffer.array();
    }

    /**
     * adds a string of the given field length to the block
     * @param txt     the string to write
     * @param fldLen  the field length (shorter strings will be right filled with spaces,
     *                longer ones will be trimmed)
     */
    public void writeString(final String txt, final int fldLen)
        throws IOException {
        byte[] bytes = toBytes(txt);
        // Longer text is cut at fldLen bytes, so a multi-byte character may be split at the end of
        // the field.
        if (bytes.length > fldLen) {
            super.write(bytes, 0, fldLen);
        } else {
            super.write(bytes);
            // Pads with spaces up to fldLen, e.g. "OK" in a 4-byte field gives "OK  ".
            for (int len = bytes.length; len < fldLen; len++) {
                super.write(FILL_BYTE);
            }
        }
    }

    /// fills the block with spaces
    public void finishBlock() {
        // Pads up to 4096 bytes; a block that is already larger is left as it is, and BlockWriter
        // rejects it.
        for (int size = super.size(); size < BLOCK_SIZE; size++) {
            super.write(FILL_BYTE);
        }
    }

    /**
     * Pads the block to its full size before copying, so the returned array is never shorter than
     * 4096 bytes.
     */
    public byte[] getByteArray() {
        finishBlock();
        return super.toByteArray();
    }

}
