// Stand-in of the integration server's API: closes resources quietly.
package emds.epi.impl.util;

import java.io.Closeable;
import java.io.IOException;

public final class ResourceHelper {

    private ResourceHelper() {
    }

    /// closes the resource, ignoring null and errors
    public static void close(Closeable resource) {
        if (resource != null) {
            try {
                resource.close();
            } catch (IOException e) {
                // nothing to do: the resource is given up
            }
        }
    }
}
