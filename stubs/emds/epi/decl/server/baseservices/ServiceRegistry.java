// Stand-in of the integration server's API: its services by name, one instance each, made on the
// first request.
package emds.epi.decl.server.baseservices;

import java.util.HashMap;
import java.util.Map;

public final class ServiceRegistry {

    private static final Map<String, Object> services = new HashMap<>();

    private ServiceRegistry() {
    }

    public static synchronized <T> T getServiceInstance(String name, Class<T> type) {
        Object service = services.get(name);
        if (service == null) {
            try {
                service = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create service " + name, e);
            }
            services.put(name, service);
        }
        return type.cast(service);
    }
}
