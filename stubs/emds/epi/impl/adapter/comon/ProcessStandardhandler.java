// Stand-in of the integration server's API: hands what an inbound channel receives to the process
// side, here to the assigned EventPublisher.
package emds.epi.impl.adapter.comon;

import emds.epi.decl.server.communicationengine.ChannelQOSLevel;
import emds.epi.decl.server.processengine.ProcessSignal;
import emds.epi.decl.server.processengine.VariableContainer;
import emds.epi.decl.server.processengine.dispatcher.EventPublisher;
import emds.epi.decl.server.processengine.dispatcher.FiredEvent;
import emds.epi.impl.context.RuntimeContextHandle;

import java.util.logging.Logger;

public class ProcessStandardhandler {

    private static Logger logger = Logger.getLogger("emds.runtime.process");

    private final String channelName;
    private EventPublisher publisher;

    public ProcessStandardhandler(String channelName, boolean inbound) {
        this.channelName = channelName;
    }

    public void assignEventPublisher(EventPublisher publisher) {
        this.publisher = publisher;
    }

    /// hands the event to the publisher and closes the context, which it takes over
    public void signalAsynchronousMessage(RuntimeContextHandle context, FiredEvent event, ChannelQOSLevel qosLevel) {
        try {
            publisher.publish(event);
        } finally {
            context.close();
        }
    }

    public void signalStopOfInboundChannels() {
        logger.info("inbound channel " + channelName + " stopped");
    }

    public void signalReceivedData(ProcessSignal signal, String correlationKey, VariableContainer data) {
        logger.info("channel " + channelName + " received a response for " + correlationKey);
    }
}
