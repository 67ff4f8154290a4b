// Stand-in for the Bukkit server API (stubs/): a command with the usage that plugin.yml gives it.
package org.bukkit.command;

public class Command {
    private final String usage;

    public Command(String usage) {
        this.usage = usage;
    }

    public String getUsage() {
        return usage;
    }
}
