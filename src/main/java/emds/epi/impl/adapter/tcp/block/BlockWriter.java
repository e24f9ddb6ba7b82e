/*
 * Builds one block in memory and sends it to a stream in a single write.
 */
package emds.epi.impl.adapter.tcp.block;

import emds.epi.decl.exceptions.ConfigurationException;

import java.io.IOException;
import java.io.OutputStream;

public final class BlockWriter extends BlockBuilder {

    /// the stream where the block should be sent
    private final OutputStream outputStream;

    public BlockWriter(OutputStream outputStream) {
        this.outputStream = outputStream;
    }


    /**
     * getByteArray pads the block up to BLOCK_SIZE, so only content written beyond that size is
     * rejected, and in that case nothing is sent.
     */
    public void writeBlock() throws IOException, ConfigurationException {
        byte[] block = getByteArray();
        if (block.length > BLOCK_SIZE) {
            throw new ConfigurationException(
                "message size = " + block.length + "; must not be larger than " + BLOCK_SIZE);
        }
        else {
            outputStream.write(block);
        }
    }

}
