// Stand-in for the Bukkit API; not Bukkit's code.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** A player has joined the server. */
public final class PlayerJoinEvent {

    private final Player player;

    public PlayerJoinEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
