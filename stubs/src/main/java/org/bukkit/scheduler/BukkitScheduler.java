// Stand-in for the Bukkit API; not Bukkit's code.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.java.JavaPlugin;

/** Runs tasks on the server thread after a number of ticks. */
public final class BukkitScheduler {

    private record Task(long due, Runnable run) {
    }

    private final List<Task> tasks = new ArrayList<>();
    private long tick;

    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        tasks.add(new Task(tick + Math.max(1L, delay), task));
    }

    /** One tick (50 ms on a running server): runs the tasks that are due. */
    public void tick() {
        tick++;
        List<Task> due = new ArrayList<>();
        tasks.removeIf(task -> task.due <= tick && due.add(task));
        for (Task task : due) {
            try {
                task.run.run();
            } catch (RuntimeException ex) {
                Logger.getLogger("Server").log(Level.WARNING, "A scheduled task failed", ex);
            }
        }
    }
}
