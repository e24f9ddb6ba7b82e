/*
 * Runs a real OutboundInstance against either an InboundInstance or a raw loopback peer thread
 * that records what it receives. start deploys the peer's address and starts a sender with system
 * code SYS9, a 10-second read timeout and the given alive time. The tests check the start and
 * alive blocks, the order of data blocks, oversized messages, negative answers, a connection
 * closed by the peer, and concurrent sends. The sender, and any raw peer, are closed after each
 * test.
 */
package emds.epi.impl.adapter.tcp.block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import emds.epi.decl.exceptions.ConfigurationException;
import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.exceptions.TechnicalException;
import emds.epi.decl.modell.ProcessScenario;
import emds.epi.decl.modell.Reference;
import emds.epi.decl.server.baseservices.ServiceRegistry;
import emds.epi.decl.server.landscape.LandscapeDirectory;
import emds.epi.decl.server.landscape.entries.TCPData;
import emds.epi.decl.server.message.Message;
import emds.util.Duration;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/**
 * The outbound sender, joined as the server joins it, with a listener or a raw loopback peer.
 */
public class OutboundInstanceTest {

    private OutboundInstance outbound;
    private ServerSocket peer;
    /// the text of each block the raw peer received, and "connected" for each connection
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    /**
     * The address has id `id` and the channel `id + 1`; the alive time is given in milliseconds.
     */
    private OutboundInstance start(long id, int port, long aliveMillis) throws Exception {
        TCPData address = new TCPData("outbound", id, "peer", "127.0.0.1", port);
        ServiceRegistry.getServiceInstance("LandscapeDirectory", LandscapeDirectory.class).deploy(address);
        ConfigOutbound config = new ConfigOutbound("outbound", id + 1);
        config.onCreation(new ProcessScenario());
        config.setName("sender" + id);
        config.setTcpData(new Reference<TCPData>("outbound", id));
        config.setReadTimeout(new Duration(10000));
        config.setAliveTime(new Duration(aliveMillis));
        config.setSystemCode("SYS9");
        outbound = new OutboundInstance();
        outbound.setName(config.getQualifiedName());
        outbound.init(config);
        outbound.start();
        return outbound;
    }

    private void send(String text) throws EpiBaseException {
        // The message goes under the key "MSG" in a mutable HashMap.
        outbound.serveMethod(new HashMap<String, Object>(Map.of("MSG", new Message(text))), false);
    }

    /// a peer that answers each block with OK, or with NOK where its text holds "refuse"; it answers
    /// alive blocks after half a second and closes the connection after a block holding "last"
    private int startRawPeer() throws IOException {
        // Port 0 on loopback lets the system pick a free port, with a backlog of 5.
        peer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        // One connection is served at a time. After "last", the loop breaks and try-with-resources
        // closes the socket, and the outer loop waits for the next connection. When the peer
        // socket is closed in stop, accept throws and the thread ends.
        new Thread(() -> {
            try {
                while (true) {
                    try (Socket socket = peer.accept()) {
                        received.add("connected");
                        DataInputStream in = new DataInputStream(socket.getInputStream());
                        byte[] block = new byte[4096];
                        while (true) {
                            in.readFully(block);
                            String text = new String(block, StandardCharsets.ISO_8859_1);
                            received.add(text.trim());
                            if (text.startsWith("100 ")) {
                                Thread.sleep(500);
                            }
                            BlockBuilder answer = new BlockBuilder();
                            // The answer repeats the 16-byte header of the received block.
                            answer.write(block, 0, 16);
                            // Width 11 fits "NOK refused" exactly, while "OK" is padded.
                            answer.writeString(text.contains("refuse") ? "NOK refused" : "OK", 11);
                            socket.getOutputStream().write(answer.getByteArray());
                            if (text.contains("last")) {
                                break;
                            }
                        }
                    } catch (IOException e) {
                        // the connection ended: wait for the next
                    }
                }
            } catch (Exception e) {
                // the peer was closed
            }
        }).start();
        return peer.getLocalPort();
    }

    private String next() throws InterruptedException {
        // Gives null after 5 seconds, so a missing block fails the assertion instead of hanging.
        return received.poll(5, TimeUnit.SECONDS);
    }

