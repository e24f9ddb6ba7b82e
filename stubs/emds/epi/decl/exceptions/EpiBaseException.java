// Stand-in of the integration server's API: the base of its checked exceptions.
package emds.epi.decl.exceptions;

public class EpiBaseException extends Exception {

    public EpiBaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
