// Stand-in of the integration server's API: the direction of a serialization.
package emds.epi.decl.server.communicationengine;

public enum SerializerMode {
    INGOING,
    OUTGOING
}
