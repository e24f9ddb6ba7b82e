// Stand-in of the integration server's API: listens on a TCP endpoint of this machine (loopback
// only) and serves each accepted connection on its own thread.
package emds.epi.impl.adapter.tcp;

import emds.epi.decl.server.event.ScenarioContext;
import emds.epi.decl.server.landscape.entries.TCPEndpointData;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class TCPServerWorkerPool {

    private static Logger logger = Logger.getLogger("emds.runtime.adapter.tcp");

    private final CommunicationLayer layer;
    private final ScenarioContext context;
    private final List<TCPWorker> workers = new ArrayList<>();
    private TCPEndpointData endpoint;
    private ServerSocket serverSocket;

    public TCPServerWorkerPool(CommunicationLayer layer, ScenarioContext context) {
        this.layer = layer;
        this.context = context;
    }

    public void init(TCPEndpointData endpoint) {
        this.endpoint = endpoint;
    }

    /// binds the endpoint's port and accepts connections until shutdown
    public void startup() {
        try {
            serverSocket = new ServerSocket(endpoint.getPort(), 50, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw new UncheckedIOException("cannot listen on port " + endpoint.getPort(), e);
        }
        logger.info("listening on port " + getPort() + " for " + context);
        ServerSocket listening = serverSocket;
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = listening.accept();
                    TCPWorker worker = new TCPWorker(socket, layer);
                    synchronized (workers) {
                        workers.add(worker);
                    }
                    new Thread(() -> {
                        worker.run();
                        synchronized (workers) {
                            workers.remove(worker);
                        }
                    }, "tcp worker " + worker.getClientInfo()).start();
                }
            } catch (IOException e) {
                logger.info("stopped listening on port " + listening.getLocalPort());
            }
        }, "tcp listener " + getPort());
        acceptor.start();
    }

    /// stops listening and ends the open connections
    public void shutdown() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            logger.info("closing the listener failed: " + e.getMessage());
        }
        synchronized (workers) {
            for (TCPWorker worker : workers) {
                worker.stop();
            }
        }
    }

    /// the bound port
    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public int getActiveSessions() {
        synchronized (workers) {
            return workers.size();
        }
    }

    /// the peers' addresses
    public List<String> getConnectedEndpoints() {
        List<String> endpoints = new ArrayList<>();
        synchronized (workers) {
            for (TCPWorker worker : workers) {
                endpoints.add(worker.getClientInfo());
            }
        }
        return endpoints;
    }

    /// the connections of the endpoint that are not in use
    public int getPassiveSessions() {
        return Math.max(0, endpoint.getConnection() - getActiveSessions());
    }
}
