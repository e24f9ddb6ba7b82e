// Stand-in of the integration server's API: a technical failure; the flag tells whether it may be
// retried, which this stand-in does not use.
package emds.epi.decl.exceptions;

public class TechnicalException extends EpiBaseException {

    public TechnicalException(String message, boolean recoverable) {
        super(message, null);
    }

    public TechnicalException(String message, Throwable cause, boolean recoverable) {
        super(message, cause);
    }
}
