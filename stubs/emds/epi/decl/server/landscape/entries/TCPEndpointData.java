// Stand-in of the integration server's API: a TCP endpoint to listen on, with the number of
// connections it serves.
package emds.epi.decl.server.landscape.entries;

import emds.epi.decl.modell.EnvironmentEntry;

public class TCPEndpointData extends EnvironmentEntry {

    private final int port;
    private final int connection;

    public TCPEndpointData(String processScenarioID, long id, String name, int port, int connection) {
        super(processScenarioID, id, name);
        this.port = port;
        this.connection = connection;
    }

    /// the port to listen on; 0 takes a free one
    public int getPort() {
        return port;
    }

    public int getConnection() {
        return connection;
    }
}
