// Stand-in for the Bukkit API; not Bukkit's code.
package org.bukkit.command;

import java.util.List;

/** Completes a command's last argument. */
public interface TabCompleter {

    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
