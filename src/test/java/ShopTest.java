/*
 * Opens the trade, coin shop, recruit and paid-item screens through an Emulator and checks gold,
 * coins, bag counts and save data after key presses. Billing.answer decides every payment and SMS
 * result. The @After method resets it to 2 so that a test which sets 3 leaves no paid answer for
 * the next.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/*
 * Trade, the coin shop, recruiting and the paid items; the billing stand-in answers unpaid
 * unless a test here sets it to paid.
 */
public class ShopTest {
	@After
	public void unpaid() {
		// 2 is the unpaid answer that requestPayment and sendSms return.
		Billing.answer = 2;
	}

	@Test
	public void tradeShowsItemsMovesUnitsAndSettles() {
		Emulator e = new Emulator().play().talkTo(3);
		assertEquals(25, e.game.state);
		GameState player = e.game.player;
		Inventory trade = player.trade;
		// The trade with NPC 3 opens on item 8 at price 20. RIGHT moves the description to item 9.
		assertEquals(ScreenConfig.itemNames[8] + "  \u4ef7\u683c 20", ScreenConfig.itemTitle);
		e.key(Emulator.RIGHT);
		assertEquals(ScreenConfig.itemNotes[9], ScreenConfig.itemDescription);
		// Eighteen FIRE presses move 18 units of item 9 at 20 each. The balance becomes -360, the
		// shop's side drops to 2 and the buyer's side grows from 3 to 21, but the hero's bag stays
		// at 3 until the deal settles.
		for (int i = 0; i < 18; i++)
			e.key(Emulator.FIRE);
		assertEquals(-360, trade.balance);
		assertEquals(2, trade.bags[0].countOf(9));
		assertEquals(21, trade.bags[1].countOf(9));
		assertEquals(3, player.hero.bag.countOf(9));
		// Settling the deal leaves gold at 500 - 360 = 140 and puts 21 units in the bag, split
		// into a stack of 20 and a stack of 1.
		e.key(Emulator.LEFT_SOFT);
		assertEquals(1, ScreenConfig.tradeDialog);
		e.key(Emulator.LEFT_SOFT);
		assertEquals(18, e.game.state);
		assertEquals(140, player.gold);
		assertEquals(21, player.hero.bag.countOf(9));
		assertEquals("a stack holds 20", 20, player.hero.bag.slots[1][1]);
		assertEquals(2, player.goodsShop.countOf(9));
		int[] coinShopItems = { 40, 111, 112, 123 };
		for (int i = 0; i < coinShopItems.length; i++)
			assertEquals(0, player.goodsShop.countOf(coinShopItems[i]));
		// The next shop opens on its goods, and one FIRE puts one more unit of item 1 on the
		// buying side than the hero holds.
		e.talkTo(2);
		assertEquals("the next shop opens on its goods", 0, ScreenConfig.tradeDialog);
		e.key(Emulator.FIRE);
		assertEquals(1, player.trade.bags[1].countOf(1) - player.hero.bag.countOf(1));
	}

	@Test
	public void tooLittleGoldChangesNothingAndLeavingKeepsAll() {
		Emulator e = new Emulator().play().talkTo(2);
		GameState player = e.game.player;
		assertEquals(1, ScreenConfig.shopType);
		// With funds of 10 the settle fails: noMoneyText shows, state 25 stays, gold stays 500 and
		// the hero keeps the one item 1 already held.
		player.trade.funds = 10;
		e.key(Emulator.FIRE);
		e.key(Emulator.LEFT_SOFT);
		e.key(Emulator.LEFT_SOFT);
		assertEquals(ScreenConfig.noMoneyText, GraphicsUtil.message);
		assertEquals(25, e.game.state);
		assertEquals(500, player.gold);
		assertEquals(0, player.hero.bag.countOf(1) - 1);
		// RIGHT_SOFT opens dialog 2, and LEFT_SOFT there leaves with nothing moved, so the weapon
		// shop still holds its 1 unit.
		e.key(Emulator.RIGHT_SOFT);
		assertEquals(2, ScreenConfig.tradeDialog);
		e.key(Emulator.LEFT_SOFT);
		assertEquals(18, e.game.state);
		assertEquals(500, player.gold);
		assertEquals(1, player.weaponShop.countOf(1));
	}

	@Test
	public void coinShopBuysWithCoinsOnly() {
		Emulator e = new Emulator().play();
		GameState player = e.game.player;
		e.key(Emulator.RIGHT_SOFT);
		assertEquals(37, e.game.state);
		e.key(Emulator.DOWN);
		e.key(Emulator.DOWN);
		e.key(Emulator.FIRE);
		e.key(Emulator.RIGHT);
		e.key(Emulator.RIGHT);
		// Item 40 costs 100 coins: with none the purchase is refused, and with 150 it succeeds and
		// leaves 50.
		e.key(Emulator.LEFT_SOFT);
		assertEquals("\u4e50\u5e01\u4e0d\u8db3!", GraphicsUtil.message);
		assertEquals(0, player.hero.bag.countOf(40));
		player.coins = 150;
		e.key(Emulator.LEFT_SOFT);
		assertEquals(1, player.hero.bag.countOf(40));
		assertEquals(50, player.coins);
		// Forty more items fill the bag, so the next purchase is refused and the coins stay at 50.
		for (int i = 0; i < 40; i++)
			player.hero.bag.addItem(2);
		e.key(Emulator.LEFT_SOFT);
		assertEquals("\u80cc\u5305\u5df2\u7ecf\u6ee1\u4e86!", GraphicsUtil.message);
		assertEquals(50, player.coins);
		e.key(Emulator.RIGHT_SOFT);
		assertEquals(18, e.game.state);
	}

