// Stand-in of the integration server's API: how a service interface exchanges messages.
package emds.epi.decl.modell;

public enum ServiceExchangePattern {
    REQUEST_RESPONSE
}
