// Stands in for the Bukkit API of a Minecraft server: a configuration kept in a file, with defaults.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {
	private boolean copyDefaults;

	protected FileConfiguration(Map<String, Object> values) {
		super(values);
	}

	public void setDefaults(ConfigurationSection defaults) {
		this.defaults = defaults;
	}

	public Options options() {
		return new Options();
	}

	/** Writes the values, and the defaults' too when they are to be copied. */
	public void save(File file) throws IOException {
		Map<String, Object> all = new LinkedHashMap<String, Object>();
		if (copyDefaults && defaults != null)
			all.putAll(defaults.getValues(false));
		all.putAll(values);
		file.getAbsoluteFile().getParentFile().mkdirs();
		Files.write(file.toPath(), saveToString(all).getBytes(StandardCharsets.UTF_8));
	}

	protected abstract String saveToString(Map<String, Object> values);

	public class Options {
		public Options copyDefaults(boolean value) {
			copyDefaults = value;
			return this;
		}
	}
}
