import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/*
 * Starts MicroEmulator's headless device once, so that images, fonts and record stores work, and
 * builds the game's canvas as GameMidlet does, without its thread: tests tick, press and paint.
 */
final class Emulator {
	private static boolean started;
	final MainCanvas canvas;
	final GameData game;
	final Image screen = Image.createImage(640, 360);

	static void boot() {
		if (!started) {
			System.setProperty("java.awt.headless", "true");
			Headless.main(new String[] { "--appclassloader", "system" });
			started = true;
		}
	}

	Emulator() {
		canvas = new MainCanvas(null);
		canvas.start();
		game = canvas.game;
	}

	static {
		boot();
	}

	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, LEFT = -3, RIGHT = -4, UP = -1, DOWN = -2;

	// from the title to the main menu, then to its entry
	Emulator menu(int entry) {
		tick(100);
		key(LEFT_SOFT);
		for (int i = 0; i < entry; i++)
			key(RIGHT);
		return this;
	}

	// a new game up to the field, its hero named with the first character of the keyboard
	Emulator field() {
		menu(0);
		key(FIRE);
		tick(30);
		key(DOWN);
		key(FIRE);
		key(UP);
		for (int i = 0; i < 3; i++)
			key(RIGHT);
		key(FIRE);
		key(RIGHT_SOFT);
		tick(30);
		return this;
	}

	// a new game in the field with its opening script ended
	Emulator play() {
		field();
		game.player.story.finishScript(2);
		return this;
	}

	// stands above npc id facing it and confirms until the screen it opens shows
	Emulator talkTo(int id) {
		GameState player = game.player;
		Npc npc = player.npcs[id];
		player.hero.attributes[1] = npc.attributes[1];
		player.hero.attributes[2] = npc.attributes[2] - 32;
		player.hero.attributes[6] = 0;
		for (int i = 0; i < 20 && game.state == 18; i++) {
			key(FIRE);
			tick(3);
		}
		return this;
	}

	void paint() {
		canvas.paint(screen.getGraphics());
	}

	void tick(int times) {
		for (int i = 0; i < times; i++) {
			canvas.tick();
			paint();
		}
	}

	void key(int keyCode) {
		canvas.keyPressed(keyCode);
		canvas.keyReleased(keyCode);
		paint();
	}

	int[] pixels() {
		int[] rgb = new int[640 * 360];
		screen.getRGB(rgb, 0, 640, 0, 0, 640, 360);
		return rgb;
	}
}
