/*
 * The training bar: a cursor runs along each row's bar and is stopped inside a zone.
 */
final class TrainingPanel {
	public int[] states = new int[4];
	public int row;
	public int rowCount = 4;
	public int speed;
	public int[][][][] zones = new int[4][3][3][2];
	public int stage;
	public int barWidth = 200;
	public int[] cursorX = new int[4];
}
