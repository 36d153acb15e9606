// Stand-in for the Bukkit API: a player of the stand-in server; what it is sent is printed as NAME <- MESSAGE.
package org.bukkit.entity;

import java.io.PrintStream;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
	private final String name;
	private final PrintStream out;
	private Location location;

	public Player(String name, PrintStream out) {
		this.name = name;
		this.out = out;
	}

	public String getName() {
		return name;
	}

	public Location getLocation() {
		return location;
	}

	public void teleport(Location location) {
		this.location = location;
	}

	public void sendMessage(String message) {
		out.println(name + " <- " + message);
	}
}
