/*
 * Starts the client in a separate JVM. It checks that the installed jar is non-empty, copies it to
 * a timestamped file under a "runtime" folder, and runs that copy with the configured JVM
 * arguments and the install directory as the working directory. The child's output is discarded,
 * and a process that has already exited after a short wait is reported as a failure. The caller
 * owns the returned Process.
 */
package com.weltania.launcher;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public final class GameLauncher {
    private GameLauncher() {
    }

    public static Process start(LauncherConfig config, ClientDownloader.ClientTarget target, String javaExecutable)
            throws IOException {
        if (!Files.isRegularFile(target.fullPath()) || Files.size(target.fullPath()) == 0) {
            throw new IOException("Client JAR is missing or empty.");
        }

        Path launchJar = prepareLaunchJar(target.fullPath());
        List<String> command = new ArrayList<>();
        command.add(javaExecutable);
        // Splits on runs of whitespace, so "-Xmx768m -Xms256m" becomes two arguments. The empty
        // token from leading whitespace is dropped, and an argument cannot contain a space.
        for (String arg : config.javaArgs.split("\\s+")) {
            if (!arg.isBlank()) {
                command.add(arg);
            }
        }
        command.add("-jar");
        command.add(launchJar.toAbsolutePath().toString());

        ProcessBuilder builder = new ProcessBuilder(command);
        // Runs in the install directory, not the runtime folder, so relative paths used by the
        // client resolve next to the installed jar.
        builder.directory(target.fullPath().getParent().toFile());
        // Both streams are discarded because nothing reads them, and an unread pipe could fill up
        // and stall the child.
        builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
        builder.redirectError(ProcessBuilder.Redirect.DISCARD);

        Process process = builder.start();

        try {
            // The process gets 800 ms to fail fast. An interrupt only shortens the wait: the flag
            // is restored and the liveness check still runs.
            Thread.sleep(800);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }

        if (!process.isAlive()) {
            throw new IOException("WeltaNia failed to start. Install Java 17+ from adoptium.net (JRE is fine).");
        }

        return process;
    }

    // Runs a timestamped copy so the installed jar stays free to be replaced.
    private static Path prepareLaunchJar(Path installedJar) throws IOException {
        Path launchDir = installedJar.getParent().resolve("runtime");
        Files.createDirectories(launchDir);
        // Removes copies from earlier launches; a failed delete is skipped, so copies in use pile
        // up until a later launch can remove them.
        try (DirectoryStream<Path> oldCopies = Files.newDirectoryStream(launchDir, "WeltaNia-*.jar")) {
            for (Path oldCopy : oldCopies) {
                try {
                    Files.delete(oldCopy);
                } catch (IOException stillRunning) {
                    // A client that is still running keeps its copy locked on Windows.
                }
            }
        }
        // The millisecond timestamp keeps each launch's copy distinct, and REPLACE_EXISTING covers
        // two launches in the same millisecond.
        Path launchJar = launchDir.resolve("WeltaNia-" + System.currentTimeMillis() + ".jar");
        Files.copy(installedJar, launchJar, StandardCopyOption.REPLACE_EXISTING);
        return launchJar;
    }
}
