// Stand-in of the integration server's API: points at a model element by scenario ID and ID.
package emds.epi.decl.modell;

import java.util.Objects;

public class Reference<T> {

    private final String processScenarioID;
    private final long id;

    public Reference(String processScenarioID, long id) {
        this.processScenarioID = processScenarioID;
        this.id = id;
    }

    public String getProcessScenarioID() {
        return processScenarioID;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Reference
            && ((Reference<?>) other).id == id
            && Objects.equals(((Reference<?>) other).processScenarioID, processScenarioID);
    }

    @Override
    public int hashCode() {
        return Objects.hash(processScenarioID, id);
    }

    @Override
    public String toString() {
        return processScenarioID + "/" + id;
    }
}
