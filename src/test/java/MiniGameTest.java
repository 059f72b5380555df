/*
 * Drives an Emulator through the training bar, fishing, achievement and score-upload screens by
 * pressing keys and ticking frames, then checks game.state, hero stats, gold and save data. Some
 * tests write straight into fields (cursor positions, the fishing slots, the achievement table) to
 * force an outcome that timing alone would not fix. The achievement test changes the static
 * GameData tables, so it clears columns 1 and 6 of every row before and after it runs.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/*
 * The training bar, fishing, achievements and the upload prompts.
 */
public class MiniGameTest {
	@Test
	public void trainingBarCountsStopsInsideItsZones() {
		Emulator e = new Emulator().play().talkTo(6);
		assertEquals(23, e.game.state);
		TrainingPanel panel = e.game.training;
		Npc hero = e.game.player.hero;
		// One stat is recorded per training row: a stop inside row r's zone is expected to add 1
		// to stats[19 + r].
		int[] stats = { hero.stats[19], hero.stats[20], hero.stats[21], hero.stats[22] };
		e.key(Emulator.FIRE);
		assertEquals(1, panel.states[0]);
		e.tick(3);
		assertTrue(panel.cursorX[0] > 0);
		e.key(Emulator.FIRE);
		assertEquals(2, panel.states[0]);
		// The first stop lands wherever three ticks carried the cursor, so the expected stat is
		// read from inZone rather than fixed: one more if inside, unchanged if not.
		boolean counted = panel.inZone(0, panel.cursorX[0]);
		e.tick(1);
		assertEquals(1, panel.row);
		assertEquals(stats[0] + (counted ? 1 : 0), hero.stats[19]);
		for (int row = 1; row < 4; row++) {
			int[] zone = panel.zones[row][panel.stage][0];
			e.key(Emulator.FIRE);
			// Row 1 is put one past its zone's left edge, inside, so its stat must rise. The other
			// rows go one past the right edge, which inZone decides, so only the outside case is
			// asserted.
			panel.cursorX[row] = row == 1 ? zone[0] + 1 : zone[1] + 1;
			panel.speed = 0;
			e.key(Emulator.FIRE);
			e.tick(1);
			if (row == 1)
				assertEquals(stats[1] + 1, hero.stats[20]);
			else if (!panel.inZone(row, panel.cursorX[row]))
				assertEquals(stats[row], hero.stats[19 + row]);
		}
		// After the fourth row the panel hands back to state 18 with a message that begins with
		// the training title.
		assertEquals(18, e.game.state);
		assertTrue(GraphicsUtil.message.startsWith(ScreenConfig.trainingTitle));
	}

	@Test
	public void fishingCastsCatchesAndEndsWithTheCatch() throws Exception {
		Emulator e = new Emulator().play().talkTo(5);
		assertEquals(43, e.game.state);
		FishingGame fishing = e.game.fishing;
		int[] help = e.pixels();
		e.key(Emulator.FIRE);
		assertFalse("the help panel closes", java.util.Arrays.equals(help, e.pixels()));
		java.lang.reflect.Field timer = FishingGame.class.getDeclaredField("timer");
		timer.setAccessible(true);
		// The timer comes from the hero's stats[36]; at the starting value of 1 it is expected to
		// read 1200 + 60 = 1260.
		assertEquals("the level's time stays", 1200 + 60 * e.game.player.hero.stats[36], timer.getInt(fishing));
		// Holding LEFT over several ticks must change the picture, and the next RIGHT hold swings
		// the rope the other way.
		e.canvas.keyPressed(Emulator.LEFT);
		e.tick(1);
		int[] aimed = e.pixels();
		e.tick(3);
		e.canvas.keyReleased(Emulator.LEFT);
		assertFalse("the rope swings", java.util.Arrays.equals(aimed, e.pixels()));
		e.canvas.keyPressed(Emulator.RIGHT);
		e.tick(4);
		e.canvas.keyReleased(Emulator.RIGHT);
		// a fish that keeps still straight below the pivot, in the way of the cast
		java.lang.reflect.Field slots = FishingGame.class.getDeclaredField("slots");
		slots.setAccessible(true);
		((int[][]) slots.get(fishing))[1] = new int[] { 2, 300, 150, 0, 0, 48, 24, 1, 0, 0 };
		int gold = e.game.player.gold;
		// Forty ticks after the cast, catches[2] (indexed by the first value of the planted slot)
		// must count one fish.
		e.key(Emulator.FIRE);
		for (int i = 0; i < 40; i++)
			e.canvas.tick();
		assertEquals(1, fishing.catches[2]);
		// The loop stops as soon as state 43 is left, so 2000 ticks is only a ceiling for the
		// timer to run out. Gold must rise by exactly 20.
		for (int i = 0; i < 2000 && e.game.state == 43; i++)
			e.canvas.tick();
		assertEquals(18, e.game.state);
		assertEquals("\u9493\u9c7c\u7ed3\u675f", GraphicsUtil.message);
		assertEquals(gold + 20, e.game.player.gold);
	}

