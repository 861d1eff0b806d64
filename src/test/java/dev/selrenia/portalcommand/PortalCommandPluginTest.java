/*
 * Drives PortalCommandPlugin end to end by running /portal lines through CommandManager as players
 * joined into worlds, then checks the chat replies, outline packets and the saved portals.json.
 * Before each test the universe's worlds are emptied, a fresh plugin is loaded over a temporary
 * data directory, and Steve joins "default" as an operator; after each test the plugin is shut
 * down. run() returns only the messages that reached Steve during one command, and text() joins
 * them into one string for comparison. Players are moved by swapping the position on their
 * TransformComponent, and tests that need the plugin to notice a move wait with Thread.sleep or
 * poll an inbox.
 */
package dev.selrenia.portalcommand;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hypixel.hytale.math.vector.Vector3d;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandManager;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.World;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One test per job of PortalCommand, then the rules they rest on; all run through the plugin
 * as the stand-in server loads it, with players joined into worlds.
 */
class PortalCommandPluginTest {
    /**
     * The list header when exactly one portal exists; seeing it in a player's inbox shows that the
     * door's command ran as that player.
     */
    private static final String PORTAL_LIST_HEADER = "=== Portals (1) ===";

    /**
     * JUnit gives each test its own empty directory, so saved portals never leak between tests;
     * the restart test reloads within one test.
     */
    @TempDir
    Path dataDirectory;

    /**
     * Keyed by username, so a player who joins again under the same name keeps one inbox;
     * concurrent collections let other threads append while the test reads.
     */
    private final Map<String, List<Object>> inboxes = new ConcurrentHashMap<>();
    private PortalCommandPlugin plugin;
    private PlayerRef steve;

    @BeforeEach
    void startServer() {
        // Worlds live in the Universe singleton, so without this the players from earlier tests
        // would still be in them.
        Universe.get().getWorlds().clear();
        plugin = load();
        steve = join("Steve", "default");
        // The command generates its permission, so AbstractPlayerCommand refuses non-operators
        // before the plugin sees the line.
        steve.setOperator(true);
    }

    @AfterEach
    void stopServer() {
        // After a restart test this stops the plugin that was loaded last, since the field was
        // replaced.
        plugin.shutdown();
    }

    // Job 1
    @Test
    void setupRegistersPortalAndShutdownStopsDetection() throws Exception {
        assertTrue(text(run("/portal")).contains("=== Portal Commands ==="));
        createDoor();
        // After shutdown, Alex stands in the door's only block for 700 ms; an empty inbox shows
        // that detection stopped.
        plugin.shutdown();
        PlayerRef alex = join("Alex", "default");
        move(alex, 5.3, 64, 0.8);
        Thread.sleep(700);
        assertTrue(inbox("Alex").isEmpty());
    }

    // Job 2
    @Test
    void usageWithoutActionAndUnknownActionAnsweredInRed() {
        assertTrue(text(run("/portal")).contains("/portal --action create --name <name> --command <cmd>"));
        List<Object> out = run("/portal --action fly");
        assertEquals("Unknown action: fly", out.get(0).toString());
        assertEquals(Color.RED, ((Message) out.get(0)).getColor());
        assertTrue(text(out).contains("=== Portal Commands ==="));
    }

    // Job 3
    @Test
    void listShowsEachPortalWithWorldAndCommand() {
        assertEquals("No portals defined.", text(run("/portal --action list")));
        createGate();
        assertTrue(text(run("/portal --action list")).contains("gate [default] -> say hi"));
    }

    // Job 4
    @Test
    void infoShowsPortalAndOutlinesIt() {
        createGate();
        // Asking for GATE finds "gate", so the lookup ignores case.
        String info = text(run("/portal --action info --name GATE"));
        assertTrue(info.contains("World: default\n  Corner1: (2, 64, 3)\n  Corner2: (4, 66, 3)\n  Command: say hi"));
        // The outline's max is corner2 plus one on each axis: (4, 66, 3) gives (5, 67, 4).
        assertTrue(info.contains("Selection (2, 64, 3) to (5, 67, 4)"));
        assertRed(run("/portal --action info"), "Usage: /portal --action info --name <portalName>");
    }

