/*
 * Runs a timed fishing minigame. start resets the round, press dismisses help and then casts,
 * update runs once per frame, and render draws the shared state. Each update moves fish, spawns
 * new ones every 30 frames, and steers or extends the rope. Each fish slot keeps its data in slots
 * and its sprite in fish at the same index. updateAim places the hook from pivot, angle and
 * ropeLength, so any change to those must be followed by it.
 */
import javax.microedition.lcdui.Image;

/**
 * State runs 0 (built), 1 (help panel shown), 2 (aiming), 3 (rope moving), 4 (over). Index 0 of
 * fish and slots is never used, so activeSlot 0 means no fish is held.
 */
final class FishingGame {
	private static int catchTypes = 4;
	private static int slotCount = 20;
	private static int baseLength = 20;
	private static int ropeStart = 10;
	private static int ropeMin = -5;
	private static int ropeStep = 5;
	/**
	 * Source rectangles (x, y, width, height) in the background image for the three bottom
	 * decorations drawn by render.
	 */
	private static int[][] bottomPieces = { { 0, 37, 12, 61 }, { 15, 39, 14, 41 } };
	/**
	 * Spawn pool where a random entry becomes the new fish type: of 16 entries, type 0 is 5, type
	 * 1 is 3, type 2 is 6 and type 3 is 2, and drawing 0 ends that spawn pass.
	 */
	private static int[] fishTypes = { 0, 0, 0, 0, 1, 1, 1, 0, 2, 2, 2, 2, 2, 2, 3, 3 };
	/**
	 * Water area as x, y, width, height, filled in by start; it is static, so every instance
	 * shares it.
	 */
	private static int[] bounds = { 0, 0, 0, 0 };
	private int state = 0;
	public int[] catches;
	private int timer;
	private int totalCatches;
	private Image background;
	private Sprite[] fish;
	private SpriteSheet spriteSheet = null;
	private int frameCounter = 0;
	// per slot: 0 type, 1 x, 2 y, 3-6 frame box, 7 state, 8 direction, 9 speed
	private int[][] slots;
	private int activeSlot = 0;
	private boolean running = true;
	private int pivotX;
	private int pivotY;
	private int hookX;
	private int hookY;
	private int angle;
	private int ropeLength;
	private int ropeCounter;
	private int ropeStepCounter;

	FishingGame(String spritePath, String backgroundPath) {
		background = GraphicsUtil.loadImage(backgroundPath);
		spriteSheet = new SpriteSheet();
		spriteSheet.setImage(0, background);
		spriteSheet.load(spritePath);
		fish = new Sprite[slotCount];
		// fish[0] stays null. Every loop over slots starts at 1.
		for (int i = 1; i < slotCount; i++)
			fish[i] = new Sprite(spriteSheet);
		catches = new int[catchTypes];
		state = 0;
	}

	public final void start(int level) {
		state = 1;
		// The timer counts update calls; level 2 gives 1320, which render shows as 66 since it
		// divides by 20.
		timer = 1200 + level * 60;
		for (int i = 0; i < catches.length; i++)
			catches[i] = 0;
		pivotX = ScreenConfig.screenWidth / 2;
		pivotY = 10;
		hookX = pivotX;
		hookY = pivotY;
		angle = 90;
		ropeLength = baseLength;
		slots = new int[slotCount][10];
		bounds[0] = 0;
		bounds[1] = 50;
		bounds[2] = ScreenConfig.screenWidth;
		bounds[3] = ScreenConfig.screenHeight - 50;
		activeSlot = 0;
		totalCatches = 0;
		updateAim();
	}

	public final void press(int key) {
		if (state == 1) {
			state = 2;
		} else if (state == 2) {
			// ropeCounter is the rope growth per update: from 10 it drops by 1 every ropeStep
			// updates down to ropeMin, so the rope lengthens first and later shortens by up to 5.
			ropeCounter = ropeStart;
			ropeStepCounter = ropeStep;
			running = true;
			state = 3;
		}
	}

	private void updateAim() {
		hookX = ropeLength * GraphicsUtil.cos(angle) >> 8;
		hookY = ropeLength * GraphicsUtil.sin(angle) >> 8;
		hookX += pivotX;
		hookY += pivotY;
	}

