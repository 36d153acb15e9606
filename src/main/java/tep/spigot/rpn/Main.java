/*
 * Sorts player chat into six channels (roleplay, OOC, local OOC, shout, whisper and developer),
 * with each player's current channel kept as membership in one of six in-memory sets keyed by
 * player name. The command handler moves a player between sets, or, given text, sends a single
 * message straight to the players it picks. The async chat listener reads the same sets to trim
 * each message's recipients by world and distance or by channel membership, and to rewrite its
 * display format. Roleplay names and channel distances come from the plugin config, and chat from
 * a player in no channel is cancelled.
 */
package tep.spigot.rpn;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener{
	public static Main plugin;
	
	public void onEnable(){
		// Registering this plugin as its own listener is what makes chatEvent receive chat events
		// at all.
		getServer().getPluginManager().registerEvents(this, this);
		
		// Copying defaults and then saving writes any keys missing on disk, such as the channel
		// distances read below, from the plugin's default config into the config file.
		this.getConfig().options().copyDefaults(true);
        saveConfig();
	}
	
	public void onDisable(){
		
	}
	
	/**
	 * setFormat treats its argument as a format pattern, so a literal percent sign in a name or
	 * message must be doubled: "100%" becomes "100%%" and shows as "100%". A null input stays
	 * null, and string concatenation then prints it as "null".
	 */
	private static String escapeFormat(String s) {
		return s == null ? null : s.replace("%", "%%");
	}
	
	/**
	 * These sets are synchronized because chatEvent runs on an async chat thread while onCommand
	 * changes them on the server thread. They live only in memory, so they start empty each time
	 * the plugin is enabled.
	 */
	Set<String> rp = Collections.synchronizedSet(new HashSet<String>());
	Set<String> looc = Collections.synchronizedSet(new HashSet<String>());
	Set<String> ooc = Collections.synchronizedSet(new HashSet<String>());
	Set<String> shout = Collections.synchronizedSet(new HashSet<String>());
	Set<String> whisper = Collections.synchronizedSet(new HashSet<String>());
	Set<String> dev = Collections.synchronizedSet(new HashSet<String>());
	
	//chat events
	@EventHandler
	public void chatEvent(AsyncPlayerChatEvent event) {

		// The roleplay display name is read from the config under the player's account name, so it
		// is null when no entry exists.
		String rpn = this.getConfig().getString(event.getPlayer().getName());
		String name = event.getPlayer().getName();
		String message = event.getMessage();
		
		Location playerloc = event.getPlayer().getLocation();
		
		// In each distance channel, the world is compared before the distance is taken, because
		// Location.distance throws when the two locations are in different worlds. A recipient is
		// dropped when it is strictly farther than the configured range, so a player at exactly
		// that range still hears the message.
		if(rp.contains(event.getPlayer().getName())) {
			int rpdistance = this.getConfig().getInt("roleplaychannel");
			for(Player x : Bukkit.getOnlinePlayers()) {
				Location onlineplayerloc = x.getLocation();
				if(!playerloc.getWorld().equals(onlineplayerloc.getWorld()) || playerloc.distance(onlineplayerloc) > rpdistance) {
					event.getRecipients().remove(x);
				}
				// A message that opens with a double quote gets a closing quote appended: "Hello
				// (with a leading quote) becomes "Hello".
				String msg = event.getMessage();
				if(msg.startsWith("\"")) {
					msg = msg + "\"";
				}
				if(!msg.startsWith("*")) {
					event.setFormat("[" + ChatColor.RED + "RP" + ChatColor.WHITE + "] " + escapeFormat(rpn) + ": " + escapeFormat(msg));
				}
				// For an emote, the leading asterisk is removed from the raw message and the rest
				// follows the roleplay name in yellow: "*waves" from roleplay name Ann shows as
				// "Ann waves".
				if(msg.startsWith("*")) {
					StringBuilder sb = new StringBuilder(message).deleteCharAt(0);
					String message1 = sb.toString();
					event.setFormat(ChatColor.YELLOW + escapeFormat(rpn) + " " + escapeFormat(message1));
				}
			}
		}
		// Global OOC ignores distance: the message reaches only players who are also in the OOC
		// set, and it shows the account name rather than the roleplay name.
		if(ooc.contains(event.getPlayer().getName())) {
			for(Player x : Bukkit.getOnlinePlayers()) {
				if(!ooc.contains(x.getName())) {
					event.getRecipients().remove(x);
				}
				
				// The text is rebuilt from event.getMessage() and not from message, so repeating
				// this step for every online player adds the closing quote only once.
				if(message.startsWith("\"")) {
					message = event.getMessage()+"\"";
				}
				
				event.setFormat("[" + ChatColor.GRAY + "OOC" + ChatColor.WHITE + "] " + event.getPlayer().getName() + ": " + escapeFormat(message));
			}
		}
		// Local OOC uses the same world and distance filter as roleplay, with the loocchannel
		// range, and shows the roleplay name.
		if(looc.contains(event.getPlayer().getName())) {
			int loocdistance = this.getConfig().getInt("loocchannel");
			
			for(Player x : Bukkit.getOnlinePlayers()) {
				Location onlineplayerloc = x.getLocation();
				if(!playerloc.getWorld().equals(onlineplayerloc.getWorld()) || playerloc.distance(onlineplayerloc) > loocdistance) {
					event.getRecipients().remove(x);
				}
				
				if(message.startsWith("\"")) {
					message = event.getMessage()+"\"";
				}
				
				event.setFormat("[" + ChatColor.GRAY + "LOOC" + ChatColor.WHITE + "] " + escapeFormat(rpn) + ": " + escapeFormat(message));
			}
		}
		// Developer chat filters by membership in the dev set, like OOC, and shows the account
		// name.
		if(dev.contains(event.getPlayer().getName())) {
			for(Player x : Bukkit.getOnlinePlayers()) {
				if(!dev.contains(x.getName())) {
					event.getRecipients().remove(x);
				}
				
				if(message.startsWith("\"")) {
					message = event.getMessage()+"\"";
				}
				
				event.setFormat("[" + ChatColor.DARK_GRAY + "DEV" + ChatColor.WHITE + "] " + name + ": " + escapeFormat(message));
			}
		}
		// Whisper is a distance channel using the whisperchannel range.
		if(whisper.contains(event.getPlayer().getName())) {
			int whisperdistance = this.getConfig().getInt("whisperchannel");
			
			for(Player x : Bukkit.getOnlinePlayers()) {
				Location onlineplayerloc = x.getLocation();
				if(!playerloc.getWorld().equals(onlineplayerloc.getWorld()) || playerloc.distance(onlineplayerloc) > whisperdistance) {
					event.getRecipients().remove(x);
				}
				
				if(message.startsWith("\"")) {
					message = event.getMessage()+"\"";
				}
				
				event.setFormat("[" + ChatColor.LIGHT_PURPLE + "Whisper" + ChatColor.WHITE + "] " + escapeFormat(rpn) + ": " + escapeFormat(message));
			}
			
		}
		// Shout is a distance channel using the shoutchannel range.
		if(shout.contains(event.getPlayer().getName())) {
			int shoutdistance = this.getConfig().getInt("shoutchannel");
			
			for(Player x : Bukkit.getOnlinePlayers()) {
				Location onlineplayerloc = x.getLocation();
				if(!playerloc.getWorld().equals(onlineplayerloc.getWorld()) || playerloc.distance(onlineplayerloc) > shoutdistance) {
					event.getRecipients().remove(x);
				}
				
				if(message.startsWith("\"")) {
					message = event.getMessage()+"\"";
				}
				
				event.setFormat("[" + ChatColor.DARK_RED + "Shout" + ChatColor.WHITE + "] " + escapeFormat(rpn) + ": " + escapeFormat(message));
			}
			
		}

		// A player in no channel set has the chat message cancelled outright. Because the sets
		// start empty, each player must join a channel after startup before normal chat is shown.
		if(!shout.contains(event.getPlayer().getName())) {
			if(!whisper.contains(event.getPlayer().getName())) {
				if(!rp.contains(event.getPlayer().getName())) {
					if(!dev.contains(event.getPlayer().getName())) {
						if(!looc.contains(event.getPlayer().getName())) {
							if(!ooc.contains(event.getPlayer().getName())) {
								event.setCancelled(true);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Dispatch is on the alias the player typed. Each channel alias with no arguments switches
	 * channel, and with arguments sends that text once without switching. Returning false lets
	 * Bukkit show the command's usage text.
	 */
	@Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// Non-players are refused because every path needs a location or a channel membership tied
		// to a player.
		if(!(sender instanceof Player)) {
			sender.sendMessage("Only players can use this command.");
			return true;
		}
		Player player = (Player) sender;
		String playername = player.getName();
		
		// "join" with no argument, or with an unrecognised channel, matches none of the branches
		// below and reaches the final return false.
		if(label.equalsIgnoreCase("join") && args.length > 0) {
			// Each join branch adds the player to one set and removes them from the other five, so
			// a player is in at most one channel.
			if(args[0].equalsIgnoreCase("rp")) {
				rp.add(playername);
				looc.remove(playername);
				ooc.remove(playername);
				whisper.remove(playername);
				shout.remove(playername);
				dev.remove(playername);
				player.sendMessage("You are now talking in RolePlay!");
				return true;
			}
			if(args[0].equalsIgnoreCase("ooc")) {
				rp.remove(playername);
				looc.remove(playername);
				ooc.add(playername);
				whisper.remove(playername);
				shout.remove(playername);
				dev.remove(playername);
				player.sendMessage("You are now talking in global out of character!");
				return true;
			}
			if(args[0].equalsIgnoreCase("looc")) {
				rp.remove(playername);
				looc.add(playername);
				ooc.remove(playername);
				whisper.remove(playername);
				shout.remove(playername);
				dev.remove(playername);
				player.sendMessage("You are now talking in local out of character.");
				return true;
			}
			// The short forms "s" and "w" are accepted here as well as the full channel names.
			if(args[0].equalsIgnoreCase("shout") || args[0].equalsIgnoreCase("s")) {
				rp.remove(playername);
				looc.remove(playername);
				ooc.remove(playername);
				whisper.remove(playername);
				shout.add(playername);
				dev.remove(playername);
				player.sendMessage("YOU ARE NOW SHOUTHING IN SHOUT!!!");
				return true;
			}
			if(args[0].equalsIgnoreCase("whisper") || args[0].equalsIgnoreCase("w")) {
				rp.remove(playername);
				looc.remove(playername);
				ooc.remove(playername);
				whisper.add(playername);
				shout.remove(playername);
				dev.remove(playername);
				player.sendMessage("You are now whispering in whisper.");
				return true;
			}
			if(args[0].equalsIgnoreCase("dev")) {
				dev.add(playername);
				rp.remove(playername);
				looc.remove(playername);
				ooc.remove(playername);
				whisper.remove(playername);
				shout.remove(playername);
				player.sendMessage("You are now conversing in the developer chat.");
				return true;
			}
		}else if(label.equalsIgnoreCase("rp")) {
			// With text, this sends directly through sendMessage, so the chat listener and its %
			// escaping are not involved.
			int rpdistance = this.getConfig().getInt("roleplaychannel");
			if(args.length <= 0) {
				rp.add(playername);
				looc.remove(playername);
				ooc.remove(playername);
				whisper.remove(playername);
				shout.remove(playername);
				dev.remove(playername);
				player.sendMessage("You are now talking in RolePlay!");
				return true;
			}else {
				Location playerloc = player.getLocation();
				String rpn = this.getConfig().getString(player.getName());
				String myString = "";
				// Each argument is prefixed with a space, and the first character is then deleted:
				// ["hi","there"] gives " hi there" and then "hi there". This branch always has at
				// least one argument, so there is always a character to delete.
				for(int i = 0; i < args.length; i++){
				  String arg = " " + args[i];
				  myString = myString + arg;
				}
				
				
				StringBuilder sb = new StringBuilder(myString).deleteCharAt(0);
				String myString1 = sb.toString();
				
				
				String msg = "";
				if(myString1.startsWith("\"")) {
					msg = myString1 + "\"";
				}else {
					msg = myString1;
				}
				
				for(Player x : Bukkit.getOnlinePlayers()) {
					Location onlineplayerloc = x.getLocation();
					// The command uses a strict less-than check, so a player at exactly rpdistance
					// receives chat through the listener but not this one-off message.
					if(onlineplayerloc.getWorld().equals(playerloc.getWorld()) && onlineplayerloc.distance(playerloc) < rpdistance) {
						x.sendMessage("[" + ChatColor.RED + "RP" + ChatColor.WHITE + "] " + rpn + ": " + msg);
					}
				}
				return true;
			}
			
		}else if(label.equalsIgnoreCase("s")) {
			// Shout text is built and sent the same way as roleplay text, using the shoutchannel
			// range and the shout tag.
			int shoutdistance = this.getConfig().getInt("shoutchannel");
			if(args.length <= 0) {
				rp.remove(playername);
				looc.remove(playername);
				ooc.remove(playername);
				whisper.remove(playername);
				shout.add(playername);
				dev.remove(playername);
				player.sendMessage("YOU ARE NOW SHOUTHING IN SHOUT!!!");
				return true;
			}else {
				Location playerloc = player.getLocation();
				String rpn = this.getConfig().getString(player.getName());
				String myString = "";
				for(int i = 0; i < args.length; i++){
				  String arg = " " + args[i];
				  myString = myString + arg;
				}
				
				
				StringBuilder sb = new StringBuilder(myString).deleteCharAt(0);
				String myString1 = sb.toString();
				
				
				String msg = "";
				if(myString1.startsWith("\"")) {
					msg = myString1 + "\"";
				}else {
					msg = myString1;
				}
				
				for(Player x : Bukkit.getOnlinePlayers()) {
					Location onlineplayerloc = x.getLocation();
					if(onlineplayerloc.getWorld().equals(playerloc.getWorld()) && onlineplayerloc.distance(playerloc) < shoutdistance) {
						x.sendMessage("[" + ChatColor.DARK_RED + "Shout" + ChatColor.WHITE + "] " + rpn + ": " + msg);
					}
				}
				return true;
			}
			
		}else if(label.equalsIgnoreCase("w")) {
			// Whisper text follows the same path, using the whisperchannel range and the whisper
			// tag.
			int whisperdistance = this.getConfig().getInt("whisperchannel");
			if(args.length <= 0) {
				rp.remove(playername);
				looc.remove(playername);
				ooc.remove(playername);
				whisper.add(playername);
				shout.remove(playername);
				dev.remove(playername);
				player.sendMessage("You are now whispering in whisper.");
				return true;
			}else {
				Location playerloc = player.getLocation();
				String rpn = this.getConfig().getString(player.getName());
				String myString = "";
				for(int i = 0; i < args.length; i++){
				  String arg = " " + args[i];
				  myString = myString + arg;
				}
				
				
				StringBuilder sb = new StringBuilder(myString).deleteCharAt(0);
				String myString1 = sb.toString();
				
				
				String msg = "";
				if(myString1.startsWith("\"")) {
					msg = myString1 + "\"";
				}else {
					msg = myString1;
				}
				
				for(Player x : Bukkit.getOnlinePlayers()) {
					Location onlineplayerloc = x.getLocation();
					if(onlineplayerloc.getWorld().equals(playerloc.getWorld()) && onlineplayerloc.distance(playerloc) < whisperdistance) {
						x.sendMessage("[" + ChatColor.LIGHT_PURPLE + "Whisper" + ChatColor.WHITE + "] " + rpn + ": " + msg);
					}
				}
				return true;
			}
			
		}else if(label.equalsIgnoreCase("dev")) {
			if(args.length <= 0) {
				rp.remove(playername);
				looc.remove(playername);
				ooc.remove(playername);
				whisper.remove(playername);
				shout.remove(playername);
				dev.add(playername);
				player.sendMessage("You are now conversing in the developer chat.");
				return true;
			}else {
				String myString = "";
				for(int i = 0; i < args.length; i++){
				  String arg = " " + args[i];
				  myString = myString + arg;
				}
				
				
				StringBuilder sb = new StringBuilder(myString).deleteCharAt(0);
				String myString1 = sb.toString();
				
				// Only members of the dev set receive this message, so a sender who is not in
				// developer chat does not see their own line.
				for(Player x : Bukkit.getOnlinePlayers()) {
					String onlineplayername = x.getName();
					if(dev.contains(onlineplayername)) {
						x.sendMessage("[" + ChatColor.DARK_GRAY + "DEV" + ChatColor.WHITE + "] " + player.getName() + ": " + myString1);
					}
				}
				return true;
			}
		
		}else if(label.equalsIgnoreCase("ooc")) {
			if(args.length <= 0) {
				rp.remove(playername);
				looc.remove(playername);
				ooc.add(playername);
				whisper.remove(playername);
				shout.remove(playername);
				dev.remove(playername);
				player.sendMessage("You are now talking in global out of character!");
				return true;
			}else {
				Location playerloc = player.getLocation();
				String myString = "";
				for(int i = 0; i < args.length; i++){
				  String arg = " " + args[i];
				  myString = myString + arg;
				}
				
				
				
				StringBuilder sb = new StringBuilder(myString).deleteCharAt(0);
				String myString1 = sb.toString();
				
				for(Player x : Bukkit.getOnlinePlayers()) {
					Location onlineplayerloc = x.getLocation();
					// One-off OOC text goes to players within a fixed 3 blocks in the same world,
					// not to the OOC set and not to a configured range.
					if(onlineplayerloc.getWorld().equals(playerloc.getWorld()) && onlineplayerloc.distance(playerloc) < 3) {
						x.sendMessage("[" + ChatColor.GRAY + "OOC" + ChatColor.WHITE + "] " + player.getName() + ": " + myString1);
					}
				}
				
				return true;
			}
			
		}else if(label.equalsIgnoreCase("looc")) {
			int loocdistance = this.getConfig().getInt("loocchannel");
			if(args.length <= 0) {
				rp.remove(playername);
				looc.add(playername);
				ooc.remove(playername);
				whisper.remove(playername);
				shout.remove(playername);
				dev.remove(playername);
				player.sendMessage("You are now talking in local out of character.");
				return true;
			}else {
				Location playerloc = player.getLocation();
				String rpn = this.getConfig().getString(player.getName());
				String myString = "";
				for(int i = 0; i < args.length; i++){
				  String arg = " " + args[i];
				  myString = myString + arg;
				}
				
				
				// Local OOC text is joined the same way but gets no closing quote, and it shows
				// the roleplay name.
				StringBuilder sb = new StringBuilder(myString).deleteCharAt(0);
				String myString1 = sb.toString();
				
				
				for (Player x : Bukkit.getOnlinePlayers()) {
					Location onlineplayerloc = x.getLocation();
					if(onlineplayerloc.getWorld().equals(playerloc.getWorld()) && onlineplayerloc.distance(playerloc) < loocdistance) {
						x.sendMessage("[" + ChatColor.GRAY + "LOOC" + ChatColor.WHITE + "] " + rpn + ": " + myString1);
					}
				}
				return true;
			}
				
		}else if(label.equalsIgnoreCase("i")) {
			int emotedistance = this.getConfig().getInt("emote");
			if(args.length <= 0) {
				// The emote command needs text. With none, it returns false so that usage is
				// shown.
				return false;
			}else {
				Location playerloc = player.getLocation();
				String rpn = this.getConfig().getString(player.getName());
				String myString = "";
				for(int i = 0; i < args.length; i++){
				  String arg = " " + args[i];
				  myString = myString + arg;
				}
				
				
				StringBuilder sb = new StringBuilder(myString).deleteCharAt(0);
				String myString1 = sb.toString();
				
				
				
				for(Player x : Bukkit.getOnlinePlayers()) {
					Location onlineplayerloc = x.getLocation();
					if(onlineplayerloc.getWorld().equals(playerloc.getWorld()) && onlineplayerloc.distance(playerloc) < emotedistance) {
						// Text that starts with an apostrophe is attached straight to the name, so
						// "'s sword glows" from Ann reads "Ann's sword glows". Other text is
						// separated from the name by a space.
						if(myString1.startsWith("'")) {
							x.sendMessage(ChatColor.YELLOW + rpn + myString1);
						}else {
							x.sendMessage(ChatColor.YELLOW + rpn + " " + myString1);
						}
					}
				}
				return true;
			}
		}
		// Labels this handler does not recognise, and join with no argument or an unknown channel,
		// end here.
		return false;
   }
	
}
