// Stand-in for the scheduler: a task runs on the server tick it is due.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

/**
 * Tasks run only inside tick; unlike Bukkit, runTaskLater returns no cancellable task.
 */
public class BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    public void runTaskLater(Plugin plugin, Runnable task, long delay) {
        tasks.add(new Task(currentTick + Math.max(1, delay), task));
    }

    public void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.due <= currentTick) {
                tasks.remove(task);
                task.runnable.run();
            }
        }
    }

    private static class Task {
        private final long due;
        private final Runnable runnable;

        private Task(long due, Runnable runnable) {
            this.due = due;
            this.runnable = runnable;
        }
    }
}
