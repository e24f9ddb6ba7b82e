// Stand-in of the integration server's API: an event that a channel fires to the process side;
// this stand-in keeps only its properties.
package emds.epi.decl.server.processengine.dispatcher;

import emds.epi.decl.modell.Channel;
import emds.epi.decl.modell.Reference;
import emds.epi.decl.server.processengine.VariableContainer;

import javax.xml.namespace.QName;

public class FiredEvent {

    private final VariableContainer eventProperties = new VariableContainer();

    public FiredEvent(QName channelId, int qos, Reference<Channel> channel) {
    }

    public VariableContainer getEventProperties() {
        return eventProperties;
    }
}
