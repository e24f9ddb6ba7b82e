// Stand-in of the integration server's API: the part of the server that raised an event.
package emds.epi.decl.server.event;

public enum EventSource {
    CHANNEL_INSTANCE,
    COMMUNICATION_ENGINE
}
