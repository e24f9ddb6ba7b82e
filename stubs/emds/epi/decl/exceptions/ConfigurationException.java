// Stand-in of the integration server's API: an error in a channel's settings.
package emds.epi.decl.exceptions;

public class ConfigurationException extends EpiBaseException {

    public ConfigurationException(String message) {
        super(message, null);
    }
}
