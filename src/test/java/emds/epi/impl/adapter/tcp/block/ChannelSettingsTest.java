/*
 * Checks the channel settings without showing a window. onCreation adds one default service
 * interface, and copyState carries every setting into another channel. Each channel reports its
 * single reference, and the validators report a blank name and a missing target in that order. The
 * editors load a channel into labelled form rows and write the edited rows back with
 * writeChannelState. The helpers find a row by its label text and read the control it is bound to.
 */
package emds.epi.impl.adapter.tcp.block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import emds.epi.decl.modell.Channel;
import emds.epi.decl.modell.MessageSerializationConfig;
import emds.epi.decl.modell.ProcessScenario;
import emds.epi.decl.modell.Reference;
import emds.epi.decl.server.communicationengine.SerializerMode;
import emds.epi.decl.server.landscape.entries.TCPData;
import emds.epi.decl.server.landscape.entries.TCPEndpointData;
import emds.epi.decl.validation.ChannelValidator;
import emds.epi.decl.validation.ValidationResult;
import emds.epi.graph.FormChannelEditor;
import emds.util.Duration;
import emds.util.LocalizedStringRepository;
import emds.util.ServiceInterfaceUtil.ServiceInterface;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * The channel settings as the designer handles them: creation, copy, references, validation and
 * the forms, headless.
 */
public class ChannelSettingsTest {

    /**
     * JUnit makes a new instance per test, so each test starts with an empty scenario. Both
     * references use scenario "cfg", with ids 1 and 2, and the form tests add entries under those
     * ids.
     */
    private final ProcessScenario scenario = new ProcessScenario();
    private final Reference<TCPEndpointData> endpoint = new Reference<>("cfg", 1);
    private final Reference<TCPData> address = new Reference<>("cfg", 2);

    /// the problems that the validator finds
    private List<String> problems(ChannelValidator validator, Channel channel) {
        // The validator appends its problems to the result, and they are returned in the order
        // found.
        ValidationResult result = new ValidationResult();
        validator.validateChannel(scenario, channel, result);
        return result.getProblems();
    }

    /// the component of the form's row with the label
    private static JComponent row(FormChannelEditor editor, String label) {
        // Finds the label with exactly this text and returns the component bound to it through
        // setLabelFor; without such a label the test fails, naming the row.
        for (Component component : editor.getComponents()) {
            if (component instanceof JLabel && label.equals(((JLabel) component).getText())) {
                return (JComponent) ((JLabel) component).getLabelFor();
            }
        }
        throw new AssertionError("no row " + label);
    }

    private static Component inner(FormChannelEditor editor, String label) {
        // For rows whose labelled component wraps the control, such as the selection boxes,
        // spinners and encoding fields, this returns the first child.
        return row(editor, label).getComponent(0);
    }

    private void assertDefaultInterface(Channel channel) {
        List<ServiceInterface> interfaces = scenario.getElements(ServiceInterface.class);
        // onCreation must have added exactly one interface, and its text names the channel's
        // reference.
        assertEquals(1, interfaces.size());
        assertEquals("DEFAULT_INTERFACE (REQUEST_RESPONSE) of channel " + channel.getReference(),
            interfaces.get(0).toString());
    }

    @Test
    public void inboundSettingsAreCreatedCopiedAndReferenced() throws Exception {
        ConfigInbound config = new ConfigInbound("cfg", 10);
        config.onCreation(scenario);
        assertDefaultInterface(config);
        config.setTcpEndPoint(endpoint);
        config.setTrimMessage(true);
        config.setSerializationConfig(new MessageSerializationConfig("UTF-8"), SerializerMode.INGOING);

        ConfigInbound copy = new ConfigInbound("cfg", 11);
        // The copy, with id 11, receives the endpoint, the trim flag and the encoding.
        config.copyState(scenario, copy);
        assertEquals(endpoint, copy.getTcpEndPoint());
        assertTrue(copy.isTrimMessage());
        assertEquals("UTF-8", copy.getSerializationConfig(SerializerMode.INGOING).getEncoding());

        List<Reference<?>> references = new ArrayList<>();
        // The copy reports only its endpoint as a reference.
        copy.getReferenceElements(scenario, references);
        assertEquals(List.of(endpoint), references);
    }

    @Test
    public void outboundSettingsAreCreatedCopiedAndReferenced() throws Exception {
        ConfigOutbound config = new ConfigOutbound("cfg", 20);
        config.onCreation(scenario);
        assertDefaultInterface(config);
        config.setTcpData(address);
        config.setReadTimeout(new Duration(7000));
        config.setAliveTime(new Duration(9000));
        config.setSystemCode("SYS3");
        config.setSerializationConfig(new MessageSerializationConfig("UTF-8"), SerializerMode.OUTGOING);

        ConfigOutbound copy = new ConfigOutbound("cfg", 21);
        // The durations keep their milliseconds through the copy: 7000 and 9000.
        config.copyState(scenario, copy);
        assertEquals(address, copy.getTcpData());
        assertEquals(7000, copy.getReadTimeout().getMillis());
        assertEquals(9000, copy.getAliveTime().getMillis());
        assertEquals("SYS3", copy.getSystemCode());
        assertEquals("UTF-8", copy.getSerializationConfig(SerializerMode.OUTGOING).getEncoding());

        List<Reference<?>> references = new ArrayList<>();
        // The outbound channel reports only its TCP address as a reference.
        copy.getReferenceElements(scenario, references);
        assertEquals(List.of(address), references);
    }

