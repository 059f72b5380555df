/*
 * Drives a battle through Emulator: battle() starts a new game, walks the hero up to npc 24 and
 * confirms until state 19, then each test presses keys or ticks the canvas and reads the squads'
 * life (stats[34]), the hero's stats and the static ScreenConfig and GraphicsUtil fields the game
 * writes. Those fields and GameData.saveData are static, so a value a test sets, such as
 * arrowCount or saveData.data[2], stays for later tests unless the test puts it back, as the
 * revive test does with data[2].
 */
import static org.junit.Assert.*;

import org.junit.Test;

/*
 * A battle against the enemy general of the first scene, from its script to the result, and
 * the revive screen.
 */
public class BattleTest {
	// talks to the enemy general until the battle opens
	private static Emulator battle() {
		// talkTo places the hero above npc 24 and presses fire at most 20 times while the state is
		// still 18, so this assert is what catches a talk that never opened the battle.
		Emulator e = new Emulator().play().talkTo(24);
		assertEquals(19, e.game.state);
		// no dodging, so each hit tells
		Npc general = e.game.player.npcs[24];
		general.stats[22] = 0;
		// The loop runs to followerCount, not to followers.length, and enemyLife counts the same
		// range.
		for (int i = 0; i < general.followerCount; i++)
			general.followers[i].stats[22] = 0;
		return e;
	}

	/**
	 * Sums stats[34] of the general and of each of its first followerCount followers; tests
	 * compare totals before and after, so they show that a hit landed somewhere in the squad, not
	 * on whom.
	 */
	private static int enemyLife(GameState player) {
		Npc general = player.npcs[24];
		int life = general.stats[34];
		for (int i = 0; i < general.followerCount; i++)
			life += general.followers[i].stats[34];
		return life;
	}

	@Test
	public void squadsCloseInAndFight() {
		Emulator e = battle();
		int life = enemyLife(e.game.player);
		// Sixty ticks with no key pressed, so the fall in life comes from the squads closing and
		// fighting on their own.
		e.tick(60);
		assertTrue(enemyLife(e.game.player) < life);
	}

	@Test
	public void confirmFiresAndABowNeedsArrows() {
		Emulator e = battle();
		GameState player = e.game.player;
		int life = enemyLife(player);
		// A first shot with whatever the leader holds, followed by two ticks before the gear
		// changes.
		e.key(Emulator.FIRE);
		e.canvas.tick();
		e.canvas.tick();
		// gear[36] = 4 is the worn bow, as the save test in GameMenuTest also checks, so the next
		// shots need arrows.
		player.battle.leader.gear[36] = 4;
		// With no arrows the shot is refused with a message; with two, one shot spends exactly
		// one, leaving 1.
		ScreenConfig.arrowCount = 0;
		e.key(Emulator.FIRE);
		assertEquals("\u6ca1\u6709\u7bad\u4e86\uff01", GraphicsUtil.message);
		ScreenConfig.arrowCount = 2;
		e.key(Emulator.FIRE);
		assertEquals(1, ScreenConfig.arrowCount);
		// Thirty ticks let the arrows fly and land before life is read again.
		for (int i = 0; i < 30; i++)
			e.canvas.tick();
		assertTrue("the shots hit", enemyLife(player) < life);
	}

