// Stand-in of the integration server's API: the event engine, registered as "EventEngine".
package emds.epi.decl.server.event;

public class EventService {

    private final EventClient eventClient = new EventClient();

    public EventClient getEventClient() {
        return eventClient;
    }
}
