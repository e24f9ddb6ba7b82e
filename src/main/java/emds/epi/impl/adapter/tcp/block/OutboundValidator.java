/*
 * Checks an outbound block channel configuration: the channel must have a name and a selected TCP
 * address entry. Problems are added to the given ValidationResult rather than thrown.
 */
package emds.epi.impl.adapter.tcp.block;

import emds.epi.decl.modell.Channel;
import emds.epi.decl.modell.ProcessScenarioReader;
import emds.epi.decl.validation.ChannelValidator;
import emds.epi.decl.validation.ValidationResult;
import emds.epi.impl.validation.ValidationHelper;
import emds.util.LocalizedStringRepository;

public class OutboundValidator implements ChannelValidator {

	@Override
	public void validateChannel(ProcessScenarioReader scenario, Channel channelConfig, ValidationResult result) {
		ConfigOutbound config = (ConfigOutbound)channelConfig;
		ValidationHelper.checkNullString(config, config.getName(), LocalizedStringRepository.get("exception.adapter_name_not_specified"), result);
		ValidationHelper.checkNullObject(config, config.getTcpData(), "no TCP address selected", result);
	}

    @Override
    public boolean needNullReferenceValidation(Channel element)
    {
        // Always asks for null-reference validation for this channel type.
        return true;
    }

}