    // Job 5, with the corners snapped to the block stood in
    @Test
    void posSetsCornersAtTheBlockAndOutlinesBoth() {
        // Corners are the block stood in: x 2.5, y 64, z 3.5 gives (2, 64, 3).
        move(steve, 2.5, 64, 3.5);
        assertEquals("Pos1 set to (2, 64, 3)", text(run("/portal --action pos1")));
        // Flooring gives -0.5 to -1, 66.9 to 66 and 3.9 to 3; the outline takes the min of both
        // corners, (-1, 64, 3), and the max plus one, (2, 66, 3) to (3, 67, 4).
        move(steve, -0.5, 66.9, 3.9);
        String pos2 = text(run("/portal --action pos2"));
        assertTrue(pos2.startsWith("Pos2 set to (-1, 66, 3)\nSelection (-1, 64, 3) to (3, 67, 4)\nBoth corners set."));
    }

    // Job 6
    @Test
    void createMakesPortalInPlayersWorldAndSavesIt() throws Exception {
        // Steve joins again in "nether" and the field is replaced, so run() acts from that world
        // while the inbox stays the same.
        steve = join("Steve", "nether");
        steve.setOperator(true);
        String created = createGate();
        assertTrue(created.contains("Portal 'gate' created in world 'nether'!"));
        String saved = Files.readString(dataDirectory.resolve("portals.json"));
        assertTrue(saved.contains("\"world\": \"nether\"") && saved.contains("\"command\": \"say hi\""));
    }

    // Job 7
    @Test
    void setcmdChangesCommandAndSavesIt() throws Exception {
        createGate();
        assertEquals("Updated command for portal 'gate' to: warp spawn",
            text(run("/portal --action setcmd --name gate --command \"warp spawn\"")));
        PlayerRef bob = join("Bob", "default");
        // Bob is not an operator, so he is refused and the file must still hold the earlier
        // command.
        CommandManager.get().handleCommand(bob, "/portal --action setcmd --name gate --command \"warp home\"").join();
        assertRed(inbox("Bob"), "You do not have permission to use /portal.");
        assertTrue(Files.readString(dataDirectory.resolve("portals.json")).contains("\"command\": \"warp spawn\""));
    }

    // Job 8
    @Test
    void deleteRemovesPortalAndSaves() throws Exception {
        createGate();
        assertEquals("Portal 'gate' deleted.", text(run("/portal --action delete --name gate")));
        assertFalse(Files.readString(dataDirectory.resolve("portals.json")).contains("gate"));
        assertEquals("No portals defined.", text(run("/portal --action list")));
    }

    // Job 9
    @Test
    void reloadReadsHandEditedFile() throws Exception {
        createGate();
        Path file = dataDirectory.resolve("portals.json");
        // Edits the file behind the plugin's back; only reload can make the change visible.
        Files.writeString(file, Files.readString(file).replace("say hi", "say edited"));
        assertEquals("Reloaded 1 portals from disk.", text(run("/portal --action reload")));
        assertTrue(text(run("/portal --action list")).contains("gate [default] -> say edited"));
    }

    // Job 10
    @Test
    void clearForgetsCornersAndClearsOutline() {
        run("/portal --action pos1");
        run("/portal --action pos2");
        // The first line is the packet with no selection, written through the packet handler into
        // the same inbox; the second is the chat reply.
        assertEquals("Selection cleared\nSelection cleared.", text(run("/portal --action clear")));
        assertRed(run("/portal --action create --name gate --command \"say hi\""),
            "Set both corners first with /portal --action pos1 and /portal --action pos2");
    }

