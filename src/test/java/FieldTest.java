/*
 * Drives a new game through Emulator: menu(0) and fire show the tip screen 17, thirty ticks reach
 * name entry 21, and field() runs the whole path to the field, state 18, in scene 2. The tests
 * read the static fields the game writes, such as GraphicsUtil.message and inputText,
 * ScreenConfig.rolledStats, drawX and drawY and GameDate, and compare pixels only where a frame
 * must change.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/*
 * A new game: name entry, the stat roll, the field and its map.
 */
public class FieldTest {
	@Test
	public void newGameShowsALoadingTipThenTakesANameWithinItsLimit() {
		Emulator e = new Emulator().menu(0);
		e.key(Emulator.FIRE);
		assertEquals(17, e.game.state);
		assertTrue(java.util.Arrays.asList(ScreenConfig.tips).contains(GraphicsUtil.tipText));
		e.tick(30);
		assertEquals(21, e.game.state);
		for (int i = 0; i < 3; i++)
			e.key(Emulator.RIGHT);
		// Fire with no text typed gives the too-short message; down then seven fires type six
		// characters and refuse the seventh, so the limit is 6.
		e.key(Emulator.FIRE);
		assertEquals("\u81f3\u5c11\u8981\u8f93\u5165\u4e00\u4e2a\u5b57", GraphicsUtil.message);
		e.key(Emulator.DOWN);
		for (int i = 0; i < 7; i++)
			e.key(Emulator.FIRE);
		assertEquals("\u4e0d\u80fd\u8f93\u5165\u518d\u591a\u5b57\u4e86", GraphicsUtil.message);
		assertEquals(6, GraphicsUtil.inputText.length());
		String name = GraphicsUtil.inputText;
		// Up then fire submits; the name is stored as npcNames[19] and the stat roll, state 32,
		// opens.
		e.key(Emulator.UP);
		e.key(Emulator.FIRE);
		assertEquals(32, e.game.state);
		assertEquals(name, ScreenConfig.npcNames[19]);
	}

	@Test
	public void statRollRerollsWithinBoundsAndEntersTheFirstScene() {
		Emulator e = new Emulator().field();
		assertEquals(18, e.game.state);
		// Each rolledStats row holds a low bound, a high bound and the rolled value in columns 0,
		// 1 and 2; row 0's value becomes the hero's stats[20].
		int[][] roll = ScreenConfig.rolledStats;
		assertEquals(roll[0][2], e.game.player.hero.stats[20]);
		assertEquals(2, e.game.player.sceneId);

		e = new Emulator().menu(0);
		e.key(Emulator.FIRE);
		e.tick(30);
		// setState(32) returns a fresh game to the roll so each fire rerolls; 60 rerolls must stay
		// within every row's bounds and change row 0 at least once.
		e.game.setState((short) 32);
		boolean changed = false;
		int first = roll[0][2];
		for (int i = 0; i < 60; i++) {
			e.key(Emulator.FIRE);
			for (int j = 0; j < roll.length; j++)
				assertTrue(roll[j][2] >= roll[j][0] && roll[j][2] <= roll[j][1]);
			changed |= roll[0][2] != first;
		}
		assertTrue(changed);
	}

	@Test
	public void heroWalksStopsAtTheEdgeCameraFollowsAndTimePasses() {
		Emulator e = new Emulator().play();
		Npc hero = e.game.player.hero;
		int x = hero.attributes[1];
		int cameraX = ScreenConfig.drawX;
		// keyPressed without keyReleased holds the key across ticks; 80 ticks move the hero more
		// than 200 right and the camera's drawX falls as it follows.
		e.canvas.keyPressed(Emulator.RIGHT);
		e.tick(80);
		assertTrue(hero.attributes[1] > x + 200);
		assertTrue(ScreenConfig.drawX < cameraX);
		// After the release, three ticks must leave x unchanged.
		e.canvas.keyReleased(Emulator.RIGHT);
		x = hero.attributes[1];
		e.tick(3);
		assertEquals(x, hero.attributes[1]);
		// 200 ticks held up stop the hero at tileHeight with the camera at drawY 0.
		e.canvas.keyPressed(Emulator.UP);
		e.tick(200);
		e.canvas.keyReleased(Emulator.UP);
		assertEquals(e.game.player.tileHeight, hero.attributes[2]);
		assertEquals(0, ScreenConfig.drawY);
		// One more tick must change the frame even with the hero standing still.
		int[] frame = e.pixels();
		e.tick(1);
		assertFalse("rain falls", java.util.Arrays.equals(frame, e.pixels()));
		// 16000 ticks advance the calendar to month 2; then setDate(184, 1, 31, 0) and
		// advanceDays(1) check that one day on from that date lands in month 2.
		for (int i = 0; i < 16000; i++)
			e.canvas.tick();
		assertEquals(2, GameDate.month);
		GameDate.setDate(184, 1, 31, 0);
		GameDate.advanceDays(1);
		assertEquals("the given day counts", 2, GameDate.month);
	}

	@Test
	public void confirmBeforeAnNpcShowsItsLine() {
		Emulator e = new Emulator().play();
		Npc hero = e.game.player.hero;
		Npc chief = e.game.player.npcs[1];
		// The hero is placed 32 below the chief and one tick of up turns it to face him; fire then
		// shows the chatTexts entry indexed by the chief's attributes[9].
		hero.attributes[1] = chief.attributes[1];
		hero.attributes[2] = chief.attributes[2] + 32;
		e.canvas.keyPressed(Emulator.UP);
		e.tick(1);
		e.canvas.keyReleased(Emulator.UP);
		e.key(Emulator.FIRE);
		assertEquals(ScreenConfig.chatTexts[chief.attributes[9]], GraphicsUtil.message);
	}

	@Test
	public void mapOpensScrollsToItsEdgesAndCloses() {
		Emulator e = new Emulator().play();
		GameState player = e.game.player;
		// '0' opens the map, state 20; sixty lefts scroll to the far side, where the map's right
		// edge rests 10 to 20 pixels inside the screen, and sixty rights bring mapOffsetX back to
		// 0.
		e.key('0');
		assertEquals(20, e.game.state);
		for (int i = 0; i < 60; i++)
			e.key(Emulator.LEFT);
		int right = player.mapOffsetX + ScreenConfig.mapImage.getWidth();
		assertTrue(right + 10 <= ScreenConfig.screenWidth && right + 20 > ScreenConfig.screenWidth);
		for (int i = 0; i < 60; i++)
			e.key(Emulator.RIGHT);
		assertEquals(0, player.mapOffsetX);
		e.key(Emulator.DOWN);
		assertEquals(0, player.mapOffsetY);
		e.key(Emulator.RIGHT_SOFT);
		assertEquals(18, e.game.state);
	}
}
