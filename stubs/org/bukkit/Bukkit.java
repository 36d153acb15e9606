// Stand-in for the Bukkit API (no registry here serves it): the players online on the stand-in server.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;

public final class Bukkit {
	static Server server;

	public static Collection<? extends Player> getOnlinePlayers() {
		return server.players.values();
	}
}
