// Stand-in of the integration server's API: the weight of an event.
package emds.epi.decl.server.event;

public enum EventType {
    INFO,
    WARNING,
    ERROR
}
