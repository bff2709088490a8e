// Stand-in for the WeltaNia game client, which is not rebuilt here: a small window that says what
// it is and stays until it is closed, so the launcher's Play Now has a client to start.

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public final class StandInClient {
    private StandInClient() {
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame("WeltaNia stand-in client");
            frame.add(new JLabel("WeltaNia stand-in client, started by the launcher.", SwingConstants.CENTER));
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setSize(420, 160);
            frame.setLocationByPlatform(true);
            frame.setVisible(true);
        });
    }
}
