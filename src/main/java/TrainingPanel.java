/*
 * The training bar: one row for each trained stat (stamina, strength, wisdom, agility). Confirm
 * starts a row's cursor running along its bar (state 1) and stops it (state 2); a stop inside one
 * of the row's zones for the current stage raises that stat by one. Higher stages have narrower
 * zones.
 */
final class TrainingPanel {
	public int[] states = new int[4];
	public int row;
	public int rowCount = 4;
	public int speed;
	// per row and stage up to three zones, each [start, end] within the bar; {0, 0} is none
	public int[][][][] zones = new int[4][3][3][2];
	public int stage;
	public int barWidth = 200;
	public int[] cursorX = new int[4];
	private int[] direction = new int[4];
	private int hits;

	// new zones for a stage from 0 to 2
	public final void start(int stage) {
		this.stage = stage;
		row = 0;
		hits = 0;
		int width = 50 - stage * 13;
		for (int r = 0; r < rowCount; r++) {
			states[r] = 0;
			cursorX[r] = 0;
			direction[r] = 1;
			for (int z = 0; z < 3; z++) {
				zones[r][stage][z][0] = 0;
				zones[r][stage][z][1] = 0;
			}
			for (int z = 0; z < 2 - stage / 2; z++) {
				int begin = GraphicsUtil.randomRange(20 + z * 90, 60 + z * 90);
				zones[r][stage][z][0] = begin;
				zones[r][stage][z][1] = begin + width;
			}
		}
	}

	// true when x lies inside a zone of row r
	final boolean inZone(int r, int x) {
		for (int z = 0; z < 3; z++) {
			int[] zone = zones[r][stage][z];
			if ((zone[0] != 0 || zone[1] != 0) && x >= zone[0] && x <= zone[1])
				return true;
		}
		return false;
	}

	/**
	 * One tick: the running cursor moves and turns at the bar's ends; a stopped row is scored and
	 * the next one is up. After the last row the hero's stats rise by the rows hit and the game is
	 * back in the field.
	 */
	public final void update(GameData game) {
		if (states[row] == 1) {
			cursorX[row] += direction[row] * speed;
			if (cursorX[row] >= barWidth || cursorX[row] <= 0) {
				cursorX[row] = Math.max(0, Math.min(barWidth, cursorX[row]));
				direction[row] = -direction[row];
			}
		} else if (states[row] == 2) {
			Npc hero = game.player.hero;
			if (inZone(row, cursorX[row])) {
				hero.stats[19 + row]++;
				hits++;
			}
			if (++row == rowCount) {
				row = rowCount - 1;
				GameState.refreshStats(hero);
				GraphicsUtil.showNotice(ScreenConfig.trainingTitle + " " + hits + "/" + rowCount);
				game.setState((short) 18);
			}
		}
	}
}
