/*
 * Runs the game's own scripts through an Emulator in the field and checks what they leave behind:
 * gold, mission flags, party members, scenes, NPC positions and the states NPCs open. Helpers
 * advance a script by ticking and pressing FIRE (DOWN first for the second choice) until
 * ScriptRunner.isRunning is false, or place the hero before an NPC so FIRE starts that NPC's
 * script. The last two tests swap in scriptDefs arrays of their own to check branch counting and
 * each start-condition type away from the real scripts.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/*
 * Story scripts in the field: the real scripts of /script run through GameState, plus the
 * condition types and the branch families they rest on.
 */
public class ScriptTest {
	// ticks until the running script stops for a key or ends, at most limit ticks
	private static void runUntilIdle(Emulator e, int limit) {
		// The loop ends as soon as the script stops, so limit bounds the wait rather than fixing
		// it.
		for (int i = 0; i < limit && e.game.player.story.isRunning(); i++)
			e.tick(1);
	}

	// confirms every line of the running script, taking choice option (1 or 2) when asked
	private static void playThrough(Emulator e, int option) {
		// Each round gives the text 10 ticks, then two FIRE presses. The 200-round cap makes a
		// script that never ends fail the later asserts instead of hanging.
		for (int i = 0; i < 200 && e.game.player.story.isRunning(); i++) {
			e.tick(10);
			if (option == 2)
				e.key(Emulator.DOWN);
			e.key(Emulator.FIRE);
			e.key(Emulator.FIRE);
		}
	}

	private static void faceAndConfirm(Emulator e, int npcId) {
		GameState player = e.game.player;
		Npc npc = player.npcs[npcId];
		// The hero takes the NPC's x and stands 32 units above its y (one tile, as in the 8 * 32 +
		// 16 positions below), with attributes[6] set to 0, so the next FIRE reaches that NPC.
		player.hero.attributes[1] = npc.attributes[1];
		player.hero.attributes[2] = npc.attributes[2] - 32;
		player.hero.attributes[6] = 0;
		e.key(Emulator.FIRE);
	}

	@Test
	public void enteringTheFirstSceneRunsItsStageScriptThroughItsLines() {
		Emulator e = new Emulator().field();
		ScriptRunner story = e.game.player.story;
		assertTrue(story.isRunning());
		int[] frame = e.pixels();
		e.tick(5);
		assertFalse("centred text shows", java.util.Arrays.equals(frame, e.pixels()));
		e.tick(80);
		frame = e.pixels();
		// Two FIRE presses and two ticks must bring up a different line than the one held after 80
		// ticks.
		e.key(Emulator.FIRE);
		e.key(Emulator.FIRE);
		e.tick(2);
		assertFalse("the next line shows", java.util.Arrays.equals(frame, e.pixels()));
		int gold = e.game.player.gold;
		playThrough(e, 1);
		assertFalse(story.isRunning());
		// A finished script has column 1 set to 2. Taking the first choice also pays 100 gold and
		// sets mission flag 1.
		assertEquals(2, story.scriptDefs[1][1]);
		assertEquals("helping is paid", gold + 100, e.game.player.gold);
		assertTrue(e.game.player.missions.isFlagSet(1));
	}

	@Test
	public void scriptWaitsForWalkingNpcsAndTheCameraPansAndReturns() {
		Emulator e = new Emulator().field();
		GameState player = e.game.player;
		ScriptRunner story = player.story;
		int cameraX = ScreenConfig.drawX;
		boolean panned = false;
		for (int i = 0; i < 400 && player.npcs[9].command[0] != 8; i++) {
			e.tick(1);
			panned |= ScreenConfig.drawX < cameraX - 100;
			e.key(Emulator.FIRE);
		}
		assertTrue(panned);
		assertEquals(cameraX, ScreenConfig.drawX);
		assertTrue(story.animationsPending > 0);
		e.tick(5);
		e.key(Emulator.FIRE);
		// While NPC 9 walks with animations pending, FIRE does not advance the script.
		assertTrue("the script waits", player.npcs[9].command[0] == 8 && story.animationsPending > 0);
		runUntilIdle(e, 1);
		for (int i = 0; i < 300 && story.animationsPending > 0; i++)
			e.tick(1);
		// Once nothing is pending, NPC 9 must stand at x = 8 * 32 + 16 = 272 and y = 8 * 32 + 32 =
		// 288.
		assertEquals(8 * 32 + 16, player.npcs[9].attributes[1]);
		assertEquals(8 * 32 + 32, player.npcs[9].attributes[2]);
		playThrough(e, 1);
		assertFalse(story.isRunning());
	}

