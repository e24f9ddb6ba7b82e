// Stand-in of the integration server's API: a signal of the process engine, opaque to channels.
package emds.epi.decl.server.processengine;

public interface ProcessSignal {
}
