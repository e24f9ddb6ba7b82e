// Stand-in of the integration server's API: makes text (de)serializers in the configured encoding.
package emds.epi.impl.adapter.comon;

import emds.epi.decl.modell.MessageSerializationConfig;
import emds.epi.decl.server.communicationengine.MessageDeSerializer;
import emds.epi.decl.server.communicationengine.MessageSerializer;
import emds.epi.decl.server.communicationengine.MessageSerializerFactory;

public final class MessageSerializerFactoryImpl implements MessageSerializerFactory {

    private static final MessageSerializerFactoryImpl instance = new MessageSerializerFactoryImpl();

    public static MessageSerializerFactory getInstance() {
        return instance;
    }

    @Override
    public MessageDeSerializer createMessageDeSerializer(String processScenarioID, MessageSerializationConfig config) {
        return new MessageDeSerializer(config.getEncoding());
    }

    @Override
    public MessageSerializer createMessageSerializer(String processScenarioID, MessageSerializationConfig config) {
        return new MessageSerializer(config.getEncoding());
    }
}
