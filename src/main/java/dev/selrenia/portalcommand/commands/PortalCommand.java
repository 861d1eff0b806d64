/*
 * The /portal player command lets a player mark two corner blocks and turn them into a named
 * region bound to a command string, then list, inspect, edit, delete or reload those regions.
 * execute reads three optional string arguments and dispatches on the lower-cased action. Each
 * handler checks its own inputs before it touches the shared PortalStore. Corner picks live in two
 * per-player maps keyed by UUID: pos1 and pos2 fill them, create consumes them and clear empties
 * them, so both corners must be set before create succeeds. Boxes are drawn on the caller's client
 * by writing an editor selection packet, and they are erased by sending one with a null selection.
 */
package dev.selrenia.portalcommand.commands;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.math.vector.Vector3d;
import com.hypixel.hytale.protocol.packets.interface_.EditorBlocksChange;
import com.hypixel.hytale.protocol.packets.interface_.EditorSelection;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.arguments.system.OptionalArg;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgTypes;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import dev.selrenia.portalcommand.Portal;
import dev.selrenia.portalcommand.PortalStore;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nonnull;

/**
 * /portal command - Manage portal regions that execute commands when players enter.
 */
public class PortalCommand extends AbstractPlayerCommand {

    private final PortalStore store;
    private final HytaleLogger logger;

    /**
     * First and second corners per player, already floored to block coordinates; entries are held
     * only in this command instance and stay across calls until create or clear removes them.
     */
    private final Map<UUID, Vector3d> selections1 = new HashMap<>();
    private final Map<UUID, Vector3d> selections2 = new HashMap<>();

    private final OptionalArg<String> actionArg;
    private final OptionalArg<String> nameArg;
    private final OptionalArg<String> commandArg;

    public PortalCommand(@Nonnull PortalStore portalStore, @Nonnull HytaleLogger logger) {
        super("portal", "Manage portal regions that execute commands");
        this.store = portalStore;
        this.logger = logger;

        // The description lists the accepted keywords; execute lower-cases the input before
        // matching, so "LIST" or "Pos1" are accepted too.
        this.actionArg = withOptionalArg("action",
            "list|info|pos1|pos2|create|setcmd|delete|reload|clear", ArgTypes.STRING);
        this.nameArg = withOptionalArg("name", "Portal name", ArgTypes.STRING);
        this.commandArg = withOptionalArg("command", "Command to execute on entry", ArgTypes.STRING);
    }

    @Override
    protected boolean canGeneratePermission() {
        return true;
    }

    @Override
    protected void execute(@Nonnull CommandContext context, @Nonnull Store<EntityStore> entityStore,
                           @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef,
                           @Nonnull World world) {
        // All three arguments are optional, so each may be null here; every handler checks only
        // the ones it needs and answers with its own usage line when one is missing or empty.
        String action = context.get(actionArg);
        String name = context.get(nameArg);
        String command = context.get(commandArg);

        if (action == null || action.isEmpty()) {
            sendUsage(context);
            return;
        }

        // The UUID comes from the Player component; if the entity has none, playerUUID stays null,
        // which pos1, pos2 and create reject with an error while clear still sends the erase
        // packet.
        Player player = entityStore.getComponent(ref, Player.getComponentType());
        UUID playerUUID = player != null ? player.getUuid() : null;

        switch (action.toLowerCase()) {
            case "list":
                handleList(context);
                break;
            case "info":
                handleInfo(context, playerRef, name);
                break;
            case "pos1":
                handlePos(context, entityStore, ref, playerRef, playerUUID, 1);
                break;
            case "pos2":
                handlePos(context, entityStore, ref, playerRef, playerUUID, 2);
                break;
            case "create":
                handleCreate(context, playerRef, playerUUID, world, name, command);
                break;
            case "setcmd":
                handleSetCmd(context, name, command);
                break;
            case "delete":
                handleDelete(context, name);
                break;
            case "reload":
                handleReload(context);
                break;
            case "clear":
                handleClear(context, playerRef, playerUUID);
                break;
            // An unrecognised action echoes the raw input in red and then prints the full usage
            // list.
            default:
                context.sendMessage(Message.raw("Unknown action: " + action).color(Color.RED));
                sendUsage(context);
                break;
        }
    }

    /**
     * Prints a header with the count and one line per stored portal giving name, world and
     * command, or a single yellow notice when the store holds none.
     */
    private void handleList(CommandContext context) {
        List<Portal> portals = store.getPortals();
        if (portals.isEmpty()) {
            context.sendMessage(Message.raw("No portals defined.").color(Color.YELLOW));
            return;
        }
        context.sendMessage(Message.raw("=== Portals (" + portals.size() + ") ===").color(Color.GREEN));
        for (Portal p : portals) {
            context.sendMessage(Message.raw("  " + p.getName() + " [" + p.getWorld() + "] -> " + p.getCommand()));
        }
    }

