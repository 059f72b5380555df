/*
 * Settings shared by every save slot, kept in the first record store by GameData.saveProgress.
 * data: [0] save counter, [1] paid units, [2] activation sends, [8] points; slots: per save slot
 * its save number, used flag and hero level.
 */
final class SaveData {
	public int[] data = new int[20];
	public int[][] slots = new int[4][3];
}
