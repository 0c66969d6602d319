/*
 * Drives the size plug-in through Server: each test joins players, types lines with handle or
 * complete, and moves the scheduler forward by hand with tick. Every reply lands in messages, with
 * a player's replies prefixed by that player's name, so the tests check replies in order. Scale is
 * read straight off each player's attribute, and data.yml is read back to see what the plug-in
 * saved. A second Server built on the same root acts as a restart.
 */
package org.Pelrofen.sizePlugin

import java.io.File
import kotlin.io.path.createTempDirectory
import kotlin.test.Test
import kotlin.test.assertEquals
import org.bukkit.Server

// Each test loads the plug-in from plugin.yml through the stand-in server and ticks it by hand.
class SizePluginTest {
    private val root = createTempDirectory().toFile()
    private val messages = mutableListOf<String>()
    /**
     * A var so that a test can build a second server on the same folder, which is how the restart
     * and config tests work.
     */
    private var server = Server(root) { messages += it }
    private val data = File(root, "plugins/SizePlugin/data.yml")

    private fun tick(times: Int) = repeat(times) { server.tick() }

    @Test
    fun sizeAnimatesToTheClampedTargetAndSavesIt() {
        val steve = server.join("Steve")
        server.handle("Steve /size 5")
        tick(1)
        // The expected values show the default speed at 0.05 per tick: one tick takes 1.0 to 1.05,
        // and 19 more reach the clamped target of 2.0.
        assertEquals(1.05, steve.scale.baseValue, 1e-9)
        tick(19)
        assertEquals(2.0, steve.scale.baseValue)
        assertEquals("players:\n  ${steve.uniqueId}: 2.0\n", data.readText())
        // This line is sent by the console, so the plug-in answers with its players-only message.
        server.handle("/size 1")
        server.handle("Steve /size")
        server.handle("Steve /size big")
        assertEquals(listOf(
            "Steve: §aВаш размер изменён на: 2.0", "§cЭта команда только для игроков!",
            "Steve: §cИспользование: /size <размер>", "Steve: §cУкажите корректное число!"
        ), messages)
    }

    @Test
    fun setsizeNeedsAnOpAndAnOnlinePlayer() {
        val steve = server.join("Steve")
        server.join("Alex")
        server.handle("Alex /setsize Steve 1.2")
        server.handle("op alex")
        server.handle("Alex /setsize Steve")
        server.handle("Alex /setsize Herobrine 1.2")
        server.handle("Alex /setsize Steve big")
        // Lower-case steve still finds Steve, and 0.1 is raised to the 0.8 minimum.
        server.handle("Alex /setsize steve 0.1")
        tick(10)
        assertEquals(0.8, steve.scale.baseValue)
        assertEquals(listOf(
            "Alex: §cУ вас нет прав!", "Alex: §cИспользование: /setsize <ник> <размер>",
            "Alex: §cИгрок 'Herobrine' не найден!", "Alex: §cУкажите корректное число!",
            "Alex: §aРазмер игрока Steve изменён на: 0.8", "Steve: §aВаш размер был изменён на: 0.8"
        ), messages)
    }

    @Test
    fun joinRestoresTheSavedSizeAfterARestart() {
        server.join("Steve")
        server.handle("Steve /size 1.5")
        tick(10)
        server = Server(root) { messages += it }
        assertEquals(1.5, server.join("Steve").scale.baseValue)
        assertEquals(1.0, server.join("Alex").scale.baseValue)
    }

    @Test
    fun tabCompletesSizesAndOnlineNames() {
        val steve = server.join("Steve")
        server.join("Alex")
        assertEquals(listOf("1.0", "1.2", "1.5"), server.complete(steve, "/size 1"))
        // Steve is not an op, so /setsize completes to nothing for him, while the console gets the
        // online names in join order.
        assertEquals(listOf(), server.complete(steve, "/setsize "))
        assertEquals(listOf("Steve", "Alex"), server.complete(server.console, "/setsize "))
        assertEquals(listOf("Alex"), server.complete(server.console, "/setsize a"))
        assertEquals(listOf("2.0"), server.complete(server.console, "/setsize Alex 2"))
    }

    @Test
    fun aSecondSizeCancelsTheFirstAndItsTargetIsSaved() {
        val steve = server.join("Steve")
        server.handle("Steve /size 2")
        tick(4)
        server.handle("Steve /size 0.8")
        // After four ticks Steve is at 1.0 + 4 × 0.05 = 1.2. The second command turns him toward
        // 0.8, and only that target is saved.
        tick(40)
        assertEquals(0.8, steve.scale.baseValue)
        assertEquals("players:\n  ${steve.uniqueId}: 0.8\n", data.readText())
    }

    @Test
    fun configSetsTheRangeAndTheSpeed() {
        File(root, "plugins/SizePlugin/config.yml").writeText("animation-speed: 0.5\nmin-size: 0.1\nmax-size: 3.0\n")
        server = Server(root) { messages += it }
        val steve = server.join("Steve")
        server.handle("Steve /size 0")
        server.handle("Steve /size 5")
        tick(1)
        // Both commands run before any tick, so only the second one, clamped to 3.0, animates: one
        // tick at speed 0.5 gives 1.0 + 0.5 = 1.5.
        assertEquals(1.5, steve.scale.baseValue)
        assertEquals(listOf("Steve: §aВаш размер изменён на: 0.1", "Steve: §aВаш размер изменён на: 3.0"), messages)
    }
}
