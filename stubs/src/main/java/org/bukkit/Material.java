// Stands in for the Bukkit API of a Minecraft server: the block materials that WildTP and the example server use.
package org.bukkit;

/**
 * Only four materials here; Bukkit's enum has many more, so other names make valueOf throw.
 */
public enum Material {
	AIR, GRASS, SIGN_POST, STATIONARY_WATER
}
