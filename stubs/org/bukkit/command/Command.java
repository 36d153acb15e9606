// Stand-in for the Bukkit API: a command of plugin.yml, as handed to onCommand.
package org.bukkit.command;

public class Command {
}
