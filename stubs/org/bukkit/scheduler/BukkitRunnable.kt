// Stand-in for the game server's API, which no registry serves.
package org.bukkit.scheduler

import org.bukkit.plugin.java.JavaPlugin

interface BukkitTask {
    fun cancel()
}

abstract class BukkitRunnable : Runnable, BukkitTask {
    internal var cancelled = false
    internal var next = 0L
    internal var period = 1L

    override fun cancel() {
        cancelled = true
    }

    /**
     * A second call schedules the task again here; Bukkit throws IllegalStateException.
     */
    fun runTaskTimer(plugin: JavaPlugin, delay: Long, period: Long): BukkitTask {
        this.period = period
        plugin.server.schedule(this, delay)
        return this
    }
}
