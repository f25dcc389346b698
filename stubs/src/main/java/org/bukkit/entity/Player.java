// Stand-in for the Bukkit API; not Bukkit's code.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

/** A player of the stand-in server, standing at the spawn point with a 36-slot inventory. */
public final class Player extends CommandSender implements OfflinePlayer {

    private final Server server;
    private final PlayerInventory inventory = new PlayerInventory();
    private boolean online;
    private boolean played;
    private boolean op;

    public Player(Server server, String name) {
        super(name);
        this.server = server;
    }

    /** The offline-mode UUID, made from the name, so it is the same after a restart. */
    @Override
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + getName()).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean hasPlayedBefore() {
        return played;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    /** A join marks the player as having played. */
    public void setOnline(boolean online) {
        this.online = online;
        played |= online;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean hasPermission(String permission) {
        return server.isPermitted(op, permission);
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public Location getLocation() {
        return new Location(0.5, 64, 0.5);
    }

    public World getWorld() {
        return server.getWorld();
    }
}
