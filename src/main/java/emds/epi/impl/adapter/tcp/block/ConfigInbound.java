/*
 * Holds the settings of an inbound block TCP channel: a reference to a TCP endpoint and a flag
 * that makes BlockReceiver trim trailing fill bytes from incoming blocks. It adds the endpoint to
 * the scenario's reference list, creates a default request-response interface when the channel is
 * created, and carries both settings over when the channel is copied.
 */
package emds.epi.impl.adapter.tcp.block;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.Channel;
import emds.epi.decl.modell.ProcessScenario;
import emds.epi.decl.modell.ProcessScenarioReader;
import emds.epi.decl.modell.Reference;
import emds.epi.decl.modell.ServiceExchangePattern;
import emds.epi.decl.modell.StreamChannel;
import emds.epi.decl.server.landscape.entries.TCPEndpointData;
import emds.util.ServiceInterfaceUtil;

import java.util.List;

public class ConfigInbound extends StreamChannel {

    private Reference<TCPEndpointData> tcpEndPoint;

    /**
     * Passed to BlockReader.setTrimMessage for each connection. With trimming on, handled blocks
     * can be shorter than BLOCK_SIZE but are never shorter than HEADER_SIZE.
     */
    private boolean trimMessage;

    public ConfigInbound(String processSenarioID, long ID) {
        super(processSenarioID, ID);
    }

    /**
     * The endpoint is added after the base class references, even when it is null.
     */
    @Override
    public void getReferenceElements(ProcessScenarioReader scenario, List<Reference<?>> referenceList) {
        super.getReferenceElements(scenario, referenceList);

        // add external reference
        referenceList.add(tcpEndPoint);
    }

    public void onCreation(ProcessScenario scenario) throws EpiBaseException {
        ServiceInterfaceUtil interfaceUtil = new ServiceInterfaceUtil(scenario);
        interfaceUtil.createDefaultServiceInterface(
            this,
            ServiceExchangePattern.REQUEST_RESPONSE,
            "DEFAULT_INTERFACE",
            true,
            null
        );
    }

    public boolean supportsCopy() {
        return true;
    }

    /**
     * The target must be a ConfigInbound, otherwise the cast throws ClassCastException. The
     * endpoint reference object is shared with the target rather than duplicated.
     */
    @Override
    public void copyState(ProcessScenario scenario, Channel target)
        throws EpiBaseException
    {

        // call base class
        ConfigInbound targetConfig = (ConfigInbound) target;
        super.copyState(scenario, targetConfig);

        // copy elements
        targetConfig.tcpEndPoint = this.tcpEndPoint;
        targetConfig.trimMessage = this.trimMessage;
    }

    public Reference<TCPEndpointData> getTcpEndPoint() {
        return tcpEndPoint;
    }

    public void setTcpEndPoint(Reference<TCPEndpointData> tcpEndPoint) {
        this.tcpEndPoint = tcpEndPoint;
    }

    public boolean isTrimMessage() {
        return trimMessage;
    }

    public void setTrimMessage(boolean trimMessage) {
        this.trimMessage = trimMessage;
    }



}