	@Test
	public void skillKeysCastSkillsThatHitEnemies() {
		Emulator e = battle();
		GameState player = e.game.player;
		Npc hero = player.hero;
		// Skill 3 learned, with stats[35] and its cap stats[45] both at 100; key '2' casts it, and
		// its cost sits in skillDefs row 4, one above the skill index, as row 1 is for skill 0
		// below.
		hero.skillLevels[3] = 1;
		hero.stats[35] = hero.stats[45] = 100;
		int life = enemyLife(player);
		e.key('2');
		// The cost is taken from stats[35] at once, before any tick.
		assertEquals(100 - ScreenConfig.skillDefs[4][2], hero.stats[35]);
		e.tick(7);
		assertTrue("the area strikes", enemyLife(player) < life);

		// A fresh battle, so nothing from the first cast carries into the second.
		e = battle();
		player = e.game.player;
		hero = player.hero;
		hero.skillLevels[0] = 1;
		hero.stats[35] = hero.stats[45] = 100;
		life = enemyLife(player);
		// '7' casts the learned skill 0; '8' belongs to a skill not learned here, so stats[35]
		// stays at 100 minus the one cost of skillDefs[1][2].
		e.key('7');
		assertEquals(100 - ScreenConfig.skillDefs[1][2], hero.stats[35]);
		e.key('8');
		assertEquals("one skill learned", 100 - ScreenConfig.skillDefs[1][2], hero.stats[35]);
		e.tick(18);
		assertTrue("the shell bursts among them", enemyLife(player) < life);
		// A SlotManager on its own: addSlot returns the new slot's index, setSpeed gives it a step
		// of 0 across and 10 down, and one update leaves its y at 200 + 10 - 4 = 206, 4 less than
		// the plain step would give.
		SlotManager slots = new SlotManager();
		int shell = slots.addSlot(0, 3, 100, 200, 24, 24, 1, 15, 0);
		slots.setSpeed(0, shell, 0, 10);
		slots.update();
		assertEquals("the given vertical step", 200 + 10 - 4, slots.slots[0][shell][2]);
		// With stats[35] at 0, '9' and then '7' are pressed; the refusal message is read after
		// '7', the one skill known to be learned.
		hero.stats[35] = 0;
		e.key('9');
		e.key('7');
		assertEquals("\u6cd5\u529b\u4e0d\u8db3", GraphicsUtil.message);
	}

	@Test
	public void commandPanelSetsOrdersWithinTheirBounds() {
		Emulator e = battle();
		Battle battle = e.game.player.battle;
		// Left soft opens the command panel; six downs stop orderIndex at 3 and six ups at 0, so
		// it clamps to 0..3 instead of wrapping, and four rights or lefts clamp orders[0] to 0..2.
		e.key(Emulator.LEFT_SOFT);
		assertTrue(battle.commandMode);
		for (int i = 0; i < 6; i++)
			e.key(Emulator.DOWN);
		assertEquals(3, battle.orderIndex);
		for (int i = 0; i < 6; i++)
			e.key(Emulator.UP);
		assertEquals(0, battle.orderIndex);
		for (int i = 0; i < 4; i++)
			e.key(Emulator.RIGHT);
		assertEquals(2, battle.orders[0]);
		for (int i = 0; i < 4; i++)
			e.key(Emulator.LEFT);
		assertEquals(0, battle.orders[0]);
		// Fire closes the panel with orders[0] back at 0.
		e.key(Emulator.FIRE);
		assertFalse(battle.commandMode);
		// The hero's first follower is checked only to be alive after 20 ticks, while the changed
		// pixels show the battle went on.
		Npc held = e.game.player.hero.followers[0];
		int[] before = e.pixels();
		e.tick(20);
		assertTrue(held.stats[34] > 0);
		assertFalse(java.util.Arrays.equals(before, e.pixels()));
	}

	@Test
	public void chargeSendsEverySquadAndLocksThePanel() {
		Emulator e = battle();
		Battle battle = e.game.player.battle;
		// Right soft toggles between state 26 and 19; right soft then left soft orders the charge,
		// which sets charging, puts every one of the four orders at 3 and the three formation
		// bonuses to a sum of 0.
		e.key(Emulator.RIGHT_SOFT);
		assertEquals(26, e.game.state);
		e.key(Emulator.RIGHT_SOFT);
		assertEquals(19, e.game.state);
		e.key(Emulator.RIGHT_SOFT);
		e.key(Emulator.LEFT_SOFT);
		assertEquals(19, e.game.state);
		assertTrue(battle.charging);
		for (int i = 0; i < 4; i++)
			assertEquals(3, battle.orders[i]);
		assertEquals(0, battle.formationAttack + battle.formationDefense + battle.formationSpeed);
		// Once charging, left soft no longer opens the panel and right soft no longer leaves state
		// 19.
		e.key(Emulator.LEFT_SOFT);
		assertFalse(battle.commandMode);
		e.key(Emulator.RIGHT_SOFT);
		assertEquals(19, e.game.state);
	}