    /// the peer received these, in this order
    private void assertReceived(String... expected) throws InterruptedException {
        for (String text : expected) {
            assertEquals(text, next());
        }
    }

    @After
    public void stop() throws Exception {
        outbound.stop();
        if (peer != null) {
            // Closing the server socket ends the raw peer's thread.
            peer.close();
        }
    }

    @Test
    public void messagesArriveInOrderAtAListener() throws Exception {
        BlockingQueue<Message> delivered = new LinkedBlockingQueue<>();
        // A listener from the inbound tests is the peer; ids 1000 and 10 keep the two landscape
        // entries apart.
        InboundInstance listener = InboundInstanceTest.startListener(1000, "ISO-8859-1", delivered);
        try {
            start(10, InboundInstanceTest.port(listener), 30000);
            send("0200SYS9        first");
            send("0300SYS9        second");
            assertEquals("0200SYS9        first", delivered.poll(5, TimeUnit.SECONDS).getText());
            assertEquals("0300SYS9        second", delivered.poll(5, TimeUnit.SECONDS).getText());
            // 8 + 4096 + 1 = 4105 characters, more than one block, so the send throws
            // ConfigurationException, which counts as one error.
            assertThrows(ConfigurationException.class, () -> send("0400SYS9" + " ".repeat(4096) + "x"));
            assertEquals(1L, outbound.getState().getDetailInfo().get("Info").get("Errors"));
        } finally {
            listener.stop();
        }
    }

    @Test
    public void startBlockCarriesTheSystemCodeAndIdleTimeSendsAliveBlocks() throws Exception {
        start(20, startRawPeer(), 200);
        send("0200SYS9        data");
        // The peer sees the connection, the start block with the system code, the data, and then
        // an alive block after 200 ms without traffic.
        assertReceived("connected", "1000SYS9", "0200SYS9        data", "100 SYS9");
    }

    @Test
    public void negativeAcknowledgeFailsAndTheNextMessageReconnects() throws Exception {
        int port = startRawPeer();
        start(30, port, 30000);
        // The NOK answer makes the send throw, and the last error names the peer's address.
        assertThrows(TechnicalException.class, () -> send("0200SYS9        refuse"));
        String lastError = outbound.getState().getLastError();
        assertTrue(lastError, lastError.startsWith("failed to send data to 127.0.0.1:" + port + ": received negative"));
        // After the failure, the next send opens a new connection and sends a new start block
        // first.
        send("0300SYS9        accept");
        assertReceived("connected", "1000SYS9", "0200SYS9        refuse", "connected", "1000SYS9", "0300SYS9        accept");
    }

    @Test(timeout = 20000)
    public void failedAliveBlockFailsTheNextMessage() throws Exception {
        start(40, startRawPeer(), 200);
        // "last" makes the peer close after its answer. The alive block sent during the one-second
        // wait then fails, so the next send fails too, and the one after reconnects. Neither the
        // failed alive block nor "lost" appears in what the peer received.
        send("0200SYS9        last");
        Thread.sleep(1000);
        assertThrows(TechnicalException.class, () -> send("0300SYS9        lost"));
        send("0400SYS9        again");
        assertReceived("connected", "1000SYS9", "0200SYS9        last", "connected", "1000SYS9", "0400SYS9        again");
    }

    @Test(timeout = 20000)
    public void messagesSentTogetherWhileAnAliveBlockWaitsAreAllSent() throws Exception {
        start(50, startRawPeer(), 100);
        send("0200SYS9        first");
        // the alive block goes out after 100 ms and is answered after 600 ms
        Thread.sleep(300);
        // A failure in the other thread is put into the received queue as its message, so the
        // "second" block is then missing.
        Thread other = new Thread(() -> {
            try {
                send("0300SYS9        second");
            } catch (EpiBaseException e) {
                received.add(e.getMessage());
            }
        });
        other.start();
        send("0400SYS9        third");
        other.join();
        // The order is not checked, because the two sends race.
        assertTrue(received.contains("0300SYS9        second"));
        assertTrue(received.contains("0400SYS9        third"));
    }
}
