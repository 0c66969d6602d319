/*
 * Applies a joining player's stored size as the base value of their SCALE attribute; players with
 * no stored size or no such attribute are left as they are.
 */
package org.Pelrofen.sizePlugin

import org.bukkit.attribute.Attribute
import org.bukkit.attribute.AttributeInstance
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerJoinEvent

class PlayerListener(private val plugin: SizePlugin) : Listener {

    @EventHandler
    fun onJoin(e: PlayerJoinEvent) {
        val size = plugin.getSize(e.player.uniqueId) ?: return
        val attr: AttributeInstance = e.player.getAttribute(
            Attribute.SCALE
        ) ?: return
        attr.baseValue = size
    }
}
