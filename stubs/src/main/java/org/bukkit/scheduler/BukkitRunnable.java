// Stand-in for the Bukkit server API (stubs/): a task a plug-in hands to the scheduler.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {

    public void runTaskAsynchronously(Plugin plugin) {
        Bukkit.getServer().getScheduler().schedule(this, 0, 0);
    }

    public void runTask(Plugin plugin) {
        Bukkit.getServer().getScheduler().schedule(this, 0, 0);
    }

    public void runTaskLater(Plugin plugin, long delay) {
        Bukkit.getServer().getScheduler().schedule(this, delay, 0);
    }

    public void runTaskTimerAsynchronously(Plugin plugin, long delay, long period) {
        Bukkit.getServer().getScheduler().schedule(this, delay, period);
    }
}