    /**
     * Needs a name; after printing the portal's fields it also draws the portal's box on the
     * caller's client, and that box stays visible until clear or another selection packet replaces
     * it.
     */
    private void handleInfo(CommandContext context, PlayerRef playerRef, String name) {
        if (name == null || name.isEmpty()) {
            context.sendMessage(Message.raw("Usage: /portal --action info --name <portalName>").color(Color.RED));
            return;
        }
        Portal p = store.getPortal(name);
        if (p == null) {
            context.sendMessage(Message.raw("Portal '" + name + "' not found.").color(Color.RED));
            return;
        }
        context.sendMessage(Message.raw("=== Portal: " + p.getName() + " ===").color(Color.GREEN));
        context.sendMessage(Message.raw("  World: " + p.getWorld()));
        context.sendMessage(Message.raw("  Corner1: " + formatVector(p.getCorner1())));
        context.sendMessage(Message.raw("  Corner2: " + formatVector(p.getCorner2())));
        context.sendMessage(Message.raw("  Command: " + p.getCommand()));
        showSelection(playerRef, p.getCorner1(), p.getCorner2());
        context.sendMessage(Message.raw("  (Selection shown. Use /portal --action clear to hide)").color(Color.YELLOW));
    }

    private void handlePos(CommandContext context, Store<EntityStore> entityStore,
                           Ref<EntityStore> entityRef, PlayerRef playerRef,
                           UUID playerUUID, int corner) {
        if (playerUUID == null) {
            context.sendMessage(Message.raw("Could not resolve player identity.").color(Color.RED));
            return;
        }

        TransformComponent transform = entityStore.getComponent(entityRef, TransformComponent.getComponentType());
        if (transform == null) {
            context.sendMessage(Message.raw("Could not get player position.").color(Color.RED));
            return;
        }

        Vector3d pos = transform.getPosition();
        // Flooring snaps to the block the player stands in, rounding toward negative infinity: a
        // player at (10.7, 64.0, -3.2) gives (10, 64, -4), not (10, 64, -3). Calling pos1 or pos2
        // again simply overwrites that corner.
        Vector3d snapped = new Vector3d(Math.floor(pos.x), Math.floor(pos.y), Math.floor(pos.z));

        if (corner == 1) {
            selections1.put(playerUUID, snapped);
            context.sendMessage(Message.raw("Pos1 set to " + formatVector(snapped)).color(Color.GREEN));
        } else {
            selections2.put(playerUUID, snapped);
            context.sendMessage(Message.raw("Pos2 set to " + formatVector(snapped)).color(Color.GREEN));
        }

        // The box is drawn only once this player has both corners, whichever was set first; after
        // that each new pos1 or pos2 redraws it with the updated corner.
        if (selections1.containsKey(playerUUID) && selections2.containsKey(playerUUID)) {
            showSelection(playerRef, selections1.get(playerUUID), selections2.get(playerUUID));
            context.sendMessage(Message.raw("Both corners set. Use /portal --action create --name <name> --command <cmd>")
                .color(Color.YELLOW));
        }
    }

    /**
     * Checks run in order: identity, name and command, both corners, then name uniqueness. Any
     * failure returns before the selection maps change, so the player can retry, for example with
     * a different name, without re-picking corners.
     */
    private void handleCreate(CommandContext context, PlayerRef playerRef, UUID playerUUID,
                              World world, String name, String command) {
        if (playerUUID == null) {
            context.sendMessage(Message.raw("Could not resolve player identity.").color(Color.RED));
            return;
        }
        if (name == null || name.isEmpty() || command == null || command.isEmpty()) {
            context.sendMessage(Message.raw("Usage: /portal --action create --name <portalName> --command <cmd>").color(Color.RED));
            return;
        }

        Vector3d pos1 = selections1.get(playerUUID);
        Vector3d pos2 = selections2.get(playerUUID);
        if (pos1 == null || pos2 == null) {
            context.sendMessage(Message.raw("Set both corners first with /portal --action pos1 and /portal --action pos2").color(Color.RED));
            return;
        }
        // Duplicates are detected by looking the name up in the store, so whether "Gate" and
        // "gate" clash depends on how getPortal matches names.
        if (store.getPortal(name) != null) {
            context.sendMessage(Message.raw("A portal named '" + name + "' already exists.").color(Color.RED));
            return;
        }

        // The portal is bound to the world the player is in when running create, not necessarily
        // the one where the corners were picked.
        String worldName = world.getName();
        Portal portal = new Portal(name, worldName, pos1, pos2, command);
        store.addPortal(portal);
        // Corners are forgotten and the client box erased only after addPortal, so the next portal
        // needs a fresh pos1 and pos2.
        selections1.remove(playerUUID);
        selections2.remove(playerUUID);
        clearSelection(playerRef);

        context.sendMessage(Message.raw("Portal '" + name + "' created in world '" + worldName + "'!").color(Color.GREEN));
        context.sendMessage(Message.raw("  Region: " + formatVector(pos1) + " to " + formatVector(pos2)));
        context.sendMessage(Message.raw("  Command: " + command));
    }

