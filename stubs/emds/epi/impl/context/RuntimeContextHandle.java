// Stand-in of the integration server's API: a runtime context of message handling; this stand-in
// holds no resources, so a rollback only logs.
package emds.epi.impl.context;

import java.util.logging.Logger;

public class RuntimeContextHandle {

    private static Logger logger = Logger.getLogger("emds.runtime.context");

    private boolean closed;

    public void rollback() {
        logger.info("context rolled back");
    }

    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }
}
