// Stand-in of the integration server's API: named values handed between channels and processes.
package emds.epi.decl.server.processengine;

import java.util.HashMap;
import java.util.Map;

public class VariableContainer {

    private final Map<String, Object> variables = new HashMap<>();

    public Object getVariable(String name) {
        return variables.get(name);
    }

    public void setVariable(String name, Object value) {
        variables.put(name, value);
    }
}
