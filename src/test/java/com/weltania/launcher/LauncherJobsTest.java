/*
 * Drives the launcher as a user would: it loads configs, builds LauncherFrame windows, clicks
 * their buttons on the Swing event thread and reads the status label for the outcome. The
 * components helper walks the frame's component tree to find buttons and labels. The status label
 * is found by its starting READY text, so it must be looked up before any click changes it. The
 * Play Now test serves a jar built in memory from StayingClient.
 */
package com.weltania.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.weltania.launcher.ui.LaunchButton;
import com.weltania.launcher.ui.NavCard;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LauncherJobsTest {
    /**
     * The status text a fresh frame shows; statusLabel uses it to tell the status label apart from
     * the other labels.
     */
    private static final String READY = "Ready to play WeltaNia.";

    @TempDir
    Path dir;

    /** The client jar's main class: it stays alive past the launcher's start check, then exits. */
    public static final class StayingClient {
        public static void main(String[] args) throws InterruptedException {
            // The jar holds only this class, so sleeping is all the started client does before its
            // JVM exits.
            Thread.sleep(3000);
        }
    }

    @Test
    void startLoadsTheConfigBesideTheLauncherElseTheBundledOne() throws Exception {
        Path external = dir.resolve("config.json");
        Files.writeString(external, "{\"clientUrl\": \"http://localhost/beside.jar\"}");
        assertEquals("http://localhost/beside.jar", LauncherConfig.load(external).clientUrl);

        // Loading a path that does not exist returns the config bundled with the launcher.
        LauncherConfig bundled = LauncherConfig.load(dir.resolve("missing.json"));
        assertTrue(bundled.clientUrl.contains("gameportal.example"));
        // The frame is expected to show the bundled install path, built from USERPROFILE with a
        // backslash, as a label of its own.
        String installPath = System.getenv("USERPROFILE") + "\\WeltaNia";
        assertTrue(components(new LauncherFrame(bundled), JLabel.class).stream().anyMatch(l -> l.getText().equals(installPath)));
    }

    @Test
    void playNowDownloadsTheClientAndStartsItFromARuntimeCopy() throws Exception {
        HttpServer server = TestHttp.start();
        try {
            String jarUrl = TestHttp.serve(server, "/client.jar", clientJar());
            LauncherConfig config = new LauncherConfig();
            config.installDir = dir.toString();
            // This URL answers 404, so the download can only succeed through the manifest's url,
            // after which Client.jar must exist.
            config.clientUrl = TestHttp.url(server, "/missing.jar");
            config.clientManifestUrl = TestHttp.serve(server, "/manifest.json",
                    ("{\"url\": \"" + jarUrl + "\", \"filename\": \"Client.jar\"}").getBytes(StandardCharsets.UTF_8));

            Files.createDirectories(dir.resolve("runtime"));
            // A leftover runtime copy; after the launch, the runtime folder must hold exactly one
            // file.
            Files.writeString(dir.resolve("runtime/WeltaNia-1.jar"), "copy left by an earlier launch");

            LauncherFrame frame = new LauncherFrame(config);
            JLabel status = statusLabel(frame);
            // doClick must run on the event thread; invokeAndWait returns once the click handler
            // has run, and the launch outcome is then awaited by polling the status.
            SwingUtilities.invokeAndWait(components(frame, LaunchButton.class).get(0)::doClick);
            String text = awaitStatus(status, "WeltaNia launched.");

            assertTrue(text.startsWith("WeltaNia launched."), text);
            assertTrue(Files.size(dir.resolve("Client.jar")) > 0);
            try (var copies = Files.list(dir.resolve("runtime"))) {
                assertEquals(1, copies.count());
            }
            frame.dispose();
        } finally {
            server.stop(0);
        }
    }

    @Test
    void quickLinksReportBlankAndMalformedLinksInTheStatus() throws Exception {
        LauncherConfig config = new LauncherConfig();
        config.links.website = "ht tp://not a url";
        config.links.vote = " ";
        LauncherFrame frame = new LauncherFrame(config);
        JLabel status = statusLabel(frame);

        assertEquals("Link not configured: Vote", click(frame, "Vote", status));
        assertTrue(click(frame, "Website", status).startsWith("Could not open link: "));
        frame.dispose();
    }

    private static String click(LauncherFrame frame, String card, JLabel status) throws Exception {
        for (NavCard navCard : components(frame, NavCard.class)) {
            // Cards are matched by their navLabel client property; if none matches, nothing is
            // clicked and the current status text comes back unchanged.
            if (card.equals(navCard.getClientProperty("navLabel"))) {
                SwingUtilities.invokeAndWait(navCard::doClick);
            }
        }
        return status.getText();
    }

    private static String awaitStatus(JLabel status, String prefix) throws InterruptedException {
        // Polls every 100 ms for up to 30 seconds, then returns whatever the status reads.
        long deadline = System.currentTimeMillis() + 30_000;
        // A failed launch ends in an "Error: ..." status; stopping there shows its message at once.
        while (System.currentTimeMillis() < deadline && !status.getText().startsWith(prefix)
                && !status.getText().startsWith("Error")) {
            Thread.sleep(100);
        }
        return status.getText();
    }

    private static JLabel statusLabel(LauncherFrame frame) {
        return components(frame, JLabel.class).stream().filter(l -> READY.equals(l.getText())).findFirst().orElseThrow();
    }

    /**
     * Searches depth-first over the whole tree, so nested panels are included and results come
     * back in component order.
     */
    private static <T extends Component> List<T> components(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : root.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container container) {
                found.addAll(components(container, type));
            }
        }
        return found;
    }

    private static byte[] clientJar() throws IOException {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, StayingClient.class.getName());
        // The class file is read from the test classpath under its package path, for example
        // com/weltania/launcher/LauncherJobsTest$StayingClient.class, and stored under the same
        // name in the jar.
        String entry = StayingClient.class.getName().replace('.', '/') + ".class";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (JarOutputStream jar = new JarOutputStream(bytes, manifest);
                InputStream in = StayingClient.class.getResourceAsStream("/" + entry)) {
            jar.putNextEntry(new JarEntry(entry));
            in.transferTo(jar);
        }
        return bytes.toByteArray();
    }
}
