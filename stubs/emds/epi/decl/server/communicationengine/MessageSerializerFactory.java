// Stand-in of the integration server's API: makes the (de)serializers of a channel's messages.
package emds.epi.decl.server.communicationengine;

import emds.epi.decl.modell.MessageSerializationConfig;

public interface MessageSerializerFactory {

    MessageDeSerializer createMessageDeSerializer(String processScenarioID, MessageSerializationConfig config);

    MessageSerializer createMessageSerializer(String processScenarioID, MessageSerializationConfig config);
}
