// Stand-in of the integration server's API: the base of a channel's settings in the design model.
package emds.epi.decl.modell;

import emds.epi.decl.exceptions.EpiBaseException;

import java.util.List;

import javax.xml.namespace.QName;

public class Channel {

    private final Reference<Channel> reference;
    private String name;

    public Channel(String processScenarioID, long id) {
        reference = new Reference<Channel>(processScenarioID, id);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProcessScenarioID() {
        return reference.getProcessScenarioID();
    }

    public Reference<Channel> getReference() {
        return reference;
    }

    public QName getQualifiedName() {
        return new QName(getProcessScenarioID(), name);
    }

    /// the server's hook for a new channel
    public void onCreation(ProcessScenario scenario) throws EpiBaseException {
    }

    public boolean supportsCopy() {
        return false;
    }

    public void copyState(ProcessScenario scenario, Channel target) throws EpiBaseException {
    }

    public void getReferenceElements(ProcessScenarioReader scenario, List<Reference<?>> referenceList) {
    }
}
