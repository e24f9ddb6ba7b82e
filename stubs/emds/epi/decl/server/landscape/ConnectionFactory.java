// Stand-in of the integration server's API: gives access to a deployed landscape entry.
package emds.epi.decl.server.landscape;

import emds.epi.decl.modell.EnvironmentEntry;

public class ConnectionFactory {

    private final EnvironmentEntry entry;

    public ConnectionFactory(EnvironmentEntry entry) {
        this.entry = entry;
    }

    public EnvironmentEntry getEntry() {
        return entry;
    }
}
