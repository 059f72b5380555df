/*
 * Missions and the flags scripts set: entries[i][3] is the flag of mission i (0 unset, 1 set and
 * active, 2 done), entries[i][8] its progress.
 */
final class Missions {
	public int count = 30;
	public int[][] entries = new int[30][9];

	public final boolean isFlagSet(int id) {
		return entries[id][3] > 0;
	}

	public final boolean hasNoFlag(int id) {
		return entries[id][3] == 0;
	}

	public final boolean isFlagActive(int id) {
		return entries[id][3] == 1;
	}

	public final void setFlagValue(int id, int value) {
		entries[id][3] = value;
	}

	public final void addFlag(int id) {
		entries[id][3] = 1;
	}

	public final void clearFlag(int id) {
		entries[id][3] = 0;
	}
}
