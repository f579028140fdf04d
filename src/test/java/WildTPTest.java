/*
 * Drives WildTP through ExampleServer and checks the exact text that comes back: delayed and
 * bypassed teleports, cooldowns and their storage across restarts, [Wild] signs, permissions,
 * worlds, water, Factions territories and debug output. A test writes only the keys it needs to
 * config.yml in a temporary folder, then start builds a server there, which enables the plug-in.
 * type feeds lines to ExampleServer.run and returns what they printed, read from System.out, which
 * captureOutput redirects before each test and restoreOutput puts back. landing builds on type to
 * run one whole delayed /wild and read Steve's block coordinates from where.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** WildTP driven through the example server, line by line, as a user types it. */
public class WildTPTest {
	/**
	 * The id the Player stub derives from the name Steve; the cooldown list and Storage.yml are
	 * keyed by it.
	 */
	private static final String STEVE = "5627dd98-e6be-3c21-b8a8-e92344183641";
	private static final String TELEPORTING = "Steve: WildTP >> Teleporting... Do not move!\n";

	/**
	 * Under target, so each test's plugins folder sits in the build folder.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder(new File("target"));
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private PrintStream console;
	private ExampleServer server;

	@Before
	public void captureOutput() {
		console = System.out;
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void restoreOutput() {
		System.setOut(console);
	}

	/** Writes plugins/WildTP/config.yml; the keys left out keep the packed defaults. */
	private void config(String... lines) throws Exception {
		// Written after start, it is read on a /wild reload or a new start.
		File file = new File(folder.getRoot(), "plugins/WildTP/config.yml");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), Arrays.asList(lines));
	}

	private void start(boolean factions) throws Exception {
		// A second call in one test is a restart on the same config.yml and Storage.yml.
		server = new ExampleServer(folder.getRoot(), factions);
	}

	/** What the server printed for these lines. */
	private String type(String... lines) {
		out.reset();
		for (String line : lines)
			server.run(line);
		return out.toString();
	}

	/** Where a new delayed /wild lands Steve: x, y, z. */
	private int[] landing() {
		// Clears the cooldown of any earlier landing and waits out the 5 s default delay; the
		// caller must already have given wildtp.wild.
		String[] where = type("perm wildtp.clear", "/wild clear", "/wild", "wait 5", "where").trim()
				.split("\\s+");
		int n = where.length;
		return new int[] { Integer.parseInt(where[n - 3]), Integer.parseInt(where[n - 2]), Integer.parseInt(where[n - 1]) };
	}

	@Test
	public void delayedWildTeleportsAfterTheDelay() throws Exception {
		config("minimum-x: 100", "maximum-x: 100", "minimum-z: 200", "maximum-z: 200");
		start(false);
		assertEquals(TELEPORTING, type("perm wildtp.wild", "/wild", "wait 4"));
		// From the start at 0, 65, 0 the spot lies about 223.6 blocks off, shown as 223; Steve
		// stands at y 66, above the grass floor at 64.
		assertEquals("Steve: WildTP >> Teleported to 100, 64, 200 in world, 223 blocks away\n"
				+ "Steve is in world at 100 66 200\n", type("wait 1", "where"));
		// No time has passed since the landing, so the full 60 s remain.
		assertEquals("Steve: WildTP >> Cooldown List: {" + STEVE + "=60}\n", type("/wild list"));
	}

	@Test
	public void bypassTeleportsAtOnce() throws Exception {
		config("minimum-x: 100", "maximum-x: 100", "minimum-z: 200", "maximum-z: 200");
		start(false);
		String output = type("perm wildtp.wild", "perm wildtp.bypass", "/wild", "where");
		assertTrue(output, output.startsWith("Steve: WildTP >> Teleported to 100, 64"));
		assertTrue(output, output.endsWith("in world, 223 blocks away\nSteve is in world at 100 65 200\n"));
	}

	@Test
	public void cooldownRefusesUntilCountedDown() throws Exception {
		start(false);
		type("perm wildtp.wild", "/wild", "wait 5");
		assertEquals("Steve: WildTP >> You can teleport again in 1 min, 0 sec\n", type("/wild"));
		assertEquals(TELEPORTING, type("wait 61", "/wild"));
		// With no delay the cooldown starts at once, so an immediate second /wild is refused.
		config("teleport-delay: 0");
		start(false);
		type("perm wildtp.wild", "/wild");
		assertEquals("Steve: WildTP >> You can teleport again in 1 min, 0 sec\n", type("/wild"));
	}

	@Test
	public void movingDuringTheDelayCancels() throws Exception {
		start(false);
		// A one-block step during the delay does not cancel; the step to 10, 65, 10 below does.
		assertEquals(TELEPORTING, type("perm wildtp.wild", "/wild", "move 1 65 0"));
		assertEquals("Steve: WildTP >> Teleport canceled: you moved\nSteve is in world at 10 65 10\n",
				type("move 10 65 10", "wait 5", "where"));
	}

	@Test
	public void signWithSignTextTeleportsAndReportsItsOwnPlace() throws Exception {
		config("minimum-x: 100", "maximum-x: 100", "minimum-z: 200", "maximum-z: 200");
		start(false);
		assertEquals("", type("perm wildtp.wild", "perm wildtp.clear", "block 5 65 5 SIGN_POST Hello",
				"block 6 65 5 SIGN_POST [Wild]", "click 5 65 5", "wait 5"));
		assertEquals(TELEPORTING + "Steve: WildTP >> Teleported to 100, 64, 200 in world, 223 blocks away\n",
				type("click 6 65 5", "wait 5"));
		// Steve stands at 100, 66, 200, two blocks from the fixed spot, so the distance is taken
		// from the player; from the sign at 6, 65, 5 it would be about 216.
		assertTrue(type("/wild clear", "click 6 65 5", "wait 5").endsWith(", 2 blocks away\n"));
		assertTrue(type("/wild clear", "move 0 65 0", "perm wildtp.bypass", "/wild").endsWith(", 223 blocks away\n"));
	}

	@Test
	public void infoReloadClearAndList() throws Exception {
		start(false);
		assertTrue(new File(folder.getRoot(), "plugins/WildTP/config.yml").exists());
		assertTrue(type("perm wildtp.wild", "/wild info").endsWith("- Version 1.0\n"));
		config("teleport-delay: 1");
		assertEquals("Steve: WildTP >> Config reloaded\n",
				type("perm wildtp.reload", "perm wildtp.clear", "/wild reload"));
		assertTrue(type("/wild", "wait 1").contains("Teleported to"));
		assertEquals("Steve: WildTP >> Cleared Cooldowns\nSteve: WildTP >> Cooldown List: {}\n" + TELEPORTING,
				type("/wild clear", "/wild list", "/wild"));
	}

	@Test
	public void refusedWithoutPermissionAndFromTheConsole() throws Exception {
		start(false);
		// The console refusal lacks the "Console: " prefix, so it is not printed through the
		// console sender; wildtp.wild alone does not grant reload or clear.
		assertEquals("Steve: WildTP >> You do not have permission\n[WildTP] You can only send commands from in-game!\n"
				+ "Steve: WildTP >> You do not have permission\nSteve: WildTP >> You do not have permission\n",
				type("/wild", "console wild", "perm wildtp.wild", "/wild reload", "/wild clear"));
	}

	@Test
	public void cooldownsAreKeptInStorageAcrossRestarts() throws Exception {
		start(false);
		// 5 s of delay and then 20 s of the 60 s cooldown leave 40 s.
		type("perm wildtp.wild", "/wild", "wait 25");
		// Called by hand, as a server stop would; it writes Storage.yml.
		server.plugin.onDisable();
		assertEquals("Cooldowns:\n  " + STEVE + ": 40\n",
				new String(Files.readAllBytes(new File(folder.getRoot(), "plugins/WildTP/Storage.yml").toPath())));
		start(false);
		assertEquals("Steve: WildTP >> You can teleport again in 40 sec\n", type("perm wildtp.wild", "/wild"));
		assertEquals(TELEPORTING, type("wait 41", "/wild"));
	}

	@Test
	public void timeLeftInDaysHoursMinutesAndSeconds() throws Exception {
		// 90061 s = 86400 + 3600 + 60 + 1: one day, hour, minute and second.
		config("teleport-cooldown: 90061");
		start(false);
		type("perm wildtp.wild", "/wild", "wait 5");
		assertTrue(type("/wild").endsWith(" in 1 day(s), 1 hour(s), 1 min, 1 sec\n"));
		// Each wait removes one whole unit, and a day, hour or minute count at zero drops out of
		// the text.
		assertTrue(type("wait 86400", "/wild").endsWith(" in 1 hour(s), 1 min, 1 sec\n"));
		assertTrue(type("wait 3600", "/wild").endsWith(" in 1 min, 1 sec\n"));
		assertTrue(type("wait 60", "/wild").endsWith(" in 1 sec\n"));
	}

	@Test
	public void noTeleportInWaterLandsOnTheDryColumn() throws Exception {
		// Every floor block of ocean is water except the grass set at 5, 64, 0, so x 5, z 0 is the
		// only dry column in bounds.
		config("command-worlds: ocean", "no-teleport-in-water: true", "minimum-x: 0", "maximum-x: 10", "minimum-z: 0",
				"maximum-z: 1");
		start(false);
		type("world ocean STATIONARY_WATER", "move 0 65 0 ocean", "block 5 64 0 GRASS", "perm wildtp.wild");
		assertEquals(Arrays.toString(new int[] { 5, 66, 0 }), Arrays.toString(landing()));
	}

	@Test(timeout = 30000)
	public void factionsKeepToTheChosenTerritories() throws Exception {
		// Several keys in one string; written as one list entry, its newlines still give separate
		// config lines.
		String bounds = "factions: true\nminimum-x: 0\nmaximum-x: 48\nminimum-z: 0\nmaximum-z: 16";
		config(bounds);
		start(true);
		// At z 0, chunk x 0 is the safezone and chunk x 1 the warzone; landing()[0] / 16 names the
		// chunk landed in.
		type("claim 0 0 safezone", "claim 16 0 warzone", "perm wildtp.wild", "perm wildtp.reload");
		assertEquals(2, landing()[0] / 16); // wilderness: the unclaimed chunk
		config(bounds, "wilderness: false", "safezone: true");
		type("/wild reload");
		assertEquals(0, landing()[0] / 16);
		config(bounds, "wilderness: false", "warzone: true");
		type("/wild reload");
		assertEquals(1, landing()[0] / 16);
		config(bounds, "safezone: true");
		type("/wild reload");
		// Safezone joins the default wilderness, so the warzone chunk is ruled out.
		assertNotEquals(1, landing()[0] / 16);
		config(bounds.replace("48", "1600"), "no-teleport-in-water: true", "wilderness: false", "safezone: true");
		type("/wild reload");
		assertEquals(0, landing()[0] / 16); // a dry spot outside the territories is rolled again
	}

	@Test
	public void worldsTeleportWorldWhenEnabledElseCommandWorlds() throws Exception {
		config("enabled: true", "teleport-world: nether");
		start(false);
		type("world nether GRASS", "perm wildtp.wild", "perm wildtp.reload", "perm wildtp.clear");
		String delayed = type("/wild", "wait 5", "where");
		assertTrue(delayed, delayed.contains(" in nether, ") && delayed.contains("Steve is in nether at"));
		String instant = type("move 0 65 0 world", "perm wildtp.bypass", "/wild clear", "/wild", "where");
		assertTrue(instant, instant.contains(" in nether, ") && instant.contains("Steve is in nether at"));
		config("command-worlds: world");
		// Steve now stands in nether from the last landing, and nether is not in command-worlds.
		assertTrue(type("/wild reload", "/wild").endsWith("Steve: WildTP >> You cannot use this in this world\n"));
	}

	@Test
	public void voidWorldIsAnInvalidLocationWithDebugLinesOnlyForAnOp() throws Exception {
		config("command-worlds: void");
		start(false);
		assertEquals(TELEPORTING + "Steve: WildTP >> Invalid teleport location!\n",
				type("world void AIR", "move 0 65 0 void", "perm wildtp.wild", "/wild", "wait 5"));
		// No teleport is pending after the failure, so this move prints nothing.
		assertEquals("", type("move 20 65 20 void"));
		// op grants no wildtp permission but adds the debug lines to the same failure.
		String debug = type("op", "/wild", "wait 5");
		assertTrue(debug, debug.contains("Location Debug") && debug.contains("World: void") && debug.contains("Block: AIR"));
	}
}
