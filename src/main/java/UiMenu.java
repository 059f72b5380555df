/*
 * The in-game menu opened from the field.
 */
final class UiMenu {
	public int mode;
	private GameData game;

	public final void init(GameData game, String sheetPath, String imagePath) {
		this.game = game;
	}

	public final void open(int mode) {
		this.mode = mode;
	}

	public final void select() {
	}

	public final void moveUp() {
	}

	public final void moveDown() {
	}

	public final void moveLeft() {
	}

	public final void moveRight() {
	}

	public final void openMenu() {
	}

	public final void back() {
		game.setState((short) 18);
	}

	public final void paint() {
	}
}