    /**
     * Only the command text changes; region and world stay as they were. The portal fetched from
     * the store is modified and then save is called on the store, so the new command is kept
     * beyond this call.
     */
    private void handleSetCmd(CommandContext context, String name, String command) {
        if (name == null || name.isEmpty() || command == null || command.isEmpty()) {
            context.sendMessage(Message.raw("Usage: /portal --action setcmd --name <portalName> --command <cmd>").color(Color.RED));
            return;
        }
        Portal portal = store.getPortal(name);
        if (portal == null) {
            context.sendMessage(Message.raw("Portal '" + name + "' not found.").color(Color.RED));
            return;
        }
        portal.setCommand(command);
        store.save();
        context.sendMessage(Message.raw("Updated command for portal '" + name + "' to: " + command).color(Color.GREEN));
    }

    /**
     * Found and missing are told apart solely by the boolean that removePortal returns.
     */
    private void handleDelete(CommandContext context, String name) {
        if (name == null || name.isEmpty()) {
            context.sendMessage(Message.raw("Usage: /portal --action delete --name <portalName>").color(Color.RED));
            return;
        }
        if (store.removePortal(name)) {
            context.sendMessage(Message.raw("Portal '" + name + "' deleted.").color(Color.GREEN));
        } else {
            context.sendMessage(Message.raw("Portal '" + name + "' not found.").color(Color.RED));
        }
    }

    /**
     * Asks the store to load again and reports how many portals it now holds; per-player corner
     * picks in this command are left untouched.
     */
    private void handleReload(CommandContext context) {
        store.load();
        context.sendMessage(Message.raw("Reloaded " + store.getPortals().size() + " portals from disk.").color(Color.GREEN));
    }

    /**
     * Corners are dropped only when the player's identity is known, but the erase packet is sent
     * regardless, so this also hides a box drawn by info.
     */
    private void handleClear(CommandContext context, PlayerRef playerRef, UUID playerUUID) {
        if (playerUUID != null) {
            selections1.remove(playerUUID);
            selections2.remove(playerUUID);
        }
        clearSelection(playerRef);
        context.sendMessage(Message.raw("Selection cleared.").color(Color.GREEN));
    }

    private void sendUsage(CommandContext context) {
        context.sendMessage(Message.raw("=== Portal Commands ===").color(Color.GREEN));
        context.sendMessage(Message.raw("  /portal --action list"));
        context.sendMessage(Message.raw("  /portal --action info --name <portalName>"));
        context.sendMessage(Message.raw("  /portal --action pos1"));
        context.sendMessage(Message.raw("  /portal --action pos2"));
        context.sendMessage(Message.raw("  /portal --action create --name <name> --command <cmd>"));
        context.sendMessage(Message.raw("  /portal --action setcmd --name <name> --command <cmd>"));
        context.sendMessage(Message.raw("  /portal --action delete --name <name>"));
        context.sendMessage(Message.raw("  /portal --action reload"));
        context.sendMessage(Message.raw("  /portal --action clear"));
    }

    /**
     * Turns two corners in any order into min and max bounds; each max gets +1 so the far block is
     * fully inside the box. Example: corners (5, 64, 2) and (3, 66, 2) give min (3, 64, 2) and max
     * (6, 67, 3), a 3 by 3 by 1 box of blocks.
     */
    private void showSelection(@Nonnull PlayerRef playerRef, @Nonnull Vector3d corner1, @Nonnull Vector3d corner2) {
        EditorBlocksChange packet = new EditorBlocksChange();
        EditorSelection selection = new EditorSelection();
        // The int cast truncates toward zero, which matches floor for corners from handlePos
        // because they are already whole numbers.
        selection.minX = (int) Math.min(corner1.x, corner2.x);
        selection.minY = (int) Math.min(corner1.y, corner2.y);
        selection.minZ = (int) Math.min(corner1.z, corner2.z);
        selection.maxX = (int) Math.max(corner1.x, corner2.x) + 1;
        selection.maxY = (int) Math.max(corner1.y, corner2.y) + 1;
        selection.maxZ = (int) Math.max(corner1.z, corner2.z) + 1;
        packet.selection = selection;
        // The packet goes only to this player's connection, so other players do not see the box.
        playerRef.getPacketHandler().write(packet);
    }

    private void clearSelection(@Nonnull PlayerRef playerRef) {
        EditorBlocksChange packet = new EditorBlocksChange();
        // A packet whose selection is null is the signal used here to remove the displayed box.
        packet.selection = null;
        playerRef.getPacketHandler().write(packet);
    }

    /**
     * The %.0f format prints each coordinate rounded to a whole number, so a floored corner such
     * as (10.0, 64.0, -4.0) shows as (10, 64, -4).
     */
    private static String formatVector(Vector3d v) {
        return String.format("(%.0f, %.0f, %.0f)", v.x, v.y, v.z);
    }
}
