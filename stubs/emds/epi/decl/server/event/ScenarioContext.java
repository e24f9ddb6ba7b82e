// Stand-in of the integration server's API: where an event happened.
package emds.epi.decl.server.event;

public class ScenarioContext {

    private final String action;
    private final String processScenarioID;
    private final String element;

    public ScenarioContext(String action, String processScenarioID, String element) {
        this.action = action;
        this.processScenarioID = processScenarioID;
        this.element = element;
    }

    @Override
    public String toString() {
        return action + " in scenario " + processScenarioID + " at " + element;
    }
}
