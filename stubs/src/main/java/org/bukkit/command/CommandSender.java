// Stand-in for the Bukkit API; not Bukkit's code.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;

/** Whoever types a command: a player or the console. Keeps and prints what it is sent. */
public abstract class CommandSender {

    private final String name;
    private final List<String> messages = new ArrayList<>();

    protected CommandSender(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void sendMessage(String message) {
        // Unlike Bukkit, this stub also keeps the message and prints it to standard output.
        messages.add(message);
        System.out.println("[" + name + "] " + ChatColor.stripColor(message));
    }

    public abstract boolean hasPermission(String permission);

    /** Everything this sender was sent, oldest first. */
    public List<String> getMessages() {
        return messages;
    }
}
