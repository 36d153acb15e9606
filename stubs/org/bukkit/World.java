// Stand-in for the Bukkit API: a world of the stand-in server, one object for each name.
package org.bukkit;

public class World {
	final String name;

	World(String name) {
		this.name = name;
	}
}
