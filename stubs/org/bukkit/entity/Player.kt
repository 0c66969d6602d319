// Stand-in for the game server's API, which no registry serves.
package org.bukkit.entity

import java.util.UUID
import org.bukkit.Server
import org.bukkit.attribute.Attribute
import org.bukkit.attribute.AttributeInstance
import org.bukkit.command.CommandSender

class Player(override val name: String, private val server: Server) : CommandSender {
    // The same after a rejoin or a restart.
    val uniqueId: UUID = UUID.nameUUIDFromBytes("OfflinePlayer:${name.lowercase()}".toByteArray())
    var isOnline = true
    val scale = AttributeInstance(1.0)

    fun getAttribute(attribute: Attribute): AttributeInstance? = scale

    override fun sendMessage(message: String) = server.out("$name: $message")

    override fun hasPermission(name: String) = server.hasPermission(this, name)
}
