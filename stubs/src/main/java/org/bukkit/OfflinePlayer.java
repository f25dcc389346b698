// Stand-in for the Bukkit API; not Bukkit's code.
package org.bukkit;

import java.util.UUID;

/** A player known by name, online or not. */
public interface OfflinePlayer {

    UUID getUniqueId();

    boolean hasPlayedBefore();

    boolean isOnline();
}
