// Stand-in of the integration server's API: checks a channel's settings before deployment.
package emds.epi.decl.validation;

import emds.epi.decl.modell.Channel;
import emds.epi.decl.modell.ProcessScenarioReader;

public interface ChannelValidator {

    void validateChannel(ProcessScenarioReader scenario, Channel channelConfig, ValidationResult result);

    boolean needNullReferenceValidation(Channel element);
}
