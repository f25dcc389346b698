// Stand-in for the Bukkit API; not Bukkit's code.
package org.bukkit.configuration.file;

import org.bukkit.configuration.MemoryConfiguration;

/** A configuration read from and written to a file. */
public abstract class FileConfiguration extends MemoryConfiguration {
}
