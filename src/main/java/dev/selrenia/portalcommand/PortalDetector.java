/*
 * Polls every world on a fixed 500 ms schedule and runs a portal's command as a player when that
 * player steps into the portal's box. detectAll runs on the shared server executor, looks up each
 * world's portals in the store, and hands the per-player checks to world.execute; checkPlayer
 * reads the position, compares it with each portal, and calls triggerPortal. Two maps keyed by
 * player UUID carry state between passes: which portals the player was inside last time, so only
 * an entry fires, and per-portal trigger times for a 5-second cooldown. stop cancels the scan and
 * clears both maps.
 */
package dev.selrenia.portalcommand;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.math.vector.Vector3d;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.command.system.CommandManager;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Detects players entering portal regions and executes the portal's command as them.
 * Runs on a ScheduledExecutorService at 500ms intervals, with per-world execution
 * to comply with ECS thread safety.
 */
public class PortalDetector {

    /**
     * Positions are sampled only at this spacing, so an entry is noticed up to 500 ms after it
     * happens.
     */
    private static final long DETECTION_INTERVAL_MS = 500;
    /**
     * Minimum gap between triggers of one portal for one player, e.g. triggered at t=1000, a
     * re-entry at t=4000 is ignored (3000 < 5000) while one at t=6000 fires.
     */
    private static final long COOLDOWN_MS = 5000;

    private final PortalStore store;
    private final HytaleLogger logger;
    /**
     * Null when no scan is scheduled; start() uses it to tell whether a scan is already running.
     */
    private ScheduledFuture<?> detectionTask;

    // Player UUID -> set of portal names the player is currently inside
    private final ConcurrentHashMap<UUID, Set<String>> playerInsidePortals = new ConcurrentHashMap<>();
    // Player UUID -> portal name -> last trigger timestamp (for cooldown)
    private final ConcurrentHashMap<UUID, Map<String, Long>> playerCooldowns = new ConcurrentHashMap<>();

    public PortalDetector(@Nonnull PortalStore store, @Nonnull HytaleLogger logger) {
        this.store = store;
        this.logger = logger;
    }

    public void start() {
        // Prevents scheduling a second repeating scan when start() is called twice.
        if (detectionTask != null && !detectionTask.isCancelled()) return;

        // Initial delay 0 runs the first scan at once, then every 500 ms measured from the start
        // times; a slow run delays the next one rather than overlapping it.
        detectionTask = HytaleServer.SCHEDULED_EXECUTOR.scheduleAtFixedRate(
            this::detectAll,
            0,
            DETECTION_INTERVAL_MS,
            TimeUnit.MILLISECONDS
        );

        logger.atInfo().log("PortalCommand: Detector started (interval: %dms)", DETECTION_INTERVAL_MS);
    }

    public void stop() {
        if (detectionTask != null) {
            // cancel(false) does not interrupt a scan that is already running.
            detectionTask.cancel(false);
            detectionTask = null;
        }
        // With both maps cleared, a player still standing in a portal when detection restarts
        // counts as entering it and has no cooldown, so the command fires again on the first scan.
        playerInsidePortals.clear();
        playerCooldowns.clear();
        logger.atInfo().log("PortalCommand: Detector stopped");
    }

    /**
     * Iterates all worlds that have portals and dispatches player checks
     * via world.execute() for thread safety.
     */
    private void detectAll() {
        try {
            Universe universe = Universe.get();

            for (World world : universe.getWorlds().values()) {
                String worldName = world.getName();
                // A fresh list is built here, so the queued world task works on a snapshot even if
                // portals are added or removed before it runs.
                List<Portal> worldPortals = store.getPortalsInWorld(worldName);
                if (worldPortals.isEmpty()) continue;

                // Only queues the work; the entity and component reads happen inside world.execute
                // rather than on the scheduler thread.
                world.execute(() -> {
                    for (PlayerRef playerRef : world.getPlayerRefs()) {
                        checkPlayer(playerRef, worldPortals);
                    }
                });
            }
        } catch (Exception e) {
            // Logged and swallowed because an exception escaping a fixed-rate task would stop all
            // later runs.
            logger.atWarning().log("PortalCommand: Error in detection loop: " + e.getMessage());
        }
    }

    private void checkPlayer(@Nonnull PlayerRef playerRef, @Nonnull List<Portal> worldPortals) {
        try {
            Ref<EntityStore> entityRef = playerRef.getReference();
            // A missing or invalid entity skips the player without touching their stored
            // inside-set.
            if (entityRef == null || !entityRef.isValid()) return;

            Store<EntityStore> entityStore = entityRef.getStore();

            TransformComponent transform = entityStore.getComponent(entityRef, TransformComponent.getComponentType());
            if (transform == null) return;

            Vector3d position = transform.getPosition();
            if (position == null) return;

            UUID playerUUID = playerRef.getUuid();
            // The first time a player is seen this is empty, so any portal they already stand in
            // counts as an entry on their first scan.
            Set<String> currentlyInside = playerInsidePortals.computeIfAbsent(playerUUID, k -> new HashSet<>());

            // Track which portals the player is now inside
            Set<String> nowInside = new HashSet<>();

            // Each portal is tested on its own, so overlapping boxes can all fire in the same
            // pass.
            for (Portal portal : worldPortals) {
                if (portal.contains(position)) {
                    nowInside.add(portal.getName());

                    // Only trigger on ENTER (wasn't inside before), and not on cooldown
                    if (!currentlyInside.contains(portal.getName()) && !isOnCooldown(playerUUID, portal.getName())) {
                        // Example: last pass the set was empty, now the position is inside 'spawn'
                        // with no cooldown, so the command runs and the time is stamped; on later
                        // passes 'spawn' is in the set and nothing fires until the player leaves
                        // and re-enters at least 5 s after that stamp.
                        triggerPortal(playerRef, portal);
                        setCooldown(playerUUID, portal.getName());
                    }
                }
            }

            // Update the player's inside-portals set
            playerInsidePortals.put(playerUUID, nowInside);

        } catch (Exception e) {
            // Catching per player keeps one failure from stopping the loop over the rest of the
            // world's players.
            logger.atWarning().log("PortalCommand: Error checking player %s: %s", playerRef.getUsername(), e.getMessage());
        }
    }

    private boolean isOnCooldown(@Nonnull UUID playerUUID, @Nonnull String portalName) {
        Map<String, Long> cooldowns = playerCooldowns.get(playerUUID);
        // No record for the player or the portal means it has never fired, so it is not on
        // cooldown.
        if (cooldowns == null) return false;
        Long lastTrigger = cooldowns.get(portalName);
        if (lastTrigger == null) return false;
        return (System.currentTimeMillis() - lastTrigger) < COOLDOWN_MS;
    }

    private void setCooldown(@Nonnull UUID playerUUID, @Nonnull String portalName) {
        // Overwrites any earlier stamp, so the 5 s window restarts from the latest trigger.
        playerCooldowns.computeIfAbsent(playerUUID, k -> new HashMap<>()).put(portalName, System.currentTimeMillis());
    }

    private void triggerPortal(@Nonnull PlayerRef playerRef, @Nonnull Portal portal) {
        logger.atInfo().log("PortalCommand: Player %s entered portal '%s', executing: %s",
            playerRef.getUsername(), portal.getName(), portal.getCommand());

        // The PlayerRef is passed as the sender, so the stored command string runs as that player.
        CommandManager.get().handleCommand(playerRef, portal.getCommand());
    }
}
