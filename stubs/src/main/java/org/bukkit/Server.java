// Stands in for the Bukkit API of a Minecraft server: the server, with its folder, worlds, plug-ins, scheduler and console.
package org.bukkit;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	public final File folder;
	private final Map<String, World> worlds = new HashMap<String, World>();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final CommandSender console = message -> System.out.println("Console: " + ChatColor.stripColor(message));

	public Server(File folder) {
		this.folder = folder;
	}

	public World createWorld(String name, Material floor) {
		World world = new World(name, floor);
		// A name already in use replaces the world here; Bukkit's createWorld gives back the world
		// already loaded.
		worlds.put(name, world);
		return world;
	}

	public World getWorld(String name) {
		return worlds.get(name);
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}
}
