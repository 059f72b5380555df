/*
 * The two sides of a trade: bags[0] the shop's, bags[1] the hero's, the running balance and the
 * funds it is settled against.
 */
final class Inventory {
	public ItemBag[] bags = { new ItemBag(), new ItemBag() };
	public int balance;
	public int funds;
	public int reserve;
	public boolean cursorOnTop = true;
}
