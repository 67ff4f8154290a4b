// Stand-in for the Bukkit server API (stubs/): an online player.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;

public class Player extends HumanEntity {
    /**
     * Every chat component this player was sent, in order; their text is in messages too.
     */
    public final List<BaseComponent> components = new ArrayList<>();

    public class Spigot {
        public void sendMessage(BaseComponent... message) {
            components.addAll(Arrays.asList(message));
            messages.add(BaseComponent.toLegacyText(message));
        }
    }

    public Player(String name, Location location) {
        super(name, location);
    }

    public Spigot spigot() {
        return new Spigot();
    }

    public boolean teleport(Location location) {
        this.location = location;
        return true;
    }
}
