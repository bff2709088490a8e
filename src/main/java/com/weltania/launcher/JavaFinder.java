/*
 * Finds a java executable and reads its major version. findJavaExecutable searches JAVA_HOME/bin,
 * then each PATH entry in order, then the running JVM's own bin, and returns the first directory
 * holding a regular executable file with the platform's name, or null if none does.
 * isJava17OrNewer runs the given executable through LauncherFrame.runJavaVersion and passes the
 * text to parseMajorVersion.
 */
package com.weltania.launcher;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class JavaFinder {
    /**
     * Group 1 is the first number inside the quoted version; group 2 is the optional number after
     * its first dot.
     */
    private static final Pattern VERSION = Pattern.compile("version \"(\\d+)(?:\\.(\\d+))?");

    private JavaFinder() {
    }

    public static String findJavaExecutable() {
        String exe = System.getProperty("os.name", "").toLowerCase().startsWith("windows") ? "java.exe" : "java";
        List<String> dirs = new ArrayList<>();
        String javaHome = System.getenv("JAVA_HOME");
        if (javaHome != null && !javaHome.isBlank()) {
            dirs.add(Path.of(javaHome, "bin").toString());
        }
        String path = System.getenv("PATH");
        if (path != null) {
            // A PATH with doubled or trailing separators yields empty entries, which the loop
            // skips.
            dirs.addAll(List.of(path.split(Pattern.quote(File.pathSeparator))));
        }
        // java.home is a standard property in every JVM, so the running runtime is the last place
        // searched.
        dirs.add(Path.of(System.getProperty("java.home"), "bin").toString());
        for (String dir : dirs) {
            if (dir.isBlank()) {
                continue;
            }
            Path candidate = Path.of(dir, exe);
            if (Files.isRegularFile(candidate) && Files.isExecutable(candidate)) {
                return candidate.toString();
            }
        }
        return null;
    }

    public static boolean isJava17OrNewer(String java) {
        // A java that cannot run reports an empty string, which parses as version 0.
        return parseMajorVersion(LauncherFrame.runJavaVersion(java)) >= 17;
    }

    // Java 8 and older report "1.x", where x is the major version.
    public static int parseMajorVersion(String output) {
        Matcher matcher = VERSION.matcher(output);
        if (!matcher.find()) {
            return 0;
        }
        int first = Integer.parseInt(matcher.group(1));
        // For "1.8.0_402" the groups are 1 and 8, giving 8; for "17.0.2" the first group is 17 and
        // is returned as is.
        return first == 1 && matcher.group(2) != null ? Integer.parseInt(matcher.group(2)) : first;
    }
}
