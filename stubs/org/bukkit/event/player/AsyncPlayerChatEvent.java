// Stand-in for the Bukkit API: a chat line on its way to its recipients, as the server formats it.
package org.bukkit.event.player;

import java.util.Set;

import org.bukkit.entity.Player;

public class AsyncPlayerChatEvent {
	private final Player player;
	private final String message;
	private final Set<Player> recipients;
	private String format = "<%1$s> %2$s";
	private boolean cancelled;

	public AsyncPlayerChatEvent(Player player, String message, Set<Player> recipients) {
		this.player = player;
		this.message = message;
		this.recipients = recipients;
	}

	public Player getPlayer() {
		return player;
	}

	public String getMessage() {
		return message;
	}

	public Set<Player> getRecipients() {
		return recipients;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