	@Test
	public void partyJoinAndMissionFlagOpenALaterScript() {
		Emulator e = new Emulator().field();
		GameState player = e.game.player;
		int gold = player.gold;
		// Choosing the second option pays nothing and sets no flag, so NPC 9's script then does
		// not start.
		playThrough(e, 2);
		assertEquals("not helping gives nothing", gold, player.gold);
		faceAndConfirm(e, 9);
		assertFalse("no flag", player.story.isRunning());

		// A fresh field with the first choice taken: NPC 4 has nothing to run until NPC 9 joins as
		// party member 1 with 5 followers. NPC 4's script then finishes row 3, adds 3 soldiers,
		// sets stats[36] to 2 and moves NPC 9 to x = 18 * 32 + 16 = 592.
		e = new Emulator().field();
		player = e.game.player;
		playThrough(e, 1);
		faceAndConfirm(e, 4);
		assertFalse("nobody joined yet", player.story.isRunning());
		faceAndConfirm(e, 9);
		playThrough(e, 1);
		assertEquals(2, player.party.memberCount);
		assertSame(player.npcs[9], player.party.members[1]);
		assertEquals(5, player.npcs[9].followerCount);
		int soldiers = player.hero.followerCount;
		faceAndConfirm(e, 4);
		assertTrue(player.story.isRunning());
		playThrough(e, 1);
		assertEquals(2, player.story.scriptDefs[3][1]);
		assertEquals(soldiers + 3, player.hero.followerCount);
		assertEquals(2, player.hero.stats[36]);
		assertEquals("\u836f\u5e08\u7684\u5631\u6258", ScreenConfig.currentText);
		assertEquals(1, player.npcs[9].attributes[13]);
		assertEquals(18 * 32 + 16, player.npcs[9].attributes[1]);
	}

	@Test
	public void theBoatmanTakesTheHeroToTheRiverAndBack() {
		// The boatman (NPC 30) moves the hero to scene 5, whose sceneDefs column 5 is 2 and whose
		// mapFlags entry becomes 1. Talking to him again returns the hero to scene 2.
		Emulator e = new Emulator().play();
		GameState player = e.game.player;
		faceAndConfirm(e, 30);
		playThrough(e, 1);
		assertEquals(5, player.sceneId);
		assertEquals("snow or rain of mode 2", 2, ScreenConfig.sceneDefs[5][5]);
		assertEquals(1, player.mapFlags[5]);
		faceAndConfirm(e, 30);
		playThrough(e, 1);
		assertEquals(2, player.sceneId);
	}

	@Test
	public void npcsExitToTheirScreens() {
		// Pairs of NPC id and the state its script opens. For example, NPC 2 and NPC 3 both open
		// state 25, with shopType 1 and 3. The opening script is first played out with the second
		// choice.
		int[][] exits = { { 24, 19 }, { 2, 25 }, { 3, 25 }, { 7, 27 }, { 6, 23 }, { 5, 43 }, { 8, 35 } };
		for (int i = 0; i < exits.length; i++) {
			Emulator e = new Emulator().field();
			playThrough(e, 2);
			faceAndConfirm(e, exits[i][0]);
			playThrough(e, 1);
			e.tick(1);
			assertEquals(exits[i][1], e.game.state);
			assertEquals(exits[i][0], e.game.player.currentNpc);
			if (i == 1 || i == 2)
				assertEquals(i == 1 ? 1 : 3, ScreenConfig.shopType);
		}
	}

