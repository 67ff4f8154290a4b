// Stand-in for the Bukkit server API (stubs/): a flat YAML configuration with defaults, on snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {
    protected final Map<String, Object> values = new LinkedHashMap<>();
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private boolean copyDefaults;

    public class Options {
        public Options copyDefaults(boolean value) {
            copyDefaults = value;
            return this;
        }
    }

    /**
     * Paths are flat keys here; Bukkit reads a dotted path through nested sections.
     */
    private Object get(String path) {
        return values.containsKey(path) ? values.get(path) : defaults.get(path);
    }

    /**
     * Any scalar comes back as text.
     */
    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    /**
     * A present value that is not a boolean gives false here; Bukkit falls back to the default.
     */
    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(get(path));
    }

    public int getInt(String path) {
        return get(path) instanceof Number ? ((Number) get(path)).intValue() : 0;
    }

    public List<String> getStringList(String path) {
        ArrayList<String> list = new ArrayList<>();
        if (get(path) instanceof List) {
            ((List<?>) get(path)).forEach(value -> list.add(String.valueOf(value)));
        }
        return list;
    }

    public void addDefault(String path, Object value) {
        defaults.put(path, value);
    }

    public void setDefaults(FileConfiguration defaults) {
        this.defaults.putAll(defaults.values);
    }

    public Options options() {
        return new Options();
    }

    /**
     * With copyDefaults, the defaults are written too, under the values already set.
     */
    public void save(File file) throws IOException {
        Map<String, Object> out = new LinkedHashMap<>(copyDefaults ? defaults : Map.of());
        out.putAll(values);
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.writeString(file.toPath(), new Yaml(options).dump(out));
    }
}
