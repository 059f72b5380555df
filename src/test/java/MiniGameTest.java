import static org.junit.Assert.*;

import org.junit.Test;

/*
 * The training bar, fishing, achievements and the upload prompts.
 */
public class MiniGameTest {
	private static final int RIGHT_SOFT = Emulator.RIGHT_SOFT, LEFT_SOFT = Emulator.LEFT_SOFT, FIRE = Emulator.FIRE,
			LEFT = Emulator.LEFT;

	@Test
	public void trainingBarCountsStopsInsideItsZones() {
		Emulator e = new Emulator().play().talkTo(6);
		assertEquals(23, e.game.state);
		TrainingPanel panel = e.game.upgrade;
		Npc hero = e.game.player.hero;
		int[] stats = { hero.stats[19], hero.stats[20], hero.stats[21], hero.stats[22] };
		e.key(FIRE);
		assertEquals(1, panel.states[0]);
		e.tick(3);
		assertTrue(panel.cursorX[0] > 0);
		e.key(FIRE);
		assertEquals(2, panel.states[0]);
		boolean counted = panel.inZone(0, panel.cursorX[0]);
		e.tick(1);
		assertEquals(1, panel.row);
		assertEquals(stats[0] + (counted ? 1 : 0), hero.stats[19]);
		for (int row = 1; row < 4; row++) {
			int[] zone = panel.zones[row][panel.stage][0];
			e.key(FIRE);
			panel.cursorX[row] = row == 1 ? zone[0] + 1 : zone[1] + 1;
			panel.speed = 0;
			e.key(FIRE);
			e.tick(1);
			if (row == 1)
				assertEquals(stats[1] + 1, hero.stats[20]);
			else if (!panel.inZone(row, panel.cursorX[row]))
				assertEquals(stats[row], hero.stats[19 + row]);
		}
		assertEquals(18, e.game.state);
		assertTrue(GraphicsUtil.message.startsWith(ScreenConfig.trainingTitle));
	}

	@Test
	public void fishingCastsCatchesAndEndsWithTheCatch() {
		Emulator e = new Emulator().play().talkTo(5);
		assertEquals(43, e.game.state);
		FishingGame fishing = e.game.mascot;
		int[] help = e.pixels();
		e.key(FIRE);
		assertFalse("the help panel closes", java.util.Arrays.equals(help, e.pixels()));
		e.canvas.keyPressed(LEFT);
		e.tick(1);
		int[] aimed = e.pixels();
		e.tick(3);
		e.canvas.keyReleased(LEFT);
		assertFalse("the rope swings", java.util.Arrays.equals(aimed, e.pixels()));
		int gold = e.game.player.gold;
		int caught = 0;
		// a fish may slip by every cast, so a session without one is fished again
		for (int session = 0; session < 3 && caught == 0; session++) {
			if (session > 0) {
				e.game.mascot.start(1);
				e.game.setState((short) 43);
				e.key(FIRE);
				gold = e.game.player.gold;
			}
			for (int i = 0; i < 2000 && e.game.state == 43; i++) {
				// casts now and then, the rope swinging between casts
				if (i % 40 == 0)
					e.key(FIRE);
				if (i % 40 == 30)
					e.canvas.keyPressed(i % 160 < 80 ? LEFT : Emulator.RIGHT);
				if (i % 40 == 33)
					e.canvas.keyReleased(i % 160 < 80 ? LEFT : Emulator.RIGHT);
				e.canvas.tick();
				caught = fishing.catches[2] + fishing.catches[3];
			}
			assertEquals(18, e.game.state);
			assertEquals("\u9493\u9c7c\u7ed3\u675f", GraphicsUtil.message);
		}
		assertTrue("something was caught", caught > 0);
		assertEquals(gold + fishing.catches[2] * 20 + fishing.catches[3] * 50, e.game.player.gold);
	}

	@Test
	public void achievementsFireOnceEachAndUploadNothing() throws InterruptedException {
		Emulator e = new Emulator().play();
		GameState player = e.game.player;
		AchievementTracker achievements = GameData.achievements;
		for (int i = 1; i < achievements.table.length; i++)
			achievements.table[i][1] = achievements.table[i][6] = 0;
		int points = GameData.saveData.data[8];
		player.gold = 1000;
		e.tick(1);
		assertEquals(39, e.game.state);
		assertEquals(1, achievements.unlockedIndex);
		assertEquals(points + 100, GameData.saveData.data[8]);
		e.key(LEFT_SOFT);
		assertEquals(41, e.game.state);
		Thread.sleep(600);
		assertEquals(Community.ABSENT + "\uff0c\u6570\u636e\u672a\u4e0a\u4f20\u3002", ScreenConfig.statusText);
		e.key(RIGHT_SOFT);
		assertEquals(18, e.game.state);
		player.hero.stats[36] = 5;
		e.tick(1);
		assertEquals(0, achievements.unlockedIndex);
		e.tick(40);
		assertEquals("a second one fires", 39, e.game.state);
		assertEquals(3, achievements.unlockedIndex);
		e.key(RIGHT_SOFT);
		achievements.table[1][1] = 0;
		e.tick(60);
		assertEquals(39, e.game.state);
		assertEquals("the bonus is paid once a row", points + 200, GameData.saveData.data[8]);
		for (int i = 1; i < achievements.table.length; i++)
			achievements.table[i][1] = achievements.table[i][6] = 0;
	}

	@Test
	public void afterASaveTheScorePromptUploadsNothingAndGoesBack() throws InterruptedException {
		Emulator e = new Emulator().play();
		e.game.setState((short) 13);
		e.key(FIRE);
		assertEquals(40, e.game.state);
		e.key(LEFT_SOFT);
		assertEquals(41, e.game.state);
		Thread.sleep(600);
		assertTrue(ScreenConfig.statusText.startsWith(Community.ABSENT));
		e.key(LEFT_SOFT);
		assertEquals(18, e.game.state);
		assertEquals(1, Billing.dialogState);
		e.key(FIRE);
		assertEquals(0, Billing.dialogState);
	}
}
