// Stand-in of the integration server's API: the server's view of a channel that receives messages.
package emds.epi.decl.server.communicationengine;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.Channel;
import emds.epi.decl.server.communicationengine.data.AdapterState;
import emds.epi.decl.server.processengine.ProcessSignal;
import emds.epi.decl.server.processengine.VariableContainer;
import emds.epi.decl.server.processengine.dispatcher.EventPublisher;

import java.io.Serializable;

import javax.xml.namespace.QName;

public interface InboundChannel {

    void setName(QName channelName);

    QName getName();

    void setRequiredQOS(ChannelQOSLevel qosLevel);

    void init(Channel channelConfig) throws EpiBaseException;

    void reConfigure(Channel config) throws EpiBaseException;

    void assignEventPublisher(EventPublisher publisher);

    void start() throws EpiBaseException;

    void stop() throws EpiBaseException;

    AdapterState getState();

    void resetAdapterState();

    /// a response of the process to a message this channel signalled
    void onResponseMessage(ProcessSignal processSignal, VariableContainer data, Serializable contextObject);
}