	/**
	 * Type 1 always shows animation 1; types 2 and 3 show 2 or 4 when spawned (phase 0) and 3 or 5
	 * when hooked (phase 1); other types show 0.
	 */
	private void setFishAnimation(int slot, int phase) {
		switch (slots[slot][0]) {
		case 1:
			fish[slot].setAnimation(1);
			break;
		case 2:
			if (phase == 0)
				fish[slot].setAnimation(2);
			if (phase == 1) {
				fish[slot].setAnimation(3);
				break;
			}
			break;
		case 3:
			if (phase == 0)
				fish[slot].setAnimation(4);
			if (phase == 1) {
				fish[slot].setAnimation(5);
				break;
			}
			break;
		default:
			fish[slot].setAnimation(0);
			break;
		}
	}

	public final int update() {
		if (state < 2)
			return 0;
		// The round ends only while aiming, so a cast still out at timer 0 finishes first; 1 is
		// returned only on the ending update.
		if (timer == 0 && state == 2) {
			state = 4;
			GraphicsUtil.showNotice("钓鱼结束");
			return 1;
		}
		timer--;
		if (timer < 0)
			timer = 0;
		for (int i = 1; i < slotCount; i++) {
			// Column 7 is 0 empty, 1 swimming, 2 hooked; swimming fish move right (direction 0)
			// until past the right edge plus 50, or left until below -40, then the slot is freed.
			if (slots[i][0] != 0 && slots[i][7] != 0) {
				if (slots[i][7] == 1) {
					if (slots[i][8] == 0) {
						slots[i][1] += slots[i][9];
						if (slots[i][1] > bounds[0] + bounds[2] + 50) {
							slots[i][7] = 0;
							slots[i][0] = 0;
						}
					} else {
						slots[i][1] -= slots[i][9];
						if (slots[i][1] < -40) {
							slots[i][7] = 0;
							slots[i][0] = 0;
						}
					}
				}
				if (slots[i][7] == 1) {
					fish[i].nextFrame();
				}
			}
		}
		frameCounter++;
		if (frameCounter >= 30) {
			frameCounter = 0;
			for (int i = 1; i < slotCount; i++) {
				// Free slots are filled in order, but drawing a type 0 entry ends the whole pass,
				// so only a few fish appear per pass.
				if (activeSlot == i || slots[i][0] != 0 || slots[i][7] != 0)
					continue;
				int type = GraphicsUtil.random(fishTypes.length);
				if (fishTypes[type] == 0)
					break;
				slots[i][0] = fishTypes[type];
				slots[i][8] = GraphicsUtil.random(2);
				// An offset of 50 to 200 in steps of 30 starts the fish off screen: left of the
				// water for direction 0, right of it for direction 1.
				slots[i][1] = GraphicsUtil.random(6) * 30 + 50;
				if (slots[i][8] == 0)
					slots[i][1] = bounds[0] - slots[i][1];
				else {
					slots[i][1] = bounds[0] + bounds[2] + slots[i][1];
				}
				// With ScreenConfig.screenHeight 250, bounds[3] is 200 and rows is 6, so y falls on 90, 120
				// ... 240.
				int rows = bounds[3] / 30;
				slots[i][2] = GraphicsUtil.random(rows) * 30 + bounds[1] + 40;
				slots[i][9] = GraphicsUtil.random(4) + 2;
				fish[i].setPosition(slots[i][1], slots[i][2]);
				setFishAnimation(i, 0);
				slots[i][3] = fish[i].frameX(0);
				slots[i][4] = fish[i].frameY(0);
				slots[i][5] = fish[i].frameWidth(0);
				slots[i][6] = fish[i].frameHeight(0);
				slots[i][7] = 1;
			}
		}
		if (state == 2) {
			if (ScreenConfig.leftPressed == 1) {
				angle += 5;
				if (angle > 180)
					angle = 180;
				updateAim();
			}
			if (ScreenConfig.rightPressed == 1) {
				angle -= 5;
				if (angle < 0)
					angle = 0;
				updateAim();
			}
		}
		if (state == 3) {
			ropeStepCounter--;
			if (ropeStepCounter <= 0) {
				ropeStepCounter = ropeStep;
				ropeCounter--;
				if (ropeCounter < ropeMin)
					ropeCounter = ropeMin;
				if (ropeCounter < 0)
					running = false;
			}

			boolean hit = false;
			if (running) {
				for (int i = 1; i < slotCount; i++) {
					if (slots[i][0] != 0 && slots[i][7] == 1) {
						int baseX = slots[i][1] + slots[i][3];
						int endX = baseX + slots[i][5];
						int baseY = slots[i][2] + slots[i][4];
						int endY = baseY + slots[i][6];
						if (hookX > baseX && hookX < endX && hookY > baseY && hookY < endY) {
							hit = true;
							// A type 1 fish stops the rope without being caught; higher types are
							// held, shown as hooked and tallied by type in catches.
							if (slots[i][0] > 1) {
								activeSlot = i;
								setFishAnimation(i, 1);
								slots[i][7] = 2;
								totalCatches++;
								catches[slots[i][0]]++;
							}
							
							break;
						}
					}
				}
			}
			// A hit zeroes the growth, so at the next ropeStep tick it turns negative and the rope
			// reels in.
			if (hit) {
				running = false;
				ropeCounter = 0;
			}
			ropeLength += ropeCounter;
			// Back at base length the cast is over: any held fish is removed from its slot and
			// aiming resumes.
			if (ropeLength < baseLength) {
				ropeLength = baseLength;
				state = 2;
				if (activeSlot > 0) {
					slots[activeSlot][0] = 0;
					slots[activeSlot][7] = 0;
					activeSlot = 0;
				}
			}
			updateAim();
			if (hookX < bounds[0] || hookX > bounds[0] + bounds[2] || hookY > bounds[1] + bounds[3]) {
				running = false;
				ropeCounter = 0;
			}
		}
		return 0;
	}

