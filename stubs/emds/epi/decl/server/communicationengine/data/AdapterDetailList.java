// Stand-in of the integration server's API: collects a channel's state details by group and name.
package emds.epi.decl.server.communicationengine.data;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdapterDetailList {

    private final Map<String, Map<String, Object>> data = new LinkedHashMap<>();

    public void addAdapterDetail(String group, String name, Object value) {
        data.computeIfAbsent(group, key -> new LinkedHashMap<>()).put(name, value);
    }

    public Map<String, Map<String, Object>> getData() {
        return data;
    }
}