    // Job 11, through a portal one block thick
    @Test
    void enteringPortalRunsItsCommandAsThatPlayer() throws Exception {
        createDoor();
        PlayerRef alex = join("Alex", "default");
        alex.setOperator(true);
        move(alex, 5.3, 64.0, 0.8);
        // Polls every 50 ms, for up to 3 s, until the list header reaches Alex.
        for (int waited = 0; !text(inbox("Alex")).contains(PORTAL_LIST_HEADER) && waited < 3000; waited += 50) {
            Thread.sleep(50);
        }
        // Alex is an operator so that the door's "portal --action list" can run as him.
        assertTrue(text(inbox("Alex")).contains("door [default] -> portal --action list"));
    }

    // Job 12
    @Test
    void savedPortalsAreThereAfterRestart() {
        createGate();
        run("/portal --action setcmd --name gate --command \"warp spawn\"");
        plugin.shutdown();
        // A fresh plugin over the same directory must read back both the portal and its changed
        // command.
        plugin = load();
        assertTrue(text(run("/portal --action list")).contains("gate [default] -> warp spawn"));
    }

    @Test
    void createRefusedWithoutCornersNameOrCommandOrForTakenName() {
        // With only pos1 set, create is refused before the name and command are checked.
        run("/portal --action pos1");
        assertRed(run("/portal --action create --name gate --command \"say hi\""),
            "Set both corners first with /portal --action pos1 and /portal --action pos2");
        run("/portal --action pos2");
        String usage = "Usage: /portal --action create --name <portalName> --command <cmd>";
        assertRed(run("/portal --action create --command \"say hi\""), usage);
        assertRed(run("/portal --action create --name gate"), usage);
        createGate();
        // Sets corners again at (20, 64, 20) so that the refusal comes from the taken name rather
        // than from missing corners.
        run("/portal --action pos1");
        run("/portal --action pos2");
        assertRed(run("/portal --action create --name GATE --command other"), "A portal named 'GATE' already exists.");
        // The list shows only the original portal, so the refused create left nothing behind.
        assertEquals(PORTAL_LIST_HEADER + "\n  gate [default] -> say hi", text(run("/portal --action list")));
    }

    @Test
    void unknownPortalAnsweredForInfoSetcmdAndDelete() {
        assertRed(run("/portal --action info --name nope"), "Portal 'nope' not found.");
        assertRed(run("/portal --action setcmd --name nope --command x"), "Portal 'nope' not found.");
        assertRed(run("/portal --action delete --name nope"), "Portal 'nope' not found.");
    }

    @Test
    void portalFiresOncePerEntryNotWithinCooldownAndOnlyInItsWorld() throws Exception {
        createDoor();
        PlayerRef alex = join("Alex", "default");
        alex.setOperator(true);
        PlayerRef bob = join("Bob", "default");
        PlayerRef nate = join("Nate", "nether");
        move(alex, 5.3, 64.0, 0.8);
        // Bob at x 6.0 is in block (6, 64, 0), just outside the door, and Nate stands at the
        // door's coordinates but in another world.
        move(bob, 6.0, 64, 0.5);
        move(nate, 5.3, 64.0, 0.8);
        // Alex stays inside for 1.2 s; the command must not repeat while he remains in the portal.
        Thread.sleep(1200);
        move(alex, 20, 64, 20);
        Thread.sleep(600);
        // Alex re-enters 600 ms after leaving, which must fall within the cooldown, so the count
        // stays at one.
        move(alex, 5.5, 64.5, 0.5);
        Thread.sleep(600);
        // Each run of the door's command sends one header, so counting headers counts firings.
        assertEquals(1, inbox("Alex").stream().filter(m -> m.toString().equals(PORTAL_LIST_HEADER)).count());
        // Nate is not an operator, so even a firing for him would leave a refusal in his inbox and
        // fail this check.
        assertTrue(inbox("Bob").isEmpty() && inbox("Nate").isEmpty());
    }

