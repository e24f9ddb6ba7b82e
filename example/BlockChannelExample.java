// Plays the integration server's part for the TCP block channels: it creates a channel as the
// designer does, checks it, starts it and prints what it delivers.

import emds.epi.decl.modell.Channel;
import emds.epi.decl.modell.ProcessScenario;
import emds.epi.decl.modell.Reference;
import emds.epi.decl.server.baseservices.ServiceRegistry;
import emds.epi.decl.server.communicationengine.ChannelQOSLevel;
import emds.epi.decl.server.communicationengine.data.AdapterState;
import emds.epi.decl.server.landscape.LandscapeDirectory;
import emds.epi.decl.server.landscape.entries.TCPEndpointData;
import emds.epi.decl.server.message.Message;
import emds.epi.decl.validation.ChannelValidator;
import emds.epi.decl.validation.ValidationResult;
import emds.epi.impl.adapter.tcp.block.ConfigInbound;
import emds.epi.impl.adapter.tcp.block.InboundInstance;
import emds.epi.impl.adapter.tcp.block.ListenerValidator;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Map;

public class BlockChannelExample {

    private static final String SCENARIO = "example";

    public static void main(String[] args) throws Exception {
        if (args.length >= 2 && args[0].equals("listen")) {
            listen(Integer.parseInt(args[1]), args.length > 2 && args[2].equals("trim"));
        } else {
            System.out.println("usage: listen PORT [trim]");
        }
    }

    /// receives blocks on the port until a line is entered or the input ends
    static void listen(int port, boolean trim) throws Exception {
        ProcessScenario scenario = new ProcessScenario();
        TCPEndpointData endpoint = new TCPEndpointData(SCENARIO, 1, "endpoint " + port, port, 2);
        scenario.addElement(endpoint);
        ServiceRegistry.getServiceInstance("LandscapeDirectory", LandscapeDirectory.class).deploy(endpoint);

        ConfigInbound config = new ConfigInbound(SCENARIO, 10);
        config.onCreation(scenario);
        config.setName("listener");
        config.setTcpEndPoint(new Reference<TCPEndpointData>(SCENARIO, 1));
        config.setTrimMessage(trim);
        if (!isValid(new ListenerValidator(), scenario, config)) {
            return;
        }

        InboundInstance inbound = new InboundInstance();
        inbound.setName(config.getQualifiedName());
        inbound.setRequiredQOS(new ChannelQOSLevel());
        inbound.init(config);
        inbound.assignEventPublisher(event -> {
            Message message = (Message) event.getEventProperties().getVariable("MSG");
            System.out.println(message.getProperty("MessageCode") + " " + message.getProperty("SystemCode")
                + " [" + message.getText() + "]");
        });
        inbound.start();
        System.out.println("listening on port " + port + "; enter a line to stop");
        new BufferedReader(new InputStreamReader(System.in)).readLine();
        printState(inbound.getState());
        inbound.stop();
    }

    /// prints the validator's problems; true where there are none
    static boolean isValid(ChannelValidator validator, ProcessScenario scenario, Channel config) {
        ValidationResult result = new ValidationResult();
        validator.validateChannel(scenario, config, result);
        for (String problem : result.getProblems()) {
            System.out.println("problem: " + problem);
        }
        return result.getProblems().isEmpty();
    }

    static void printState(AdapterState state) {
        System.out.println("state " + state.getAdapterState()
            + (state.getLastError() != null ? ", last error: " + state.getLastError() : ""));
        for (Map<String, Object> group : state.getDetailInfo().values()) {
            group.forEach((name, value) -> System.out.println("  " + name + ": " + value));
        }
    }
}
