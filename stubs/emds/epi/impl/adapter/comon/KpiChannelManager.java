// Stand-in of the integration server's API: counts a channel's invocations for its key figures.
package emds.epi.impl.adapter.comon;

public class KpiChannelManager {

    private long started;
    private long ok;
    private long failed;

    public synchronized void onInvocationStart() {
        started++;
    }

    public synchronized void onInvocationOk() {
        ok++;
    }

    public synchronized void onInvocationErr() {
        failed++;
    }

    public synchronized void onResetChannel() {
        started = 0;
        ok = 0;
        failed = 0;
    }

}
