/*
 * Tests the failure paths: a client download that returns 404, manifests that are unreachable,
 * empty, malformed or name a file outside the install dir, a launch with no jar or with a jar that
 * cannot run, and version parsing. Each test gets a fresh local server and a config whose install
 * dir is a temp folder and whose client URL nothing serves.
 */
package com.weltania.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ErrorPathsTest {
    @TempDir
    Path dir;

    private HttpServer server;
    private LauncherConfig config;

    @BeforeEach
    void startServer() throws IOException {
        server = TestHttp.start();
        config = new LauncherConfig();
        config.installDir = dir.toString();
        // No context is registered for this path, so fetching it answers 404.
        config.clientUrl = TestHttp.url(server, "/client.jar");
    }

    @AfterEach
    void stopServer() {
        // A delay of 0 stops the server at once without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    void downloaderFailsOnHttpErrorsSkipsABadManifestAndKeepsItFromLeavingTheInstallDir() throws IOException {
        ClientDownloader.ClientTarget target = ClientDownloader.resolveTarget(config);
        IOException error = assertThrows(IOException.class,
                () -> ClientDownloader.ensureClientReady(target, (percent, message) -> { }));
        assertEquals("Client download failed: HTTP 404", error.getMessage());

        // Each URL (one 404, one empty body and one cut-off JSON) must leave resolveTarget on
        // config.clientUrl rather than failing.
        for (String manifestUrl : List.of(TestHttp.url(server, "/unreachable.json"),
                TestHttp.serve(server, "/empty.json", new byte[0]),
                TestHttp.serve(server, "/broken.json", "{\"url\": ".getBytes(StandardCharsets.UTF_8)))) {
            config.clientManifestUrl = manifestUrl;
            assertEquals(config.clientUrl, ClientDownloader.resolveTarget(config).url(), manifestUrl);
        }

        // A filename that climbs out with ".." is not used; the target stays at the default
        // WeltaNia.jar inside the install dir.
        config.clientManifestUrl = TestHttp.serve(server, "/manifest.json",
                "{\"filename\": \"../x.jar\"}".getBytes(StandardCharsets.UTF_8));
        assertEquals(dir.resolve("WeltaNia.jar"), ClientDownloader.resolveTarget(config).fullPath());
    }

    @Test
    void gameLauncherRejectsAMissingJarAndAClientThatDiesAtOnce() throws IOException {
        ClientDownloader.ClientTarget target = ClientDownloader.resolveTarget(config);
        String java = JavaFinder.findJavaExecutable();
        IOException missing = assertThrows(IOException.class, () -> GameLauncher.start(config, target, java));
        assertEquals("Client JAR is missing or empty.", missing.getMessage());

        // Any non-empty file passes the missing-or-empty check, so this second start instead
        // exercises a client that dies right after starting.
        Files.writeString(target.fullPath(), "not a jar");
        IOException died = assertThrows(IOException.class, () -> GameLauncher.start(config, target, java));
        assertTrue(died.getMessage().startsWith("WeltaNia failed to start."), died.getMessage());
    }

    @Test
    void javaVersionIsParsedFromModernAndLegacyOutput() {
        assertEquals(17, JavaFinder.parseMajorVersion("openjdk version \"17.0.2\" 2022-01-18"));
        assertEquals(8, JavaFinder.parseMajorVersion("java version \"1.8.0_402\""));
        assertEquals(0, JavaFinder.parseMajorVersion(""));
    }
}
