// Stand-in of the integration server's API: opens TCP connections to a TCPData entry.
package emds.epi.decl.server.landscape;

import emds.epi.decl.server.landscape.entries.TCPData;

import java.io.IOException;
import java.net.Socket;

public class TCPIPConnectionFactory extends ConnectionFactory {

    public TCPIPConnectionFactory(TCPData entry) {
        super(entry);
    }

    /// a new connection to the entry's host and port; a failure names the address
    public Socket getConnection() throws IOException {
        TCPData data = (TCPData) getEntry();
        try {
            return new Socket(data.getHost(), data.getPort());
        } catch (IOException e) {
            throw new IOException("cannot connect to " + data.getAddressInfo() + ": " + e.getMessage(), e);
        }
    }
}
