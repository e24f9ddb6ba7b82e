// Stand-in of the integration server's API: builds events and publishes them to the EventEngine.
package emds.util;

import emds.epi.decl.modell.Reference;
import emds.epi.decl.server.baseservices.ServiceRegistry;
import emds.epi.decl.server.event.EventAction;
import emds.epi.decl.server.event.EventService;
import emds.epi.decl.server.event.EventSource;
import emds.epi.decl.server.event.EventType;
import emds.epi.decl.server.event.ScenarioContext;
import emds.epi.decl.server.event.SystemEvent;

public final class EventHelper {

    private EventHelper() {
    }

    public static ScenarioContext createScenarioContext(String action, String processScenarioID,
        String elementContext, Object extra)
    {
        return new ScenarioContext(action, processScenarioID, elementContext);
    }

    public static String createElementContext(Reference<?> reference) {
        return "element " + reference;
    }

    /// the error details of the action's failure
    public static String createFromThrowable(String action, Throwable throwable) {
        return action + " failed: " + throwable;
    }

    /// publishes the format's text, filled with the args
    public static void notifyEvent(EventType type, EventSource source, EventAction action, String format,
        ScenarioContext context, String errorDetails, Object... args)
    {
        EventService eventService = ServiceRegistry.getServiceInstance("EventEngine", EventService.class);
        eventService.getEventClient().publishEventEnforced(
            new SystemEvent(type, source, action, String.format(format, args), context, errorDetails));
    }
}
