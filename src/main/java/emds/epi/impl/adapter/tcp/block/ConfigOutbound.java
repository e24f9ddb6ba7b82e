/*
 * Holds the settings of an outbound block TCP channel: a reference to the TCP target, a read
 * timeout, an alive interval and a system code. It adds the TCP target to the scenario's reference
 * list and creates a default request-response interface when the channel is created. When the
 * channel is copied, the reference and the code are carried over unchanged, while both durations
 * are rebuilt as new Duration objects.
 */
package emds.epi.impl.adapter.tcp.block;

import emds.epi.decl.exceptions.EpiBaseException;
import emds.epi.decl.modell.Channel;
import emds.epi.decl.modell.ProcessScenario;
import emds.epi.decl.modell.ProcessScenarioReader;
import emds.epi.decl.modell.Reference;
import emds.epi.decl.modell.ServiceExchangePattern;
import emds.epi.decl.modell.StreamChannel;
import emds.epi.decl.server.landscape.entries.TCPData;
import emds.util.Duration;
import emds.util.ServiceInterfaceUtil;

import java.util.List;

public class ConfigOutbound extends StreamChannel {

    private Reference<TCPData> tcpData;

    private Duration readTimeout;

    private Duration aliveTime;

    /**
     * A plain string here, with no length check in this class.
     */
    private String systemCode;

    public ConfigOutbound(String processSenarioID, long ID) {
        super(processSenarioID, ID);
    }


    /**
     * The TCP data reference is added after the base class references, even when it is null.
     */
    @Override
    public void getReferenceElements(ProcessScenarioReader scenario, List<Reference<?>> referenceList) {
        super.getReferenceElements(scenario, referenceList);

        // add external reference
        referenceList.add(tcpData);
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
     * The target must be a ConfigOutbound, otherwise the cast throws ClassCastException.
     */
    @Override
    public void copyState(ProcessScenario scenario, Channel target)
        throws EpiBaseException
    {

        // call base class
        ConfigOutbound targetConfig = (ConfigOutbound) target;
        super.copyState(scenario, targetConfig);

        // copy elements
        targetConfig.tcpData = this.tcpData;
        // Each duration is rebuilt with the Duration constructor, so the target does not hold the
        // same Duration instances as this channel. The TCP data reference, by contrast, is shared.
        targetConfig.readTimeout = new Duration(readTimeout);
        targetConfig.aliveTime = new Duration(aliveTime);
        targetConfig.systemCode = systemCode;
    }


    public Reference<TCPData> getTcpData() {
        return tcpData;
    }

    public void setTcpData(Reference<TCPData> tcpData) {
        this.tcpData = tcpData;
    }

    public Duration getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(Duration timeout) {
        readTimeout = timeout;
    }

    public String getSystemCode() {
        return systemCode;
    }

    public void setSystemCode(String systemCode) {
        this.systemCode = systemCode;
    }

    public Duration getAliveTime() {
        return aliveTime;
    }

    public void setAliveTime(Duration aliveTime) {
        this.aliveTime = aliveTime;
    }
}
