// Stands in for the Bukkit API of a Minecraft server: a command handed to a plug-in.
package org.bukkit.command;

public class Command {
}
