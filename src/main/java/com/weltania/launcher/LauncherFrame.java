/*
 * Builds the launcher's main Swing window: a background root panel with a brand and live-status
 * top bar, a center holding an info card and a quick-links card with the launch button, and a
 * bottom status bar with a progress bar. Nav cards are collected in a list as they are built, and
 * get their click actions only after the whole layout exists; each maps its stored key to a link
 * from the config and opens it in the desktop browser. Pressing launch disables every control,
 * then a SwingWorker finds a suitable Java, makes sure the client is ready, and starts the game
 * off the event thread. Progress flows through publish and process into setStatus, and done
 * re-enables the controls on every outcome.
 */
package com.weltania.launcher;

import com.weltania.launcher.ui.BackgroundPanel;
import com.weltania.launcher.ui.GlassPanel;
import com.weltania.launcher.ui.LaunchButton;
import com.weltania.launcher.ui.NavCard;
import com.weltania.launcher.ui.NavIcon;
import com.weltania.launcher.ui.UiTheme;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;

public final class LauncherFrame extends JFrame {

    /**
     * Starting size only; the frame stays resizable but cannot shrink below the 1024x640 minimum
     * set in the constructor.
     */
    private static final int WIDTH = 1180;
    private static final int HEIGHT = 720;

    private final LauncherConfig config;
    /**
     * Its text matches the worker's default message, so a run that fails before setting a message
     * shows the idle text again.
     */
    private final JLabel statusLabel = new JLabel("Ready to play WeltaNia.");
    private final JProgressBar progressBar = new JProgressBar(0, 100);
    private final LaunchButton launchButton = new LaunchButton();
    /**
     * Filled by addNavCard while buildActionPanel runs, then iterated by wireNavCards and
     * setControlsEnabled, so it must be complete before either is called.
     */
    private final List<NavCard> navCards = new ArrayList<>();

    public LauncherFrame(LauncherConfig config) {
        super("WeltaNia Launcher");
        this.config = config;

        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setSize(WIDTH, HEIGHT);
        setMinimumSize(new Dimension(1024, 640));
        // Passing null centers the window on screen, and it runs after setSize so the centering
        // uses the final 1180x720 size.
        setLocationRelativeTo(null);
        setResizable(true);

        BackgroundPanel root = new BackgroundPanel("/launcher-bg.png", 0);
        root.setLayout(new BorderLayout());
        root.setBorder(new EmptyBorder(28, 34, 28, 34));

        root.add(buildTopBar(), BorderLayout.NORTH);
        root.add(buildCenter(), BorderLayout.CENTER);
        root.add(buildBottomBar(), BorderLayout.SOUTH);

        setContentPane(root);
        // Actions are attached only after the three bars are built, because wireNavCards walks
        // navCards, which is empty until buildCenter has run.
        launchButton.setAction(this::onLaunch);
        wireNavCards();
    }