    @Test
    public void validatorsReportAMissingNameAndTarget() {
        String noName = LocalizedStringRepository.get("exception.adapter_name_not_specified");
        ConfigInbound inbound = new ConfigInbound("cfg", 10);
        // A name of only a space counts as missing; the name problem comes before the target
        // problem.
        inbound.setName(" ");
        assertEquals(List.of(noName, "no TCP endpoint selected"), problems(new ListenerValidator(), inbound));
        inbound.setName("listener");
        inbound.setTcpEndPoint(endpoint);
        // No problems are reported even though the scenario holds no entry with id 1, so the
        // validator does not check that the reference resolves.
        assertEquals(List.of(), problems(new ListenerValidator(), inbound));

        ConfigOutbound outbound = new ConfigOutbound("cfg", 20);
        // A channel whose name was never set reports the same two problems.
        assertEquals(List.of(noName, "no TCP address selected"), problems(new OutboundValidator(), outbound));
        outbound.setName("sender");
        outbound.setTcpData(address);
        assertEquals(List.of(), problems(new OutboundValidator(), outbound));
    }

    @Test
    public void inboundFormEditsTheChannel() throws Exception {
        // Two endpoints, ids 1 and 3; the channel references id 1, so "endpoint 1" is shown as
        // selected.
        scenario.addElement(new TCPEndpointData("cfg", 1, "endpoint 1", 5000, 1));
        scenario.addElement(new TCPEndpointData("cfg", 3, "endpoint 3", 5001, 1));
        ConfigInbound config = new ConfigInbound("cfg", 10);
        config.setName("listener");
        config.setTcpEndPoint(endpoint);
        EditorInbound editor = new EditorInbound();
        editor.open(scenario, config);
        JComboBox<?> endpoints = (JComboBox<?>) inner(editor, LocalizedStringRepository.get("adapter.tcp/ip_endpoint"));
        assertEquals("endpoint 1", endpoints.getSelectedItem().toString());

        ((JTextField) row(editor, "Name")).setText("renamed");
        // Index 1 is "endpoint 3", so the channel's reference becomes id 3.
        endpoints.setSelectedIndex(1);
        ((JCheckBox) row(editor, "Trim message")).setSelected(true);
        ((JTextField) inner(editor, LocalizedStringRepository.get("description.de-serialization"))).setText("UTF-8");
        // Writes the edited rows back into the channel, which the assertions below check.
        editor.writeChannelState();

        assertEquals("renamed", config.getName());
        assertEquals(new Reference<TCPEndpointData>("cfg", 3), config.getTcpEndPoint());
        assertTrue(config.isTrimMessage());
        assertEquals("UTF-8", config.getSerializationConfig(SerializerMode.INGOING).getEncoding());
    }

    @Test
    public void outboundFormShowsDefaultTimesAndEditsTheChannel() throws Exception {
        scenario.addElement(new TCPData("cfg", 2, "peer 2", "127.0.0.1", 5000));
        ConfigOutbound config = new ConfigOutbound("cfg", 20);
        EditorOutbound editor = new EditorOutbound();
        editor.open(scenario, config);
        JSpinner readTimeout = (JSpinner) inner(editor, "ACK read timeout");
        JSpinner aliveTime = (JSpinner) inner(editor, "Alive time");
        // A fresh channel shows the default times in seconds: 10 for the read timeout and 30 for
        // the alive time.
        assertEquals(10, readTimeout.getValue());
        assertEquals(30, aliveTime.getValue());

        ((JTextField) row(editor, "Name")).setText("sender");
        ((JComboBox<?>) inner(editor, LocalizedStringRepository.get("adapter.tcp/ip_connection"))).setSelectedIndex(0);
        // The spinners hold seconds, so 20 and 40 are written back as 20000 and 40000 ms.
        readTimeout.setValue(20);
        aliveTime.setValue(40);
        ((JTextField) row(editor, "System code")).setText("SYS5");
        ((JTextField) inner(editor, LocalizedStringRepository.get("description.serialization"))).setText("UTF-8");
        editor.writeChannelState();

        assertEquals("sender", config.getName());
        // Index 0 is the only entry, id 2, which equals the address reference.
        assertEquals(address, config.getTcpData());
        assertEquals(20000, config.getReadTimeout().getMillis());
        assertEquals(40000, config.getAliveTime().getMillis());
        assertEquals("SYS5", config.getSystemCode());
        assertEquals("UTF-8", config.getSerializationConfig(SerializerMode.OUTGOING).getEncoding());
    }
}
