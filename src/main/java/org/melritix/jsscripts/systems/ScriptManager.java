/*
 * Keeps the set of script names to start automatically, persisted as a JSON array file in the
 * loader's config directory. loadAuto replaces the set from that file, toggleAuto flips one name
 * and rewrites the file through saveAuto, and runAutoScripts loads each name's code from
 * JsSStorage and passes it to ScriptEngine. The static set stays empty until loadAuto or
 * toggleAuto fills it.
 */
package org.melritix.jsscripts.systems;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

import org.melritix.jsscripts.util.JsSStorage;

public final class ScriptManager {
    private static final Set<String> autoScripts = new HashSet<>();
    private static final Path autoFile = FabricLoader.getInstance().getConfigDir().resolve("jsscripts/autorun.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static void loadAuto() {
        // Cleared first, so a missing or unreadable file leaves no stale names; a parse failure
        // keeps only the names added before it.
        autoScripts.clear();
        try {
            if (Files.exists(autoFile)) {
                String json = Files.readString(autoFile);
                JsonArray array = JsonParser.parseString(json).getAsJsonArray();
                for (JsonElement e : array) {
                    autoScripts.add(e.getAsString());
                }
                System.out.println("[JsScripts] Loaded " + autoScripts.size() + " scripts from autorun.json");
            } else {
                System.out.println("[JsScripts] autorun.json does not exist yet. No scripts to load.");
            }
        } catch (Exception e) {
            System.err.println("[JsScripts] Failed to load autorun.json: " + e.getMessage());
        }
    }

    public static void saveAuto() {
        try {
            // Creates the jsscripts folder on first save; the file is then overwritten with the
            // whole set.
            if (!Files.exists(autoFile.getParent())) {
                Files.createDirectories(autoFile.getParent());
            }
            JsonArray array = new JsonArray();
            for (String script : autoScripts) {
                array.add(script);
            }
            Files.writeString(autoFile, GSON.toJson(array));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void toggleAuto(String name) {
        // remove returns false if the name is absent, so one call adds a missing name or drops a
        // present one.
        if (!autoScripts.remove(name)) {
            autoScripts.add(name);
        }
        saveAuto();
    }

    public static boolean isAuto(String name) {
        return autoScripts.contains(name);
    }

    public static void runAutoScripts() {
        System.out.println("[JsScripts] Initiating autorun. Scripts in queue: " + autoScripts.size());
        // HashSet iteration order decides the order in which scripts start.
        for (String path : autoScripts) {
            String code = JsSStorage.loadScript(path);
            // A null code is logged and skipped, and the loop goes on with the next name.
            if (code != null) {
                System.out.println("[JsScripts] Auto-starting script: " + path);
                ScriptEngine.run(path, code);
            } else {
                System.err.println("[JsScripts] Failed to start! File not found: " + path);
            }
        }
    }

    public static void run(String name, String code) {
        ScriptEngine.run(name, code);
    }
}
