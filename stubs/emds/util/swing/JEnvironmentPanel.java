// Stand-in of the server designer's API: a choice among a scenario's landscape entries of a class.
package emds.util.swing;

import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.modell.ProcessScenarioReader;
import emds.epi.decl.modell.Reference;

import javax.swing.JComboBox;
import javax.swing.JPanel;

public class JEnvironmentPanel<T extends EnvironmentEntry> extends JPanel {

    private final Class<T> type;
    private final JComboBox<T> entryBox = new JComboBox<>();

    public JEnvironmentPanel(Class<T> type) {
        this.type = type;
        add(entryBox);
    }

    /// offers the scenario's entries of the class
    public void initialize(ProcessScenarioReader scenario) {
        entryBox.removeAllItems();
        for (T entry : scenario.getElements(type)) {
            entryBox.addItem(entry);
        }
    }

    /// selects the entry of the reference, or none
    public void selectByReference(Reference<T> reference) {
        entryBox.setSelectedItem(null);
        for (int i = 0; i < entryBox.getItemCount(); i++) {
            if (entryBox.getItemAt(i).getReference().equals(reference)) {
                entryBox.setSelectedIndex(i);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public Reference<T> getSelectedReference() {
        T entry = type.cast(entryBox.getSelectedItem());
        return entry != null ? (Reference<T>) (Reference<?>) entry.getReference() : null;
    }
}
