/**
 * Unlocks one achievement per call: the first row from 1 of matching type in column 2, still
 * locked in column 1, whose column 3 threshold (times 1000 for type 1) the value reaches. Column 6
 * grants a one-time bonus of 100. A nonzero unlockedIndex, then 40 skipped calls, block later
 * unlocks.
 */
final class AchievementTracker {
	public int[][] table = ResourceLoader.loadTable("/db/Achm.dat");
	public int unlockedIndex = 0;
	private int cooldown;

	public final int tryUnlock(int type, int value) {
		if (this.unlockedIndex != 0)
			return 0;
		if (this.cooldown-- > 0)
			return 0;
		for (int row = 1; row < this.table.length; row++) {
			if (this.table[row][2] == type && this.table[row][1] <= 0) {
				int threshold = this.table[row][3];
				if (type == 1)
					threshold *= 1000;
				if (value >= threshold) {
					this.unlockedIndex = row;
					this.table[row][1] = 1;
					if (this.table[row][6] == 0)
						GameData.saveData.data[8] += 100;
					this.table[row][6] = 1;
					this.cooldown = 40;
					return row;
				}
			}
		}
		return 0;
	}
}
