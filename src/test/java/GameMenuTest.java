/*
 * Each test starts from play(), opens the in-game menu with left soft (state 22), walks right to
 * an entry in UiMenu's layout and fires, then checks the page's state, the hero's bag, stats and
 * gold, or the static ScreenConfig option fields. The save test writes a slot through entry 4 and
 * loads it in a second Emulator from the main menu, so it depends on the record stores of the one
 * headless device that boot() starts.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/*
 * The in-game menu, its pages and lists, the train choice, and saving and loading a game.
 */
public class GameMenuTest {
	private static Emulator game() {
		return new Emulator().play();
	}

	private static void openEntry(Emulator e, int entry) {
		// Right steps one entry in UiMenu's ring of eight, so entry presses reach that entry from
		// 0, and fire opens its page.
		e.key(Emulator.LEFT_SOFT);
		assertEquals(22, e.game.state);
		for (int i = 0; i < entry; i++)
			e.key(Emulator.RIGHT);
		e.key(Emulator.FIRE);
	}

	@Test
	public void everyEntryOpensItsPageAndBackReturns() {
		Emulator e = game();
		// pages mirrors UiMenu.PAGES; back is the state each page returns to, 22 for the menu or
		// 18 for the field.
		int[] pages = { 24, 28, 29, 30, 11, 4, 6, 18 };
		int[] back = { 22, 18, 18, 18, 18, 22, 22, 18 };
		for (int i = 0; i < pages.length; i++) {
			openEntry(e, i);
			assertEquals(pages[i], e.game.state);
			// The info page closes on its third fire, the others on right soft, and entry 7 is
			// already the field.
			if (pages[i] == 24) {
				for (int page = 0; page < 3; page++)
					e.key(Emulator.FIRE);
			} else if (pages[i] != 18) {
				e.key(Emulator.RIGHT_SOFT);
			}
			assertEquals(back[i], e.game.state);
			// Where a page came back to the menu, right soft leaves for the field so the next
			// round starts from 18.
			if (e.game.state == 22)
				e.key(Emulator.RIGHT_SOFT);
			assertEquals(18, e.game.state);
		}
		e.key(Emulator.LEFT_SOFT);
		// Left soft from the field opens the menu in mode 1; repainting with mode 0 must give
		// different pixels.
		assertEquals(1, e.game.ui.mode);
		int[] withField = e.pixels();
		e.game.ui.mode = 0;
		e.paint();
		assertFalse("the field shows beneath", java.util.Arrays.equals(withField, e.pixels()));
	}

	@Test
	public void itemsHealAndEquip() {
		Emulator e = game();
		Npc hero = e.game.player.hero;
		// Life 1 leaves room for a potion, item 8, to add its full itemDefs[8][6].
		hero.stats[34] = 1;
		openEntry(e, 2);
		assertEquals(29, e.game.state);
		int potions = hero.bag.countOf(8);
		// Fire opens dialog 1, left soft uses the item and shows dialog 2, and 20 ticks close it
		// to 0.
		e.key(Emulator.FIRE);
		assertEquals(1, ScreenConfig.optionDialog);
		e.key(Emulator.LEFT_SOFT);
		assertEquals(2, ScreenConfig.optionDialog);
		assertEquals(1 + ScreenConfig.itemDefs[8][6], hero.stats[34]);
		assertEquals(potions - 1, hero.bag.countOf(8));
		e.tick(20);
		assertEquals(0, ScreenConfig.optionDialog);
		int attack = hero.stats[40];
		// Two downs reach the row whose optionData[0] is 1; using it equips, setting column 8 of
		// that bag slot to 1 and raising stats[40] by itemDefs[1][4].
		e.key(Emulator.DOWN);
		e.key(Emulator.DOWN);
		assertEquals(1, ScreenConfig.optionData[0]);
		e.key(Emulator.FIRE);
		e.key(Emulator.LEFT_SOFT);
		assertEquals(1, hero.bag.slots[ScreenConfig.optionData[7]][8]);
		assertEquals(attack + ScreenConfig.itemDefs[1][4], hero.stats[40]);
		e.tick(20);
		// Forty downs stop on the last option instead of wrapping.
		for (int i = 0; i < 40; i++)
			e.key(Emulator.DOWN);
		assertEquals(ScreenConfig.optionList.length - 1, ScreenConfig.optionIndex);
	}

