/*
 * Drives the start screens and the main menu through MainCanvas with Emulator, checking
 * game.state, ScreenConfig.menuIndex and GameData.music after each key, tick or touch. menu(entry)
 * ticks 100 times past the logo and title, enters the menu with left soft and presses right entry
 * times.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/*
 * The start and the main menu, driven through MainCanvas as the player drives it.
 */
public class MenuTest {
	private Emulator menu(int entry) {
		return new Emulator().menu(entry);
	}

	@Test
	public void logoSplashAndTitleOpenTheMenuWithMusicOnOrOff() {
		// After 40 ticks the state is 1; pixel 320 * 10 = 3200, column 0 of row 5 in the 640-wide
		// frame, must change within 10 more ticks, and by tick 100 the title, state 0, takes the
		// soft keys.
		Emulator e = new Emulator();
		e.tick(40);
		assertEquals(1, e.game.state);
		// Left soft enters the menu with volume 5 and a player built.
		int logo = e.pixels()[320 * 10];
		e.tick(10);
		assertTrue(logo != e.pixels()[320 * 10]);
		e.tick(50);
		assertEquals(0, e.game.state);
		e.key(Emulator.LEFT_SOFT);
		assertEquals(2, e.game.state);
		assertEquals(5, GameData.music.volume);
		assertNotNull(GameData.music.player);

		// Right soft on the title enters the menu with volume 0 and no player.
		e = new Emulator();
		e.tick(100);
		e.key(Emulator.RIGHT_SOFT);
		assertEquals(2, e.game.state);
		assertEquals(0, GameData.music.volume);
		assertNull("music off is silent", GameData.music.player);
	}

	@Test
	public void menuWalksItsNineEntriesAndWraps() {
		// Left from 0 wraps to 8 and right back to 0; nine rights go round once, so the menu has
		// nine entries.
		Emulator e = menu(0);
		e.key(Emulator.LEFT);
		assertEquals(8, ScreenConfig.menuIndex);
		e.key(Emulator.RIGHT);
		assertEquals(0, ScreenConfig.menuIndex);
		for (int i = 0; i < 9; i++)
			e.key(Emulator.RIGHT);
		assertEquals(0, ScreenConfig.menuIndex);
	}

	@Test
	public void helpScrollsAndAboutShowsAndBothGoBack() {
		Emulator e = menu(5);
		// Help, state 3, scrolls: down changes the frame and up restores it pixel for pixel.
		e.key(Emulator.FIRE);
		assertEquals(3, e.game.state);
		int[] top = e.pixels();
		e.key(Emulator.DOWN);
		assertFalse(java.util.Arrays.equals(top, e.pixels()));
		e.key(Emulator.UP);
		assertArrayEquals(top, e.pixels());
		e.key(Emulator.RIGHT_SOFT);
		assertEquals(2, e.game.state);
		// Entry 6 opens state 7; right soft takes both pages back to 2.
		e = menu(6);
		e.key(Emulator.FIRE);
		assertEquals(7, e.game.state);
		e.key(Emulator.RIGHT_SOFT);
		assertEquals(2, e.game.state);
	}

	@Test
	public void volumeChangesItsLabelAndGoesBack() {
		Emulator e = menu(4);
		e.key(Emulator.FIRE);
		assertEquals(5, e.game.state);
		// From 5, one left gives 4; six more pass 0 and stay there, showing the off label with no
		// player; one right gives 1 and a player again.
		e.key(Emulator.LEFT);
		assertEquals("4", GameData.music.volumeLabel);
		for (int i = 0; i < 6; i++)
			e.key(Emulator.LEFT);
		assertEquals("\u5173", GameData.music.volumeLabel);
		assertNull(GameData.music.player);
		e.key(Emulator.RIGHT);
		assertEquals("1", GameData.music.volumeLabel);
		assertNotNull("raised from 0, the track plays again", GameData.music.player);
		e.key(Emulator.RIGHT_SOFT);
		assertEquals(2, e.game.state);
	}

