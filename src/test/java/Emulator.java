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
