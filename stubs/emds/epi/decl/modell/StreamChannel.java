// Stand-in of the integration server's API: a channel with a serialization and stream steps per
// direction.
package emds.epi.decl.modell;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.server.communicationengine.SerializerMode;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class StreamChannel extends Channel {

    private final Map<SerializerMode, MessageSerializationConfig> configs = new EnumMap<>(SerializerMode.class);
    private final Map<SerializerMode, List<StreamStepConfig>> steps = new EnumMap<>(SerializerMode.class);

    public StreamChannel(String processScenarioID, long id) {
        super(processScenarioID, id);
        for (SerializerMode mode : SerializerMode.values()) {
            configs.put(mode, new MessageSerializationConfig(null));
            steps.put(mode, new ArrayList<StreamStepConfig>());
        }
    }

    public MessageSerializationConfig getSerializationConfig(SerializerMode mode) {
        return configs.get(mode);
    }

    public void setSerializationConfig(MessageSerializationConfig config, SerializerMode mode) {
        configs.put(mode, config);
    }

    public List<StreamStepConfig> getStreamSteps(SerializerMode mode) {
        return steps.get(mode);
    }

    public void setStreamSteps(List<StreamStepConfig> list, SerializerMode mode) {
        steps.put(mode, list);
    }

    @Override
    public void copyState(ProcessScenario scenario, Channel target) throws EpiBaseException {
        super.copyState(scenario, target);
        StreamChannel targetChannel = (StreamChannel) target;
        for (SerializerMode mode : SerializerMode.values()) {
            targetChannel.configs.put(mode, new MessageSerializationConfig(configs.get(mode).getEncoding()));
            targetChannel.steps.put(mode, new ArrayList<StreamStepConfig>(steps.get(mode)));
        }
    }
}
