/*
 * Keeps a fixed pool of particles that enter at the top edge. setMode picks the effect and
 * allocates the pool. update moves live particles, kills those outside the screen bounds and
 * respawns dead ones at a random x on row 1. render draws each live particle from the shared
 * image. Each row holds an alive flag, x, y, x and y speed, a countdown and a frame index.
 */
import javax.microedition.lcdui.Image;

final class ParticleSystem {
	private static int[][] frameRects = { { 1, 0, 5, 5 }, { 7, 0, 8, 8 }, { 0, 9, 11, 11 } };
	/**
	 * Drift directions for mode 2; {2, 1} appears twice, so it is picked 2 times in 6.
	 */
	private static int[][] velocities = { { 0, 3 }, { 1, 2 }, { -1, 2 }, { 2, 1 }, { 2, 1 }, { 0, 4 } };
	private static int[][] sourceFrames = { { 0, 21, 4, 32 }, { 4, 21, 4, 32 }, { 8, 21, 4, 32 } };
	private int mode;
	private int capacityLimit;
	private int[][] particles;
	private int count;
	private int[] bounds = { 0, 0, 0, 0 };
	/**
	 * Static, so each new instance replaces the image used by all instances.
	 */
	private static Image image;

	ParticleSystem(String spritePath) {
		bounds[0] = 0;
		bounds[1] = 0;
		bounds[2] = ScreenConfig.screenWidth;
		bounds[3] = ScreenConfig.screenHeight;
		mode = 0;
		count = 0;
		capacityLimit = 0;
		image = GraphicsUtil.loadImage(spritePath);
	}

	/**
	 * Mode 1 allocates 200 particles falling straight down at 13 to 22 pixels per update; mode 2
	 * allocates 100 that change direction.
	 */
	public final void setMode(int mode) {
		this.mode = mode;
		switch (mode) {
		case 1:
			count = 200;
			particles = new int[count][8];
			capacityLimit = 15;
			break;
		case 2:
			count = 100;
			particles = new int[count][8];
			capacityLimit = 1;
			break;
		}
	}

	public final void update() {
		for (int i = 0; i < count; i++) {
			if (particles[i][0] == 0)
				continue;
			// The bounds test runs before moving, so a particle is still drawn for one update
			// after it steps past an edge.
			if (particles[i][1] < bounds[0] || particles[i][1] > bounds[0] + bounds[2] || particles[i][2] < bounds[1]
					|| particles[i][2] > bounds[1] + bounds[3]) {
				particles[i][0] = 0;
			} else {
				particles[i][1] += particles[i][3];
				particles[i][2] += particles[i][4];
				if (mode == 2) {
					// Every 16 updates a mode 2 particle picks a new random drift.
					particles[i][5]--;
					if (particles[i][5] == 0) {
						particles[i][5] = 16;
						int velIndex = GraphicsUtil.random(velocities.length);
						particles[i][3] = velocities[velIndex][0];
						particles[i][4] = velocities[velIndex][1];
					}
				}
			}
		}
		if (mode == 0)
			return;
		// budget drops for every slot scanned, not per spawn. Dead slots below capacityLimit are
		// all refilled, then the first dead slot after them is refilled and the method returns. So
		// mode 2 revives at most 2 particles per update and mode 1 at most 16.
		int i = 0;
		int budget = capacityLimit;
		while (i < count) {
			if (particles[i][0] <= 0) {
				particles[i][0] = 1;
				switch (mode) {
				case 1:
					particles[i][1] = GraphicsUtil.randomRange(bounds[0], bounds[0] + bounds[2]);
					particles[i][2] = 1;
					particles[i][3] = 0;
					particles[i][4] = GraphicsUtil.random(10) + 13;
					particles[i][5] = 0;
					particles[i][6] = GraphicsUtil.random(3);
					break;
				case 2:
					particles[i][1] = GraphicsUtil.randomRange(bounds[0], bounds[0] + bounds[2]);
					particles[i][2] = 1;
					int velIndex = GraphicsUtil.random(velocities.length);
					particles[i][3] = velocities[velIndex][0];
					particles[i][4] = velocities[velIndex][1];
					particles[i][5] = 16;
					particles[i][6] = GraphicsUtil.random(3);
					break;
				}
				if (budget <= 0)
					return;
			}
			i++;
			budget--;
		}
	}

	public final void render() {
		for (int i = 0; i < count; i++) {
			if (particles[i][0] != 0) {
				switch (mode) {
				case 1:
					GraphicsUtil.drawRegion(image, sourceFrames[particles[i][6]][0], sourceFrames[particles[i][6]][1],
							sourceFrames[particles[i][6]][2], sourceFrames[particles[i][6]][3], particles[i][1],
							particles[i][2]);
					break;
				case 2:
					GraphicsUtil.drawRegion(image, frameRects[particles[i][6]][0], frameRects[particles[i][6]][1],
							frameRects[particles[i][6]][2], frameRects[particles[i][6]][3], particles[i][1],
							particles[i][2]);
					break;
				}
			}
		}
	}
}
