// Stand-in for the game server's API, which no registry serves.
package org.bukkit.configuration.file

import java.io.File
import org.bukkit.configuration.ConfigurationSection
import org.yaml.snakeyaml.DumperOptions
import org.yaml.snakeyaml.Yaml

open class FileConfiguration(map: MutableMap<String, Any?>) : ConfigurationSection(map) {
    fun save(file: File) = file.writeText(
        Yaml(DumperOptions().apply { defaultFlowStyle = DumperOptions.FlowStyle.BLOCK }).dump(map)
    )
}

class YamlConfiguration(map: MutableMap<String, Any?>) : FileConfiguration(map) {
    companion object {
        /**
         * A missing file throws here; Bukkit returns an empty configuration.
         */
        fun loadConfiguration(file: File) =
            YamlConfiguration(file.reader().use { Yaml().load<MutableMap<String, Any?>>(it) } ?: mutableMapOf())
    }
}
