// Stand-in for the Bukkit server API (stubs/): a loaded plug-in.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin {
    FileConfiguration getConfig();

    File getDataFolder();

    Logger getLogger();

    String getName();
}
