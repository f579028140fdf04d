// Stands in for the Bukkit API of a Minecraft server: a configuration in YAML, read and written by SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
	private YamlConfiguration(Map<String, Object> values) {
		super(values == null ? new LinkedHashMap<String, Object>() : values);
	}

	/** Reads the file; one that is missing gives an empty configuration. */
	public static YamlConfiguration loadConfiguration(File file) {
		if (!file.exists())
			return new YamlConfiguration(null);
		try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			return loadConfiguration(reader);
		} catch (IOException e) {
			// This stub throws, whereas Bukkit logs an unreadable file and returns an empty
			// configuration.
			throw new IllegalStateException("Cannot read " + file, e);
		}
	}

	public static YamlConfiguration loadConfiguration(Reader reader) {
		return new YamlConfiguration(new Yaml().<Map<String, Object>>load(reader));
	}

	protected String saveToString(Map<String, Object> values) {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		return new Yaml(options).dump(values);
	}
}
