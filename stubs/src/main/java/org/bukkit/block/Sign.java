// Stands in for the Bukkit API of a Minecraft server: the state of a sign, with its lines of text.
package org.bukkit.block;

public interface Sign extends BlockState {
	String getLine(int index);
}
