// Stand-in of the integration server's API: what the server should do on an event.
package emds.epi.decl.server.event;

public enum EventAction {
    UNDEFINED
}
