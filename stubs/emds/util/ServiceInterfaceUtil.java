// Stand-in of the integration server's API: adds service interfaces of channels to a scenario.
package emds.util;

import emds.epi.decl.modell.Channel;
import emds.epi.decl.modell.ProcessScenario;
import emds.epi.decl.modell.Reference;
import emds.epi.decl.modell.ServiceExchangePattern;

public class ServiceInterfaceUtil {

    /// a service interface of a channel
    public static class ServiceInterface {
        public final Reference<Channel> channel;
        public final ServiceExchangePattern pattern;
        public final String name;

        ServiceInterface(Reference<Channel> channel, ServiceExchangePattern pattern, String name) {
            this.channel = channel;
            this.pattern = pattern;
            this.name = name;
        }

        @Override
        public String toString() {
            return name + " (" + pattern + ") of channel " + channel;
        }
    }

    private final ProcessScenario scenario;

    public ServiceInterfaceUtil(ProcessScenario scenario) {
        this.scenario = scenario;
    }

    public void createDefaultServiceInterface(Channel channel, ServiceExchangePattern pattern, String name,
        boolean isDefault, Object parameters)
    {
        scenario.addElement(new ServiceInterface(channel.getReference(), pattern, name));
    }
}
