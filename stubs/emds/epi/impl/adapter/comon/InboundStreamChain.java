// Stand-in of the integration server's API: reads a message from a stream through a channel's
// stream steps and deserializer; this stand-in has no kinds of step to run.
package emds.epi.impl.adapter.comon;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.StreamChannel;
import emds.epi.decl.modell.StreamStepConfig;
import emds.epi.decl.server.communicationengine.MessageDeSerializer;
import emds.epi.decl.server.message.Message;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class InboundStreamChain {

    private final MessageDeSerializer deSerializer;

    public InboundStreamChain(MessageDeSerializer deSerializer, List<StreamStepConfig> steps, StreamChannel channel) {
        this.deSerializer = deSerializer;
    }

    /// the message read from the stream, with the given properties set on it
    public Message readMessageFromStream(InputStream in, Map<String, String> props, boolean massdata,
        Map<String, Object> controlProps)
        throws EpiBaseException
    {
        Message message = deSerializer.deserialize(in);
        props.forEach(message::setProperty);
        return message;
    }
}