    private JPanel buildTopBar() {
        JPanel top = new JPanel(new BorderLayout());
        top.setOpaque(false);
        top.setBorder(new EmptyBorder(0, 0, 18, 0));

        JPanel brand = new JPanel();
        brand.setOpaque(false);
        brand.setLayout(new BoxLayout(brand, BoxLayout.Y_AXIS));

        JLabel title = new JLabel("WELTANIA");
        title.setFont(UiTheme.titleFont());
        title.setForeground(UiTheme.GOLD_BRIGHT);
        title.setAlignmentX(Component.LEFT_ALIGNMENT);

        JLabel subtitle = new JLabel("A UNIQUE EXPERIENCE");
        subtitle.setFont(UiTheme.subtitleFont());
        subtitle.setForeground(UiTheme.TEXT_MUTED);
        subtitle.setAlignmentX(Component.LEFT_ALIGNMENT);
        subtitle.setBorder(new EmptyBorder(4, 4, 0, 0));

        brand.add(title);
        brand.add(subtitle);

        // Right-aligned flow with 8 px gaps keeps the green dot just left of the text at the
        // top-right corner.
        JPanel liveStatus = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 6));
        liveStatus.setOpaque(false);
        liveStatus.add(new LiveDot());
        JLabel liveText = new JLabel("Server is live");
        liveText.setFont(UiTheme.bodyFont());
        liveText.setForeground(UiTheme.TEXT);
        liveStatus.add(liveText);

        top.add(brand, BorderLayout.WEST);
        top.add(liveStatus, BorderLayout.EAST);
        return top;
    }

    private JPanel buildCenter() {
        JPanel center = new JPanel(new BorderLayout(24, 0));
        center.setOpaque(false);

        center.add(buildInfoPanel(), BorderLayout.WEST);
        center.add(buildActionPanel(), BorderLayout.CENTER);
        return center;
    }

    private JComponent buildInfoPanel() {
        GlassPanel card = new GlassPanel(new BorderLayout(0, 16), 22, UiTheme.GLASS, true);
        // The 360 px preferred width fixes the WEST column of the center layout; the action panel
        // in CENTER takes all remaining width.
        card.setPreferredSize(new Dimension(360, 420));
        card.setBorder(new EmptyBorder(24, 24, 24, 24));

        JPanel header = new JPanel(new BorderLayout());
        header.setOpaque(false);

        JLabel welcome = new JLabel("Welcome to WeltaNia");
        welcome.setFont(new Font("Segoe UI", Font.BOLD, 22));
        welcome.setForeground(UiTheme.TEXT);

        JLabel statusTag = new JLabel("Brand New - 17/06/2026");
        statusTag.setFont(UiTheme.smallFont());
        statusTag.setForeground(UiTheme.GOLD);
        statusTag.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(UiTheme.BORDER),
                new EmptyBorder(4, 10, 4, 10)));

        header.add(welcome, BorderLayout.NORTH);
        header.add(statusTag, BorderLayout.SOUTH);

        JTextArea body = new JTextArea(
                "WeltaNia is a brand new game that officially launched on 17/06/2026. "
                        + "Step into a fresh world built for players who want something different.\n\n"
                        + "Our developers are working every day to keep up with player suggestions, "
                        + "fix bugs, and release new content. Your feedback helps shape the future of the game.\n\n"
                        + "Click Play Now to download the latest client and start your adventure.");
        // Transparent, read-only, unfocusable and word-wrapped, the text area reads like a
        // multi-line label that rewraps its paragraphs to the card width.
        body.setOpaque(false);
        body.setEditable(false);
        body.setFocusable(false);
        body.setLineWrap(true);
        body.setWrapStyleWord(true);
        body.setFont(UiTheme.bodyFont());
        body.setForeground(UiTheme.TEXT_MUTED);

        JPanel footer = new JPanel(new GridLayout(2, 1, 0, 8));
        footer.setOpaque(false);
        footer.add(infoRow("Website", "gameportal.example"));
        footer.add(infoRow("Install Path", config.expandedInstallDir()));

        card.add(header, BorderLayout.NORTH);
        card.add(body, BorderLayout.CENTER);
        card.add(footer, BorderLayout.SOUTH);
        return card;
    }

    /**
     * BorderLayout pushes the label to the left edge and the value to the right edge of one row.
     */
    private JPanel infoRow(String label, String value) {
        JPanel row = new JPanel(new BorderLayout());
        row.setOpaque(false);
        JLabel left = new JLabel(label);
        left.setFont(UiTheme.smallFont());
        left.setForeground(UiTheme.TEXT_MUTED);
        JLabel right = new JLabel(value);
        right.setFont(UiTheme.smallFont());
        right.setForeground(UiTheme.TEXT);
        row.add(left, BorderLayout.WEST);
        row.add(right, BorderLayout.EAST);
        return row;
    }

    private JComponent buildActionPanel() {
        GlassPanel card = new GlassPanel(new BorderLayout(0, 22), 22, UiTheme.GLASS_LIGHT, true);
        card.setBorder(new EmptyBorder(26, 26, 26, 26));

        JLabel section = new JLabel("Quick Links");
        section.setFont(UiTheme.sectionFont());
        section.setForeground(UiTheme.GOLD);
        section.setBorder(new EmptyBorder(0, 0, 8, 0));

        // The four cards below fill the 2x2 grid row by row, so each row pairs a standard card on
        // the left with an accent card on the right.
        JPanel grid = new JPanel(new GridLayout(2, 2, 16, 16));
        grid.setOpaque(false);

        // The fourth argument is the key that openLink switches on; a key matching no case there
        // makes the card report that its link is not configured.
        addNavCard(grid, "Website", "News and updates", "Website", NavIcon.WEBSITE, NavCard.Style.STANDARD);
        addNavCard(grid, "Store", "Support WeltaNia", "Store", NavIcon.STORE, NavCard.Style.ACCENT);
        addNavCard(grid, "Vote", "Earn free rewards", "Vote", NavIcon.VOTE, NavCard.Style.STANDARD);
        addNavCard(grid, "Discord", "Talk with the team", "Discord", NavIcon.DISCORD, NavCard.Style.ACCENT);

        JPanel launchWrapper = new JPanel(new BorderLayout());
        launchWrapper.setOpaque(false);
        launchWrapper.setBorder(new EmptyBorder(12, 0, 0, 0));

        JLabel hint = new JLabel("Downloads updates when needed. Click Play again for a second client.",
                SwingConstants.CENTER);
        hint.setFont(UiTheme.smallFont());
        hint.setForeground(UiTheme.TEXT_MUTED);
        hint.setBorder(new EmptyBorder(0, 0, 14, 0));

        JPanel centerWrap = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        centerWrap.setOpaque(false);
        centerWrap.add(launchButton);

        launchWrapper.add(hint, BorderLayout.NORTH);
        launchWrapper.add(centerWrap, BorderLayout.CENTER);

        card.add(section, BorderLayout.NORTH);
        card.add(grid, BorderLayout.CENTER);
        card.add(launchWrapper, BorderLayout.SOUTH);
        return card;
    }

    /**
     * Creates a card, tags it with its key, registers it for later wiring and enabling, and places
     * it in the grid.
     */
    private void addNavCard(JPanel grid, String title, String subtitle, String key, NavIcon icon,
            NavCard.Style style) {
        NavCard card = new NavCard(title, subtitle, icon, style);
        // The key is read back in wireNavCards to pick the configured link.
        card.putClientProperty("navLabel", key);
        navCards.add(card);
        grid.add(card);
    }

    private JPanel buildBottomBar() {
        // Alpha 210 of 255 makes the bar nearly opaque while still letting a little background
        // show through.
        GlassPanel bar = new GlassPanel(new BorderLayout(12, 0), 18, new Color(8, 8, 8, 210), true);
        bar.setBorder(new EmptyBorder(14, 18, 14, 18));
        // Only the 72 px height matters here: in the SOUTH slot of the root BorderLayout the width
        // is stretched to fill the frame.
        bar.setPreferredSize(new Dimension(10, 72));

        statusLabel.setFont(UiTheme.bodyFont());
        statusLabel.setForeground(UiTheme.TEXT);

        // Stays hidden until setStatus is called with showProgress true and a progress of 0 or
        // more.
        progressBar.setVisible(false);
        progressBar.setForeground(UiTheme.GOLD);
        progressBar.setBackground(new Color(30, 28, 24));
        progressBar.setBorderPainted(false);
        progressBar.setPreferredSize(new Dimension(10, 8));

        JPanel statusWrap = new JPanel(new BorderLayout(0, 8));
        statusWrap.setOpaque(false);
        statusWrap.add(statusLabel, BorderLayout.NORTH);
        statusWrap.add(progressBar, BorderLayout.SOUTH);

        JLabel version = new JLabel("WeltaNia Launcher v1.0");
        version.setFont(UiTheme.smallFont());
        version.setForeground(UiTheme.TEXT_MUTED);

        bar.add(statusWrap, BorderLayout.CENTER);
        bar.add(version, BorderLayout.EAST);
        return bar;
    }

    private void wireNavCards() {
        for (NavCard card : navCards) {
            // The key is copied into a fresh local on each pass, so every lambda keeps its own
            // card's key; String.valueOf turns a missing property into the text "null", which
            // openLink treats as unconfigured.
            String key = String.valueOf(card.getClientProperty("navLabel"));
            card.setAction(() -> openLink(key));
        }
    }

    private void openLink(String label) {
        String url = switch (label) {
            case "Website" -> config.links.website;
            case "Store" -> config.links.store;
            case "Vote" -> config.links.vote;
            case "Discord" -> config.links.discord;
            default -> null;
        };
        // Blank config values count as missing, so a key with an empty link shows a status message
        // instead of reaching the browser.
        if (url == null || url.isBlank()) {
            setStatus("Link not configured: " + label, false, -1);
            return;
        }
        try {
            // URI.create throws IllegalArgumentException for a malformed URL, and getDesktop or
            // browse throw UnsupportedOperationException on platforms without desktop support;
            // both end as a status message like an IOException.
            Desktop.getDesktop().browse(URI.create(url));
        } catch (IOException | IllegalArgumentException | UnsupportedOperationException ex) {
            setStatus("Could not open link: " + ex.getMessage(), false, -1);
        }
    }

    /**
     * Controls are disabled before the worker starts, so further clicks cannot start a second
     * concurrent launch until done re-enables them.
     */
    private void onLaunch() {
        setControlsEnabled(false);
        setStatus("Checking Java installation...", true, 0);

        new SwingWorker<Boolean, Integer>() {
            // Written by doInBackground and the download callback, read by process and done;
            // whatever it holds when the worker ends becomes the failure text.
            private String message = "Ready to play WeltaNia.";

            @Override
            protected Boolean doInBackground() {
                try {
                    String java = JavaFinder.findJavaExecutable();
                    // A null path means no Java executable was found, and the run ends with an
                    // install hint.
                    if (java == null) {
                        message = "Java 17+ not found. Install from adoptium.net (Temurin 17 JRE is fine).";
                        return false;
                    }
                    if (!JavaFinder.isJava17OrNewer(java)) {
                        // runJavaVersion and parseMajorVersion are used here only to name the
                        // found version in the error text.
                        int major = JavaFinder.parseMajorVersion(runJavaVersion(java));
                        message = "Java 17+ required. Found Java " + major
                                + ". Install Temurin 17 from adoptium.net";
                        return false;
                    }

                    message = "Connecting to gameportal.example...";
                    // Publishing 0 shows an empty progress bar under the connecting message before
                    // any download work starts.
                    publish(0);
                    ClientDownloader.ClientTarget target = ClientDownloader.resolveTarget(config);
                    // Each callback replaces the message and publishes its percent; a call with 40
                    // and a downloading message shows that text with the bar at 40.
                    ClientDownloader.ensureClientReady(target, (percent, statusMessage) -> {
                        message = statusMessage;
                        publish(percent);
                    });

                    // The game starts only once the client is ready; returning true makes done
                    // show the success text.
                    GameLauncher.start(config, target, java);
                    return true;
                } catch (Exception ex) {
                    message = "Error: " + ex.getMessage();
                    return false;
                }
            }

            @Override
            protected void process(List<Integer> chunks) {
                // SwingWorker may batch several publish calls into one chunk list; for chunks 10,
                // 25 and 40 the bar jumps straight to 40.
                if (!chunks.isEmpty()) {
                    // Only the latest published percentage matters.
                    setStatus(message, true, chunks.get(chunks.size() - 1));
                } else {
                    setStatus(message, message.toLowerCase().contains("download") ||
                            message.toLowerCase().contains("checking") ||
                            message.toLowerCase().contains("connecting"), -1);
                }
            }

            @Override
            protected void done() {
                try {
                    // get returns the background result; if it throws, the empty catch falls
                    // through to the failure path that shows the message.
                    if (Boolean.TRUE.equals(get())) {
                        setStatus("WeltaNia launched. You can open another client with Play Now.", false, -1);
                        setControlsEnabled(true);
                        return;
                    }
                } catch (Exception ignored) {
                }
                // Both paths re-enable the controls, so a failed or successful launch leaves Play
                // Now clickable for another try or another client.
                setStatus(message, false, -1);
                setControlsEnabled(true);
            }
        }.execute();
    }

    /**
     * Runs the given java with -version and merges stderr into stdout, because the JVM prints its
     * version banner on stderr; returns the whole output, or an empty string if the process cannot
     * be run.
     */
    static String runJavaVersion(String javaExecutable) {
        try {
            Process process = new ProcessBuilder(javaExecutable, "-version")
                    .redirectErrorStream(true)
                    .start();
            // Reads until the process closes its output, decoding with the platform default
            // charset, and only then waits for it to exit.
            String output = new String(process.getInputStream().readAllBytes());
            process.waitFor();
            return output;
        } catch (IOException | InterruptedException ex) {
            Thread.currentThread().interrupt();
            return "";
        }
    }

    /**
     * Updates the label and either shows the bar at the given value or hides it and resets it to
     * 0; showProgress true with progress -1 still hides the bar.
     */
    private void setStatus(String text, boolean showProgress, int progress) {
        statusLabel.setText(text);
        if (showProgress && progress >= 0) {
            progressBar.setVisible(true);
            progressBar.setValue(progress);
        } else {
            progressBar.setVisible(false);
            progressBar.setValue(0);
        }
    }

    /**
     * The launch button and every nav card are toggled together, so none stays clickable during a
     * launch.
     */
    private void setControlsEnabled(boolean enabled) {
        launchButton.setEnabled(enabled);
        for (NavCard card : navCards) {
            card.setEnabled(enabled);
        }
    }

    /**
     * A 12x12 component that paints a 10x10 green circle inset by 1 px, next to the server status
     * text.
     */
    private static final class LiveDot extends JComponent {
        LiveDot() {
            setPreferredSize(new Dimension(12, 12));
            setOpaque(false);
        }

        @Override
        protected void paintComponent(Graphics g) {
            // Painting on a copy keeps the antialiasing hint and color from leaking into other
            // painting; the copy is disposed afterward.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(new Color(90, 220, 120));
            g2.fill(new Ellipse2D.Float(1, 1, 10, 10));
            g2.dispose();
        }
    }
}
