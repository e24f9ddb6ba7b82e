// Stand-in of the integration server's API: the deployed landscape entries and the listeners to
// their changes, per scenario.
package emds.epi.decl.server.landscape;

import emds.epi.decl.exceptions.ConfigurationException;
import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.modell.Reference;
import emds.epi.decl.server.landscape.entries.TCPData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LandscapeDirectory {

    private final Map<Reference<?>, EnvironmentEntry> entries = new HashMap<>();
    private final Map<String, List<LandscapeChangeListener>> listeners = new HashMap<>();

    public synchronized <T extends ConnectionFactory> T getConnectionFactory(Reference<?> reference, Class<T> type)
        throws ConfigurationException
    {
        EnvironmentEntry entry = entries.get(reference);
        if (entry == null) {
            throw new ConfigurationException("no landscape entry deployed for " + reference);
        }
        ConnectionFactory factory = entry instanceof TCPData
            ? new TCPIPConnectionFactory((TCPData) entry) : new ConnectionFactory(entry);
        return type.cast(factory);
    }

    public synchronized void registerChangeListener(String processScenarioID, LandscapeChangeListener listener) {
        listeners.computeIfAbsent(processScenarioID, id -> new ArrayList<>()).add(listener);
    }

    public synchronized void removeChangeListener(String processScenarioID, LandscapeChangeListener listener) {
        listeners.getOrDefault(processScenarioID, new ArrayList<>()).remove(listener);
    }

    /// host: deploys or changes an entry and tells the listeners of its scenario that care for it
    public void deploy(EnvironmentEntry entry) {
        List<LandscapeChangeListener> toTell;
        synchronized (this) {
            entries.put(entry.getReference(), entry);
            toTell = new ArrayList<>(listeners.getOrDefault(entry.getReference().getProcessScenarioID(), new ArrayList<>()));
        }
        for (LandscapeChangeListener listener : toTell) {
            if (listener.isInteresting(entry.getReference())) {
                listener.onEnvironmentEntryChanged(entry);
            }
        }
    }
}
