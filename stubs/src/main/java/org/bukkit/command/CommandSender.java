// Stands in for the Bukkit API of a Minecraft server: who sends a command and is answered.
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);
}
