/*
 * Checks a ConfigInbound channel before use: its name must be set and a TCP endpoint must be
 * selected, with problems reported into the given result.
 */
package emds.epi.impl.adapter.tcp.block;

import emds.epi.decl.modell.Channel;
import emds.epi.decl.modell.ProcessScenarioReader;
import emds.epi.decl.validation.ChannelValidator;
import emds.epi.decl.validation.ValidationResult;
import emds.epi.impl.validation.ValidationHelper;
import emds.util.LocalizedStringRepository;

public class ListenerValidator implements ChannelValidator{

	@Override
	public void validateChannel(ProcessScenarioReader scenario,Channel channelConfig, ValidationResult result) {
		ConfigInbound listenerConfig = (ConfigInbound)channelConfig;

		ValidationHelper.checkNullString(listenerConfig, listenerConfig.getName(), LocalizedStringRepository.get("exception.adapter_name_not_specified"), result);

		// Mirrors the ConfigurationException that InboundInstance.init throws when no endpoint is
		// configured.
		ValidationHelper.checkNullObject(listenerConfig, listenerConfig.getTcpEndPoint(), "no TCP endpoint selected", result);

	}

	/**
	 * Returns true regardless of the element passed.
	 */
	public boolean needNullReferenceValidation(Channel element) {
		return true;
	}

}
