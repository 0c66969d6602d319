/*
 * Lets players change their scale through /size and /setsize, animating the SCALE attribute toward
 * a clamped target and keeping the final value in data.yml. onEnable must run first: it loads the
 * data file into the in-memory sizes map that getSize serves to the join listener. Commands parse
 * and clamp the number, then hand it to setSizeAnimated, which runs one repeating task per player,
 * tracked in activeTasks. Only an animation that reaches its target calls savePlayer, so a
 * cancelled or abandoned animation stores nothing.
 */
package org.Pelrofen.sizePlugin

import java.io.File
import java.util.UUID

import org.bukkit.Bukkit
import org.bukkit.attribute.Attribute
import org.bukkit.attribute.AttributeInstance
import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import org.bukkit.command.TabCompleter
import org.bukkit.configuration.file.FileConfiguration
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.entity.Player
import org.bukkit.plugin.java.JavaPlugin
import org.bukkit.scheduler.BukkitRunnable
import org.bukkit.scheduler.BukkitTask

class SizePlugin : JavaPlugin(), TabCompleter {

    /**
     * Saved sizes keyed by player UUID, filled by loadData, updated by savePlayer and read by
     * getSize.
     */
    private val sizes = mutableMapOf<UUID, Double>()
    /**
     * Holds at most one running animation per player; a new animation cancels and replaces the
     * entry, and a finished or abandoned task removes itself.
     */
    internal val activeTasks = mutableMapOf<UUID, BukkitTask>()
    private lateinit var dataFile: File
    private lateinit var dataConfig: FileConfiguration

    override fun onEnable() {
        saveDefaultConfig()
        // If the file is missing, the bundled data.yml is copied out first, then the file is
        // loaded and its sizes read into the map.
        dataFile = File(dataFolder, "data.yml")
        if (!dataFile.exists()) {
            dataFile.parentFile.mkdirs()
            saveResource("data.yml", false)
        }
        dataConfig = YamlConfiguration.loadConfiguration(dataFile)
        loadData()
        // Регистрация событий для восстановления размера при входе
        server.pluginManager.registerEvents(PlayerListener(this), this)
    }

    // ── Плавное изменение размера ──────────────────────────

    fun setSizeAnimated(player: Player, target: Double) {
        val attr: AttributeInstance = player.getAttribute(
            Attribute.SCALE
        ) ?: return

        // Scale change per tick, read from config each time an animation starts.
        val speed = config.getDouble("animation-speed", 0.05)

        // Отменяем предыдущую анимацию для этого игрока если она идёт
        activeTasks[player.uniqueId]?.cancel()

        val task = object : BukkitRunnable() {
            override fun run() {
                // A player who leaves mid-animation stops the task without any save.
                if (!player.isOnline) {
                    activeTasks.remove(player.uniqueId)
                    cancel()
                    return
                }
                // Steps by speed once per tick until within one step, then snaps exactly to the
                // target; from 1.0 toward 1.5 at 0.05 it climbs to about 1.45, then snaps to 1.5
                // and saves only then.
                val current = attr.baseValue
                val diff = target - current
                if (Math.abs(diff) <= speed) {
                    attr.baseValue = target
                    savePlayer(player.uniqueId, target)
                    activeTasks.remove(player.uniqueId)
                    cancel()
                } else {
                    attr.baseValue = current + if (diff > 0) speed else -speed
                }
            }
        }.runTaskTimer(this, 0L, 1L)
        // Stored after scheduling so the next call for this player can cancel this task.
        activeTasks[player.uniqueId] = task
    }

    // ── Команды ────────────────────────────────────────────

