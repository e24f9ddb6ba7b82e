// Stand-in of the integration server's API: an event for the server's event log.
package emds.epi.decl.server.event;

public class SystemEvent {

    private final EventType type;
    private final EventSource source;
    private final EventAction action;
    private final String text;
    private final ScenarioContext context;
    private final String errorDetails;

    public SystemEvent(EventType type, EventSource source, EventAction action, String text,
        ScenarioContext context, String errorDetails)
    {
        this.type = type;
        this.source = source;
        this.action = action;
        this.text = text;
        this.context = context;
        this.errorDetails = errorDetails;
    }

    public EventType getType() {
        return type;
    }

    @Override
    public String toString() {
        return source + " " + action + ": " + text + " [" + context + "]"
            + (errorDetails != null ? " " + errorDetails : "");
    }
}
