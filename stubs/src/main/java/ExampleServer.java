// The example server: does a Minecraft server's part for the stand-ins in stubs/. It makes the world `world` and the
// player Steve, loads the plug-in that plugin.yml names, enables it and drives it, one action a line on standard input.
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

import com.massivecraft.factions.Board;
import com.massivecraft.factions.FLocation;
import com.massivecraft.factions.Faction;
import com.massivecraft.factions.Factions;

public class ExampleServer {
	static final String USAGE = "Usage: /LABEL ARGS | console LABEL ARGS | perm NODE | op | move X Y Z [WORLD]"
			+ " | block X Y Z MATERIAL [TEXT] | click X Y Z | world NAME MATERIAL | claim X Z safezone|warzone"
			+ " | where | wait SECONDS | stop";
	final Server server;
	final Player steve;
	final JavaPlugin plugin;
	private final Set<String> labels = new HashSet<String>();

	/** Starts in this folder; the argument `factions` holds the Factions plug-in. */
	public static void main(String[] args) throws Exception {
		ExampleServer example = new ExampleServer(new File("."), Arrays.asList(args).contains("factions"));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");)
			example.run(line);
		example.plugin.onDisable();
	}

	@SuppressWarnings("unchecked")
	ExampleServer(File folder, boolean factions) throws ReflectiveOperationException {
		server = new Server(folder);
		Bukkit.setServer(server);
		steve = new Player("Steve", new Location(server.createWorld("world", Material.GRASS), 0, 65, 0));
		if (factions)
			server.getPluginManager().plugins.put("Factions", Factions.getInstance());
		PluginDescriptionFile description = new PluginDescriptionFile(
				ExampleServer.class.getClassLoader().getResourceAsStream("plugin.yml"));
		for (Map.Entry<String, Map<String, Object>> command : description.getCommands().entrySet()) {
			labels.add(command.getKey());
			labels.addAll((List<String>) command.getValue().get("aliases"));
		}
		plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
		server.getPluginManager().plugins.put(description.getName(), plugin);
		plugin.onEnable();
	}

	/** Carries out one line of input. */
	void run(String line) {
		String[] words = line.trim().split("\\s+");
		try {
			if (words[0].startsWith("/"))
				command(steve, words[0].substring(1), Arrays.copyOfRange(words, 1, words.length));
			else if (words[0].equals("console"))
				command(server.getConsoleSender(), words[1], Arrays.copyOfRange(words, 2, words.length));
			else if (words[0].equals("perm"))
				steve.permissions.add(words[1]);
			else if (words[0].equals("op"))
				steve.setOp(true);
			else if (words[0].equals("move")) {
				World world = words.length > 4 ? server.getWorld(words[4]) : steve.getWorld();
				if (world == null)
					throw new IllegalArgumentException("No world " + words[4]);
				Location to = new Location(world, number(words[1]), number(words[2]), number(words[3]));
				// The move event is sent before Steve moves, and he moves whatever the handlers
				// do; on a Bukkit server a handler can cancel the move.
				server.getPluginManager().callEvent(new PlayerMoveEvent(steve, steve.getLocation(), to));
				steve.teleport(to);
			} else if (words[0].equals("block"))
				steve.getWorld().setBlockAt(number(words[1]), number(words[2]), number(words[3]),
						Material.valueOf(words[4].toUpperCase()), String.join(" ", Arrays.copyOfRange(words, 5, words.length)));
			else if (words[0].equals("click"))
				server.getPluginManager().callEvent(new PlayerInteractEvent(steve, Action.RIGHT_CLICK_BLOCK,
						steve.getWorld().getBlockAt(number(words[1]), number(words[2]), number(words[3]))));
			else if (words[0].equals("world"))
				server.createWorld(words[1], Material.valueOf(words[2].toUpperCase()));
			else if (words[0].equals("claim")) {
				Faction faction = words[3].equals("safezone") ? Factions.getInstance().getSafeZone()
						: words[3].equals("warzone") ? Factions.getInstance().getWarZone() : null;
				if (faction == null)
					throw new IllegalArgumentException("No faction " + words[3]);
				Board.getInstance().setFactionAt(faction,
						new FLocation(new Location(steve.getWorld(), number(words[1]), 0, number(words[2]))));
			} else if (words[0].equals("where")) {
				Location at = steve.getLocation();
				System.out.println("Steve is in " + at.getWorld().getName() + " at " + at.getBlockX() + " "
						+ at.getBlockY() + " " + at.getBlockZ());
			} else if (words[0].equals("wait"))
				for (long ticks = Long.parseLong(words[1]) * 20; ticks > 0; ticks--)
					server.getScheduler().tick();
			else
				System.out.println(USAGE);
		} catch (IllegalArgumentException | IndexOutOfBoundsException e) {
			System.out.println(USAGE);
		}
	}

	/** The plug-in's command or one of its aliases goes to its onCommand. */
	private void command(CommandSender sender, String label, String[] args) {
		if (labels.contains(label.toLowerCase()))
			plugin.onCommand(sender, new Command(), label, args);
		else
			sender.sendMessage("Unknown command");
	}

	private static int number(String word) {
		return Integer.parseInt(word);
	}
}
