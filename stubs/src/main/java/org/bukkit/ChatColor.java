// Stands in for the Bukkit API of a Minecraft server: colour codes in chat text.
package org.bukkit;

import java.util.regex.Pattern;

public final class ChatColor {
	public static final char COLOR_CHAR = '\u00a7';

	/** Turns altColorChar followed by a colour or format code into a real colour code. */
	public static String translateAlternateColorCodes(char altColorChar, String text) {
		return text.replaceAll(Pattern.quote(String.valueOf(altColorChar)) + "(?i)([0-9a-fk-or])", COLOR_CHAR + "$1");
	}

	/** Removes every real colour code; alternate ones (such as &a) stay. */
	public static String stripColor(String input) {
		return input == null ? null : input.replaceAll("(?i)" + COLOR_CHAR + "[0-9a-fk-or]", "");
	}
}
