// Stands in for the Factions plug-in: the plug-in itself, with its three fixed factions.
package com.massivecraft.factions;

import org.bukkit.plugin.Plugin;

public class Factions implements Plugin {
	private static final Factions instance = new Factions();
	private final Faction none = new Faction(), safeZone = new Faction(), warZone = new Faction();

	public static Factions getInstance() {
		return instance;
	}

	/** The wilderness. */
	public Faction getNone() {
		return none;
	}

	public Faction getSafeZone() {
		return safeZone;
	}

	public Faction getWarZone() {
		return warZone;
	}
}
