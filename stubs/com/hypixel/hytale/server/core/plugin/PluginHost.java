// Stand-in for the Hytale server API, written from PortalCommand's calls; not Hytale code.
package com.hypixel.hytale.server.core.plugin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hypixel.hytale.math.vector.Vector3d;
import com.hypixel.hytale.server.core.command.system.CommandManager;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.World;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in server's start: loads the plugin that manifest.json names, with its data directory
 * under mods/, then reads console lines until "stop" or the end of input.
 */
public class PluginHost {

    public static void main(String[] args) throws Exception {
        JsonObject manifest = JsonParser.parseReader(new InputStreamReader(
            PluginHost.class.getResourceAsStream("/manifest.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        Path dataDirectory = Path.of("mods", manifest.get("Name").getAsString());
        JavaPlugin plugin = (JavaPlugin) Class.forName(manifest.get("Main").getAsString())
            .getConstructor(JavaPluginInit.class).newInstance(new JavaPluginInit(dataDirectory));
        plugin.setup();
        plugin.start();

        Map<String, PlayerRef> players = new HashMap<>();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = console.readLine()) != null && !line.trim().equals("stop"); ) {
            String[] words = line.trim().split("\\s+");
            try {
                if (words[0].equals("join") && (words.length == 2 || words.length == 3)) {
                    String name = words[1];
                    World world = Universe.get().getWorlds().computeIfAbsent(words.length == 3 ? words[2] : "default", World::new);
                    players.put(name, world.addPlayer(name, received -> System.out.println("[" + name + "] " + received)));
                } else if (words[0].equals("op") && words.length == 2 && players.containsKey(words[1])) {
                    players.get(words[1]).setOperator(true);
                } else if (words[0].equals("move") && words.length == 5 && players.containsKey(words[1])) {
                    PlayerRef player = players.get(words[1]);
                    player.getReference().getStore().getComponent(player.getReference(), TransformComponent.getComponentType())
                        .setPosition(new Vector3d(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])));
                } else if (words.length > 1 && players.containsKey(words[0])) {
                    CommandManager.get().handleCommand(players.get(words[0]), line.trim().substring(words[0].length())).join();
                } else if (!words[0].isEmpty()) {
                    System.out.println("Console: join NAME [WORLD] | op NAME | move NAME X Y Z | NAME /command args... | stop");
                }
            } catch (Exception e) {
                System.out.println("Console: " + e);
            }
        }
        plugin.shutdown();
        System.exit(0);
    }
}
