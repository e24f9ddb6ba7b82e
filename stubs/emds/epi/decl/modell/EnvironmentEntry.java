// Stand-in of the integration server's API: an entry of the landscape, such as a TCP address.
package emds.epi.decl.modell;

public class EnvironmentEntry {

    private final Reference<EnvironmentEntry> reference;
    private final String name;

    public EnvironmentEntry(String processScenarioID, long id, String name) {
        reference = new Reference<EnvironmentEntry>(processScenarioID, id);
        this.name = name;
    }

    public Reference<EnvironmentEntry> getReference() {
        return reference;
    }

    /// where the entry points to, for messages
    public String getAddressInfo() {
        return name;
    }

    /// the name, as choices show the entry
    @Override
    public String toString() {
        return name;
    }
}
