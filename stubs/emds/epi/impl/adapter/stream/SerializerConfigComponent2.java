// Stand-in of the server designer's API: edits a channel's serialization (the text encoding) for
// one direction; this stand-in defines no kinds of stream step, so the steps pass through.
package emds.epi.impl.adapter.stream;

import emds.epi.decl.modell.MessageSerializationConfig;
import emds.epi.decl.modell.ProcessScenarioReader;
import emds.epi.decl.modell.StreamStepConfig;
import emds.epi.decl.server.communicationengine.SerializerMode;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SerializerConfigComponent2 extends JPanel {

    private final JTextField encodingField = new JTextField(12);
    private List<StreamStepConfig> steps = new ArrayList<>();

    public SerializerConfigComponent2(SerializerMode mode, Object parent) {
        add(encodingField);
        add(new JLabel(mode == SerializerMode.INGOING ? "encoding read" : "encoding written"));
    }

    /// the scenario offers nothing that this stand-in lists
    public void initialize(ProcessScenarioReader scenario) {
    }

    public void setConfig(MessageSerializationConfig config, List<StreamStepConfig> steps) {
        encodingField.setText(config.getEncoding());
        this.steps = new ArrayList<>(steps);
    }

    public MessageSerializationConfig getConfig() {
        return new MessageSerializationConfig(encodingField.getText());
    }

    public List<StreamStepConfig> getFilterSteps() {
        return steps;
    }
}
