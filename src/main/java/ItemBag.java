/*
 * Item slots of a bag or a shop: slots[i][0] the item id, [1] how many, [8] 1 while equipped.
 * Stackable items (ItemDef column 2) share a slot up to their stack limit (column 3); any other
 * item takes a slot of its own.
 */
final class ItemBag {
	public int size = 30;
	public int[][] slots = new int[60][23];

	public static boolean isStackable(int id) {
		return id > 0 && ScreenConfig.itemDefs[id][2] == 1;
	}

	public final int itemAt(int slot) {
		return slot < size ? slots[slot][0] : 0;
	}

	public final int priceAt(int slot) {
		return itemAt(slot) == 0 ? 0 : ScreenConfig.itemDefs[slots[slot][0]][7];
	}

	public final int countOf(int id) {
		int count = 0;
		for (int i = 0; i < size; i++) {
			if (slots[i][0] == id && id > 0)
				count += slots[i][1];
		}
		return count;
	}

	public final boolean isFull() {
		for (int i = 0; i < size; i++) {
			if (slots[i][0] == 0)
				return false;
		}
		return true;
	}

	public final void addItem(int id) {
		addItems(id, 1);
	}

	// fills the stacks of id first, then free slots; what does not fit is lost
	public final void addItems(int id, int count) {
		int limit = isStackable(id) ? ScreenConfig.itemDefs[id][3] : 1;
		for (int i = 0; i < size && count > 0; i++) {
			if (slots[i][0] == id && slots[i][1] < limit) {
				int n = Math.min(count, limit - slots[i][1]);
				slots[i][1] += n;
				count -= n;
			}
		}
		for (int i = 0; i < size && count > 0; i++) {
			if (slots[i][0] == 0) {
				slots[i][0] = id;
				slots[i][1] = Math.min(count, limit);
				count -= slots[i][1];
			}
		}
	}

	public final void removeAt(int slot, int count) {
		slots[slot][1] -= count;
		if (slots[slot][1] <= 0)
			clearSlot(slot);
	}

	public final void removeItems(int id, int count) {
		for (int i = 0; i < size && count > 0; i++) {
			if (slots[i][0] == id) {
				int n = Math.min(count, slots[i][1]);
				count -= n;
				removeAt(i, n);
			}
		}
	}

	public final void clearSlot(int slot) {
		for (int i = 0; i < slots[slot].length; i++)
			slots[slot][i] = 0;
	}

	public final void copyFrom(ItemBag other) {
		size = other.size;
		for (int i = 0; i < slots.length; i++)
			System.arraycopy(other.slots[i], 0, slots[i], 0, slots[i].length);
	}
}
