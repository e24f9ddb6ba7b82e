// Stand-in of the integration server's API: a TCP address to connect to.
package emds.epi.decl.server.landscape.entries;

import emds.epi.decl.modell.EnvironmentEntry;

public class TCPData extends EnvironmentEntry {

    private final String host;
    private final int port;

    public TCPData(String processScenarioID, long id, String name, String host, int port) {
        super(processScenarioID, id, name);
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Override
    public String getAddressInfo() {
        return host + ":" + port;
    }
}
