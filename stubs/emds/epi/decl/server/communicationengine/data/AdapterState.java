// Stand-in of the integration server's API: a channel's state as the server shows it.
package emds.epi.decl.server.communicationengine.data;

import java.util.Map;

public class AdapterState {

    private int adapterState;
    private Map<String, Map<String, Object>> detailInfo;
    private String lastError;

    /// 1 while running, 0 otherwise
    public int getAdapterState() {
        return adapterState;
    }

    public void setAdapterState(int adapterState) {
        this.adapterState = adapterState;
    }

    /// the details by group and name
    public Map<String, Map<String, Object>> getDetailInfo() {
        return detailInfo;
    }

    public void setDetailInfo(Map<String, Map<String, Object>> detailInfo) {
        this.detailInfo = detailInfo;
    }

    public String getLastError() {
        return lastError;
    }

    public void setLastError(String lastError) {
        this.lastError = lastError;
    }
}
