package com.welsaro.g;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The native libraries loaded into this process, for the integrity scan. On Linux these are the
 * shared objects mapped in /proc/self/maps; elsewhere the list is empty, which skips the check.
 */
public final class NativeLibraries {

    private static final String DELETED = " (deleted)";

    private NativeLibraries() {
    }

    /** Absolute paths, each once, in the order they are mapped. */
    public static List<String> list() {
        File maps = new File("/proc/self/maps");
        if (!maps.exists()) {
            return Collections.emptyList();
        }
        // A library mapped in several regions is listed once, at its first mapping.
        Set<String> paths = new LinkedHashSet<>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(maps), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                // "address perms offset dev inode path": only the path holds a slash.
                int slash = line.indexOf('/');
                if (slash < 0) {
                    continue;
                }
                String path = line.substring(slash);
                // A mapped file removed from disk since mapping shows this suffix; stripping it
                // keeps the bare path.
                if (path.endsWith(DELETED)) {
                    path = path.substring(0, path.length() - DELETED.length());
                }
                String name = path.substring(path.lastIndexOf('/') + 1);
                // Matches plain and versioned names, e.g. libfoo.so as well as libfoo.so.6.
                if (name.endsWith(".so") || name.contains(".so.")) {
                    paths.add(path);
                }
            }
        } catch (IOException e) {
            // A read failure gives the same empty list as a system without the file, which skips
            // the check.
            return Collections.emptyList();
        }
        return new ArrayList<>(paths);
    }
}
