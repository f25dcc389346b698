// Stand-in for the Bukkit API; not Bukkit's code.
package org.bukkit.command;

/** A command that the server knows. */
public abstract class Command {
}
