/*
 * Runs a real InboundInstance against raw loopback sockets. Each test deploys an endpoint with
 * port 0 to the LandscapeDirectory service, builds a trimming listener on it and reads the bound
 * port back from the state's detail info. Delivered messages go from the event publisher into a
 * queue, and answers are read as whole 4096-byte blocks. The tests cover OK and NOK answers, the
 * error counters, moving to a new port when the landscape entry is redeployed, and
 * reconfiguration. The listener is stopped after each test.
 */
package emds.epi.impl.adapter.tcp.block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import emds.epi.decl.modell.MessageSerializationConfig;
import emds.epi.decl.modell.ProcessScenario;
import emds.epi.decl.modell.Reference;
import emds.epi.decl.server.baseservices.ServiceRegistry;
import emds.epi.decl.server.communicationengine.ChannelQOSLevel;
import emds.epi.decl.server.communicationengine.SerializerMode;
import emds.epi.decl.server.landscape.LandscapeDirectory;
import emds.epi.decl.server.landscape.entries.TCPEndpointData;
import emds.epi.decl.server.message.Message;
import emds.util.LocalizedStringRepository;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/**
 * The inbound listener, joined as the server joins it, with a raw loopback socket as its peer.
 */
public class InboundInstanceTest {

    /**
     * Each test takes new ids, 110, 120 and so on, so that an entry deployed by an earlier test
     * under the same id is not reused.
     */
    private static long nextId = 100;

    private final BlockingQueue<Message> delivered = new LinkedBlockingQueue<>();
    private InboundInstance inbound;
    private long endpointId;

    /// the settings of a trimming listener on the endpoint whose messages are read in the encoding
    static ConfigInbound listenerConfig(long endpointId, String encoding) throws Exception {
        // The channel id is the endpoint id plus one, for example 111 for endpoint 110.
        ConfigInbound config = new ConfigInbound("test", endpointId + 1);
        config.onCreation(new ProcessScenario());
        config.setName("listener" + endpointId);
        config.setTcpEndPoint(new Reference<TCPEndpointData>("test", endpointId));
        config.setTrimMessage(true);
        config.setSerializationConfig(new MessageSerializationConfig(encoding), SerializerMode.INGOING);
        return config;
    }

    /// starts a listener on a free port whose messages are read in the encoding
    static InboundInstance startListener(long endpointId, String encoding, BlockingQueue<Message> delivered)
        throws Exception
    {
        // Port 0 lets the system pick a free port; port() reads the one actually bound.
        TCPEndpointData endpoint = new TCPEndpointData("test", endpointId, "endpoint", 0, 1);
        ServiceRegistry.getServiceInstance("LandscapeDirectory", LandscapeDirectory.class).deploy(endpoint);
        ConfigInbound config = listenerConfig(endpointId, encoding);
        InboundInstance inbound = new InboundInstance();
        inbound.setName(config.getQualifiedName());
        inbound.setRequiredQOS(new ChannelQOSLevel());
        inbound.init(config);
        // Each delivered message's "MSG" variable is queued, and the test polls the queue from its
        // own thread.
        inbound.assignEventPublisher(event -> delivered.add((Message) event.getEventProperties().getVariable("MSG")));
        inbound.start();
        return inbound;
    }

    static Object detail(InboundInstance inbound, String name) {
        // All the details read here are in the "Info" group.
        return inbound.getState().getDetailInfo().get("Info").get(name);
    }

    static int port(InboundInstance inbound) {
        // The bound port is shown under the localized endpoint label as an Integer.
        return (Integer) detail(inbound, LocalizedStringRepository.get("description.endpoint"));
    }

    /// sends the block and gives the answer
    static String exchange(Socket socket, byte[] block) throws IOException {
        socket.getOutputStream().write(block);
        byte[] answer = new byte[4096];
        // readFully waits for the whole answer block; a missing answer ends with the 5-second
        // socket timeout rather than a hang.
        new DataInputStream(socket.getInputStream()).readFully(answer);
        return new String(answer, StandardCharsets.ISO_8859_1);
    }

    private Socket connect(InboundInstance inbound) throws IOException {
        Socket socket = new Socket("127.0.0.1", port(inbound));
        socket.setSoTimeout(5000);
        return socket;
    }

    private void awaitActiveConnections(int count) throws InterruptedException {
        // Polls every 10 ms with no limit of its own; equals compares against the boxed count.
        while (!detail(inbound, "Active connections").equals(count)) {
            Thread.sleep(10);
        }
    }

    private InboundInstance start(String encoding) throws Exception {
        // Advances the shared counter by 10 and uses the result as this test's endpoint id.
        endpointId = nextId += 10;
        inbound = startListener(endpointId, encoding, delivered);
        return inbound;
    }

