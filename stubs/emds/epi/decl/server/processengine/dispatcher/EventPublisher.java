// Stand-in of the integration server's API: the process side that receives fired events.
package emds.epi.decl.server.processengine.dispatcher;

public interface EventPublisher {

    void publish(FiredEvent event);
}
