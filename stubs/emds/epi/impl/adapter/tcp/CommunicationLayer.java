// Stand-in of the integration server's API: serves the connections that a TCPServerWorkerPool
// accepts.
package emds.epi.impl.adapter.tcp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface CommunicationLayer {

    void handleInboundConnection(TCPWorker worker, InputStream in, OutputStream out) throws IOException;
}
