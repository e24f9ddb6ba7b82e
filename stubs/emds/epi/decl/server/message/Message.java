// Stand-in of the integration server's API: a message's text and its string properties.
package emds.epi.decl.server.message;

import java.util.HashMap;
import java.util.Map;

public class Message {

    private final String text;
    private final Map<String, String> properties = new HashMap<>();

    public Message(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public String getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }
}
