// Stands in for the Bukkit API of a Minecraft server: a block, its type, place and state.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {
	private final World world;
	private final int x, y, z;
	private final Material type;
	private final String[] lines;

	public Block(World world, int x, int y, int z, Material type, String signText) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
		this.type = type;
		this.lines = new String[] { signText, "", "", "" };
	}

	public Material getType() {
		return type;
	}

	public Location getLocation() {
		return new Location(world, x, y, z);
	}

	/** A sign's state is a Sign with its lines. */
	public BlockState getState() {
		return type == Material.SIGN_POST ? (Sign) index -> lines[index] : new BlockState() {
		};
	}
}
