// Stands in for the Bukkit API of a Minecraft server: a player, with a place, permissions and chat.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
	public final Set<String> permissions = new HashSet<String>();
	private final String name;
	private Location location;
	private boolean op;

	public Player(String name, Location location) {
		this.name = name;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	/** The same for a name at every start, as on a server in offline mode. */
	public UUID getUniqueId() {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	/** A copy: changing it does not move the player. */
	public Location getLocation() {
		return new Location(location.getWorld(), location.getX(), location.getY(), location.getZ());
	}

	public World getWorld() {
		return location.getWorld();
	}

	public boolean teleport(Location location) {
		// No teleport event here, unlike Bukkit, where a cancelled PlayerTeleportEvent stops the
		// move.
		this.location = location;
		return true;
	}

	public boolean hasPermission(String name) {
		return permissions.contains(name);
	}

	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public Server getServer() {
		return Bukkit.getServer();
	}

	public void sendMessage(String message) {
		System.out.println(name + ": " + ChatColor.stripColor(message));
	}
}
