package emds.epi.impl.adapter.tcp.block;

import emds.epi.decl.exceptions.ConfigurationException;
import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;
import emds.util.BinaryHelper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.util.Arrays;
import java.util.logging.Logger;

/**
 * class to encapsulate a byte aray with sizehint and read of primitive data types
 */
public class BlockReader implements ProtocolConstants {

    private static Logger logger = Logger.getLogger("emds.runtime.adapter.tcp.block");

    /**
     * Expected bytes of the acknowledge field at offset 16.
     */
    private final static byte[] okBytes = toBytes("OK");

    /// get the text as byte[] encoded with the protocol charset
    static byte[] toBytes (final String text) {
        ByteBuffer byteBuffer = charset.encode(text);
        return byteBuffer.array();
    }

    /// the stream where the block comes from
    private InputStream inputStream;

    /**
     * When set, readBlock strips trailing spaces from a full block.
     */
    private boolean trimMessage;

    /**
     * Reused for every read; the array returned by readBlock is overwritten by the next read
     * unless it was trimmed into a copy.
     */
    private final byte[] block;

    /// the current size of the block
    private int blocksize;

    public BlockReader(InputStream inputStream) {
        this.inputStream = inputStream;
        block = new byte[BLOCK_SIZE];
        blocksize = 0;
        trimMessage = false;
    }

    public void setTrimMessage(boolean trimMessage) {
        this.trimMessage = trimMessage;
    }

    /**
     * extracts a field from the byte buffer and returns it as string
     *
     * @param startIndex  the index of the first byte of the field
     * @param length      the length of the field
     * @return the trimmed field value or an empty string if the index is beyond the read data
     */
    public String getField(int startIndex, int length) {
        // Only the start index is checked against the data read; startIndex + length must still
        // lie within the 4096-byte buffer.
        if (startIndex >= blocksize) {
            return "";
        }
        ByteBuffer bb = ByteBuffer.wrap(block, startIndex, length);
        CharBuffer cb = charset.decode(bb);
        return cb.toString().trim();
    }

    /**
     * Unlike the instance method, this clamps the length to the array, e.g. length 10 at index 95
     * of a 100-byte array reads 5 bytes.
     */
    public static String getField(byte[] block, int startIndex, int length) {
        if (startIndex >= block.length) {
            return "";
        }
        int maxLength = block.length - startIndex;
        if (length > maxLength) {
            length = maxLength;
        }
        ByteBuffer bb = ByteBuffer.wrap(block, startIndex, length);
        CharBuffer cb = charset.decode(bb);
        return cb.toString().trim();
    }


    public byte[] readBlock()
        throws EpiBaseException, IOException
    {
        int length;
        blocksize = 0;
        length = 0;
        // Keeps reading until 4096 bytes arrived or the stream ends; a read of 0 or -1 ends the
        // loop.
        for (int rest = BLOCK_SIZE; rest > 0 && (length = inputStream.read(block, blocksize, rest)) > 0;) {
            blocksize += length;
            rest -= length;
        }
        // A stream closed before any byte arrived signals end of connection, not an error.
        if (blocksize ==  0) {
            return null;
        }
        // A partial block, i.e. a stream that ended mid-block, is rejected.
        if (blocksize < BLOCK_SIZE) {
            throw new ConfigurationException(
                "message size = " + blocksize + "; must not be larger than " + BLOCK_SIZE);
        }
        if (trimMessage) {
            int size = BLOCK_SIZE;
            // Never trims below 16 bytes, so the header prefix is always kept.
            while (size > HEADER_SIZE && block[size - 1] == FILL_BYTE) {
                --size;
            }
            // Returns a copy only when something was trimmed; otherwise the shared buffer itself.
            if (size < BLOCK_SIZE) {
                return Arrays.copyOf(block, size);
            }
        }
        return block;
    }


    public boolean isAcknowledge() {
        if (blocksize == 0) {
            logger.warning("expected acknowledge but block size was 0");
            return false;
        } else {
            // compare the acknowledge field
            int okIdx = 0;
            // The acknowledge field follows the 16-byte header echoed back by the receiver.
            int blockIdx = HEADER_SIZE;
            while (okIdx < okBytes.length) {
                if (block[blockIdx] != okBytes[okIdx]) {
                    String msg = String.format(
                        "expected acknowledge byte [%s] at index %d but encountered byte [%s]",
                        BinaryHelper.formatByte(okBytes[okIdx] & 0xFF),
                        blockIdx,
                        BinaryHelper.formatByte(block[blockIdx] & 0xFF)
                        );
                    logger.warning(msg);
                    return false;
                }
                ++blockIdx;
                ++okIdx;
            }
            return true;
        }
    }

    public void readAcknowledge()
        throws EpiBaseException, IOException
    {
        // A null result from readBlock leaves blocksize 0, which isAcknowledge reports as failure.
        readBlock();
        if (!isAcknowledge()) {
            String errMsg;
            if (blocksize == 0) {
                errMsg = "received no acknowledge";
            } else {
                errMsg = String.format(
                    "received negative acknowledge [%s...]",
                    BinaryHelper.formatBytes(block, 0, 50)
                    );
            }
            throw new TechnicalException(errMsg, true);
        }
    }

}