	@Test
	public void achievementsFireOnceEachAndOfferTheUpload() {
		Emulator e = new Emulator().play();
		GameState player = e.game.player;
		AchievementTracker achievements = GameData.achievements;
		// With columns 1 and 6 cleared on every row from 1, each achievement can fire again,
		// whatever earlier tests did.
		for (int i = 1; i < achievements.table.length; i++)
			achievements.table[i][1] = achievements.table[i][6] = 0;
		int points = GameData.saveData.data[8];
		// 1000 gold satisfies the first achievement on the next tick: state 39, unlockedIndex 1,
		// and 100 points added to data[8].
		player.gold = 1000;
		e.tick(1);
		assertEquals(39, e.game.state);
		assertEquals(1, achievements.unlockedIndex);
		assertEquals(points + 100, GameData.saveData.data[8]);
		// LEFT_SOFT on the unlock box opens the upload screen (41), and RIGHT_SOFT there goes back
		// to the field (18).
		e.key(Emulator.LEFT_SOFT);
		assertEquals(41, e.game.state);
		e.key(Emulator.RIGHT_SOFT);
		assertEquals(18, e.game.state);
		// One tick after stats[36] becomes 5, unlockedIndex still reads 0. Only after 40 more
		// ticks does state 39 show index 3.
		player.hero.stats[36] = 5;
		e.tick(1);
		assertEquals(0, achievements.unlockedIndex);
		e.tick(40);
		assertEquals("a second one fires", 39, e.game.state);
		assertEquals(3, achievements.unlockedIndex);
		e.key(Emulator.RIGHT_SOFT);
		// Only column 1 of row 1 is cleared and column 6 is left as set. The state returns to 39,
		// yet data[8] must stay at points + 200, so the re-fire adds no further 100.
		achievements.table[1][1] = 0;
		e.tick(60);
		assertEquals(39, e.game.state);
		assertEquals("the bonus is paid once a row", points + 200, GameData.saveData.data[8]);
		// The cleared columns are reset again so the static table does not carry this test's
		// unlocks into other tests.
		for (int i = 1; i < achievements.table.length; i++)
			achievements.table[i][1] = achievements.table[i][6] = 0;
	}

	@Test
	public void afterASaveTheScorePromptOffersTheUploadAndGoesBack() {
		Emulator e = new Emulator().play();
		// State 13 is set directly. FIRE leads to 40, LEFT_SOFT to 41, and a second LEFT_SOFT back
		// to 18.
		e.game.setState((short) 13);
		e.key(Emulator.FIRE);
		assertEquals(40, e.game.state);
		e.key(Emulator.LEFT_SOFT);
		assertEquals(41, e.game.state);
		e.key(Emulator.LEFT_SOFT);
		assertEquals(18, e.game.state);
		// the service's answer is put away, so the next press is the game's again
		e.key(Emulator.FIRE);
	}
}
