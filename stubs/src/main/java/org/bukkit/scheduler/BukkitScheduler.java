// Stands in for the Bukkit API of a Minecraft server: tasks run on the server's ticks, 20 a second.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private final Map<Integer, Task> tasks = new TreeMap<Integer, Task>();
	private int lastId;
	private long tick;

	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		return scheduleSyncRepeatingTask(plugin, task, delay, 0);
	}

	/** Runs the task delay ticks from now, then every period ticks when period is above 0. */
	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		// The plug-in goes unchecked; Bukkit refuses tasks from a disabled one.
		tasks.put(++lastId, new Task(task, tick + Math.max(delay, 1), period));
		return lastId;
	}

	public void cancelTask(int id) {
		tasks.remove(id);
	}

	/** One tick of the server: the tasks that are due run, in the order they were scheduled. */
	public void tick() {
		tick++;
		for (Integer id : new ArrayList<Integer>(tasks.keySet())) {
			Task task = tasks.get(id);
			if (task == null || task.next != tick)
				continue;
			if (task.period > 0)
				task.next += task.period;
			else
				tasks.remove(id);
			task.runnable.run();
		}
	}

	private static class Task {
		final Runnable runnable;
		final long period;
		long next;

		Task(Runnable runnable, long next, long period) {
			this.runnable = runnable;
			this.next = next;
			this.period = period;
		}
	}
}
