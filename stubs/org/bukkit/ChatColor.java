// Stand-in for the Bukkit API: the colours the plug-in uses, each printing as its § colour code.
package org.bukkit;

public enum ChatColor {
	RED('c'), WHITE('f'), GRAY('7'), DARK_GRAY('8'), LIGHT_PURPLE('d'), DARK_RED('4'), YELLOW('e');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}
}
