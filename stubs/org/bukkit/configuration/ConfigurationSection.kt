// Stand-in for the game server's API, which no registry serves.
package org.bukkit.configuration

/** A YAML map whose nested sections are reached by dotted paths. */
open class ConfigurationSection(internal val map: MutableMap<String, Any?>) {

    private fun get(path: String) = path.split('.').fold<String, Any?>(map) { value, key -> (value as? Map<*, *>)?.get(key) }

    @Suppress("UNCHECKED_CAST")
    fun getConfigurationSection(path: String) = (get(path) as? MutableMap<String, Any?>)?.let(::ConfigurationSection)

    fun getKeys(deep: Boolean): Set<String> = map.keys

    fun getDouble(path: String, def: Double = 0.0) = (get(path) as? Number)?.toDouble() ?: def

    @Suppress("UNCHECKED_CAST")
    fun set(path: String, value: Any?) {
        val keys = path.split('.')
        keys.dropLast(1).fold(map) { section, key ->
            section.getOrPut(key) { mutableMapOf<String, Any?>() } as MutableMap<String, Any?>
        }[keys.last()] = value
    }
}
