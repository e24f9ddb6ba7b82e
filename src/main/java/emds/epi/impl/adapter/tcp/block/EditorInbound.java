/*
 * Edits a TCP inbound channel of type ConfigInbound through three form rows: the listening
 * endpoint chosen from the scenario environment, a trim-message check box, and the deserialization
 * settings. createComponents builds the widgets and layoutComponents adds them to the form.
 * readChannelState copies the channel into the widgets and writeChannelState copies them back,
 * each first running the FormChannelEditor step.
 */
package emds.epi.impl.adapter.tcp.block;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.server.communicationengine.SerializerMode;
import emds.epi.decl.server.landscape.entries.TCPEndpointData;
import emds.epi.graph.FormChannelEditor;
import emds.epi.impl.adapter.stream.SerializerConfigComponent2;
import emds.util.LocalizedStringRepository;
import emds.util.swing.JEnvironmentPanel;

import javax.swing.JCheckBox;

public class EditorInbound extends FormChannelEditor{

	private SerializerConfigComponent2 inboundConfigComponent;
	private JEnvironmentPanel<TCPEndpointData> networkAddressPanel;
	private JCheckBox trimMessagBox;


	@Override
	protected void layoutComponents() {
		super.layoutComponents();
		// Relies on createComponents having assigned these fields; rows appear on the form in the
		// order they are appended.
		appendComponent(LocalizedStringRepository.get("adapter.tcp/ip_endpoint"), networkAddressPanel);
		appendComponent("Trim message", trimMessagBox);
		appendComponent(LocalizedStringRepository.get("description.de-serialization"), inboundConfigComponent);


	}

	@Override
	protected void createComponents() {
		super.createComponents();
		networkAddressPanel = new JEnvironmentPanel<TCPEndpointData>(TCPEndpointData.class);

		// INGOING matches the mode used when reading and writing this component's settings below.
		inboundConfigComponent = new SerializerConfigComponent2(SerializerMode.INGOING, null);

		trimMessagBox = new JCheckBox();
	}

	@Override
	protected void readChannelState(boolean onInit) {
		super.readChannelState(onInit);
		ConfigInbound config = (ConfigInbound) channel;
		// Both panels are initialized with the scenario before their values are set.
		networkAddressPanel.initialize(scenario);
		networkAddressPanel.selectByReference(config.getTcpEndPoint());
		inboundConfigComponent.initialize(scenario);
		inboundConfigComponent.setConfig(config.getSerializationConfig(SerializerMode.INGOING), config.getStreamSteps(SerializerMode.INGOING));
		trimMessagBox.setSelected(config.isTrimMessage());
	}

	@Override
	protected void writeChannelState() throws EpiBaseException {
		super.writeChannelState();
		// The cast assumes the edited channel is a ConfigInbound; a channel of any other type
		// fails here with ClassCastException.
		ConfigInbound config = (ConfigInbound) channel;
		config.setTcpEndPoint(networkAddressPanel.getSelectedReference());
		config.setTrimMessage(trimMessagBox.isSelected());
		config.setSerializationConfig(inboundConfigComponent.getConfig(), SerializerMode.INGOING);
		config.setStreamSteps(inboundConfigComponent.getFilterSteps(), SerializerMode.INGOING);
	}

}
