/*
 * Counts kept by id, such as the enemies of each kind a party has defeated; score is the points
 * of the last battle.
 */
final class Counters {
	public static int score;
	private int[] counts = new int[100];

	public final int get(int id) {
		return counts[id];
	}

	public final void add(int id, int amount) {
		counts[id] += amount;
	}
}
