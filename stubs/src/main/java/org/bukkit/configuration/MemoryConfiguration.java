// Stand-in for the Bukkit API; not Bukkit's code.
package org.bukkit.configuration;

/** A configuration that lives only in memory. */
public class MemoryConfiguration extends ConfigurationSection {
}
