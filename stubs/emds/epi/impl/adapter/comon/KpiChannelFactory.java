// Stand-in of the integration server's API: one KpiChannelManager per channel.
package emds.epi.impl.adapter.comon;

import emds.epi.decl.modell.Channel;
import emds.epi.decl.modell.Reference;

import java.util.HashMap;
import java.util.Map;

public final class KpiChannelFactory {

    private static final Map<Reference<Channel>, KpiChannelManager> managers = new HashMap<>();

    private KpiChannelFactory() {
    }

    public static synchronized KpiChannelManager getOrInit(Channel channel) {
        return managers.computeIfAbsent(channel.getReference(), reference -> new KpiChannelManager());
    }
}