	public final void render() {
		GraphicsUtil.g.setColor(-15192468);
		GraphicsUtil.g.fillRect(0, 0, ScreenConfig.screenWidth, bounds[1]);
		GraphicsUtil.g.setColor(-13792784);
		GraphicsUtil.g.fillRect(bounds[0], bounds[1], bounds[2], bounds[3]);
		GraphicsUtil.drawRegion(background, bottomPieces[0][0], bottomPieces[0][1], bottomPieces[0][2], bottomPieces[0][3], 50,
				ScreenConfig.screenHeight - bottomPieces[0][3]);
		GraphicsUtil.drawRegion(background, bottomPieces[1][0], bottomPieces[1][1], bottomPieces[1][2], bottomPieces[1][3], 70,
				ScreenConfig.screenHeight - bottomPieces[1][3]);
		GraphicsUtil.drawRegion(background, bottomPieces[0][0], bottomPieces[0][1], bottomPieces[0][2], bottomPieces[0][3], 200,
				ScreenConfig.screenHeight - bottomPieces[0][3]);
		for (int i = 1; i < slotCount; i++) {
			if (slots[i][0] != 0 && slots[i][7] != 0) {
				// Direction 0 fish are drawn mirrored; a held fish is drawn 20 pixels below the
				// hook.
				if (slots[i][8] == 0)
					fish[i].mirror = 1;
				else
					fish[i].mirror = 0;
				if (i != activeSlot)
					fish[i].setPosition(slots[i][1], slots[i][2]);
				else
					fish[i].setPosition(hookX, hookY + 20);
				fish[i].draw(GraphicsUtil.g, 0, 0);
			}
		}
		GraphicsUtil.g.setColor(-1);
		GraphicsUtil.g.drawLine(pivotX, pivotY, hookX, hookY);
		GraphicsUtil.drawNumber(ScreenConfig.numImage2, 0, 0, timer / 20, 0);
		GraphicsUtil.drawNumber(ScreenConfig.numImage2, bounds[0] + bounds[2] - 40, 0, totalCatches, 0);
		if (state == 1) {
			GraphicsUtil.drawPanel(10, 90, ScreenConfig.screenWidth - 20, 100);
			GraphicsUtil.drawWrappedText("左右键调整角度，确认键出钩&确认键继续", 15, 100, ScreenConfig.screenWidth - 30, 90, 0, -1, 0);
		}
	}
}
