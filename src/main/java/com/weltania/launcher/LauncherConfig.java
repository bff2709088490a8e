/*
 * Holds the launcher settings that Gson binds from JSON. The field initializers act as defaults
 * for keys missing from the file, while an explicit JSON null overrides them. load prefers an
 * external file and otherwise reads the bundled resource. The install directory may contain a
 * %USERPROFILE% token, which expandedInstallDir resolves from the environment.
 */
package com.weltania.launcher;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class LauncherConfig {
    public String name = "Origin Pk";
    public String clientUrl;
    public String clientManifestUrl;
    public String clientFileName = "WeltaNia.jar";
    /**
     * Default install directory, built from the USERPROFILE environment variable with a backslash
     * separator.
     */
    public String installDir = System.getenv("USERPROFILE") + "\\WeltaNia";
    public String javaArgs = "-Xmx768m -Xms256m";
    public Links links = new Links();

    /**
     * Shape of the JSON that ClientDownloader fetches; only url and filename are read there.
     */
    public static final class ClientManifest {
        public String url;
        public String filename;
        public int version;
    }

    public static final class Links {
        public String website;
        public String store;
        public String vote;
        public String discord;
    }

    public String expandedInstallDir() {
        return expand(installDir);
    }

    /**
     * Blank or null input gives the default directory. Otherwise each literal "%USERPROFILE%" is
     * replaced, so "%USERPROFILE%\Games" becomes the profile path followed by "\Games".
     */
    public static String expand(String value) {
        if (value == null || value.isBlank()) {
            return System.getenv("USERPROFILE") + "\\WeltaNia";
        }
        return value.replace("%USERPROFILE%", System.getenv("USERPROFILE"));
    }

    /**
     * When the external file exists it is used alone, and the bundled defaults are not merged in.
     */
    public static LauncherConfig load(Path externalConfig) throws IOException {
        Gson gson = new Gson();

        if (Files.isRegularFile(externalConfig)) {
            try (InputStreamReader reader = new InputStreamReader(
                    Files.newInputStream(externalConfig), StandardCharsets.UTF_8)) {
                return gson.fromJson(reader, LauncherConfig.class);
            }
        }

        // Looked up at the classpath root, i.e. config.json packaged inside the launcher jar.
        try (InputStream in = LauncherConfig.class.getResourceAsStream("/config.json")) {
            if (in == null) {
                throw new IOException("config.json not found beside launcher or in resources.");
            }
            try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return gson.fromJson(reader, LauncherConfig.class);
            }
        }
    }
}
