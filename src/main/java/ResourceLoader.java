/*
 * Reads the definition tables: UTF-8 text, one row a line, values split by commas. An empty line
 * gives an empty row, so row numbers stay the ids their callers use.
 */
final class ResourceLoader {

	public static int[][] loadTable(String path) {
		String[] lines = GraphicsUtil.splitEntries(GraphicsUtil.readTextFile(path));
		int[][] table = new int[lines.length][];
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].trim().length() == 0) {
				table[i] = new int[0];
				continue;
			}
			String[] values = GraphicsUtil.splitConfig(lines[i]);
			table[i] = new int[values.length];
			for (int j = 0; j < values.length; j++) {
				table[i][j] = Integer.parseInt(values[j]);
			}
		}
		return table;
	}

	// a 15 by 15 grid of a formation file
	public static byte[][] loadByteGrid(String path) {
		int[][] rows = loadTable(path);
		byte[][] grid = new byte[15][15];
		for (int i = 0; i < rows.length && i < 15; i++) {
			for (int j = 0; j < rows[i].length && j < 15; j++) {
				grid[i][j] = (byte) rows[i][j];
			}
		}
		return grid;
	}
}