	@Test
	public void anItemsScriptRunsInTheFieldInPlaceOfItsUse() {
		Emulator e = game();
		GameState player = e.game.player;
		// scriptDefs[3][1] = 2 ties a script to the potion; using it returns to the field with
		// that script running and the potion kept.
		player.story.scriptDefs[3][1] = 2;
		int potions = player.hero.bag.countOf(8);
		openEntry(e, 2);
		e.key(Emulator.FIRE);
		e.key(Emulator.LEFT_SOFT);
		assertEquals(18, e.game.state);
		assertTrue(player.story.isRunning());
		assertEquals(potions, player.hero.bag.countOf(8));
		e.tick(10);
		e.key(Emulator.FIRE);
		e.tick(2);
		assertEquals("it runs once", 2, player.story.scriptDefs[14][1]);
	}

	@Test
	public void skillsRiseWithLevelAndGoldAndFormationsAreChosen() {
		Emulator e = game();
		GameState player = e.game.player;
		// Entry 1 is the skill list, optionType 1; learning skill 0 sets its level to 1, shows
		// dialog 2 and takes skillDefs[1][7] off the 500 gold.
		openEntry(e, 1);
		assertEquals(1, ScreenConfig.optionType);
		e.key(Emulator.FIRE);
		e.key(Emulator.LEFT_SOFT);
		assertEquals(1, player.hero.skillLevels[0]);
		assertEquals(2, ScreenConfig.optionDialog);
		assertEquals(500 - ScreenConfig.skillDefs[1][7], player.gold);
		e.tick(20);
		// The next skill needs level skillDefs[2][5]; it is refused, its level stays 0 and the
		// message names that level.
		e.key(Emulator.DOWN);
		e.key(Emulator.FIRE);
		e.key(Emulator.LEFT_SOFT);
		assertEquals("level too low", 0, player.hero.skillLevels[1]);
		assertEquals("\u7b49\u7ea7 " + ScreenConfig.skillDefs[2][5] + " \u53ef\u5b66", GraphicsUtil.message);
		e.key(Emulator.RIGHT_SOFT);
		// Entry 3 lists formations; two downs pick the third row, which sets formation 3.
		openEntry(e, 3);
		e.key(Emulator.DOWN);
		e.key(Emulator.DOWN);
		e.key(Emulator.FIRE);
		e.key(Emulator.LEFT_SOFT);
		assertEquals(3, player.hero.formation);
	}

	@Test
	public void infoPanelTurnsItsPagesAndCloses() {
		Emulator e = game();
		// Three fires: the first two turn pages within state 24, the third returns to the menu,
		// 22.
		openEntry(e, 0);
		int[] first = e.pixels();
		e.key(Emulator.FIRE);
		assertEquals(24, e.game.state);
		assertFalse(java.util.Arrays.equals(first, e.pixels()));
		e.key(Emulator.FIRE);
		assertEquals(24, e.game.state);
		e.key(Emulator.FIRE);
		assertEquals(22, e.game.state);
	}

	@Test
	public void levelUpOpensTheTrainChoiceWhichRaisesTheStat() {
		Emulator e = game();
		Npc hero = e.game.player.hero;
		// levelUpFlag 1 opens the train choice on the next tick; two downs and fire raise
		// stats[21] by one, refill stats[35] to stats[45] and return to the field.
		ScreenConfig.levelUpFlag = 1;
		e.tick(1);
		assertEquals(15, e.game.state);
		int wisdom = hero.stats[21];
		e.key(Emulator.DOWN);
		e.key(Emulator.DOWN);
		e.key(Emulator.FIRE);
		assertEquals(wisdom + 1, hero.stats[21]);
		assertEquals(hero.stats[45], hero.stats[35]);
		assertEquals(18, e.game.state);
	}

