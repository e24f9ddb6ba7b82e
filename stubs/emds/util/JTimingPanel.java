// Stand-in of the server designer's API: edits a duration in seconds.
package emds.util;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class JTimingPanel extends JPanel {

    private final JSpinner secondsSpinner = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));

    public JTimingPanel() {
        add(secondsSpinner);
        add(new JLabel("s"));
    }

    /// shows the duration, or the default where it is null
    public void setDuration(Duration duration, int defaultSeconds) {
        secondsSpinner.setValue(duration != null ? (int) (duration.getMillis() / 1000) : defaultSeconds);
    }

    public Duration getDuration() {
        return new Duration(((Integer) secondsSpinner.getValue()) * 1000L);
    }
}
