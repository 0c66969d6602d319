// Stand-in for the game server's API, which no registry serves.
package org.bukkit.attribute

enum class Attribute { SCALE }

class AttributeInstance(var baseValue: Double)
