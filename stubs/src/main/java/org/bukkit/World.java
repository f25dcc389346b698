// Stand-in for the Bukkit API; not Bukkit's code.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

/** The one world: it keeps what is dropped in it. */
public final class World {

    private final List<ItemStack> dropped = new ArrayList<>();

    public void dropItemNaturally(Location at, ItemStack item) {
        dropped.add(item.clone());
        System.out.println("[world] dropped " + ChatColor.stripColor(item.toString()) + " at " + at);
    }

    /** Everything dropped so far, oldest first. */
    public List<ItemStack> getDropped() {
        return dropped;
    }
}
