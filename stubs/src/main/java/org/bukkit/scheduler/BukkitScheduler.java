// Stand-in for the Bukkit server API (stubs/): tasks run by server ticks, all on the caller's thread.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;

public class BukkitScheduler {
    private static class Task {
        Runnable runnable;
        long due;
        long period;
    }

    private final List<Task> tasks = new ArrayList<>();
    private long tick;

    /**
     * Runs after delay ticks, then every period ticks when period is above 0.
     */
    public void schedule(Runnable runnable, long delay, long period) {
        Task task = new Task();
        task.runnable = runnable;
        task.due = tick + delay;
        task.period = period;
        tasks.add(task);
    }

    /**
     * Ticks on, running every task that falls due, until no one-off task is left waiting; a task
     * that throws is logged, as the server does.
     */
    public void runDueTasks() {
        do {
            tick++;
            for (Task task : new ArrayList<>(tasks)) {
                if (task.due > tick) {
                    continue;
                }
                if (task.period > 0) {
                    task.due = tick + task.period;
                } else {
                    tasks.remove(task);
                }
                try {
                    task.runnable.run();
                } catch (RuntimeException e) {
                    Bukkit.getLogger().log(Level.SEVERE, "A task threw", e);
                }
            }
        } while (tasks.stream().anyMatch(task -> task.period <= 0));
    }

    public void cancelTasks() {
        tasks.clear();
    }
}
