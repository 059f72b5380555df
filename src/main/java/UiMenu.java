/*
 * The in-game menu opened from the field: eight entries in two rows of four, drawn from the
 * frames of /sys/uidesign.anu. mode 1 draws the field beneath it.
 */
final class UiMenu {
	/**
	 * The screen each entry opens: status, skills, items, formations, save, help, volume, and 18
	 * back to the field.
	 */
	private static final short[] PAGES = { 24, 28, 29, 30, 11, 4, 6, 18 };
	private static final String[] LABELS = { "\u72b6\u6001", "\u6280\u80fd", "\u7269\u54c1", "\u9635\u578b",
			"\u4fdd\u5b58", "\u5e2e\u52a9", "\u97f3\u91cf", "\u8fd4\u56de" };
	public int mode;
	public int index;
	private GameData game;
	private Sprite[] icons = new Sprite[PAGES.length];

	public final void init(GameData game, String sheetPath, String imagePath) {
		this.game = game;
		SpriteSheet sheet = new SpriteSheet();
		sheet.setImage(0, GraphicsUtil.loadImage(imagePath));
		sheet.load(sheetPath);
		for (int i = 0; i < icons.length; i++) {
			icons[i] = new Sprite(sheet);
			icons[i].setAnimation(i);
		}
	}

	public final void open(int mode) {
		this.mode = mode;
		index = 0;
	}

	// opens the page of entry i
	public final void openPage(int i) {
		index = i;
		short page = PAGES[i];
		switch (page) {
		case 24:
			game.infoPanel.open(game);
			break;
		case 11:
			game.selected = 0;
			break;
		default:
			break;
		}
		game.setState(page);
		if (page >= 28 && page <= 30)
			game.player.refreshOptions();
	}

	public final void select() {
		openPage(index);
	}

	public final void openMenu() {
		openPage(index);
	}

	public final void moveUp() {
		index = (index + 4) % 8;
	}

	public final void moveDown() {
		index = (index + 4) % 8;
	}

	public final void moveLeft() {
		index = (index + 7) % 8;
	}

	public final void moveRight() {
		index = (index + 1) % 8;
	}

	public final void back() {
		game.setState((short) 18);
	}

	public final void paint() {
		int left = (ScreenConfig.screenWidth - 4 * 80) / 2;
		int top = (ScreenConfig.screenHeight - 2 * 90) / 2;
		GraphicsUtil.drawPanel(left - 10, top - 10, 4 * 80 + 20, 2 * 90 + 20);
		for (int i = 0; i < icons.length; i++) {
			int x = left + i % 4 * 80 + 16;
			int y = top + i / 4 * 90;
			icons[i].setFrame(i == index ? 1 : 0);
			icons[i].setPosition(x, y);
			icons[i].draw(GraphicsUtil.g, 0, 0);
			GraphicsUtil.drawText(LABELS[i], x + 24 - GraphicsUtil.textWidth(LABELS[i]) / 2, y + 52, -1, 1);
			if (i == index)
				GraphicsUtil.drawCursor(x - 4, y - 4, 56, 80);
		}
		GraphicsUtil.drawConfirmKey(0, ScreenConfig.screenHeight - 20);
	}
}
