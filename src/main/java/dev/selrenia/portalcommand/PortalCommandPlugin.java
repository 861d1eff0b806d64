/*
 * Connects the plugin's parts at each lifecycle step: setup loads the saved portals into a single
 * PortalStore and passes that same store to both the detector and the /portal command, so portal
 * edits made through the command show up in the next detection pass. start begins the periodic
 * scan and shutdown stops it.
 */
package dev.selrenia.portalcommand;

import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;

import dev.selrenia.portalcommand.commands.PortalCommand;

import javax.annotation.Nonnull;

/**
 * Portal detection plugin.
 * Admins define portals as AABB regions with a command each.
 * When players enter a portal, the command is executed as them.
 */
public class PortalCommandPlugin extends JavaPlugin {

    private PortalStore store;
    private PortalDetector detector;

    public PortalCommandPlugin(@Nonnull JavaPluginInit init) {
        super(init);
        this.getLogger().atInfo().log("PortalCommand loading...");
    }

    @Override
    protected void setup() {
        store = new PortalStore(this.getDataDirectory(), this.getLogger());
        store.load();

        // Built after load so it reads the populated store; start() and shutdown() dereference
        // detector, so they depend on setup() having run first.
        detector = new PortalDetector(store, this.getLogger());

        this.getCommandRegistry().registerCommand(new PortalCommand(store, this.getLogger()));
        this.getLogger().atInfo().log("PortalCommand: Registered /portal command, loaded %d portals", store.getPortals().size());
    }

    @Override
    protected void start() {
        detector.start();
        this.getLogger().atInfo().log("PortalCommand enabled!");
    }

    @Override
    protected void shutdown() {
        detector.stop();
        this.getLogger().atInfo().log("PortalCommand disabled!");
    }
}
