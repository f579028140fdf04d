// Stands in for the Bukkit API of a Minecraft server: the state of a block.
package org.bukkit.block;

public interface BlockState {
}
