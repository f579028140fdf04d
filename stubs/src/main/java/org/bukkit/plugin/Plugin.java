// Stands in for the Bukkit API of a Minecraft server: a plug-in that the server holds.
package org.bukkit.plugin;

/**
 * Bukkit's Plugin declares methods; this stub declares none.
 */
public interface Plugin {
}
