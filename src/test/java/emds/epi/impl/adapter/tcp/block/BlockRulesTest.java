/*
 * Checks the fixed 4096-byte block format that both channels use. BlockBuilder pads or cuts each
 * field to its width and fills the block with spaces, and BlockWriter refuses an oversized block
 * without writing any of it. BlockReader reads only whole blocks and gives null at the end of the
 * stream; it can trim trailing spaces down to the 16-byte header, and it checks for an "OK"
 * acknowledgement.
 */
package emds.epi.impl.adapter.tcp.block;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import emds.epi.decl.exceptions.ConfigurationException;
import emds.epi.decl.exceptions.TechnicalException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The block rules that both channels rest on.
 */
public class BlockRulesTest {

    /// a full block that starts with the text
    static byte[] block(String text) throws Exception {
        // The field width equals the text length, so the text is neither padded nor cut, and only
        // the rest of the block is filled.
        BlockBuilder builder = new BlockBuilder();
        builder.writeString(text, text.length());
        return builder.getByteArray();
    }

    static BlockReader reader(byte[] bytes) {
        return new BlockReader(new ByteArrayInputStream(bytes));
    }

    @Test
    public void fieldsArePaddedOrCutAndBlocksFilledToFullSize() throws Exception {
        BlockBuilder builder = new BlockBuilder();
        builder.writeString("OK", 4);
        builder.writeString("ABCDEF", 4);
        byte[] bytes = builder.getByteArray();
        // "OK" padded to 4 gives "OK  ", "ABCDEF" cut to 4 gives "ABCD", and the block filling
        // continues with spaces.
        assertEquals(4096, bytes.length);
        assertEquals("OK  ABCD    ", new String(bytes, 0, 12, StandardCharsets.ISO_8859_1));
    }

    @Test
    public void writerRefusesABlockOverFullSize() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BlockWriter writer = new BlockWriter(out);
        // One byte over the full size; writeBlock throws and the stream stays empty.
        writer.write(new byte[4097]);
        assertThrows(ConfigurationException.class, writer::writeBlock);
        assertEquals(0, out.size());
    }

    @Test
    public void readBlockRefusesAPartialBlockAndEndsOnAnEmptyStream() throws Exception {
        // 100 bytes is a partial block and throws, while an empty stream gives null.
        assertThrows(ConfigurationException.class, () -> reader(new byte[100]).readBlock());
        assertNull(reader(new byte[0]).readBlock());
    }

    @Test
    public void trimmingCutsTrailingSpacesButKeepsTheHeader() throws Exception {
        BlockReader trimming = reader(block("0200SYS1        hello  "));
        trimming.setTrimMessage(true);
        // The two trailing spaces are removed.
        assertEquals("0200SYS1        hello", new String(trimming.readBlock(), StandardCharsets.ISO_8859_1));

        BlockReader headerOnly = reader(block("1000"));
        headerOnly.setTrimMessage(true);
        // "1000" plus its padding trims to 16 bytes, not 4, because the header is kept whole.
        assertEquals(16, headerOnly.readBlock().length);

        // Without setTrimMessage, the full padded block comes back unchanged.
        assertArrayEquals(block("1000"), reader(block("1000")).readBlock());
    }

    @Test
    public void acknowledgeIsOkAtOffset16() throws Exception {
        // "OK" at offset 16 passes, while "NOK" at that place throws TechnicalException.
        reader(block("0200SYS1        OK")).readAcknowledge();
        assertThrows(TechnicalException.class, () -> reader(block("0200SYS1        NOK error")).readAcknowledge());
    }
}
