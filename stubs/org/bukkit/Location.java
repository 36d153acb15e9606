// Stand-in for the Bukkit API: a place in a world of the stand-in server.
package org.bukkit;

public class Location {
	private final World world;
	private final double x, y, z;

	public Location(World world, double x, double y, double z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld() {
		return world;
	}

	public double distance(Location o) {
		if (o.world != world) {
			throw new IllegalArgumentException("Cannot measure distance between " + world.name + " and " + o.world.name);
		}
		return Math.sqrt((x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z));
	}
}
