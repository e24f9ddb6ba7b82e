/*
 * Edits a TCP outbound channel of type ConfigOutbound: the target connection from the scenario
 * environment, an ACK read timeout, an alive time, a system code and the serialization settings.
 * It uses the same hook sequence as the inbound editor. Widgets are built in createComponents and
 * arranged in layoutComponents. readChannelState fills them from the channel and writeChannelState
 * writes them back, each after the FormChannelEditor step.
 */
package emds.epi.impl.adapter.tcp.block;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.server.communicationengine.SerializerMode;
import emds.epi.decl.server.landscape.entries.TCPData;
import emds.epi.graph.FormChannelEditor;
import emds.epi.impl.adapter.stream.SerializerConfigComponent2;
import emds.util.JTimingPanel;
import emds.util.LocalizedStringRepository;
import emds.util.swing.JEnvironmentPanel;

import javax.swing.JTextField;

public class EditorOutbound extends FormChannelEditor{

	private SerializerConfigComponent2 outboundConfigComponent;
	private JEnvironmentPanel<TCPData> networkAddressPanel;
	private JTimingPanel aliveTimePanel;
	private JTimingPanel readTimeoutPanel;
	private JTextField systemCodeField;



	@Override
	protected void layoutComponents() {
		super.layoutComponents();

		// Rows are shown top to bottom in this order; every field used here is assigned in
		// createComponents.
		appendComponent(LocalizedStringRepository.get("adapter.tcp/ip_connection"), networkAddressPanel);
		appendComponent("ACK read timeout", readTimeoutPanel);
		appendComponent("Alive time", aliveTimePanel);
		appendComponent("System code", systemCodeField);
		appendComponent(LocalizedStringRepository.get("description.serialization"), outboundConfigComponent);
	}

	@Override
	protected void createComponents() {
		super.createComponents();
		networkAddressPanel = new JEnvironmentPanel<TCPData>(TCPData.class);
		readTimeoutPanel = new JTimingPanel();
		aliveTimePanel = new JTimingPanel();
		// Eight columns set only the preferred width of the field; longer system codes can still
		// be typed.
		systemCodeField = new JTextField(8);
		outboundConfigComponent = new SerializerConfigComponent2(SerializerMode.OUTGOING, null);
	}

	@Override
	protected void readChannelState(boolean onInit) {
		super.readChannelState(onInit);
		// The cast assumes a ConfigOutbound channel; a channel of another type fails here with
		// ClassCastException.
		ConfigOutbound config = (ConfigOutbound) channel;
		networkAddressPanel.initialize(scenario);
		networkAddressPanel.selectByReference(config.getTcpData());
		outboundConfigComponent.initialize(scenario);
		outboundConfigComponent.setConfig(config.getSerializationConfig(SerializerMode.OUTGOING), config.getStreamSteps(SerializerMode.OUTGOING));

		// The text goes back to the config unchanged in writeChannelState, with no trimming or
		// validation in this editor.
		systemCodeField.setText(config.getSystemCode());

		readTimeoutPanel.setDuration(config.getReadTimeout(), 10);
		aliveTimePanel.setDuration(config.getAliveTime(),30);
	}

	@Override
	protected void writeChannelState() throws EpiBaseException {
		super.writeChannelState();
		ConfigOutbound config = (ConfigOutbound) channel;
		config.setTcpData(networkAddressPanel.getSelectedReference());
		config.setSerializationConfig(outboundConfigComponent.getConfig(), SerializerMode.OUTGOING);
		config.setStreamSteps(outboundConfigComponent.getFilterSteps(), SerializerMode.OUTGOING);
		config.setSystemCode(systemCodeField.getText());
		// Timing values are read back from the panels as entered; no range check happens here.
		config.setReadTimeout(readTimeoutPanel.getDuration());
		config.setAliveTime(aliveTimePanel.getDuration());
	}
}
