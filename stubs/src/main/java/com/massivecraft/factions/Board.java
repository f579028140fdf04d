// Stands in for the Factions plug-in: which faction claimed each chunk.
package com.massivecraft.factions;

import java.util.HashMap;
import java.util.Map;

public class Board {
	private static final Board instance = new Board();
	private final Map<FLocation, Faction> claims = new HashMap<FLocation, Faction>();

	public static Board getInstance() {
		return instance;
	}

	/** The faction that claimed the chunk, the wilderness where none did. */
	public Faction getFactionAt(FLocation location) {
		Faction faction = claims.get(location);
		return faction != null ? faction : Factions.getInstance().getNone();
	}

	public void setFactionAt(Faction faction, FLocation location) {
		claims.put(location, faction);
	}
}
