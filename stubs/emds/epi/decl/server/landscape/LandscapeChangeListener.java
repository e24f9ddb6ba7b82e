// Stand-in of the integration server's API: told when a landscape entry is deployed anew.
package emds.epi.decl.server.landscape;

import emds.epi.decl.modell.EnvironmentEntry;
import emds.epi.decl.modell.Reference;

public interface LandscapeChangeListener {

    boolean isInteresting(Reference<EnvironmentEntry> entry);

    void onEnvironmentEntryChanged(EnvironmentEntry environmentEntry);
}
