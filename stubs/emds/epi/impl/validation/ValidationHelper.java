// Stand-in of the integration server's API: common checks for validators.
package emds.epi.impl.validation;

import emds.epi.decl.validation.ValidationResult;

public final class ValidationHelper {

    private ValidationHelper() {
    }

    /// a problem for a null or blank value
    public static void checkNullString(Object element, String value, String text, ValidationResult result) {
        if (value == null || value.isBlank()) {
            result.addProblem(element, text);
        }
    }

    /// a problem for a null value
    public static void checkNullObject(Object element, Object value, String text, ValidationResult result) {
        if (value == null) {
            result.addProblem(element, text);
        }
    }
}
