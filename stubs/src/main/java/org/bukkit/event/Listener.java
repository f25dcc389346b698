// Stand-in for the Bukkit API; not Bukkit's code.
package org.bukkit.event;

/** A holder of {@link EventHandler} methods. */
public interface Listener {
}
