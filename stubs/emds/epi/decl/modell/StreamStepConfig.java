// Stand-in of the integration server's API: a configured stream step; this stand-in defines no
// kinds of step.
package emds.epi.decl.modell;

public interface StreamStepConfig {
}
