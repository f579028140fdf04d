// Stands in for the Factions plug-in: a faction, known by its identity.
package com.massivecraft.factions;

public class Faction {
}
