// Stand-in for the game server and its API, which no registry serves: it loads the plug-in,
// ticks its tasks and takes joins and commands as lines on standard input.
package org.bukkit

import java.io.File
import java.lang.reflect.Method
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import org.bukkit.command.TabCompleter
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.plugin.java.JavaPlugin
import org.bukkit.scheduler.BukkitRunnable
import org.yaml.snakeyaml.Yaml

object Bukkit {
    lateinit var server: Server

    /**
     * Only an exact, case-blind name matches here. Bukkit's getPlayer also falls back to the
     * online player whose name starts with the given text.
     */
    fun getPlayer(name: String) = server.players[name.lowercase()]

    fun getOnlinePlayers() = server.players.values
}

class PluginManager {
    private val handlers = mutableListOf<Pair<Listener, Method>>()

    fun registerEvents(listener: Listener, plugin: JavaPlugin) {
        handlers += listener.javaClass.methods.filter { it.isAnnotationPresent(EventHandler::class.java) }
            .map { listener to it }
    }

    fun callEvent(event: Any) = handlers.filter { it.second.parameterTypes[0].isInstance(event) }
        .forEach { (listener, method) -> method.invoke(listener, event) }
}

/** Loads the plug-in that plugin.yml names, with its data folder under [root]. */
class Server(root: File, var out: (String) -> Unit = ::println) {
    val pluginManager = PluginManager()
    val players = mutableMapOf<String, Player>()
    private val ops = mutableSetOf<String>()
    private val tasks = mutableListOf<BukkitRunnable>()
    private var ticks = 0L
    private val description: Map<String, Any?> = javaClass.classLoader.getResourceAsStream("plugin.yml").use(Yaml()::load)
    val plugin = Class.forName(description["main"] as String).getDeclaredConstructor().newInstance() as JavaPlugin

    val console = object : CommandSender {
        override val name = "CONSOLE"
        override fun sendMessage(message: String) = out(message)
        override fun hasPermission(name: String) = true
    }

    init {
        Bukkit.server = this
        plugin.server = this
        plugin.dataFolder = File(root, "plugins/${description["name"]}")
        plugin.onEnable()
    }

    /**
     * In this stub, a permission is granted only by the plugin.yml defaults true and op, and a
     * name that plugin.yml does not list gives false. Bukkit lets ops have an unregistered
     * permission.
     */
    fun hasPermission(player: Player, name: String): Boolean {
        val default = ((description["permissions"] as Map<*, *>)[name] as? Map<*, *>)?.get("default").toString()
        return default == "true" || default == "op" && player.name.lowercase() in ops
    }

    fun schedule(task: BukkitRunnable, delay: Long) {
        task.next = ticks + maxOf(delay, 1)
        tasks += task
    }

    fun tick() {
        ticks++
        for (task in tasks.toList()) if (!task.cancelled && task.next <= ticks) {
            task.run()
            task.next += task.period
        }
        tasks.removeAll { it.cancelled }
    }

    fun join(name: String) = Player(name, this).also {
        players[name.lowercase()] = it
        pluginManager.callEvent(PlayerJoinEvent(it))
    }

    // Splits a typed command as a server does; null when plugin.yml names no such command.
    private fun split(line: String) =
        line.removePrefix("/").split(" ").takeIf { it[0].lowercase() in description["commands"] as Map<*, *> }

    fun command(sender: CommandSender, line: String) {
        val args = split(line) ?: return sender.sendMessage("Unknown command")
        // The result of onCommand is dropped here, whereas Bukkit sends plugin.yml's usage text to
        // the sender when onCommand returns false.
        plugin.onCommand(sender, Command(args[0].lowercase()), args[0], args.drop(1).toTypedArray())
    }

    fun complete(sender: CommandSender, line: String) = split(line)?.let {
        (plugin as TabCompleter).onTabComplete(sender, Command(it[0].lowercase()), it[0], it.drop(1).toTypedArray())
    }

    /** Runs one typed line; the README lists the actions. */
    fun handle(line: String) {
        val action = line.substringBefore(" ")
        val rest = line.substringAfter(" ", "")
        val player = players[(if (action in setOf("quit", "scale", "tab")) rest else action).substringBefore(" ").lowercase()]
        when {
            action.startsWith("/") -> command(console, line)
            action == "join" -> join(rest)
            action == "op" -> ops += rest.lowercase()
            player == null -> out("Unknown player or action: $line")
            action == "quit" -> players.values.remove(player).also { player.isOnline = false }
            action == "scale" -> out("${player.name}: scale ${player.scale.baseValue}")
            action == "tab" -> out(complete(player, rest.substringAfter(" ")).orEmpty().toString())
            else -> command(player, rest)
        }
    }
}

fun main() {
    val server = Server(File("."))
    val lines = LinkedBlockingQueue<String>()
    thread(isDaemon = true) {
        generateSequence(::readLine).forEach(lines::put)
        lines.put("stop")
    }
    var next = System.currentTimeMillis()
    while (true) {
        when (val line = lines.poll(next - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) {
            null -> server.tick().also { next += 50 }
            "stop" -> return
            else -> server.handle(line)
        }
    }
}
