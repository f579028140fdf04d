// Stands in for the Bukkit API of a Minecraft server: a world with a flat floor at y = 64 and the blocks set in it.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Block;

public class World {
	private final String name;
	private final Material floor;
	private final Map<String, Block> blocks = new HashMap<String, Block>();

	public World(String name, Material floor) {
		this.name = name;
		this.floor = floor;
	}

	public String getName() {
		return name;
	}

	public Block getBlockAt(int x, int y, int z) {
		Block block = blocks.get(x + "," + y + "," + z);
		return block != null ? block : new Block(this, x, y, z, y == 64 ? floor : Material.AIR, "");
	}

	/** Sets a block; signText is the first line of a sign. */
	public void setBlockAt(int x, int y, int z, Material type, String signText) {
		blocks.put(x + "," + y + "," + z, new Block(this, x, y, z, type, signText));
	}

	/** The highest block of the column that is not air, or the air at y = 0 where there is none. */
	public Block getHighestBlockAt(int x, int z) {
		for (int y = 255; y > 0; y--)
			if (getBlockAt(x, y, z).getType() != Material.AIR)
				return getBlockAt(x, y, z);
		return getBlockAt(x, 0, z);
	}

	public String toString() {
		return name;
	}
}