    @After
    public void stop() throws Exception {
        // Runs after each test, even a failed one, so no listener keeps its port.
        inbound.stop();
    }

    @Test
    public void blocksAreAnsweredOkAndDataReachesTheProcess() throws Exception {
        try (Socket socket = connect(start("ISO-8859-1"))) {
            // The start block "1000SYS1" is answered with its header and "OK" but is not
            // delivered; only the two data blocks reach the queue, so it is empty afterwards.
            assertTrue(exchange(socket, BlockRulesTest.block("1000SYS1")).startsWith("1000SYS1        OK  "));
            assertTrue(exchange(socket, BlockRulesTest.block("0200SYS1        first")).startsWith("0200SYS1        OK"));
            assertTrue(exchange(socket, BlockRulesTest.block("0300SYS1        second")).startsWith("0300SYS1        OK"));
        }
        Message first = delivered.poll(5, TimeUnit.SECONDS);
        Message second = delivered.poll(5, TimeUnit.SECONDS);
        // The trimmed text keeps the 16-byte header.
        assertEquals("0200SYS1        first", first.getText());
        assertEquals("0200", first.getProperty("MessageCode"));
        assertEquals("SYS1", first.getProperty("SystemCode"));
        assertEquals("0300", second.getProperty("MessageCode"));
        assertEquals(0, delivered.size());
    }

    @Test
    public void unreadableBlockIsAnsweredNokAndCountedUntilReset() throws Exception {
        byte[] block = BlockRulesTest.block("0200SYS1        bad ");
        // Byte 20 lies inside "bad " and is set to 0xFF, which is never valid in UTF-8, so
        // decoding fails.
        block[20] = (byte) 0xFF;
        try (Socket socket = connect(start("UTF-8"))) {
            String answer = exchange(socket, block);
            // The answer repeats the header, followed by NOK and the reason; the listener then
            // closes the connection, so the next read gives -1.
            assertTrue(answer.startsWith("0200SYS1        NOK cannot read the message as UTF-8"));
            assertEquals(-1, socket.getInputStream().read());
        }
        assertEquals(0, delivered.size());
        // The failure counts as one error, and its reason is kept as the last error until
        // resetAdapterState clears both.
        assertEquals(1, detail(inbound, "Errors"));
        assertTrue(((String) detail(inbound, "Last Error")).startsWith("cannot read the message as UTF-8"));
        inbound.resetAdapterState();
        assertEquals(0, detail(inbound, "Errors"));
        assertEquals("", detail(inbound, "Last Error"));
    }

    @Test
    public void landscapeChangeMovesTheListenerToTheNewPort() throws Exception {
        int oldPort = port(start("ISO-8859-1"));
        // Redeploying the same id with port 0 makes the listener bind a new port and give up the
        // old one, which then refuses connections.
        ServiceRegistry.getServiceInstance("LandscapeDirectory", LandscapeDirectory.class)
            .deploy(new TCPEndpointData("test", endpointId, "endpoint", 0, 1));
        int newPort = port(inbound);
        assertTrue(newPort != oldPort);
        assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", oldPort).close());
        try (Socket socket = connect(inbound)) {
            assertTrue(exchange(socket, BlockRulesTest.block("1000SYS1")).startsWith("1000SYS1        OK"));
        }
    }

    @Test(timeout = 20000)
    public void reconfigurationDropsTheHandlersOfTheOldSettings() throws Exception {
        start("ISO-8859-1");
        ConfigInbound untrimmed = listenerConfig(endpointId, "ISO-8859-1");
        untrimmed.setTrimMessage(false);
        // one handler of the old settings is pooled and one is in use while the channel is reconfigured
        try (Socket during = connect(inbound)) {
            try (Socket idle = connect(inbound)) {
                exchange(during, BlockRulesTest.block("1000SYS1"));
                exchange(idle, BlockRulesTest.block("1000SYS1"));
            }
            // Waits until the idle connection's handler has finished, so that one old handler is
            // pooled and one is busy when reConfigure runs.
            awaitActiveConnections(1);
            inbound.reConfigure(untrimmed);
        }
        // Closing the busy connection must let its handler finish as well.
        awaitActiveConnections(0);
        try (Socket first = connect(inbound); Socket second = connect(inbound)) {
            exchange(first, BlockRulesTest.block("0200SYS1        first"));
            exchange(second, BlockRulesTest.block("0300SYS1        second"));
        }
        // Full 4096-character texts show that the untrimmed settings served both new connections
        // and that neither old, trimming handler was reused.
        assertEquals(4096, delivered.poll(5, TimeUnit.SECONDS).getText().length());
        assertEquals(4096, delivered.poll(5, TimeUnit.SECONDS).getText().length());
    }
}
