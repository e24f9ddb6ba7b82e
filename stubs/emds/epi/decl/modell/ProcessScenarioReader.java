// Stand-in of the integration server's API: read access to a scenario's elements.
package emds.epi.decl.modell;

import java.util.List;

public interface ProcessScenarioReader {

    /// the elements of the given class
    <T> List<T> getElements(Class<T> type);
}
