// Stand-in of the server designer's API: the form of a channel's settings, with its name field;
// subclasses add their rows.
package emds.epi.graph;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.Channel;
import emds.epi.decl.modell.ProcessScenario;

import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FormChannelEditor extends JPanel {

    protected Channel channel;
    protected ProcessScenario scenario;
    private JTextField nameField;

    protected void createComponents() {
        nameField = new JTextField(20);
    }

    protected void layoutComponents() {
        setLayout(new GridLayout(0, 2, 4, 4));
        appendComponent("Name", nameField);
    }

    /// adds a row of the label and the component
    protected void appendComponent(String label, JComponent component) {
        JLabel labelComponent = new JLabel(label);
        labelComponent.setLabelFor(component);
        add(labelComponent);
        add(component);
    }

    protected void readChannelState(boolean onInit) {
        nameField.setText(channel.getName());
    }

    protected void writeChannelState() throws EpiBaseException {
        channel.setName(nameField.getText());
    }

    /// host: opens the form on the scenario's channel
    public void open(ProcessScenario scenario, Channel channel) {
        this.scenario = scenario;
        this.channel = channel;
        removeAll();
        createComponents();
        layoutComponents();
        readChannelState(true);
    }

    /// host: shows the opened form in an OK/Cancel dialog and writes the channel state on OK
    public boolean showDialog() throws EpiBaseException {
        int answer = JOptionPane.showConfirmDialog(null, this, "Channel " + channel.getName(),
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (answer != JOptionPane.OK_OPTION) {
            return false;
        }
        writeChannelState();
        return true;
    }
}
