// Plays the integration server's part for the TCP block channels: it creates a channel as the
// designer does, checks it, starts it and prints what it delivers.

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.Channel;
import emds.epi.decl.modell.ProcessScenario;
import emds.epi.decl.modell.Reference;
import emds.epi.decl.server.baseservices.ServiceRegistry;
import emds.epi.decl.server.communicationengine.ChannelQOSLevel;
import emds.epi.decl.server.communicationengine.SerializerMode;
import emds.epi.decl.server.communicationengine.data.AdapterState;
import emds.epi.decl.server.landscape.LandscapeDirectory;
import emds.epi.decl.server.landscape.entries.TCPData;
import emds.epi.decl.server.landscape.entries.TCPEndpointData;
import emds.epi.decl.server.message.Message;
import emds.epi.decl.validation.ChannelValidator;
import emds.epi.decl.validation.ValidationResult;
import emds.epi.graph.FormChannelEditor;
import emds.epi.impl.adapter.tcp.block.ConfigInbound;
import emds.epi.impl.adapter.tcp.block.ConfigOutbound;
import emds.epi.impl.adapter.tcp.block.EditorInbound;
import emds.epi.impl.adapter.tcp.block.EditorOutbound;
import emds.epi.impl.adapter.tcp.block.InboundInstance;
import emds.epi.impl.adapter.tcp.block.ListenerValidator;
import emds.epi.impl.adapter.tcp.block.OutboundInstance;
import emds.epi.impl.adapter.tcp.block.OutboundValidator;
import emds.util.Duration;
import emds.util.ServiceInterfaceUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class BlockChannelExample {

    /**
     * Scenario name shared by every landscape entry and reference built here; a Reference names
     * its entry by this name plus the same id, for example (SCENARIO, 1) for the endpoint in
     * listen.
     */
    private static final String SCENARIO = "example";

    /**
     * Picks the mode from the first argument; for example "send localhost 5000 SYS1" sends with
     * the default alive time of 30 seconds. Any other shape, such as "edit" with no direction,
     * prints the usage. A port that is not a number throws NumberFormatException from parseInt.
     */
    public static void main(String[] args) throws Exception {
        if (args.length >= 2 && args[0].equals("listen")) {
            // The third argument is read only when it exists, so "listen 5000" runs without
            // trimming.
            listen(Integer.parseInt(args[1]), args.length > 2 && args[2].equals("trim"));
        } else if (args.length >= 4 && args[0].equals("send")) {
            send(args[1], Integer.parseInt(args[2]), args[3], args.length > 4 ? Integer.parseInt(args[4]) : 30);
        } else if (args.length == 2 && args[0].equals("edit") && args[1].matches("inbound|outbound")) {
            edit(args[1].equals("outbound"));
        } else {
            System.out.println("usage: listen PORT [trim] | send HOST PORT SYSTEMCODE [ALIVE_SECONDS]"
                + " | edit inbound|outbound");
        }
    }

    /// receives blocks on the port until a line is entered or the input ends
    static void listen(int port, boolean trim) throws Exception {
        ProcessScenario scenario = new ProcessScenario();
        // The endpoint goes into the scenario, where the channel's reference and validator look
        // for it, and is deployed to the LandscapeDirectory service, which gives the running
        // listener its port.
        TCPEndpointData endpoint = new TCPEndpointData(SCENARIO, 1, "endpoint " + port, port, 2);
        scenario.addElement(endpoint);
        ServiceRegistry.getServiceInstance("LandscapeDirectory", LandscapeDirectory.class).deploy(endpoint);

        ConfigInbound config = new ConfigInbound(SCENARIO, 10);
        // onCreation adds the channel's default service interface to the scenario.
        config.onCreation(scenario);
        config.setName("listener");
        // Id 1 matches the endpoint created above; a reference with no matching entry is still
        // accepted by the validator.
        config.setTcpEndPoint(new Reference<TCPEndpointData>(SCENARIO, 1));
        config.setTrimMessage(trim);
        // Nothing is opened when the validator reports a problem, such as a blank name.
        if (!isValid(new ListenerValidator(), scenario, config)) {
            return;
        }

        // Name and QOS are set before init, and the publisher before start, in the same order the
        // tests use.
        InboundInstance inbound = new InboundInstance();
        inbound.setName(config.getQualifiedName());
        inbound.setRequiredQOS(new ChannelQOSLevel());
        inbound.init(config);
        // Each delivered message arrives as the event variable "MSG". The codes are the first two
        // 4-character header fields, so a trimmed block "0200SYS1        hello" prints "0200 SYS1
        // [0200SYS1        hello]". The header stays in the text.
        inbound.assignEventPublisher(event -> {
            Message message = (Message) event.getEventProperties().getVariable("MSG");
            System.out.println(message.getProperty("MessageCode") + " " + message.getProperty("SystemCode")
                + " [" + message.getText() + "]");
        });
        inbound.start();
        System.out.println("listening on port " + port + "; enter a line to stop");
        // Blocks until a line is entered or the input ends (readLine then gives null); either way
        // the listener stops.
        new BufferedReader(new InputStreamReader(System.in)).readLine();
        // The state is printed before stop so that its counters still cover this session.
        printState(inbound.getState());
        inbound.stop();
    }

    /// sends each line of the input as one message to HOST:PORT
    static void send(String host, int port, String systemCode, int aliveSeconds) throws Exception {
        ProcessScenario scenario = new ProcessScenario();
        TCPData address = new TCPData(SCENARIO, 2, host + ":" + port, host, port);
        scenario.addElement(address);
        ServiceRegistry.getServiceInstance("LandscapeDirectory", LandscapeDirectory.class).deploy(address);

        ConfigOutbound config = new ConfigOutbound(SCENARIO, 20);
        config.onCreation(scenario);
        config.setName("sender");
        config.setTcpData(new Reference<TCPData>(SCENARIO, 2));
        // Ten seconds to wait for each acknowledgement.
        config.setReadTimeout(new Duration(10000));
        // The long literal makes the multiplication long, so a large number of seconds cannot
        // overflow int; 30 gives 30000 ms.
        config.setAliveTime(new Duration(aliveSeconds * 1000L));
        // The system code is carried in the start and alive blocks; the tests show these as
        // "1000SYS9" and "100 SYS9".
        config.setSystemCode(systemCode);
        if (!isValid(new OutboundValidator(), scenario, config)) {
            return;
        }

        OutboundInstance outbound = new OutboundInstance();
        outbound.setName(config.getQualifiedName());
        outbound.init(config);
        outbound.start();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        // One message per input line, until the input ends.
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            try {
                // The message goes under the key "MSG", wrapped in a mutable HashMap rather than
                // the immutable Map.of.
                outbound.serveMethod(new HashMap<String, Object>(Map.of("MSG", new Message(line))), false);
                System.out.println("OK");
            } catch (EpiBaseException e) {
                System.out.println("error: " + e.getMessage());
            }
        }
        printState(outbound.getState());
        outbound.stop();
    }

    /// opens the designer's form on a new channel and prints what was edited
    static void edit(boolean outbound) throws Exception {
        ProcessScenario scenario = new ProcessScenario();
        Channel channel;
        FormChannelEditor editor;
        ChannelValidator validator;
        if (outbound) {
            // Two candidate entries give the form's selection box a choice between them; the
            // channel ids match those used by listen and send.
            scenario.addElement(new TCPData(SCENARIO, 2, "peer 5000", "127.0.0.1", 5000));
            scenario.addElement(new TCPData(SCENARIO, 3, "peer 5001", "127.0.0.1", 5001));
            channel = new ConfigOutbound(SCENARIO, 20);
            editor = new EditorOutbound();
            validator = new OutboundValidator();
        } else {
            scenario.addElement(new TCPEndpointData(SCENARIO, 1, "endpoint 5000", 5000, 2));
            scenario.addElement(new TCPEndpointData(SCENARIO, 4, "endpoint 5001", 5001, 2));
            channel = new ConfigInbound(SCENARIO, 10);
            editor = new EditorInbound();
            validator = new ListenerValidator();
        }
        // This adds the default service interface to the scenario, and the loop below lists it.
        channel.onCreation(scenario);
        editor.open(scenario, channel);
        // showDialog gives false when the form is cancelled; nothing about the channel is printed
        // then.
        if (!editor.showDialog()) {
            System.out.println("cancelled");
            return;
        }

        // These are the values the form wrote back into the channel.
        System.out.println("name: " + channel.getName());
        if (outbound) {
            ConfigOutbound config = (ConfigOutbound) channel;
            // An outbound channel keeps its encoding under OUTGOING and an inbound one under
            // INGOING.
            System.out.println("TCP address: " + config.getTcpData()
                + "\nread timeout: " + config.getReadTimeout().getMillis() + " ms"
                + "\nalive time: " + config.getAliveTime().getMillis() + " ms"
                + "\nsystem code: " + config.getSystemCode()
                + "\nencoding: " + config.getSerializationConfig(SerializerMode.OUTGOING).getEncoding());
        } else {
            ConfigInbound config = (ConfigInbound) channel;
            System.out.println("endpoint: " + config.getTcpEndPoint()
                + "\ntrim message: " + config.isTrimMessage()
                + "\nencoding: " + config.getSerializationConfig(SerializerMode.INGOING).getEncoding());
        }
        for (ServiceInterfaceUtil.ServiceInterface serviceInterface
            : scenario.getElements(ServiceInterfaceUtil.ServiceInterface.class)) {
            System.out.println("service interface: " + serviceInterface);
        }
        // Validation runs after editing, so a form closed without a target prints a problem such
        // as "no TCP address selected".
        if (isValid(validator, scenario, channel)) {
            System.out.println("valid");
        }
    }

    /// prints the validator's problems; true where there are none
    static boolean isValid(ChannelValidator validator, ProcessScenario scenario, Channel config) {
        // The validator appends to the result it is given; an unnamed channel with no target
        // yields two problems.
        ValidationResult result = new ValidationResult();
        validator.validateChannel(scenario, config, result);
        for (String problem : result.getProblems()) {
            System.out.println("problem: " + problem);
        }
        return result.getProblems().isEmpty();
    }

    /**
     * The last error is printed only when it is not null. The detail info maps a group name, such
     * as "Info", to name and value pairs like "Errors" or "Active connections", and each pair is
     * printed indented.
     */
    static void printState(AdapterState state) {
        System.out.println("state " + state.getAdapterState()
            + (state.getLastError() != null ? ", last error: " + state.getLastError() : ""));
        for (Map<String, Object> group : state.getDetailInfo().values()) {
            group.forEach((name, value) -> System.out.println("  " + name + ": " + value));
        }
    }
}