	@Test
	public void aSavedGameLoadsAsItWasSaved() {
		Emulator e = new Emulator().field();
		GameState saved = e.game.player;
		// field() leaves the opening script running; up to 200 rounds of ticks and fires end it
		// before anything is saved.
		for (int i = 0; i < 200 && saved.story.isRunning(); i++) {
			e.tick(10);
			e.key(Emulator.FIRE);
			e.key(Emulator.FIRE);
		}
		// What the save must keep: x moved 64, two of item 40, 7 coins, and item 3 added as the
		// only worn item, with refreshStats recomputing the stats from it.
		saved.hero.attributes[1] += 64;
		saved.hero.bag.addItems(40, 2);
		saved.coins = 7;
		ItemBag bag = saved.hero.bag;
		bag.addItem(3);
		for (int i = 0; i < bag.size; i++)
			bag.slots[i][8] = bag.slots[i][0] == 3 ? 1 : 0;
		GameState.refreshStats(saved.hero);
		int slot = 1;
		// Entry 4, one down to slot 1; if slots[1][1] is 1 the slot holds a save, state 12 asks to
		// overwrite and left soft agrees, then 13 and fire reach 40.
		openEntry(e, 4);
		e.key(Emulator.DOWN);
		boolean used = GameData.saveData.slots[slot][1] == 1;
		e.key(Emulator.FIRE);
		if (used) {
			assertEquals(12, e.game.state);
			e.key(Emulator.LEFT_SOFT);
		}
		assertEquals(13, e.game.state);
		e.key(Emulator.FIRE);
		assertEquals(40, e.game.state);
		e.key(Emulator.RIGHT_SOFT);
		// Saving again must now meet the overwrite prompt.
		openEntry(e, 4);
		e.key(Emulator.DOWN);
		e.key(Emulator.FIRE);
		assertEquals("save over a used slot", 12, e.game.state);
		e.key(Emulator.LEFT_SOFT);
		assertEquals(13, e.game.state);

		// A second Emulator loads slot 1 from main menu entry 1, one down and fire.
		Emulator l = new Emulator().menu(1);
		l.key(Emulator.FIRE);
		l.key(Emulator.DOWN);
		l.key(Emulator.FIRE);
		l.tick(30);
		assertEquals(18, l.game.state);
		GameState loaded = l.game.player;
		assertEquals(ScreenConfig.npcNames[19], ScreenConfig.playerName);
		assertEquals(saved.gold, loaded.gold);
		assertEquals(7, loaded.coins);
		assertEquals(saved.sceneId, loaded.sceneId);
		assertEquals(saved.npcCount, loaded.npcCount);
		// npc 0 is skipped, and stats are compared only for npcs that isActor accepts.
		for (int i = 1; i < saved.npcCount; i++) {
			assertArrayEquals(saved.npcs[i].attributes, loaded.npcs[i].attributes);
			if (GameState.isActor(saved.npcs[i]))
				assertArrayEquals(saved.npcs[i].stats, loaded.npcs[i].stats);
		}
		assertEquals(loaded.npcs[19], loaded.hero);
		assertEquals(2, loaded.hero.bag.countOf(40));
		assertEquals(saved.hero.followerCount, loaded.hero.followerCount);
		assertEquals(saved.hero.followers[3].attributes[0], loaded.hero.followers[3].attributes[0]);
		assertTrue(loaded.missions.isFlagSet(1));
		assertEquals(2, loaded.story.scriptDefs[1][1]);
		assertFalse(loaded.story.isRunning());
		assertEquals(1, loaded.mapFlags[2]);
		assertSame(loaded.hero, loaded.party.members[0]);
		assertEquals("the bow worn still shoots", 4, loaded.hero.gear[36]);
		// Talking to npc 2 opens trade, state 25, with one of item 1 in bag 0.
		l.talkTo(2);
		assertEquals(25, l.game.state);
		assertEquals("the smith sells", 1, loaded.trade.bags[0].countOf(1));
	}
}