    override fun onCommand(
        sender: CommandSender,
        command: Command,
        label: String,
        args: Array<String>
    ): Boolean {
        // Bounds are read on every command; out-of-range input is clamped, not rejected, so /size
        // 5 with the default max becomes 2.0.
        val min = config.getDouble("min-size", 0.8)
        val max = config.getDouble("max-size", 2.0)

        // ── /size ──────────────────────────────────────────
        if (command.name.equals("size", true)) {
            if (sender !is Player) {
                sender.sendMessage("§cЭта команда только для игроков!")
                return true
            }
            if (!sender.hasPermission("size.use")) {
                sender.sendMessage("§cУ вас нет прав!")
                return true
            }
            if (args.isEmpty()) {
                sender.sendMessage("§cИспользование: /size <размер>")
                return true
            }
            // The run block returns from onCommand itself, so non-numeric input ends the command
            // after the message.
            val size = args[0].toDoubleOrNull() ?: run {
                sender.sendMessage("§cУкажите корректное число!")
                return true
            }
            val clamped = size.coerceIn(min, max)
            setSizeAnimated(sender, clamped)
            sender.sendMessage("§aВаш размер изменён на: $clamped")
            return true
        }

        // ── /setsize ───────────────────────────────────────
        if (command.name.equals("setsize", true)) {
            if (!sender.hasPermission("size.others")) {
                sender.sendMessage("§cУ вас нет прав!")
                return true
            }
            if (args.size < 2) {
                sender.sendMessage("§cИспользование: /setsize <ник> <размер>")
                return true
            }
            val target = Bukkit.getPlayer(args[0]) ?: run {
                sender.sendMessage("§cИгрок '${args[0]}' не найден!")
                return true
            }
            val size = args[1].toDoubleOrNull() ?: run {
                sender.sendMessage("§cУкажите корректное число!")
                return true
            }
            val clamped = size.coerceIn(min, max)
            setSizeAnimated(target, clamped)
            sender.sendMessage("§aРазмер игрока ${target.name} изменён на: $clamped")
            target.sendMessage("§aВаш размер был изменён на: $clamped")
            return true
        }

        // Returning true suppresses the server's usage message for any other command routed here.
        return true
    }

    // ── Авто-дополнение ────────────────────────────────────

    override fun onTabComplete(
        sender: CommandSender,
        command: Command,
        alias: String,
        args: Array<String>
    ): List<String> {
        // /size <tab> — подсказываем числа
        if (command.name.equals("size", true)) {
            if (args.size == 1 && sender.hasPermission("size.use")) {
                val values = listOf("0.8", "1.0", "1.2", "1.5", "2.0")
                // Prefix filter on fixed suggestions: typing 1 offers 1.0, 1.2 and 1.5; these are
                // not checked against the configured limits.
                return values.filter { it.startsWith(args[0]) }
            }
        }

        // /setsize <tab> — подсказываем ники онлайн игроков и размеры
        if (command.name.equals("setsize", true)) {
            if (!sender.hasPermission("size.others")) return emptyList()

            if (args.size == 1) {
                // Авто-дополнение ника
                return Bukkit.getOnlinePlayers()
                    .map { it.name }
                    .filter { it.startsWith(args[0], ignoreCase = true) }
            }

            if (args.size == 2) {
                // Авто-дополнение размера
                val values = listOf("0.8", "1.0", "1.2", "1.5", "2.0")
                return values.filter { it.startsWith(args[1]) }
            }
        }

        return emptyList()
    }

    // ── Сохранение и загрузка размеров ────────────────────

    internal fun savePlayer(uuid: UUID, size: Double) {
        // Updates memory and rewrites the whole file at once, so each completed animation costs
        // one synchronous save.
        sizes[uuid] = size
        dataConfig.set("players.$uuid", size)
        dataConfig.save(dataFile)
    }

    private fun loadData() {
        // No players section means nothing has been saved yet; each key is parsed back with
        // UUID.fromString, which throws on a key that is not a valid UUID.
        val section = dataConfig.getConfigurationSection("players") ?: return
        section.getKeys(false).forEach { uuid ->
            val size = section.getDouble(uuid)
            sizes[UUID.fromString(uuid)] = size
        }
    }

    /**
     * Null for players never saved, which the join listener takes as leaving the scale unchanged.
     */
    fun getSize(uuid: UUID): Double? = sizes[uuid]
}
