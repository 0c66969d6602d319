// Stand-in for the game server's API, which no registry serves.
package org.bukkit.command

class Command(val name: String)

interface CommandSender {
    val name: String
    fun sendMessage(message: String)
    fun hasPermission(name: String): Boolean
}

interface TabCompleter {
    fun onTabComplete(sender: CommandSender, command: Command, alias: String, args: Array<String>): List<String>?
}
