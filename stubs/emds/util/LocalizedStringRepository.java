// Stand-in of the integration server's API: the server's UI texts by key, in English.
package emds.util;

import java.util.Map;

public final class LocalizedStringRepository {

    private static final Map<String, String> texts = Map.of(
        "description.endpoint", "Endpoint",
        "description.serialization", "Serialization",
        "description.de-serialization", "De-serialization",
        "adapter.tcp/ip_endpoint", "TCP/IP endpoint",
        "adapter.tcp/ip_connection", "TCP/IP connection",
        "exception.adapter_name_not_specified", "No channel name specified");

    private LocalizedStringRepository() {
    }

    /// the text of the key, or the key where it has none
    public static String get(String key) {
        return texts.getOrDefault(key, key);
    }
}
