// Stand-in for the Bukkit server API (stubs/): something that happened, handed to the listeners.
package org.bukkit.event;

public abstract class Event {
}
