// Stand-in of the integration server's API: the quality of service that a channel must give.
package emds.epi.decl.server.communicationengine;

public class ChannelQOSLevel {

    private int qos;
    private boolean optimizeForMassdata;

    public int getQos() {
        return qos;
    }

    public boolean isOptimizeForMassdata() {
        return optimizeForMassdata;
    }

    /// takes on the stricter of both levels
    public void combine(ChannelQOSLevel other) {
        qos = Math.max(qos, other.qos);
        optimizeForMassdata |= other.optimizeForMassdata;
    }
}
