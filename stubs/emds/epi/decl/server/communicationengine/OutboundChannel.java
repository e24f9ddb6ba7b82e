// Stand-in of the integration server's API: the server's view of a channel that sends messages.
package emds.epi.decl.server.communicationengine;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.Channel;
import emds.epi.decl.server.communicationengine.data.AdapterState;
import emds.epi.impl.adapter.comon.InboundStreamChain;
import emds.epi.impl.adapter.comon.OutboundStreamChain;

import java.util.Map;

import javax.xml.namespace.QName;

public interface OutboundChannel {

    void setName(QName channelName);

    QName getName();

    void init(Channel channelConfig) throws EpiBaseException;

    void reConfigure(Channel config) throws EpiBaseException;

    void start() throws EpiBaseException;

    void stop() throws EpiBaseException;

    AdapterState getState();

    void resetAdapterState();

    InboundStreamChain createInboundStreamChain() throws EpiBaseException;

    OutboundStreamChain createOutboundStreamChain() throws EpiBaseException;

    /// sends the message held under "MSG"
    Map<String, Object> serveMethod(Map<String, Object> props, boolean optimizeForMassData) throws EpiBaseException;

    boolean supportsGlobalTransaction();
}
