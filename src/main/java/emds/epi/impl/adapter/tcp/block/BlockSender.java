package emds.epi.impl.adapter.tcp.block;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sends blocks from a dedicated thread: callers hand over one block at a time via sendBlock, and
 * when idle for aliveMillis an alive block is sent instead.
 */
public class BlockSender implements Runnable, ProtocolConstants {

    private static Logger logger = Logger.getLogger("emds.runtime.adapter.tcp.block");


    /// the stream where the block should be sent
    private final OutputStream outputStream;

    /**
     * Identity compared in run to recognise the alive block.
     */
    private final byte[] aliveBlock;

    /**
     * Sentinel only compared by reference; it is never written to the stream.
     */
    private final byte[] stopBlock;

    private final long aliveMillis;

    private final String systemCode;

    private final BlockReader blockReader;

    private boolean finished;

    private byte[] toSend;

    private Exception writeException;

    /// held by a sendBlock caller until its block is sent
    private final Object sendLock = new Object();

    public BlockSender(
        String systemCode, OutputStream outputStream, InputStream inputStream,
        long aliveMillis)
        throws IOException, EpiBaseException
    {
        this.systemCode = systemCode;
        this.outputStream = outputStream;
        this.aliveMillis = aliveMillis;
        this.blockReader = new BlockReader(inputStream);

        BlockBuilder builder = new BlockBuilder();
        builder.writeString(MSG_ALIVE_CODE, 4);
        builder.writeString(systemCode, 4);
        aliveBlock = builder.getByteArray();

        stopBlock = new byte[1];
        stopBlock[0] = '!';
    }

    /**
     * writes the start block
     * @throws IOException
     * @throws EpiBaseException
     */
    public void writeStartMessage()
        throws IOException, EpiBaseException
    {
        BlockBuilder builder = new BlockBuilder();
        builder.writeString(MSG_START_CODE, 4);
        builder.writeString(systemCode, 4);
        logger.fine("sending start block");
        writeBlock(builder.getByteArray());
    }

    /**
     * Blocks the caller until the sender thread has written the block and read its acknowledge,
     * then rethrows any write failure.
     */
    public void sendBlock(byte[] block)
        throws Exception
    {
        // One caller at a time, so a block that the sender thread has not taken yet is not replaced.
        synchronized (sendLock) {
            synchronized (this) {
                // send data
                this.toSend = block;
                // Wakes the sender thread if it waits in getBlock.
                notify();
                try {
                    // wait for sending
                    logger.fine("wait while sending");
                    // A waiting caller is woken by run's notify after a non-alive block or when the
                    // thread ends; a thread that has already ended is not waited for.
                    if (!finished) {
                        wait();
                    }
                    else if (writeException == null) {
                        throw new TechnicalException("block sender has stopped", false);
                    }
                    if (writeException != null) {
                        Exception toThrow = writeException;
                        writeException = null;
                        throw toThrow;
                    }
                }
                catch (InterruptedException e) {
                    throw new TechnicalException("block sender was interrrupted", e, false);
                }
            }
        }
    }

    private synchronized byte[] getBlock()
        throws InterruptedException
    {
        if (toSend == null) {
            // An elapsed timeout leaves toSend null, so an alive block is sent.
            wait(aliveMillis);
        }
        byte[] result = toSend;
        if (result == null) {
            result = aliveBlock;
        }
        else {
            // Cleared so the same block is not sent twice.
            toSend = null;
        }
        return result;
    }

    private void writeBlock(final byte[] block)
        throws IOException, EpiBaseException
    {
        outputStream.write(block);
        logger.fine("wait for acknowledge");
        // Each written block must be answered by an OK block before the next is sent.
        blockReader.readAcknowledge();
    }

    @Override
    public void run() {

        while (!finished) {

            try {
                // get the message to send or the stop message
                byte[] block = getBlock();
                if (block == stopBlock) {
                    logger.config("sender was stopped");
                    finished = true;
                }
                else {
                    // send data
                    try {
                        if (block == aliveBlock) {
                            logger.fine("sending alive block");
                        }
                        else {
                            logger.fine("sending data block");
                        }
                        writeBlock(block);
                        writeException = null;
                    }
                    catch (Exception e) {
                        // The first write failure ends the thread; the exception is handed to the
                        // waiting sendBlock caller.
                        finished = true;
                        writeException = e;
                    }
                }

                // confirm thread unblock the sender, also when a failed alive block ends the thread
                if (block != aliveBlock || finished) {
                    synchronized (this) {
                        notify();
                    }
                }

            }
            catch (InterruptedException e) {
                logger.log(Level.SEVERE, "sender thread was interrupted", e);
                finished = true;
            }
        }

    }


    /**
     * stops the sender and wait for the sender thread to be stopped
     * @param millis  the max time to wait for stop
     * @return returns true. if the sender has finished
     */
    public synchronized boolean stop(int millis) {
        // The stop sentinel replaces any block still waiting to be sent.
        toSend = stopBlock;
        notify();
        try {
            wait(millis);
        }
        catch (InterruptedException e) {
            logger.log(Level.SEVERE, "sender was interrupted", e);
        }
        // False if the thread did not stop within millis.
        return finished;
    }


}