    @Test
    void malformedFileIsLoggedAndLeavesNoPortals() throws Exception {
        createGate();
        // Truncated JSON that cannot be parsed.
        Files.writeString(dataDirectory.resolve("portals.json"), "{ \"portals\": [ { \"name\": ");
        PrintStream console = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The plugin's logger prints to System.out, so stdout is captured for the duration of the
        // reload.
        System.setOut(new PrintStream(log, true));
        try {
            run("/portal --action reload");
        } finally {
            // Restored in finally, so a failing reload does not leave later output captured.
            System.setOut(console);
        }
        assertTrue(log.toString().contains("[WARN] PortalCommand: Failed to load portals.json"));
        // A failed load leaves no portals rather than keeping the gate that was loaded before.
        assertEquals("No portals defined.", text(run("/portal --action list")));
    }

    private PortalCommandPlugin load() {
        // Follows the host's order: construct with the data directory, then setup, then start.
        PortalCommandPlugin loaded = new PortalCommandPlugin(new JavaPluginInit(dataDirectory));
        loaded.setup();
        loaded.start();
        return loaded;
    }

    private PlayerRef join(@Nonnull String name, @Nonnull String world) {
        // The first join to a world name creates that world; the player's client appends every
        // message and packet to the inbox under its name.
        return Universe.get().getWorlds().computeIfAbsent(world, World::new).addPlayer(name, inbox(name)::add);
    }

    private List<Object> inbox(@Nonnull String name) {
        return inboxes.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>());
    }

    private static void move(@Nonnull PlayerRef player, double x, double y, double z) {
        // Replaces the Vector3d held by the component; the plugin sees the new position the next
        // time it reads it.
        player.getReference().getStore().getComponent(player.getReference(), TransformComponent.getComponentType())
            .setPosition(new Vector3d(x, y, z));
    }

    /** Runs a line as Steve and returns what reached him meanwhile. */
    private List<Object> run(@Nonnull String line) {
        List<Object> inbox = inbox(steve.getUsername());
        int before = inbox.size();
        // join() waits until the command has run on the world's executor, so every reply is
        // already in the inbox.
        CommandManager.get().handleCommand(steve, line).join();
        // subList is a view of the live inbox, so it is copied before later messages can arrive.
        return new ArrayList<>(inbox.subList(before, inbox.size()));
    }

    /** Steve selects (2, 64, 3) to (4, 66, 3), steps out and creates "gate" running "say hi". */
    private String createGate() {
        // (2.5, 64, 3.5) gives corner (2, 64, 3) and (4.2, 66, 3.9) gives (4, 66, 3), a wall three
        // blocks wide and three high.
        move(steve, 2.5, 64, 3.5);
        run("/portal --action pos1");
        move(steve, 4.2, 66, 3.9);
        run("/portal --action pos2");
        // Steve steps out before creating so that he is not standing inside the new portal.
        move(steve, 20, 64, 20);
        return text(run("/portal --action create --name gate --command \"say hi\""));
    }

    /** Steve makes a one-block portal "door" at (5, 64, 0) that lists the portals. */
    private void createDoor() {
        // Both corners are the same block, (5, 64, 0), which makes the portal one block thick.
        move(steve, 5.5, 64, 0.5);
        run("/portal --action pos1");
        run("/portal --action pos2");
        move(steve, 20, 64, 20);
        run("/portal --action create --name door --command \"portal --action list\"");
    }

    private static void assertRed(@Nonnull List<Object> out, @Nonnull String expected) {
        assertEquals(expected, text(out));
        // Only the first message's color is checked; later lines, such as the help, may differ.
        assertEquals(Color.RED, ((Message) out.get(0)).getColor());
    }

    private static String text(@Nonnull List<Object> out) {
        // Joins with newlines; an empty list gives an empty string.
        return out.stream().map(Object::toString).collect(Collectors.joining("\n"));
    }
}
