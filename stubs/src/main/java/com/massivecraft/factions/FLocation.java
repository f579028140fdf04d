// Stands in for the Factions plug-in: a chunk of a world, 16 by 16 blocks.
package com.massivecraft.factions;

import java.util.Objects;

import org.bukkit.Location;

public class FLocation {
	private final String worldName;
	private final int x, z;

	public FLocation(Location location) {
		worldName = location.getWorld().getName();
		x = location.getBlockX() >> 4;
		z = location.getBlockZ() >> 4;
	}

	public boolean equals(Object other) {
		return other instanceof FLocation && ((FLocation) other).worldName.equals(worldName)
				&& ((FLocation) other).x == x && ((FLocation) other).z == z;
	}

	public int hashCode() {
		return Objects.hash(worldName, x, z);
	}
}
