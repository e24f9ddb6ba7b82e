// Stand-in of the integration server's API: writes a message to a stream through a channel's
// serializer and stream steps; this stand-in has no kinds of step to run.
package emds.epi.impl.adapter.comon;

import emds.epi.decl.modell.StreamChannel;
import emds.epi.decl.modell.StreamStepConfig;
import emds.epi.decl.server.communicationengine.MessageSerializer;
import emds.epi.decl.server.message.Message;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

public class OutboundStreamChain {

    private final MessageSerializer serializer;

    public OutboundStreamChain(MessageSerializer serializer, List<StreamStepConfig> steps, StreamChannel channel) {
        this.serializer = serializer;
    }

    public void writeMessageToStream(OutputStream out, Message message, Map<String, Object> props,
        Map<String, Object> propertiesToAdd)
        throws IOException
    {
        serializer.serialize(message, out);
    }
}
