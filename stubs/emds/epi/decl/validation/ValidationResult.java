// Stand-in of the integration server's API: the problems that a validation found.
package emds.epi.decl.validation;

import java.util.ArrayList;
import java.util.List;

public class ValidationResult {

    private final List<String> problems = new ArrayList<>();

    /// records a problem of the element
    public void addProblem(Object element, String text) {
        problems.add(text);
    }

    public List<String> getProblems() {
        return problems;
    }
}
