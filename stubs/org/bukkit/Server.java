// Stand-in for a Bukkit server, not a rebuilt one: it loads the plug-in that plugin.yml names, with its data folder
// plugins/NAME/, and reads typed lines until its input ends:
//   NAME @ [WORLD] X Y Z  player NAME is online at X Y Z in WORLD (at first "world")
//   NAME /LABEL ARGS...   NAME types a command of plugin.yml
//   NAME TEXT...          NAME chats
// Every message sent to a player is printed as NAME <- MESSAGE.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final Map<String, World> worlds = new LinkedHashMap<String, World>();
	private final PluginManager pluginManager = new PluginManager();
	private final PrintStream out;
	private final Map<String, Map<String, String>> commands;
	private final JavaPlugin plugin;

	public static void main(String[] args) throws Exception {
		new Server(new File("."), System.out).run(new BufferedReader(new InputStreamReader(System.in)));
	}

	public Server(File root, PrintStream out) throws ReflectiveOperationException {
		this.out = out;
		Bukkit.server = this;
		Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
		commands = (Map<String, Map<String, String>>) description.get("commands");
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new File(root, "plugins/" + description.get("name")));
		plugin.onEnable();
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public void run(BufferedReader in) throws Exception {
		for (String line; (line = in.readLine()) != null;) {
			String[] words = line.trim().split(" ", 2);
			if (words.length < 2) {
				continue;
			}
			Player player = players.get(words[0]);
			if (words[1].startsWith("@ ")) {
				String[] xyz = words[1].substring(2).trim().split(" +");
				World world = worlds.computeIfAbsent(xyz.length > 3 ? xyz[0] : "world", World::new);
				int i = xyz.length - 3;
				players.computeIfAbsent(words[0], name -> new Player(name, out)).teleport(new Location(world, Double.parseDouble(xyz[i]), Double.parseDouble(xyz[i + 1]), Double.parseDouble(xyz[i + 2])));
			} else if (player == null) {
				out.println(words[0] + " is not online");
			} else if (words[1].startsWith("/")) {
				command(player, words[1].substring(1).split(" "));
			} else {
				AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, words[1], new LinkedHashSet<Player>(players.values()));
				pluginManager.callEvent(event);
				if (!event.isCancelled()) {
					for (Player recipient : event.getRecipients()) {
						recipient.sendMessage(String.format(event.getFormat(), player.getName(), words[1]));
					}
				}
			}
		}
		plugin.onDisable();
	}

	private void command(Player player, String[] words) {
		Map<String, String> command = commands.get(words[0].toLowerCase());
		if (command == null) {
			player.sendMessage("Unknown command. Type \"/help\" for help.");
			return;
		}
		try {
			if (!plugin.onCommand(player, new Command(), words[0], Arrays.copyOfRange(words, 1, words.length)) && command.get("usage") != null) {
				player.sendMessage(command.get("usage").replace("<command>", words[0]));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			player.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
		}
	}
}
