/*
 * Drives the plug-in end to end: run writes the given text as config.yml, feeds the three
 * placement lines and then the test's typed lines to a new Server, and returns everything printed,
 * while sent keeps only the lines containing a word. A fresh Server builds a fresh plug-in, so no
 * channel membership carries over between runs. Where assertEquals compares lists, print order and
 * the absence of any other line are checked too.
 */
package tep.spigot.rpn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Each test starts the stand-in server on the plug-in in a folder of its own, with alice and bob 10 blocks apart
// and carol 100 blocks away, and reads the lines that the players were sent.
class MainTest {
	@TempDir
	File root;

	List<String> run(String config, String... lines) throws Exception {
		// The file is written before the Server is built, because its constructor already calls
		// onEnable.
		File file = new File(root, "plugins/rpn/config.yml");
		// The temporary folder starts empty, and Files.writeString fails when the parent folder is
		// missing.
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), config);
		// Autoflush, with UTF-8 for both encoding here and decoding below, so the § colour codes
		// compare equal.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The placement lines come first so that every later line finds its player online; run
		// returns once the reader ends, after onDisable.
		new Server(root, new PrintStream(out, true, StandardCharsets.UTF_8)).run(new BufferedReader(new StringReader(
				"alice @ 0 64 0\nbob @ 10 64 0\ncarol @ 100 64 0\n" + String.join("\n", lines))));
		// split drops the trailing empty string left by the last println, but no output at all
		// still gives one empty entry.
		return Arrays.asList(out.toString(StandardCharsets.UTF_8).split("\n"));
	}

	List<String> sent(List<String> printed, String text) {
		return printed.stream().filter(line -> line.contains(text)).collect(Collectors.toList());
	}

	@Test
	void startCopiesDefaultsAndKeepsOperatorsValues() throws Exception {
		// Only two keys are given; shoutchannel 80 must survive while the missing defaults are
		// added.
		run("alice: Alice Vane\nshoutchannel: 80\n");
		String config = Files.readString(new File(root, "plugins/rpn/config.yml").toPath());
		// contains ignores key order and any extra keys.
		for (String line : new String[] {"roleplaychannel: 20", "loocchannel: 30", "whisperchannel: 5", "shoutchannel: 80", "emote: 20", "alice: Alice Vane"}) {
			assertTrue(config.contains(line), line);
		}
	}

	@Test
	void rpNamesShowWhereTheChannelUsesThem() throws Exception {
		// bob joins dev first so that he receives alice's dev line.
		List<String> printed = run("alice: Alice Vane\n", "alice /rp a", "alice /looc b", "alice /w c", "alice /s d", "alice /i e", "alice /ooc f", "bob /dev", "alice /dev g");
		// The configured name appears everywhere except OOC and DEV, which show the login name.
		for (String line : new String[] {"alice <- [§cRP§f] Alice Vane: a", "alice <- [§7LOOC§f] Alice Vane: b", "alice <- [§dWhisper§f] Alice Vane: c",
				"alice <- [§4Shout§f] Alice Vane: d", "alice <- §eAlice Vane e", "alice <- [§7OOC§f] alice: f", "bob <- [§8DEV§f] alice: g"}) {
			assertTrue(printed.contains(line), line);
		}
	}

	@Test
	void switchingChannelConfirmsItAndAnUnknownOrMissingOneGetsTheUsage() throws Exception {
		// A bare /w switches bob's channel rather than sending an empty whisper.
		List<String> printed = run("", "alice /join rp", "alice /join nonsense", "alice /join", "bob /w", "bob /join s");
		assertEquals(List.of("alice <- You are now talking in RolePlay!", "alice <- /join <rp|ooc|looc|shout|s|whisper|w|dev>", "alice <- /join <rp|ooc|looc|shout|s|whisper|w|dev>",
				"bob <- You are now whispering in whisper.", "bob <- YOU ARE NOW SHOUTHING IN SHOUT!!!"), printed);
	}

	@Test
	void oneOffMessagesReachPlayersWithinTheirDistance() throws Exception {
		// alice at 0 and bob at 10 are within the RP range; carol at 100 is not. The unclosed
		// quote comes back closed. This run rewrites the same root's config.
		assertEquals(List.of("alice <- [§cRP§f] A: \"Hi\"", "bob <- [§cRP§f] A: \"Hi\""), sent(run("alice: A\n", "alice /rp \"Hi"), "Hi"));
		// Whisper range 5: dave at 1 receives it, bob at 10 does not, and carol at alice's
		// coordinates in another world does not.
		assertEquals(List.of("alice <- [§dWhisper§f] A: psst", "dave <- [§dWhisper§f] A: psst"), sent(run("alice: A\n", "carol @ nether 0 64 0", "dave @ 1 64 0", "alice /w psst"), "psst"));
	}

	@Test
	void devMessagesReachTheDevChannelOnly() throws Exception {
		// The sender gets nothing, because she never joined dev.
		assertEquals(List.of("bob <- [§8DEV§f] alice: ping"), sent(run("", "bob /dev", "alice /dev ping"), "ping"));
	}

	@Test
	void emoteJoinsAnApostropheAndWantsAnAction() throws Exception {
		// The apostrophe follows the name without a space; a bare /i is refused and gets its usage
		// line.
		assertEquals(List.of("alice <- §eA's hat falls", "bob <- §eA's hat falls", "alice <- /i <action>"), run("alice: A\n", "alice /i 's hat falls", "alice /i"));
	}

	@Test
	void chatGoesOutByTheSpeakersChannel() throws Exception {
		// dave is at alice's coordinates in the nether and must not hear her.
		List<String> printed = run("alice: A\n", "dave @ nether 0 64 0", "alice /join rp", "alice hello all", "alice *nods", "alice \"Over here");
		assertEquals(List.of("alice <- [§cRP§f] A: hello all", "bob <- [§cRP§f] A: hello all"), sent(printed, "hello"));
		assertEquals(List.of("alice <- §eA nods", "bob <- §eA nods"), sent(printed, "nods"));
		assertTrue(printed.contains("alice <- [§cRP§f] A: \"Over here\""));
	}

	@Test
	void membersChannelsLeaveOutNonMembersAndNoChannelReachesNobody() throws Exception {
		// alice never joins a channel; bob joins OOC by /join and carol by /ooc.
		List<String> printed = run("", "bob /join ooc", "carol /ooc", "bob brb", "bob \"back", "alice lonely", "bob /join dev", "bob yo");
		assertEquals(List.of("bob <- [§7OOC§f] bob: brb", "carol <- [§7OOC§f] bob: brb"), sent(printed, "brb"));
		assertEquals(List.of("bob <- [§7OOC§f] bob: \"back\"", "carol <- [§7OOC§f] bob: \"back\""), sent(printed, "back"));
		// An empty list means not even the speaker saw the line.
		assertEquals(List.of(), sent(printed, "lonely"));
		// carol is still in OOC, yet misses bob's line once he has moved to dev.
		assertEquals(List.of("bob <- [§8DEV§f] bob: yo"), sent(printed, "yo"));
	}

	@Test
	void joiningTwiceLeavesNoCopyBehind() throws Exception {
		// Exactly one line for each member shows that two bare /rp switches left no duplicate
		// entry behind.
		assertEquals(List.of("alice <- [§7OOC§f] alice: brb", "carol <- [§7OOC§f] alice: brb"), sent(run("", "alice /rp", "alice /rp", "alice /ooc", "carol /ooc", "alice brb"), "brb"));
	}
}
