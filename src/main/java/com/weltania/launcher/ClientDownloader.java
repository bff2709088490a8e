/*
 * Works out which client jar to fetch and where to store it, then downloads it and swaps it in for
 * the installed copy. resolveTarget runs first: it starts from the config and, when a manifest URL
 * is set, lets a JSON manifest override the URL and file name. Its ClientTarget goes to
 * ensureClientReady, which probes whether a running process holds the installed jar before calling
 * downloadAndReplace. Progress is reported through ProgressListener as a percent and a message.
 * Both HTTP requests go through openConnection, so they send the same User-Agent header.
 */
package com.weltania.launcher;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public final class ClientDownloader {
    /**
     * Read buffer of 131072 bytes, reused for every chunk copied from the response stream.
     */
    private static final int BUFFER_SIZE = 128 * 1024;
    /**
     * When the percent has not changed, progress callbacks come at most this often; a changed
     * percent is reported at once.
     */
    private static final int PROGRESS_INTERVAL_MS = 200;

    public interface ProgressListener {
        void onProgress(int percent, String message);
    }

    /**
     * fullPath is the install directory resolved against fileName, and it is the path that the
     * other methods check, lock and overwrite.
     */
    public record ClientTarget(String url, String fileName, Path fullPath) {
    }

    private ClientDownloader() {
    }

    /**
     * Manifest values win only when they are non-blank, and a manifest file name must also pass
     * staysInside. Any I/O or JSON failure, including a malformed manifest URL, keeps the config
     * values, so url stays null if clientUrl was never set.
     */
    public static ClientTarget resolveTarget(LauncherConfig config) throws IOException {
        String url = config.clientUrl;
        String fileName = config.clientFileName;
        Path installDir = Path.of(config.expandedInstallDir());

        if (config.clientManifestUrl != null && !config.clientManifestUrl.isBlank()) {
            try {
                LauncherConfig.ClientManifest manifest = fetchManifest(config.clientManifestUrl);
                if (manifest != null && manifest.url != null && !manifest.url.isBlank()) {
                    url = manifest.url;
                }
                // A name such as "../other.jar" normalizes to a path outside installDir and is
                // rejected, so the configured clientFileName is kept.
                if (manifest != null && manifest.filename != null && !manifest.filename.isBlank()
                        && staysInside(installDir, manifest.filename)) {
                    fileName = manifest.filename;
                }
            } catch (IOException | JsonParseException ignored) {
                // Manifest is optional; fall back to direct clientUrl
            }
        }

        return new ClientTarget(url, fileName, installDir.resolve(fileName));
    }

    /**
     * Resolves the name against the absolute, normalized base and accepts it only if the result is
     * strictly below the base. "sub/x.jar" passes, while ".", "sub/.." and absolute paths
     * elsewhere fail; a name the platform cannot parse also fails.
     */
    private static boolean staysInside(Path baseDir, String name) {
        try {
            Path base = baseDir.toAbsolutePath().normalize();
            Path candidate = base.resolve(name).toAbsolutePath().normalize();
            return candidate.startsWith(base) && !candidate.equals(base);
        } catch (InvalidPathException ex) {
            return false;
        }
    }

    /**
     * Makes a GET request with 15-second connect and read timeouts and binds the UTF-8 body to
     * ClientManifest with Gson; the caller null-checks the result.
     */
    private static LauncherConfig.ClientManifest fetchManifest(String manifestUrl) throws IOException {
        HttpURLConnection connection = openConnection(manifestUrl);
        connection.setRequestMethod("GET");
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);

        int code = connection.getResponseCode();
        // Status codes below 400 fall through and have their body parsed as the manifest.
        if (code >= 400) {
            connection.disconnect();
            throw new IOException("Manifest request failed: HTTP " + code);
        }

        try (InputStream in = connection.getInputStream()) {
            return new Gson().fromJson(
                    new InputStreamReader(in, StandardCharsets.UTF_8),
                    LauncherConfig.ClientManifest.class);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * An existing non-empty jar is downloaded again on every call unless it is locked. A locked
     * non-empty jar is used as it is, and a locked empty file is an error. If an update attempt
     * fails, the installed jar is used only if it is now locked by a client started in the
     * meantime; otherwise the error propagates.
     */
    public static void ensureClientReady(ClientTarget target, ProgressListener listener) throws IOException {
        if (isClientJarInUse(target.fullPath)) {
            if (Files.isRegularFile(target.fullPath) && Files.size(target.fullPath) > 0) {
                listener.onProgress(100, "Game already running. Launching another client...");
                return;
            }
            throw new IOException("WeltaNia is still running. Close it before updating the client.");
        }
        if (Files.isRegularFile(target.fullPath) && Files.size(target.fullPath) > 0) {
            try {
                downloadAndReplace(target, listener);
            } catch (IOException ex) {
                if (isClientJarInUse(target.fullPath)
                        && Files.isRegularFile(target.fullPath)
                        && Files.size(target.fullPath) > 0) {
                    listener.onProgress(100, "Could not update while game is running. Launching installed client...");
                    return;
                }
                throw ex;
            }
            return;
        }
        downloadAndReplace(target, listener);
    }

    // The jar counts as in use when an exclusive lock on it cannot be taken.
    public static boolean isClientJarInUse(Path jarPath) {
        // A missing path or a directory is reported as free, which sends ensureClientReady down
        // the plain download path.
        if (!Files.isRegularFile(jarPath)) {
            return false;
        }
        // Opening in "rw" mode can itself fail for a locked or read-only file, and any such
        // IOException counts as in use. The probe lock is released when try-with-resources closes
        // the channel.
        try (RandomAccessFile file = new RandomAccessFile(jarPath.toFile(), "rw");
                FileChannel channel = file.getChannel()) {
            return channel.tryLock() == null;
        } catch (IOException ex) {
            return true;
        }
    }

    public static void downloadAndReplace(ClientTarget target, ProgressListener listener) throws IOException {
        Path parent = target.fullPath.getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }

        // The partial file sits beside the target, e.g. "X.jar" downloads into "X.jar.download",
        // so the final move stays in the same directory. Any leftover from an earlier attempt is
        // removed first.
        Path tempPath = Path.of(target.fullPath.toString() + ".download");
        Files.deleteIfExists(tempPath);

        HttpURLConnection connection = openConnection(target.url);
        connection.setRequestMethod("GET");
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);

        int code = connection.getResponseCode();
        if (code >= 400) {
            connection.disconnect();
            throw new IOException("Client download failed: HTTP " + code);
        }

        // Returns -1 when the server sends no Content-Length; the percent then stays -1 and byte
        // counts are reported instead.
        long total = connection.getContentLengthLong();
        listener.onProgress(0, "Downloading WeltaNia client...");

        long downloaded = 0;
        long lastProgressAt = 0;
        int lastPercent = -1;
        try (InputStream in = connection.getInputStream();
                OutputStream out = Files.newOutputStream(tempPath)) {

            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                downloaded += read;

                long now = System.currentTimeMillis();
                // With 5,000,000 of 20,000,000 bytes read, this gives 25. Math.min caps it at 100
                // if more bytes arrive than were declared.
                int percent = total > 0
                        ? (int) Math.min(100, downloaded * 100 / total)
                        : -1;
                // With an unknown length the percent is always -1, so only the 200 ms throttle
                // limits the callbacks.
                if (percent == lastPercent && now - lastProgressAt < PROGRESS_INTERVAL_MS) {
                    continue;
                }
                lastPercent = percent;
                lastProgressAt = now;

                if (percent >= 0) {
                    listener.onProgress(percent, "Downloading WeltaNia client... " + percent + "%");
                } else {
                    listener.onProgress(0, "Downloading WeltaNia client... " + formatBytes(downloaded)
                            + (total > 0 ? " / " + formatBytes(total) : ""));
                }
            }
            out.flush();
        } finally {
            connection.disconnect();
        }

        // An empty response body is treated as a failure, so the installed jar is never replaced
        // by a zero-byte file.
        if (!Files.isRegularFile(tempPath) || Files.size(tempPath) == 0) {
            Files.deleteIfExists(tempPath);
            throw new IOException("Download failed - file was not saved.");
        }

        // Checked only when a length was declared. A short read is discarded, which leaves the
        // installed jar untouched.
        if (total > 0 && Files.size(tempPath) != total) {
            long actual = Files.size(tempPath);
            Files.deleteIfExists(tempPath);
            throw new IOException("Download incomplete. Expected " + formatBytes(total)
                    + " but got " + formatBytes(actual) + ". Try again.");
        }

        try {
            // If the old jar cannot be deleted or replaced, the catch below drops the new file and
            // keeps the existing non-empty jar instead of failing.
            Files.deleteIfExists(target.fullPath);
            Files.move(tempPath, target.fullPath, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            Files.deleteIfExists(tempPath);
            if (Files.isRegularFile(target.fullPath) && Files.size(target.fullPath) > 0) {
                listener.onProgress(100, "Update skipped while game is running. Using installed client...");
                return;
            }
            throw ex;
        }

        if (!Files.isRegularFile(target.fullPath) || Files.size(target.fullPath) == 0) {
            throw new IOException("Client file could not be installed.");
        }

        listener.onProgress(100, "Download complete. Starting WeltaNia...");
    }

    /**
     * Sizes below 1 MiB are shown in whole KB, truncated (1536 gives "1 KB"). Larger sizes are
     * shown in MB to one decimal (5,242,880 gives "5.0 MB"), using the default locale's decimal
     * separator.
     */
    private static String formatBytes(long bytes) {
        if (bytes < 1024 * 1024) {
            return (bytes / 1024) + " KB";
        }
        return String.format("%.1f MB", bytes / (1024.0 * 1024.0));
    }

    /**
     * A malformed URL throws MalformedURLException, an IOException, which resolveTarget catches
     * for the manifest.
     */
    private static HttpURLConnection openConnection(String urlString) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("User-Agent", "OriginLauncher/1.0");
        return connection;
    }
}
