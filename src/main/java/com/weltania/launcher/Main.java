/*
 * Builds and shows the launcher window from config.json on the Swing event thread, and reports any
 * load or startup failure in an error dialog instead of a window.
 */
package com.weltania.launcher;

import java.io.IOException;
import java.nio.file.Path;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            try {
                // The config beside the launcher wins; load falls back to the bundled one.
                new LauncherFrame(LauncherConfig.load(Path.of("config.json"))).setVisible(true);
            } catch (IOException | RuntimeException ex) {
                // A null parent centres the dialog on the screen.
                JOptionPane.showMessageDialog(null, "Could not load config.json: " + ex.getMessage(),
                        "WeltaNia Launcher", JOptionPane.ERROR_MESSAGE);
            }
        });
    }
}
