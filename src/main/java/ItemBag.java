/*
 * Item slots of a bag or a shop: slots[i][0] the item id, [1] the count, [8] the equipped mark.
 */
final class ItemBag {
	public int size = 30;
	public int[][] slots = new int[60][23];

	public static boolean isStackable(int id) {
		return false;
	}

	public final int itemAt(int slot) {
		return slot < size ? slots[slot][0] : 0;
	}

	public final int priceAt(int slot) {
		return 0;
	}

	public final int countOf(int id) {
		return 0;
	}

	public final boolean isFull() {
		return true;
	}

	public final void addItem(int id) {
	}

	public final void addItems(int id, int count) {
	}

	public final void removeAt(int slot, int count) {
	}

	public final void removeItems(int id, int count) {
	}

	public final void clearSlot(int slot) {
	}

	public final void copyFrom(ItemBag other) {
	}
}
