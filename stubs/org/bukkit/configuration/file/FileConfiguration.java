// Stand-in for the Bukkit API: a plug-in's config.yml, its values from the data folder's file over the defaults in the jar.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
	private final File file;
	private final Map<String, Object> defaults;
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();
	private boolean copyDefaults;

	public FileConfiguration(File file, InputStream defaults) {
		this.file = file;
		this.defaults = read(defaults);
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				values.putAll(read(in));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	private static Map<String, Object> read(InputStream in) {
		Map<String, Object> map = new Yaml().load(in);
		return map == null ? new LinkedHashMap<String, Object>() : map;
	}

	public FileConfiguration options() {
		return this;
	}

	public FileConfiguration copyDefaults(boolean copyDefaults) {
		this.copyDefaults = copyDefaults;
		return this;
	}

	private Object get(String key) {
		return values.containsKey(key) ? values.get(key) : defaults.get(key);
	}

	public String getString(String key) {
		Object value = get(key);
		return value == null ? null : value.toString();
	}

	public int getInt(String key) {
		Object value = get(key);
		// A value in the file that is not a number gives 0 in this stub, whereas Bukkit falls back
		// to the default's number.
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public void save() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		if (copyDefaults) {
			map.putAll(defaults);
		}
		map.putAll(values);
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		file.getParentFile().mkdirs();
		try (Writer out = new FileWriter(file, StandardCharsets.UTF_8)) {
			new Yaml(options).dump(map, out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