	// runs test script id to its end and returns the branches it did not take
	private static int misses(Emulator e, int id) {
		ScriptRunner story = e.game.player.story;
		// scriptDefs is widened to 92 rows, keeping the real rows, so ids 90 and 91 have rows.
		// data[10] is zeroed before the run and read back after it as the count of branches not
		// taken.
		int[][] defs = new int[92][9];
		System.arraycopy(story.scriptDefs, 0, defs, 0, story.scriptDefs.length);
		story.scriptDefs = defs;
		GameData.saveData.data[10] = 0;
		assertEquals(1, story.startScript(id));
		// runStep is called directly, up to 100 times, without ticking the Emulator.
		for (int i = 0; i < 100 && story.isRunning(); i++)
			story.runStep(e.game.player);
		return GameData.saveData.data[10];
	}

	@Test
	public void everyBranchFamilyJumpsOnlyWhenItsComparisonHolds() {
		Emulator e = new Emulator().field();
		e.game.player.story.finishScript(2);
		// With maxMembers 1, script 90 must take every branch (0 misses). With 6, script 91 must
		// miss 15.
		e.game.player.party.maxMembers = 1;
		assertEquals(0, misses(e, 90));
		e.game.player.party.maxMembers = 6;
		assertEquals(15, misses(e, 91));
	}

	@Test
	public void conditionTypesDecideWhichScriptsMayStart() {
		Emulator e = new Emulator().field();
		GameState player = e.game.player;
		ScriptRunner story = player.story;
		story.finishScript(2);
		// Each row's column 0 holds its own index. Row 2 is marked finished, flag 4 is set and
		// battleResult is 20. Each case puts type and arguments in columns 4 to 6. For example,
		// type 1 holds for 2 (finished) but not 3, and type 4 holds for 4 (flag set) but not 5.
		int[][] defs = new int[20][9];
		for (int i = 0; i < defs.length; i++)
			defs[i][0] = i;
		story.scriptDefs = defs;
		defs[2][1] = 2;
		player.missions.addFlag(4);
		ScreenConfig.battleResult = 20;
		// type, argument, argument, expected
		int[][] cases = { { 0, 0, 0, 1 }, { 1, 2, 0, 1 }, { 1, 3, 0, 0 }, { 2, 2, 0, 1 }, { 2, 2, 3, 0 },
				{ 3, 5, 0, 1 }, { 3, 5, 1, 0 }, { 4, 4, 0, 1 }, { 4, 5, 0, 0 }, { 5, 19, 0, 1 }, { 5, 9, 0, 0 },
				{ 6, 111, 0, 1 }, { 6, 111, 1, 0 }, { 7, 4, 0, 1 }, { 7, 5, 0, 0 }, { 8, 19, 0, 1 },
				{ 8, 9, 0, 0 }, { 9, 5, 0, 1 }, { 9, 4, 0, 0 }, { 10, 1, 0, 1 }, { 10, 2, 0, 0 },
				{ 11, 2, 2, 1 }, { 11, 2, 0, 0 }, { 12, 9, 0, 1 }, { 12, 9, 1, 0 }, { 12, 0, 0, 0 } };
		for (int i = 0; i < cases.length; i++) {
			defs[5][4] = cases[i][0];
			defs[5][5] = cases[i][1];
			defs[5][6] = cases[i][2];
			assertEquals("case " + i, cases[i][3], story.meetsConditions(player, 5));
		}
		// With column 7 set to 6, checkScript returns 0 until row 6's column 1 becomes 2, and then
		// returns the script id 5.
		defs[5][4] = 0;
		defs[5][7] = 6;
		assertEquals("prerequisite not done", 0, story.checkScript(player, 5));
		defs[6][1] = 2;
		assertEquals(5, story.checkScript(player, 5));
		// Column 2 set to 2 ties the script to the object named in column 3, so only object 9
		// finds it. Set to 4, findAutoScript finds it until column 1 marks it finished.
		defs[5][2] = 2;
		defs[5][3] = 9;
		assertEquals(5, story.findObjectScript(player, 9));
		assertEquals(0, story.findObjectScript(player, 8));
		defs[5][2] = 4;
		assertEquals(5, story.findAutoScript(player));
		defs[5][1] = 2;
		assertEquals(0, story.findAutoScript(player));
	}
}
