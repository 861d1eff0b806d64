/*
 * Keeps the portal list in memory and mirrors it to portals.json in the plugin's data directory.
 * load replaces the list from disk, and addPortal or a successful removePortal writes the whole
 * list back through save. The list is a CopyOnWriteArrayList, so the detector's scheduler thread
 * can iterate it while other threads add or remove entries. Name lookups and removal ignore case,
 * while world matching is exact.
 */
package dev.selrenia.portalcommand;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.math.vector.Vector3d;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nonnull;

/**
 * Persistent storage for portal definitions.
 * Saves to portals.json in the plugin's data directory.
 */
public class PortalStore {
    private static final String FILE_NAME = "portals.json";

    private final Path filePath;
    private final HytaleLogger logger;
    private final Gson gson;
    private final CopyOnWriteArrayList<Portal> portals = new CopyOnWriteArrayList<>();

    public PortalStore(@Nonnull Path dataDirectory, @Nonnull HytaleLogger logger) {
        this.filePath = dataDirectory.resolve(FILE_NAME);
        this.logger = logger;
        // Pretty printing keeps the file readable; disabling HTML escaping stops characters such
        // as < > & = in commands from being written as unicode escapes.
        this.gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    }

    public void load() {
        // Clearing first means a reload drops portals no longer in the file, and a missing or
        // unreadable file leaves the store empty.
        portals.clear();

        if (!Files.exists(filePath)) {
            logger.atInfo().log("PortalCommand: No portals.json found, starting fresh");
            return;
        }

        try {
            String json = Files.readString(filePath);
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            JsonArray arr = root.getAsJsonArray("portals");
            // A file without a "portals" array loads as empty with no log message.
            if (arr == null) return;

            // Every field is required; a malformed entry throws and aborts the loop, keeping the
            // portals read before it and dropping the rest.
            for (JsonElement el : arr) {
                JsonObject obj = el.getAsJsonObject();
                String name = obj.get("name").getAsString();
                String world = obj.get("world").getAsString();
                Vector3d c1 = readVector(obj.getAsJsonObject("corner1"));
                Vector3d c2 = readVector(obj.getAsJsonObject("corner2"));
                String command = obj.get("command").getAsString();
                portals.add(new Portal(name, world, c1, c2, command));
            }

            logger.atInfo().log("PortalCommand: Loaded %d portals from disk", portals.size());
        } catch (Exception e) {
            logger.atWarning().log("PortalCommand: Failed to load portals.json: " + e.getMessage());
        }
    }

    public void save() {
        try {
            // Creates the data directory on the first save, since load never creates it.
            Files.createDirectories(filePath.getParent());

            JsonObject root = new JsonObject();
            JsonArray arr = new JsonArray();

            for (Portal p : portals) {
                JsonObject obj = new JsonObject();
                obj.addProperty("name", p.getName());
                obj.addProperty("world", p.getWorld());
                obj.add("corner1", writeVector(p.getCorner1()));
                obj.add("corner2", writeVector(p.getCorner2()));
                obj.addProperty("command", p.getCommand());
                arr.add(obj);
            }

            root.add("portals", arr);
            // Rewrites the whole file each time; a command changed through Portal.setCommand
            // reaches disk only at the next save.
            Files.writeString(filePath, gson.toJson(root));

            logger.atInfo().log("PortalCommand: Saved %d portals to disk", portals.size());
        } catch (IOException e) {
            // Only IOException is caught here; other runtime exceptions reach the caller of
            // addPortal or removePortal.
            logger.atWarning().log("PortalCommand: Failed to save portals.json: " + e.getMessage());
        }
    }

    public List<Portal> getPortals() {
        // A read-only view of the live list rather than a copy, so it reflects later adds and
        // removes.
        return Collections.unmodifiableList(portals);
    }

    /**
     * Returns a new list on each call, so callers can keep it while the store changes; an unknown
     * world yields an empty list.
     */
    public List<Portal> getPortalsInWorld(String worldName) {
        List<Portal> result = new ArrayList<>();
        for (Portal p : portals) {
            if (p.getWorld().equals(worldName)) {
                result.add(p);
            }
        }
        return result;
    }

    /**
     * The first match wins and case is ignored, so "Spawn" finds "spawn"; returns null when
     * nothing matches.
     */
    public Portal getPortal(String name) {
        for (Portal p : portals) {
            if (p.getName().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }

    public void addPortal(Portal portal) {
        portals.add(portal);
        save();
    }

    public boolean removePortal(String name) {
        // Drops every portal whose name matches ignoring case, so names differing only in case go
        // together; nothing is saved when none matched.
        boolean removed = portals.removeIf(p -> p.getName().equalsIgnoreCase(name));
        if (removed) save();
        return removed;
    }

    /**
     * Expects numeric x, y and z members; a missing one throws, which load logs as a failed load.
     */
    private static Vector3d readVector(JsonObject obj) {
        return new Vector3d(
            obj.get("x").getAsDouble(),
            obj.get("y").getAsDouble(),
            obj.get("z").getAsDouble()
        );
    }

    private static JsonObject writeVector(Vector3d v) {
        JsonObject obj = new JsonObject();
        obj.addProperty("x", v.x);
        obj.addProperty("y", v.y);
        obj.addProperty("z", v.z);
        return obj;
    }
}