	@Test
	public void damageTakesDefenceAndIsAtLeastOne() {
		Emulator e = battle();
		Battle battle = e.game.player.battle;
		Npc general = e.game.player.npcs[24];
		general.stats[22] = 0;
		int life = general.stats[34];
		// The last argument, 1 + the hero's followerCount, is the slot the test expects the
		// general in, since exactly damage comes off his stats[34]; with dodging at 0 the result
		// is 1 or 2, never below 1.
		int damage = battle.hit(0, 1, 99, 1 + e.game.player.hero.followerCount);
		assertTrue(damage == 1 || damage == 2);
		assertEquals(life - damage, general.stats[34]);
	}

	@Test
	public void winningShowsTheResultRewardsAndThePostBattleScript() {
		Emulator e = battle();
		GameState player = e.game.player;
		int gold = player.gold;
		// The general at 1 life and with no dodging; fire and tick until the state leaves 19,
		// capped at 200 rounds so a stuck battle fails the assert instead of hanging.
		player.npcs[24].stats[34] = 1;
		player.npcs[24].stats[22] = 0;
		for (int i = 0; i < 200 && e.game.state == 19; i++) {
			e.key(Emulator.FIRE);
			e.tick(1);
		}
		// State 14 is the result screen: battleResult 2 for the win, goldValue the gold gained as
		// text, and some stars.
		assertEquals(14, e.game.state);
		assertEquals(2, ScreenConfig.battleResult);
		assertTrue(player.gold > gold);
		assertEquals(String.valueOf(player.gold - gold), ScreenConfig.goldValue);
		assertEquals(2, player.hero.stats[36]);
		assertTrue(player.battle.stars > 0);
		// party.counters records the win over npc 24 once.
		assertTrue(player.party.counters.get(24) == 1);
		// The first '0' is ignored while the rows still show; after 95 ticks the screen has moved
		// on, a second '0' sets battleResult 20 and one tick opens the train choice, state 15.
		e.key('0');
		assertEquals("rows show first", 14, e.game.state);
		int[] early = e.pixels();
		e.tick(95);
		assertFalse(java.util.Arrays.equals(early, e.pixels()));
		e.key('0');
		assertEquals(20, ScreenConfig.battleResult);
		e.tick(1);
		assertEquals("the level up asks what to train", 15, e.game.state);
		// Confirming the choice lets the post-battle script start within two ticks.
		e.key(Emulator.FIRE);
		e.tick(2);
		assertTrue("the post-battle script runs", player.story.isRunning());
	}

	@Test
	public void losingWithNoLifeLeadsToRevive() {
		Emulator e = battle();
		GameState player = e.game.player;
		Npc hero = player.hero;
		// Life at 0 ends the battle on the next tick with result 3 and no stars.
		hero.stats[34] = 0;
		e.tick(1);
		assertEquals(14, e.game.state);
		assertEquals(3, ScreenConfig.battleResult);
		assertEquals(0, player.battle.stars);
		// After 95 ticks, '0' moves on to the revive screen, state 31.
		e.tick(95);
		e.key('0');
		assertEquals(31, e.game.state);
		// With one item 40 in the bag, left soft revives: back in the field, stats[34] refilled to
		// stats[44] and the item spent.
		hero.bag.addItems(40, 1);
		e.key(Emulator.LEFT_SOFT);
		assertEquals(18, e.game.state);
		assertEquals(hero.stats[44], hero.stats[34]);
		assertEquals(0, hero.bag.countOf(40));

		// A second revive with no item 40 left still succeeds, the case the message calls free in
		// the trial.
		hero.stats[34] = 0;
		e.game.setState((short) 31);
		e.key(Emulator.LEFT_SOFT);
		assertEquals("free in the trial", 18, e.game.state);
		assertEquals(hero.stats[44], hero.stats[34]);
		// saveData.data[2] = 1 sends left soft to state 33 and then 34; it is put back to 0 at the
		// end because saveData is static and shared with later tests.
		GameData.saveData.data[2] = 1;
		e.game.setState((short) 31);
		e.key(Emulator.LEFT_SOFT);
		assertEquals(33, e.game.state);
		e.key(Emulator.LEFT_SOFT);
		assertEquals(34, e.game.state);
		GameData.saveData.data[2] = 0;
	}
}
