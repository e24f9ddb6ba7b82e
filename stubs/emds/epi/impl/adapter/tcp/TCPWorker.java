// Stand-in of the integration server's API: serves one accepted connection through the
// CommunicationLayer on its own thread, then closes it.
package emds.epi.impl.adapter.tcp;

import java.io.IOException;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TCPWorker implements Runnable {

    private static Logger logger = Logger.getLogger("emds.runtime.adapter.tcp");

    private final Socket socket;
    private final CommunicationLayer layer;
    private volatile boolean running = true;
    private volatile long timestamp;

    TCPWorker(Socket socket, CommunicationLayer layer) {
        this.socket = socket;
        this.layer = layer;
        timestamp = System.currentTimeMillis();
    }

    /// the peer's address
    public String getClientInfo() {
        return String.valueOf(socket.getRemoteSocketAddress());
    }

    /// marks the connection as used now
    public void setTimestamp() {
        timestamp = System.currentTimeMillis();
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        try {
            layer.handleInboundConnection(this, socket.getInputStream(), socket.getOutputStream());
        } catch (IOException e) {
            logger.log(Level.INFO, "connection of " + getClientInfo() + " ended: " + e.getMessage());
        } finally {
            stop();
        }
    }

    /// marks the worker not running, then closes its socket
    void stop() {
        running = false;
        try {
            socket.close();
        } catch (IOException e) {
            logger.log(Level.FINE, "closing the socket failed", e);
        }
    }
}
