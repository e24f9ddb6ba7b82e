// Stand-in of the integration server's API: publishes events, here to the log.
package emds.epi.decl.server.event;

import java.util.logging.Level;
import java.util.logging.Logger;

public class EventClient {

    private static Logger logger = Logger.getLogger("emds.runtime.event");

    public void publishEventEnforced(SystemEvent event) {
        Level level = event.getType() == EventType.ERROR ? Level.SEVERE
            : event.getType() == EventType.WARNING ? Level.WARNING : Level.INFO;
        logger.log(level, event.toString());
    }
}
