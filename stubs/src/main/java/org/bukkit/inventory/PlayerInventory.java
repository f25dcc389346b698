// Stand-in for the Bukkit API; not Bukkit's code.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

/** A player's 36 slots, each holding a stack of up to 64. */
public final class PlayerInventory {

    private static final int MAX_STACK = 64;

    private final ItemStack[] slots = new ItemStack[36];

    /**
     * Adds the items, topping up similar stacks before using empty slots.
     * Returns what did not fit, by the index of its argument.
     */
    public Map<Integer, ItemStack> addItem(ItemStack... items) {
        Map<Integer, ItemStack> leftovers = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int rest = items[i].getAmount();
            for (ItemStack slot : slots) {
                if (rest > 0 && slot != null && slot.isSimilar(items[i])) {
                    int moved = Math.min(rest, MAX_STACK - slot.getAmount());
                    slot.setAmount(slot.getAmount() + moved);
                    rest -= moved;
                }
            }
            for (int s = 0; s < slots.length && rest > 0; s++) {
                if (slots[s] == null) {
                    slots[s] = items[i].clone();
                    slots[s].setAmount(Math.min(rest, MAX_STACK));
                    rest -= slots[s].getAmount();
                }
            }
            if (rest > 0) {
                ItemStack left = items[i].clone();
                left.setAmount(rest);
                leftovers.put(i, left);
            }
        }
        return leftovers;
    }

    /** The slots; an empty one is null. */
    public ItemStack[] getContents() {
        return slots.clone();
    }
}