	@Test
	public void recruitingWithinTheLimitTakesGold() {
		Emulator e = new Emulator().play().talkTo(7);
		assertEquals(27, e.game.state);
		GameState player = e.game.player;
		int soldiers = player.hero.followerCount;
		e.key(Emulator.RIGHT);
		e.key(Emulator.FIRE);
		// At 30 gold a soldier, the max button gives 500 / 30 = 16, and UP does not raise it
		// further.
		assertEquals("the max button", 500 / 30, player.recruitPanel.value);
		e.key(Emulator.LEFT);
		e.key(Emulator.UP);
		assertEquals(500 / 30, player.recruitPanel.value);
		e.key(Emulator.DOWN);
		e.key(Emulator.RIGHT);
		e.key(Emulator.RIGHT);
		// Fifteen soldiers are recruited, for 15 * 30 = 450 gold, which leaves 50.
		e.key(Emulator.FIRE);
		assertEquals("\u6210\u529f\u62db\u52df\u58eb\u5175\uff01", GraphicsUtil.message);
		assertEquals(18, e.game.state);
		assertEquals(soldiers + 15, player.hero.followerCount);
		assertEquals(500 - 15 * 30, player.gold);

		e = new Emulator().play().talkTo(7);
		player = e.game.player;
		soldiers = player.hero.followerCount;
		// FIRE after only the two RIGHT presses returns to the field with no message, no soldiers
		// and no gold spent.
		e.key(Emulator.RIGHT);
		e.key(Emulator.RIGHT);
		GraphicsUtil.message = null;
		e.key(Emulator.FIRE);
		assertEquals(18, e.game.state);
		assertNull(GraphicsUtil.message);
		assertEquals(soldiers, player.hero.followerCount);
		assertEquals(500, player.gold);
	}

	// opens paid item page and confirms it: the waiting box, then the answer of the stand-in
	private static void buy(Emulator e, short page, int tab) {
		// The page is entered by setState, then DOWN is pressed tab times. LEFT_SOFT opens the
		// wait box (smsState 1), one tick brings the answer (2), and FIRE closes it (0).
		e.game.setState(page);
		for (int i = 0; i < tab; i++)
			e.key(Emulator.DOWN);
		e.key(Emulator.LEFT_SOFT);
		assertEquals(1, ScreenConfig.smsState);
		e.tick(1);
		assertEquals(2, ScreenConfig.smsState);
		e.key(Emulator.FIRE);
		assertEquals(0, ScreenConfig.smsState);
	}

	@Test
	public void everyPaidItemFailsAndGrantsNothing() {
		Emulator e = new Emulator().play();
		GameState player = e.game.player;
		short[] pages = { 37, 37, 34, 35 };
		for (int i = 0; i < pages.length; i++) {
			// Pages 37 (tabs 0 and 1), 34 and 35 are each tried once. Every answer is 2, and
			// afterwards no gold, coins, level, item 40 or data[2] has been granted.
			buy(e, pages[i], i == 1 ? 1 : 0);
			assertEquals(2, ScreenConfig.smsResult);
		}
		assertEquals(500, player.gold);
		assertEquals(0, player.coins);
		assertEquals(1, player.hero.stats[36]);
		assertEquals(0, player.hero.bag.countOf(40));
		assertEquals(0, GameData.saveData.data[2]);
	}

	@Test
	public void paidPurchasesGrantTheirGoods() {
		Emulator e = new Emulator().play();
		GameState player = e.game.player;
		// With answer 3 the purchases pay out: page 37 tab 0 gives 200 coins, tab 1 raises
		// stats[36] to 2 and sets levelUpFlag, page 34 gives 4 of item 40, and page 35 sets
		// data[2] to 2 and gold to 2500.
		Billing.answer = 3;
		buy(e, (short) 37, 0);
		assertEquals(200, player.coins);
		assertEquals(1, GameData.saveData.slots[3][1]);
		buy(e, (short) 37, 1);
		assertEquals(2, player.hero.stats[36]);
		assertEquals(1, ScreenConfig.levelUpFlag);
		buy(e, (short) 34, 0);
		assertEquals(4, player.hero.bag.countOf(40));
		GameData.saveData.data[2] = 0;
		buy(e, (short) 35, 0);
		assertEquals(2, GameData.saveData.data[2]);
		assertEquals(2500, player.gold);
		// data[2] and data[1] are cleared before saveProgress, so the save is written with those
		// two fields at 0.
		GameData.saveData.data[2] = 0;
		GameData.saveData.data[1] = 0;
		e.game.saveProgress();
	}
}
