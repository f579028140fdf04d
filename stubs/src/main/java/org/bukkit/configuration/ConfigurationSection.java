// Stands in for the Bukkit API of a Minecraft server: a section of a configuration, read and written by key.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;

public class ConfigurationSection {
	protected final Map<String, Object> values;
	protected ConfigurationSection defaults;

	public ConfigurationSection(Map<String, Object> values) {
		this.values = values;
	}

	/** The value set under the key, else the defaults' one. */
	public Object get(String path) {
		// A dotted path is one flat key here, whereas Bukkit's sections follow the dots into
		// nested sections.
		if (values.containsKey(path))
			return values.get(path);
		return defaults == null ? null : defaults.get(path);
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	@SuppressWarnings("unchecked")
	public ConfigurationSection getConfigurationSection(String path) {
		Object value = get(path);
		return value instanceof Map ? new ConfigurationSection((Map<String, Object>) value) : null;
	}

	/** The values by key; deep adds those of the sections within, their keys joined with a dot. */
	public Map<String, Object> getValues(boolean deep) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			result.put(entry.getKey(), entry.getValue());
			ConfigurationSection section = getConfigurationSection(entry.getKey());
			if (deep && section != null)
				for (Map.Entry<String, Object> inner : section.getValues(true).entrySet())
					result.put(entry.getKey() + "." + inner.getKey(), inner.getValue());
		}
		return result;
	}

	/** Sets the value; null removes the key. */
	public void set(String path, Object value) {
		if (value == null)
			values.remove(path);
		else
			values.put(path, value);
	}

	/** Makes a section under the key that holds a copy of the map. */
	public void createSection(String path, Map<?, ?> map) {
		values.put(path, new LinkedHashMap<Object, Object>(map));
	}
}
