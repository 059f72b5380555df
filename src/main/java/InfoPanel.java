/*
 * Pages of the hero's status, the missions he has and the achievements; confirm turns the page
 * and closes the panel after the last one.
 */
final class InfoPanel {
	/**
	 * Labels of the five values hero.stats[19] to hero.stats[23], drawn at x 330 on the first
	 * page.
	 */
	private static final String[] STAT_LABELS = { "\u4f53\u8d28", "\u529b\u91cf", "\u667a\u529b", "\u654f\u6377",
			"\u8fd0\u6c14" };
	private GameData game;
	private int page;

	public final void open(GameData game) {
		this.game = game;
		page = 0;
	}

	public final void confirm() {
		// Pages run 0, 1, 2; confirming on page 2 moves page past the end and switches the game to
		// state 22.
		if (++page > 2)
			game.setState((short) 22);
	}

	public final void paint() {
		GameState player = game.player;
		Npc hero = player.hero;
		GraphicsUtil.clearScreen(-12234169);
		GraphicsUtil.drawTopBar(0, 0);
		String[] titles = { "\u72b6\u6001", "\u4efb\u52a1", "\u6210\u5c31" };
		GraphicsUtil.drawText(titles[page], 10, 5, -9787932, 1);
		// Shows the page as "1/3", "2/3" or "3/3".
		GraphicsUtil.drawNumber(ScreenConfig.numImage2, ScreenConfig.screenWidth - 50, 5, page + 1, 3);
		int y = 40;
		int step = GraphicsUtil.lineHeight;
		if (page == 0) {
			GraphicsUtil.drawText(ScreenConfig.npcNames[hero.attributes[4]] + "  " + ScreenConfig.levelText
					+ hero.stats[36], 10, y, -1084672, 1);
			String[] lines = { "\u751f\u547d " + hero.stats[34] + "/" + hero.stats[44],
					"\u6cd5\u529b " + hero.stats[35] + "/" + hero.stats[45],
					"\u653b\u51fb " + hero.stats[40] + "  \u9632\u5fa1 " + hero.stats[41],
					ScreenConfig.expLabel + " " + hero.exp + "  " + ScreenConfig.goldLabel + " " + player.gold,
					"\u58eb\u5175 " + hero.followerCount };
			for (int i = 0; i < lines.length; i++)
				GraphicsUtil.drawText(lines[i], 10, y + (i + 1) * step, -1, 1);
			for (int i = 0; i < STAT_LABELS.length; i++)
				GraphicsUtil.drawText(STAT_LABELS[i] + " " + hero.stats[19 + i], 330, y + (i + 1) * step, -1, 1);
		} else if (page == 1) {
			// Entry 0 is skipped, and so is any mission whose flag hasNoFlag reports; each mission
			// shown moves y down one line.
			for (int i = 1; i < player.missions.count; i++) {
				if (player.missions.hasNoFlag(i))
					continue;
				GraphicsUtil.drawText(ScreenConfig.missionNames[i], 10, y, -1084672, 1);
				GraphicsUtil.drawText(ScreenConfig.missionNotes[i], 140, y, -1, 1);
				// missionDoneImage is drawn after the note when column 3 of the entry is 2.
				if (player.missions.entries[i][3] == 2)
					GraphicsUtil.g.drawImage(ScreenConfig.missionDoneImage, 560, y, 0);
				y += step;
			}
		} else {
			int[][] table = GameData.achievements.table;
			for (int i = 1; i < table.length; i++) {
				// Achievements whose column 1 is above zero get one colour and all others another;
				// entry 0 is skipped.
				int color = table[i][1] > 0 ? -1084672 : -8355712;
				GraphicsUtil.drawText(ScreenConfig.achievementNames[i], 10, y, color, 1);
				GraphicsUtil.drawText(ScreenConfig.achievementNotes[i], 140, y, color, 1);
				y += step;
			}
		}
		GraphicsUtil.drawConfirmKey(0, ScreenConfig.screenHeight - 20);
	}
}