	@Test
	public void exitAsksAndEndsOrReturns() {
		Emulator e = menu(7);
		// Exit asks in state 36; right soft returns to the menu, while fire then left soft stops
		// the canvas on the next tick.
		e.key(Emulator.FIRE);
		assertEquals(36, e.game.state);
		e.key(Emulator.RIGHT_SOFT);
		assertEquals(2, e.game.state);
		e.key(Emulator.FIRE);
		e.key(Emulator.LEFT_SOFT);
		e.tick(1);
		assertFalse(e.canvas.running);
	}

	@Test
	public void noticeReturnsOnEitherSoftKey() {
		// The notice, state 16, closes with left soft after one tick, or with right soft at once.
		Emulator e = menu(8);
		e.key(Emulator.FIRE);
		assertEquals(16, e.game.state);
		e.key(Emulator.LEFT_SOFT);
		e.tick(1);
		assertEquals(2, e.game.state);
		e.key(Emulator.FIRE);
		e.key(Emulator.RIGHT_SOFT);
		assertEquals(2, e.game.state);
	}

	@Test
	public void aCommunityEntryIsAnsweredAndTheMenuResumesWithItsMusic() {
		// Two fires on entry 2 must land back in the menu with music playing and keys working: one
		// right from index 2 gives 3.
		Emulator e = menu(2);
		e.key(Emulator.FIRE);
		e.key(Emulator.FIRE);
		assertEquals(2, e.game.state);
		assertNotNull(GameData.music.player);
		e.key(Emulator.RIGHT);
		assertEquals("the menu takes keys again", 3, ScreenConfig.menuIndex);
	}

	@Test
	public void loadListsFourSlotsAndRefusesAnEmptyOne() {
		// Five downs stop at selected 3, so the four slots clamp; fire opens 10 and a second fire
		// returns to 9 without loading.
		Emulator e = menu(1);
		e.key(Emulator.FIRE);
		assertEquals(9, e.game.state);
		for (int i = 0; i < 5; i++)
			e.key(Emulator.DOWN);
		assertEquals(3, e.game.selected);
		e.key(Emulator.FIRE);
		assertEquals(10, e.game.state);
		e.key(Emulator.FIRE);
		assertEquals(9, e.game.state);
		e.key(Emulator.RIGHT_SOFT);
		assertEquals(2, e.game.state);
	}

	@Test
	public void touchPadAndButtonsActAsKeys() {
		Emulator e = menu(0);
		// padPositions[0] is the direction pad: 5 across and 70 down presses left, setting
		// leftPressed until release and moving the menu from 0 to 8, while 136 across presses
		// right and brings it back.
		int[] pad = ScreenConfig.padPositions[0];
		e.canvas.pointerPressed(pad[0] + 5, pad[1] + 70);
		assertEquals(1, ScreenConfig.leftPressed);
		e.canvas.pointerReleased(pad[0] + 5, pad[1] + 70);
		assertEquals(0, ScreenConfig.leftPressed);
		assertEquals(8, ScreenConfig.menuIndex);
		e.canvas.pointerPressed(pad[0] + 136, pad[1] + 70);
		assertEquals(0, ScreenConfig.menuIndex);
		// padPositions[5] acts as fire, opening the tip screen 17, and padPositions[8] as right
		// soft on the exit prompt, returning to 2.
		e.canvas.pointerPressed(ScreenConfig.padPositions[5][0] + 30, ScreenConfig.padPositions[5][1] + 30);
		assertEquals(17, e.game.state);
		e = menu(7);
		e.key(Emulator.FIRE);
		e.canvas.pointerPressed(ScreenConfig.padPositions[8][0] + 30, ScreenConfig.padPositions[8][1] + 30);
		assertEquals(2, e.game.state);
	}
}
