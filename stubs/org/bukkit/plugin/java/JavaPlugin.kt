// Stand-in for the game server's API, which no registry serves.
package org.bukkit.plugin.java

import java.io.File
import org.bukkit.Server
import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import org.bukkit.configuration.file.FileConfiguration
import org.bukkit.configuration.file.YamlConfiguration

abstract class JavaPlugin {
    lateinit var server: Server
    lateinit var dataFolder: File
    val config: FileConfiguration by lazy { YamlConfiguration.loadConfiguration(File(dataFolder, "config.yml")) }

    open fun onEnable() {}

    open fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<String>) = false

    fun saveDefaultConfig() {
        if (!File(dataFolder, "config.yml").exists()) saveResource("config.yml", false)
    }

    // Copies a resource of the plug-in into its data folder; fails when there is none.
    fun saveResource(path: String, replace: Boolean) {
        val input = javaClass.classLoader.getResourceAsStream(path)
            ?: throw IllegalArgumentException("No resource $path in the plug-in")
        val file = File(dataFolder, path)
        file.parentFile.mkdirs()
        input.use { if (replace || !file.exists()) file.outputStream().use(it::copyTo) }
    }
}
