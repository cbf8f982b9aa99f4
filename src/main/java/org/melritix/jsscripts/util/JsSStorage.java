/*
 * Reads and writes the script files kept under the config folder's jsscripts/scripts directory,
 * taking every path relative to that root. Each IOException is caught and printed to stderr. The
 * call then returns an empty list, null, or no result, instead of throwing, and a delete that
 * fails partway leaves a partial result.
 */
package org.melritix.jsscripts.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;

public final class JsSStorage {

    public record Entry(String path, boolean directory) {}

    private static Path root() {
        return FabricLoader.getInstance().getConfigDir().resolve("jsscripts/scripts");
    }

    public static List<Entry> list(String dir) {
        Path root = root();
        Path folder = root.resolve(dir);
        if (!Files.isDirectory(folder)) return List.of();
        try (Stream<Path> files = Files.list(folder)) {
            // Paths are made relative to the root, not to dir, and use '/' on every OS, so they
            // can be sent back unchanged as request paths. Folders sort first and then by path,
            // for example dir "a" gives [a/lib, a/x.js].
            return files.map(p -> new Entry(root.relativize(p).toString().replace('\\', '/'), Files.isDirectory(p)))
                    .sorted(Comparator.comparing((Entry e) -> !e.directory()).thenComparing(Entry::path))
                    .toList();
        } catch (IOException e) {
            System.err.println("[JsScripts] Failed to list " + dir + ": " + e.getMessage());
            return List.of();
        }
    }

    public static String loadScript(String path) {
        Path file = root().resolve(path);
        // A missing file and a folder at that path both give null, the same as a read error.
        if (!Files.isRegularFile(file)) return null;
        try {
            return Files.readString(file);
        } catch (IOException e) {
            System.err.println("[JsScripts] Failed to read " + path + ": " + e.getMessage());
            return null;
        }
    }

    public static void saveScript(String path, String code) {
        Path file = root().resolve(path);
        try {
            // Creates any missing parent folders, so "new/sub/x.js" works. writeString replaces an
            // existing file's content.
            Files.createDirectories(file.getParent());
            Files.writeString(file, code);
        } catch (IOException e) {
            System.err.println("[JsScripts] Failed to save " + path + ": " + e.getMessage());
        }
    }

    public static void deleteEntry(String path, boolean directory) {
        Path target = root().resolve(path);
        try {
            if (!directory) {
                Files.deleteIfExists(target);
                return;
            }
            // A missing folder, or a path that is a file sent with the directory flag, is left
            // alone.
            if (!Files.isDirectory(target)) return;
            try (Stream<Path> files = Files.walk(target)) {
                // Reverse order puts "d/x/y.js" before "d/x" and "d", so each folder is already
                // empty when it is deleted. After an error, the entries removed so far stay
                // deleted.
                for (Path p : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
            }
        } catch (IOException e) {
            System.err.println("[JsScripts] Failed to delete " + path + ": " + e.getMessage());
        }
    }
}
