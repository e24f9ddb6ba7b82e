// Stand-in of the integration server's API: makes the runtime contexts of message handling.
package emds.epi.impl.context;

public final class RuntimeContext {

    private RuntimeContext() {
    }

    public static RuntimeContextHandle createContext(boolean transactional, int qos) {
        return new RuntimeContextHandle();
    }
}
