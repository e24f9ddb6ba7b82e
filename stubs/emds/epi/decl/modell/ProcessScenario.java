// Stand-in of the integration server's API: a scenario that holds its elements, such as
// environment entries and service interfaces.
package emds.epi.decl.modell;

import java.util.ArrayList;
import java.util.List;

public class ProcessScenario implements ProcessScenarioReader {

    private final List<Object> elements = new ArrayList<Object>();

    public void addElement(Object element) {
        elements.add(element);
    }

    @Override
    public <T> List<T> getElements(Class<T> type) {
        List<T> result = new ArrayList<T>();
        for (Object element : elements) {
            if (type.isInstance(element)) {
                result.add(type.cast(element));
            }
        }
        return result;
    }
}
