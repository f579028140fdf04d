/*
 * Teleports a player to a random location inside configured bounds. A sign click or the
 * wild/wilderness command picks random X and Z, takes the highest block there and moves the player
 * on top of it, either at once or after a delay that movement can cancel. Per-player cooldowns
 * live in a UUID-keyed map that a once-per-second scheduler task counts down. Storage.yml carries
 * that map across restarts through onEnable and onDisable. Optional water and faction-zone filters
 * re-roll coordinates until a spot passes or a deadline shortly before the delay ends.
 */
import com.massivecraft.factions.Board;
import com.massivecraft.factions.FLocation;
import com.massivecraft.factions.Faction;
import com.massivecraft.factions.Factions;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class WildTP extends JavaPlugin implements Listener {
	/**
	 * Seconds of cooldown left per player, keyed by UUID string. Only the presence of a key blocks
	 * a new teleport, even after its value has reached 0.
	 */
	Map<String, Integer> cooldown = new HashMap<String, Integer>();
	/**
	 * Scheduler task id of each player's pending delayed teleport. An entry exists only between
	 * scheduling and the task running, being cancelled by movement, or being replaced by a new
	 * request.
	 */
	Map<Player, Integer> task = new HashMap<Player, Integer>();
	/**
	 * Read when the plugin object is built and refreshed only by the reload subcommand. The value
	 * is the number of one-second countdown steps a player waits.
	 */
	int cooldownint = getConfig().getInt("teleport-cooldown");
	/**
	 * Template with %cords%, %blocksaway% and %world% placeholders. Each teleport overwrites it
	 * with the filled text and then resets it from config, so later requests start from the
	 * placeholders again.
	 */
	String message = getConfig().getString("teleported-message");
	boolean factionsEnabled = getConfig().getBoolean("factions");
	/**
	 * The three zone factions are filled only when the Factions plugin is loaded. check compares
	 * them by reference against the faction at a location, so while they stay null no claimed zone
	 * matches.
	 */
	Faction wild = null;
	Faction safe = null;
	Faction war = null;
	/**
	 * The Storage.yml file and its parsed contents, created by reload and written by save.
	 */
	FileConfiguration storageC = null;
	File storage = null;

	/**
	 * Listeners and zone factions are set up first. reload must run before storageC is read, and
	 * the countdown task is started last.
	 */
	public void onEnable() {
		// copyDefaults plus saveDefaultConfig make the bundled config.yml supply any missing keys
		// and write it out on first start.
		getConfig().options().copyDefaults(true);
		saveDefaultConfig();
		getServer().getPluginManager().registerEvents(this, this);

		// Factions Support
		if (getServer().getPluginManager().getPlugin("Factions") != null) {
			wild = Factions.getInstance().getNone();
			safe = Factions.getInstance().getSafeZone();
			war = Factions.getInstance().getWarZone();
		}

		// Load Cooldowns
		reload();
		// A stored section is copied into the in-memory map. getValues(true) flattens nested paths
		// and each value is cast to Integer, so the file must hold whole numbers under Cooldowns.
		// With no section, the key is set to the string None, which later reads as not a section.
		if (storageC.get("Cooldowns") != null) {
			for (String p : storageC.getConfigurationSection("Cooldowns").getValues(true).keySet()) {
				cooldown.put(p, (Integer) storageC.getConfigurationSection("Cooldowns").getValues(true).get(p));
			}
		} else
			storageC.set("Cooldowns", "None");

		// Count down every cooldown once per second
		Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
			// Runs on the main thread every 20 ticks, about once a second, after a one-second
			// start delay. Removing through the iterator allows removal mid-loop. Example: a
			// cooldown of 3 becomes 2, 1, 0 and is removed on the fourth run, so the player waits
			// about four seconds.
			public void run() {
				Iterator<String> it = cooldown.keySet().iterator();
				while (it.hasNext()) {
					String p = it.next();
					if (cooldown.get(p) == 0)
						it.remove();
					else
						cooldown.put(p, cooldown.get(p) - 1);
				}
			}
		}, 20L, 20L);
	}

	public void onDisable() {
		// Save Cooldowns
		storageC.createSection("Cooldowns", cooldown);
		save();
		log("&bWild&aTP &7>> &cSaved: &e" + cooldown);
	}

	/**
	 * Parses Storage.yml from the plugin data folder and attaches the copy bundled in the jar as
	 * defaults, so missing keys fall back to the bundled values. Failures to open or close the
	 * reader are caught and ignored.
	 */
	private void reload() {
		if (storage == null)
			storage = new File(getDataFolder(), "Storage.yml");
		storageC = YamlConfiguration.loadConfiguration(storage);

		Reader defConfigStream = null;
		try {
			// getResource reads the Storage.yml packaged inside the plugin jar.
			defConfigStream = new InputStreamReader(getResource("Storage.yml"), "UTF8");
		} catch (UnsupportedEncodingException e1) {
		}
		if (defConfigStream != null) {
			YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
			storageC.setDefaults(defConfig);
			try {
				defConfigStream.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Writes storageC to disk, loading it first if either field is still null. An IOException from
	 * the write is caught and discarded.
	 */
	private void save() {
		if (storageC == null || storage == null) {
			reload();
		}
		try {
			storageC.save(storage);
		} catch (IOException ex) {
		}
	}

	/**
	 * Sends text to the console after turning each & colour or format code into section-sign form,
	 * e.g. &c becomes the red code. An & followed by anything outside 0-9, a-f, k-o and r is left
	 * as is.
	 */
	private void log(String message) {
		Bukkit.getServer().getConsoleSender()
				.sendMessage(message.replaceAll("&([0-9a-fk-or])", "\u00a7$1"));
	}

	/**
	 * Tells whether a location lies in an allowed zone. Each of the three config flags turns on
	 * one zone, and the result is true when the faction at the location is one of the enabled
	 * zones. Example: wilderness and warzone true with safezone false gives true for unclaimed
	 * land or war zone and false elsewhere. With all three flags false it is always false.
	 */
	private boolean check(Location loc) {
		boolean w = getConfig().getBoolean("wilderness");
		boolean s = getConfig().getBoolean("safezone");
		boolean warB = getConfig().getBoolean("warzone");

		// FLocation reduces the block position to a Factions chunk coordinate, so the answer is
		// the same across the whole chunk.
		Faction f = Board.getInstance().getFactionAt(new FLocation(loc));
		if (w && s && warB)
			if (wild == f || safe == f || war == f)
				return true;
			else
				return false;

		else if (w && s)
			if (wild == f || safe == f)
				return true;
			else
				return false;

		else if (w && warB)
			if (wild == f || war == f)
				return true;
			else
				return false;

		else if (s && warB)
			if (safe == f || war == f)
				return true;
			else
				return false;

		else if (w)
			if (wild == f)
				return true;
			else
				return false;

		else if (s)
			if (safe == f)
				return true;
			else
				return false;

		else if (warB)
			if (war == f)
				return true;
			else
				return false;

		else
			return false;
	}

	/**
	 * Translates & colour codes; all player-facing text passes through here.
	 */
	private String format(String format) {
		return ChatColor.translateAlternateColorCodes('&', format);
	}

	/**
	 * Turns a count of seconds into largest-unit-first text for %timeleft%. Each unit is the total
	 * divided down, and each shown remainder subtracts the next larger unit. Example: 90061 gives
	 * days 1, hours 25, minutes 1501, printed as 1 day(s), 1 hour(s), 1 min, 1 sec. The print
	 * argument is always overwritten.
	 */
	private String time(long time, String print) {
		long days = time / 3600L / 24L;
		long hours = time / 3600L;
		long minutes = time / 60L;

		if (days >= 1L) {
			print = String.format("%d day(s), %d hour(s), %d min, %d sec", days, hours - days * 24L,
					minutes - hours * 60L, time - minutes * 60L);
		} else if (hours >= 1L) {
			print = String.format("%d hour(s), %d min, %d sec", hours, minutes - hours * 60L,
					time - minutes * 60L);
		} else if (minutes >= 1L) {
			print = String.format("%d min, %d sec", minutes, time - minutes * 60L);
		} else {
			print = String.format("%d sec", time);
		}
		return print;
	}

	@EventHandler
	public void playerMove(PlayerMoveEvent event) {
		// Only players with a pending delayed teleport are checked.
		if (task.containsKey(event.getPlayer())) {
			String tpcanceled = getConfig().getString("teleport-canceled");
			// Each block coordinate is scaled by 0.3 and rounded, and the teleport is cancelled
			// when any rounded value differs between from and to. Looking around never changes
			// them, and a one-block step may not either: x 10 to 11 gives 3 and 3, while 11 to 12
			// gives 3 and 4 and cancels.
			if (Math.round(event.getFrom().getBlockX() * 0.3) != Math
					.round(event.getTo().getBlockX() * 0.3)
					|| Math.round(event.getFrom().getBlockY() * 0.3) != Math
							.round(event.getTo().getBlockY() * 0.3)
					|| Math.round(event.getFrom().getBlockZ() * 0.3) != Math
							.round(event.getTo().getBlockZ() * 0.3)) {

				// Cancelling the scheduled task and removing the map entry together keep task in
				// step with the scheduler.
				Bukkit.getScheduler().cancelTask(task.get(event.getPlayer()));
				event.getPlayer().sendMessage(format(tpcanceled));
				task.remove(event.getPlayer());
			}
		}
	}

	@SuppressWarnings("deprecation")
	@EventHandler
	public void signClick(PlayerInteractEvent event) {
		String signT = getConfig().getString("sign-text");
		if (((event.getAction() == Action.RIGHT_CLICK_BLOCK) || (event.getAction() == Action.LEFT_CLICK_BLOCK))
				&& (event.getClickedBlock().getState() instanceof Sign)) {
			if (ChatColor.stripColor(signT).equalsIgnoreCase(
					ChatColor.stripColor(((Sign) event.getClickedBlock().getState()).getLine(0)))) {
				Player p = event.getPlayer();
				String cordsformat = getConfig().getString("cords-format");
				String disabledWorld = getConfig().getString("disabled-world");
				String worlds = getConfig().getString("command-worlds");
				String world = getConfig().getString("teleport-world");
				String teleporting = getConfig().getString("teleporting");
				String noPermission = getConfig().getString("no-permission-message");
				String inCooldown = getConfig().getString("player-in-cooldown");
				boolean waterdisabled = getConfig().getBoolean("no-teleport-in-water");
				boolean enabled = getConfig().getBoolean("enabled");
				int timer = getConfig().getInt("teleport-delay");
				int xmin = getConfig().getInt("minimum-x");
				int xmax = getConfig().getInt("maximum-x");
				int zmin = getConfig().getInt("minimum-z");
				int zmax = getConfig().getInt("maximum-z");

				// A new request while a teleport is pending cancels the old one first, so each
				// player has at most one delayed task.
				if (task.containsKey(p)) {
					Bukkit.getScheduler().cancelTask(task.get(p));
					task.remove(p);
				}

				if (p.hasPermission("wildtp.wild")) {
					// The key is the UUID string, the same key the countdown task and Storage.yml
					// use.
					if (!cooldown.containsKey(p.getUniqueId().toString())) {
						// A positive delay without the bypass permission schedules the teleport.
						// Otherwise the else branch teleports immediately.
						if ((timer > 0) && (!p.hasPermission("wildtp.bypass"))) {
							p.sendMessage(format(teleporting));
							final long time = System.currentTimeMillis();
							Random random = new Random();
							// Gives a uniform value in [xmin, xmax). E.g. xmin -1000, xmax 1000
							// and a random 0.25 give x = -500. The (int) casts below truncate
							// toward zero, so -500.7 becomes block -500.
							double x = xmin + (xmax - xmin) * random.nextDouble();
							double z = zmin + (zmax - zmin) * random.nextDouble();

							final Location originalLocation = p.getLocation();
							Location tempLocation = null;
							World w = p.getWorld();

							// Use the configured teleport world
							if (enabled)
								w = getServer().getWorld(world);

							// notWater marks a candidate whose top block is not still water. safe
							// marks one that passed check.
							boolean notWater = false;
							boolean safe = false;
							// The search loops run synchronously inside this handler. They stop at
							// a deadline (timer - 1) seconds after the start, e.g. 4000 ms for a 5
							// second delay, so a spot is chosen before the delayed task fires. If
							// nothing has passed by then, the last candidate is used.
							if (factionsEnabled) {
								while (!safe) {
									if (waterdisabled) {
										// Still water on top draws new coordinates, and a
										// candidate that fails check clears notWater and draws
										// again. The loop ends at the top of the next pass once a
										// non-water candidate has passed check, or at the
										// deadline. The break after it leaves the outer loop
										// either way.
										do {
											if (notWater)
												break;
											tempLocation = w.getHighestBlockAt((int) x, (int) z).getLocation();
											if (tempLocation.getBlock().getType() == Material.STATIONARY_WATER) {
												x = xmin + (xmax - xmin) * random.nextDouble();
												z = zmin + (zmax - zmin) * random.nextDouble();
												tempLocation = w.getHighestBlockAt((int) x, (int) z).getLocation();
											} else
												notWater = true;

											if (!check(tempLocation)) {
												notWater = false;
												x = xmin + (xmax - xmin) * random.nextDouble();
												z = zmin + (zmax - zmin) * random.nextDouble();
												tempLocation = w.getHighestBlockAt((int) x, (int) z).getLocation();
											} else {
												safe = true;
											}
										} while (System.currentTimeMillis() < time + (timer - 1) * 1000);
										break;
									}

									// Without the water filter, each pass tests one candidate with
									// check and draws a new one on failure, until one passes or
									// the deadline is reached.
									tempLocation = w.getHighestBlockAt((int) x, (int) z).getLocation();
									if (!check(tempLocation)) {
										x = xmin + (xmax - xmin) * random.nextDouble();
										z = zmin + (zmax - zmin) * random.nextDouble();
										tempLocation = w.getHighestBlockAt((int) x, (int) z).getLocation();
									} else {
										safe = true;
									}
									if (System.currentTimeMillis() >= time + (timer - 1) * 1000) {
										break;
									}
								}

							} else {
								// Factions are disabled
								if (waterdisabled) {
									// Same water re-roll without zone checks. It stops at the
									// first top block that is not still water, or at the deadline.
									do {
										if (notWater)
											break;
										tempLocation = w.getHighestBlockAt((int) x, (int) z).getLocation();
										if (tempLocation.getBlock().getType() == Material.STATIONARY_WATER) {
											x = xmin + (xmax - xmin) * random.nextDouble();
											z = zmin + (zmax - zmin) * random.nextDouble();
											tempLocation = w.getHighestBlockAt((int) x, (int) z).getLocation();
										} else
											notWater = true;
									} while (System.currentTimeMillis() < time + (timer - 1) * 1000);
								} else {
									tempLocation = w.getHighestBlockAt((int) x, (int) z).getLocation();
								}

							}
							final Location finalLoc = tempLocation;
							// Location.distance rejects points in different worlds, so the start
							// point is moved into the target world before %blocksaway% is
							// computed. Only its world changes, not its coordinates.
							if (!tempLocation.getWorld().equals(originalLocation.getWorld()))
								originalLocation.setWorld(tempLocation.getWorld());
							// x and z are rounded to whole numbers by %.0f (e.g. 123.6 gives 124),
							// and y is the top block's integer height. The patterns and
							// replacements go through the regex forms of replaceAll.
							message = message.replaceAll("%cords%",
									cordsformat
											.replaceAll("%x%", String.format("%.0f", x))
											.replaceAll("%y%", String.valueOf(tempLocation.getBlockY())).replaceAll(
													"%z%", String.format("%.0f", z)))
									.replaceAll("%blocksaway%",
											String.valueOf((int) tempLocation.distance(originalLocation)));
							if (enabled)
								message = message.replaceAll("%world%", world);
							else
								message = message.replaceAll("%world%", p.getWorld().getName());
							// The filled text is kept in a final local because the field is reset
							// from config right after scheduling, before the task runs.
							final String tpmessage = message;
							// Runs once after timer * 20 ticks, e.g. 100 ticks for a 5 second
							// delay, unless playerMove or a new request cancels it first.
							int taskId = Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
								public void run() {
									// The target block is re-read when the task runs and must not
									// be air. The player lands two blocks above it.
									if (finalLoc.getBlock().getType() != Material.AIR) {
										if (enabled) {
											p.teleport(new Location(p.getServer().getWorld(world), finalLoc.getX(),
													finalLoc.getY() + 2, finalLoc.getZ()));
											p.sendMessage(format(tpmessage));
										} else if (worlds.contains(p.getWorld().getName())) {
											p.teleport(new Location(p.getWorld(), finalLoc.getX(), finalLoc.getY() + 2,
													finalLoc.getZ()));
											p.sendMessage(format(tpmessage));
										} else
											p.sendMessage(format(disabledWorld));
										task.remove(p);
										// The cooldown starts only after a completed attempt. An
										// air target neither teleports nor starts a cooldown.
										cooldown.put(p.getUniqueId().toString(), cooldownint);
									} else {
										task.remove(p);
										p.sendMessage(format("&bWild&aTP &7>> &cInvalid teleport location!"));
										// Operators and two fixed player names also get a location
										// debug dump.
										if (p.isOp() || p.getName().equals("SampleHelper")
												|| p.getName().equals("SampleMaker")) {
											p.sendMessage(format("&7----------&bWild&aTP &eLocation Debug&7----------"));
											p.sendMessage(format("&aWorld&7: &c" + finalLoc.getWorld()));
											p.sendMessage(format("&aCoords&7: &eX&7:&c" + finalLoc.getX() + " &eY&7:&c"
													+ finalLoc.getY() + " &eZ&7:&c" + finalLoc.getZ()));
											p.sendMessage(
													format("&aBlock&7: &c" + finalLoc.getBlock().getType().toString()));
											p.sendMessage(format("&7----------&bWild&aTP &eLocation Debug&7----------"));
										}
									}
								}
							}, timer * 20);
							// Stored so movement or a repeat request can cancel the pending
							// teleport.
							task.put(p, taskId);
						} else {
							// No delay or bypass permission: teleport right away
							Random random = new Random();
							double x = xmin + (xmax - xmin) * random.nextDouble();
							double z = zmin + (zmax - zmin) * random.nextDouble();

							Location originalLocation = p.getLocation();
							Location tempLocation = null;

							World w = p.getWorld();
							if (enabled) {
								w = getServer().getWorld(world);
							}
							tempLocation = w.getHighestBlockAt((int) x, (int) z).getLocation();

							if (!tempLocation.getWorld().equals(originalLocation.getWorld()))
								originalLocation.setWorld(tempLocation.getWorld());
							// Here %y% uses getY, a double, so it prints with a decimal part, e.g.
							// 64.0.
							message = message.replaceAll("%cords%",
									cordsformat
											.replaceAll("%x%", String.format("%.0f", x))
											.replaceAll("%y%", String.valueOf(tempLocation.getY())).replaceAll("%z%",
													String.format("%.0f", z)))
									.replaceAll("%blocksaway%",
											String.valueOf((int) tempLocation.distance(originalLocation)));
							if (enabled)
								message = message.replaceAll("%world%", world);
							else
								message = message.replaceAll("%world%", p.getWorld().getName());

							if (enabled) {
								p.teleport(new Location(p.getServer().getWorld(world), tempLocation.getX(),
										tempLocation.getY() + 1, tempLocation.getZ()));
								p.sendMessage(format(message));
							} else if (worlds.contains(p.getWorld().getName())) {
								p.teleport(new Location(p.getWorld(), tempLocation.getX(), tempLocation.getY() + 1,
										tempLocation.getZ()));
								p.sendMessage(format(message));
							} else
								p.sendMessage(format(disabledWorld));
							// Bypass holders teleport at once and skip the cooldown, while a
							// zero-delay request without bypass still gets one.
							if (!p.hasPermission("wildtp.bypass"))
								cooldown.put(p.getUniqueId().toString(), cooldownint);
						}
						// Resets the template for the next teleport; the delayed path has already
						// captured its filled copy.
						message = getConfig().getString("teleported-message");

					} else
						p.sendMessage(format(inCooldown.replaceAll("%timeleft%",
								time(cooldown.get(p.getUniqueId().toString()).intValue(), ""))));
				} else
					p.sendMessage(format(noPermission));
			}
		}
	}

	/**
	 * Handles the wild and wilderness labels for players holding wildtp.wild. A single argument
	 * info, reload, clear or list runs that subcommand, and anything else starts the teleport
	 * flow. It returns true in every case, so Bukkit never prints the usage text.
	 */
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if (sender instanceof Player) {
			final Player p = (Player) sender;
			String noPermission = getConfig().getString("no-permission-message");
			if (p.hasPermission("wildtp.wild")) {
				if ((label.equalsIgnoreCase("wild")) || (label.equalsIgnoreCase("wilderness"))) {
					if ((args.length == 1) && (args[0].equalsIgnoreCase("info")))
						p.sendMessage(format("&bWild&aTP &7>> &6Made by &cSampleMaker &6- Version &9"
								+ getDescription().getVersion()));
					else if ((args.length == 1) && (args[0].equalsIgnoreCase("reload"))) {
						String reloadmsg = getConfig().getString("reload-message");
						if (p.hasPermission("wildtp.reload")) {
							// Reloading refreshes the two settings cached in fields; the other
							// settings are read fresh on each request.
							getConfig().options().copyDefaults(true);
							saveDefaultConfig();
							reloadConfig();
							cooldownint = getConfig().getInt("teleport-cooldown");
							factionsEnabled = getConfig().getBoolean("factions");
							p.sendMessage(format(reloadmsg));
						} else
							p.sendMessage(format(noPermission));
					} else if ((args.length == 1) && (args[0].equalsIgnoreCase("clear"))) {
						if (p.hasPermission("wildtp.clear")) {
							// Clears only the in-memory map; Storage.yml keeps its entries until
							// the next save.
							cooldown.clear();
							p.sendMessage(format("&bWild&2TP &7>> &aCleared Cooldowns"));
						} else
							p.sendMessage(format(noPermission));
					} else if ((args.length == 1) && (args[0].equalsIgnoreCase("list")))
						p.sendMessage(format("&bWild&2TP &7>> &aCooldown List: " + cooldown));
					else {
						String cordsformat = getConfig().getString("cords-format");
						String disabledWorld = getConfig().getString("disabled-world");
						String worlds = getConfig().getString("command-worlds");
						String world = getConfig().getString("teleport-world");
						String teleporting = getConfig().getString("teleporting");
						String inCooldown = getConfig().getString("player-in-cooldown");
						boolean enabled = getConfig().getBoolean("enabled");
						boolean waterdisabled = getConfig().getBoolean("no-teleport-in-water");
						int timer = getConfig().getInt("teleport-delay");
						int xmin = getConfig().getInt("minimum-x");
						int xmax = getConfig().getInt("maximum-x");
						int zmin = getConfig().getInt("minimum-z");
						int zmax = getConfig().getInt("maximum-z");
						if (task.containsKey(p)) {
							Bukkit.getScheduler().cancelTask(task.get(p));
							task.remove(p);
						}

						// Same cooldown gate and delay choice as in signClick.
						if (!cooldown.containsKey(p.getUniqueId().toString())) {
							if ((timer > 0) && (!p.hasPermission("wildtp.bypass"))) {
								p.sendMessage(format(teleporting));
								final long time = System.currentTimeMillis();
								Random random = new Random();
								double x = xmin + (xmax - xmin) * random.nextDouble();
								double z = zmin + (zmax - zmin) * random.nextDouble();

								final Location originalLocation = p.getLocation();
								Location tempLocation = null;

								World w = p.getWorld();
								// Use the configured teleport world
								if (enabled)
									w = getServer().getWorld(world);

								boolean notWater = false;
								boolean safe = false;
								// Same search as the sign path: it re-rolls until a candidate
								// passes the water and zone filters or the (timer - 1) second
								// deadline is reached.
								if (factionsEnabled) {
									while (!safe) {
										if (waterdisabled) {
											do {
												if (notWater)
													break;
												tempLocation = w.getHighestBlockAt((int) x, (int) z).getLocation();
												if (tempLocation.getBlock().getType() == Material.STATIONARY_WATER) {
													x = xmin + (xmax - xmin) * random.nextDouble();
													z = zmin + (zmax - zmin) * random.nextDouble();
													tempLocation = w.getHighestBlockAt((int) x, (int) z).getLocation();
												} else {
													notWater = true;
												}
												if (!check(tempLocation)) {
													notWater = false;
													x = xmin + (xmax - xmin) * random.nextDouble();
													z = zmin + (zmax - zmin) * random.nextDouble();
													tempLocation = w.getHighestBlockAt((int) x, (int) z).getLocation();
												} else {
													safe = true;
												}
											} while (System.currentTimeMillis() < time + (timer - 1) * 1000);
											break;
										}

										tempLocation = w.getHighestBlockAt((int) x, (int) z).getLocation();
										if (!check(tempLocation)) {
											x = xmin + (xmax - xmin) * random.nextDouble();
											z = zmin + (zmax - zmin) * random.nextDouble();
											tempLocation = w.getHighestBlockAt((int) x, (int) z).getLocation();
										} else {
											safe = true;
										}
										if (System.currentTimeMillis() >= time + (timer - 1) * 1000) {
											break;
										}
									}

								} else {
									// Factions are disabled
									if (waterdisabled) {
										do {
											if (notWater)
												break;
											tempLocation = w.getHighestBlockAt((int) x, (int) z).getLocation();
											if (tempLocation.getBlock().getType() == Material.STATIONARY_WATER) {
												x = xmin + (xmax - xmin) * random.nextDouble();
												z = zmin + (zmax - zmin) * random.nextDouble();
												tempLocation = w.getHighestBlockAt((int) x, (int) z).getLocation();
											} else {
												notWater = true;
											}
										} while (System.currentTimeMillis() < time + (timer - 1) * 1000);

									} else {
										tempLocation = w.getHighestBlockAt((int) x, (int) z).getLocation();
									}

								}
								final Location finalLoc = tempLocation;

								// distance() needs both locations in the same world
								if (!finalLoc.getWorld().equals(originalLocation.getWorld()))
									originalLocation.setWorld(finalLoc.getWorld());

								message = message.replaceAll("%cords%",
										cordsformat
												.replaceAll("%x%",
														String.format("%.0f", x))
												.replaceAll("%y%", String.valueOf(tempLocation.getBlockY())).replaceAll(
														"%z%", String.format("%.0f", z)))
										.replaceAll("%blocksaway%",
												String.valueOf((int) tempLocation.distance(originalLocation)));
								if (enabled)
									message = message.replaceAll("%world%", world);
								else
									message = message.replaceAll("%world%", p.getWorld().getName());
								final String tpmessage = message;
								// Matches the sign path's delayed task: it teleports two blocks
								// above a non-air target and only then records the cooldown.
								int taskId = Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
									public void run() {
										if (finalLoc.getBlock().getType() != Material.AIR) {
											if (enabled) {
												p.teleport(new Location(p.getServer().getWorld(world), finalLoc.getX(),
														finalLoc.getY() + 2, finalLoc.getZ()));
												p.sendMessage(format(tpmessage));
											} else if (worlds.contains(p.getWorld().getName())) {
												p.teleport(new Location(p.getWorld(), finalLoc.getX(),
														finalLoc.getY() + 2, finalLoc.getZ()));
												p.sendMessage(format(tpmessage));
											} else
												p.sendMessage(format(disabledWorld));
											task.remove(p);
											cooldown.put(p.getUniqueId().toString(), cooldownint);
										} else {
											task.remove(p);
											p.sendMessage(format("&bWild&aTP &7>> &cInvalid teleport location!"));
											if (p.isOp() || p.getName().equals("SampleHelper")
													|| p.getName().equals("SampleMaker")) {
												p.sendMessage(
														format("&7----------&bWild&aTP &eLocation Debug&7----------"));
												p.sendMessage(format("&aWorld&7: &c" + finalLoc.getWorld()));
												p.sendMessage(format(
														"&aCoords&7: &eX&7:&c" + finalLoc.getX() + " &eY&7:&c"
																+ finalLoc.getY() + " &eZ&7:&c" + finalLoc.getZ()));
												p.sendMessage(format(
														"&aBlock&7: &c" + finalLoc.getBlock().getType().toString()));
												p.sendMessage(format(
														"&7----------&bWild&aTP &eLocation Debug&7----------"));
											}
										}
									}
								}, timer * 20);
								task.put(p, taskId);
								// After scheduling, the cooldown map is written to Storage.yml. A
								// missing or non-section Cooldowns key is created directly;
								// otherwise it is cleared, saved and recreated from the map. This
								// player's own entry is added only when the delayed task runs, so
								// it is not part of this write.
								if (storageC.getConfigurationSection("Cooldowns") == null) {
									storageC.createSection("Cooldowns", cooldown);
								} else {
									// Clear the stored section before recreating it
									storageC.set("Cooldowns", null);
									save();
									storageC.createSection("Cooldowns", cooldown);
								}
								save();
								task.put(p, taskId);
							} else {
								// No delay or bypass permission: teleport right away
								Random random = new Random();
								// Immediate path, as in signClick: a single unfiltered candidate
								// and a one-block lift.
								double x = xmin + (xmax - xmin) * random.nextDouble();
								double z = zmin + (zmax - zmin) * random.nextDouble();

								Location originalLocation = p.getLocation();
								Location tempLocation = null;

								World w = p.getWorld();
								if (enabled) {
									w = getServer().getWorld(world);
								}
								tempLocation = w.getHighestBlockAt((int) x, (int) z).getLocation();

								if (!tempLocation.getWorld().equals(originalLocation.getWorld()))
									originalLocation.setWorld(tempLocation.getWorld());
								message = message.replaceAll("%cords%",
										cordsformat
												.replaceAll("%x%",
														String.format("%.0f", x))
												.replaceAll("%y%", String.valueOf(tempLocation.getY())).replaceAll("%z%",
														String.format("%.0f", z)))
										.replaceAll("%blocksaway%",
												String.valueOf((int) tempLocation.distance(originalLocation)));
								if (enabled)
									message = message.replaceAll("%world%", world);
								else
									message = message.replaceAll("%world%", p.getWorld().getName());
								if (enabled) {
									p.teleport(new Location(p.getServer().getWorld(world), tempLocation.getX(),
											tempLocation.getY() + 1, tempLocation.getZ()));
									p.sendMessage(format(message));
								} else if (worlds.contains(p.getWorld().getName())) {
									p.teleport(new Location(p.getWorld(), tempLocation.getX(), tempLocation.getY() + 1,
											tempLocation.getZ()));
									p.sendMessage(format(message));
								} else {
									p.sendMessage(format(disabledWorld));
								}
								if (!p.hasPermission("wildtp.bypass"))
									cooldown.put(p.getUniqueId().toString(), cooldownint);
							}
							// Restores the template from config so the next request starts from
							// its placeholders.
							message = getConfig().getString("teleported-message");
						} else {
							// The seconds left in the map are formatted by time into %timeleft%.
							p.sendMessage(format(inCooldown.replaceAll("%timeleft%",
									time(cooldown.get(p.getUniqueId().toString()).intValue(), ""))));
						}
					}

				}

			} else
				p.sendMessage(format(noPermission));
		} else
			System.out.println("[WildTP] You can only send commands from in-game!");
		return true;
	}
}
