import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/*
 * The game's screen and loop. About 15 times a second it runs one tick of the current state and
 * repaints; keys and touches become GameData's key numbers: digits 0..9, * 10, # 11, left 12,
 * right 13, up 14, down 15, fire 16, left soft key 17, right soft key 19. Ticks, keys and paints
 * take the lock of game, so a key never lands in the middle of a tick.
 */
final class MainCanvas extends Canvas implements Runnable {
	private MIDlet midlet;
	public GameData game = new GameData();
	boolean running = true;
	private boolean ready;
	// the key a touch is holding, or -1
	private int touchKey = -1;

	MainCanvas(MIDlet midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
	}

	public void run() {
		start();
		while (running) {
			long begin = System.currentTimeMillis();
			tick();
			repaint();
			serviceRepaints();
			long wait = 66 - (System.currentTimeMillis() - begin);
			if (wait > 0) {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	final void start() {
		synchronized (game) {
			game.initialize();
			ready = true;
		}
	}

	// one step of what the current screen does by itself
	final void tick() {
		synchronized (game) {
			switch (game.state) {
			case 1:
				ScreenConfig.frameCounter++;
				break;
			case 17:
				ScreenConfig.loadingShown = Math.min(ScreenConfig.loadingShown + 2, ScreenConfig.loadingTarget);
				if (ScreenConfig.loadingShown >= 50)
					game.setState(ScreenConfig.nextState);
				break;
			case 18:
				game.player.update();
				break;
			case 19:
			case 26:
				game.player.battle.update();
				break;
			case 14:
				game.resultTimer++;
				break;
			case 27:
				game.player.recruitPanel.autoRepeat();
				break;
			case 23:
				game.training.update(game);
				break;
			case 43:
				// the catch is sold for 20 gold a fish and 50 a big one
				if (game.fishing.update() == 1) {
					game.player.addGold(game.fishing.catches[2] * 20 + game.fishing.catches[3] * 50);
					game.setState((short) 18);
				}
				break;
			case 28:
			case 29:
			case 30:
				// the animation of an applied option plays once, then the list is back
				if (ScreenConfig.optionDialog == 2) {
					Sprite sprite = ScreenConfig.skillSprites[ScreenConfig.optionType];
					sprite.nextFrame();
					if (!sprite.active)
						ScreenConfig.optionDialog = 0;
				}
				break;
			default:
				break;
			}
			if (ScreenConfig.smsState == 1)
				game.handlePurchase(ScreenConfig.smsType);
			if (ScreenConfig.menuConfirm == 2) {
				ScreenConfig.menuConfirm = 0;
				running = false;
				if (midlet != null)
					midlet.notifyDestroyed();
			}
			if (ScreenConfig.menuConfirm == 1) {
				ScreenConfig.menuConfirm = 0;
				game.state = 2;
			}
		}
	}

	protected void paint(Graphics g) {
		synchronized (game) {
			if (!ready)
				return;
			GraphicsUtil.g = g;
			game.render();
		}
	}

	private int keyNumber(int keyCode) {
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
			return keyCode - KEY_NUM0;
		if (keyCode == KEY_STAR)
			return 10;
		if (keyCode == KEY_POUND)
			return 11;
		if (keyCode == -6)
			return 17;
		if (keyCode == -7)
			return 19;
		int action;
		try {
			action = getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
			return -1;
		}
		switch (action) {
		case LEFT:
			return 12;
		case RIGHT:
			return 13;
		case UP:
			return 14;
		case DOWN:
			return 15;
		case FIRE:
			return 16;
		default:
			return -1;
		}
	}

	// keeps the held flags of the directions and the action button
	private static void hold(int key, int value) {
		switch (key) {
		case 12:
			ScreenConfig.leftPressed = value;
			break;
		case 13:
			ScreenConfig.rightPressed = value;
			break;
		case 14:
			ScreenConfig.upPressed = value;
			break;
		case 15:
			ScreenConfig.downPressed = value;
			break;
		case 16:
			ScreenConfig.actionPressed = value;
			ScreenConfig.actionHeld = value;
			break;
		default:
			break;
		}
	}

	private void press(int key) {
		synchronized (game) {
			if (key < 0 || !ready)
				return;
			hold(key, 1);
			game.handleKey(key);
		}
	}

	protected void keyPressed(int keyCode) {
		press(keyNumber(keyCode));
	}

	protected void keyReleased(int keyCode) {
		hold(keyNumber(keyCode), 0);
	}

	private static boolean inside(int x, int y, int[] corner, int size) {
		return x >= corner[0] && x < corner[0] + size && y >= corner[1] && y < corner[1] + size;
	}

	/**
	 * The key of a touch: the pad's quarter around its centre gives the direction, the action
	 * button fires, and keys 8 and 9 act as the right and left soft keys.
	 */
	final int touchKey(int x, int y) {
		int[][] pad = ScreenConfig.padPositions;
		if (inside(x, y, pad[0], 141)) {
			int dx = x - pad[0][0] - 70;
			int dy = y - pad[0][1] - 70;
			if (Math.abs(dx) > Math.abs(dy))
				return dx < 0 ? 12 : 13;
			return dy < 0 ? 14 : 15;
		}
		if (inside(x, y, pad[5], 69))
			return 16;
		if (inside(x, y, pad[8], 60))
			return 19;
		if (inside(x, y, pad[9], 60))
			return 17;
		return -1;
	}

	protected void pointerPressed(int x, int y) {
		touchKey = touchKey(x, y);
		press(touchKey);
	}

	protected void pointerReleased(int x, int y) {
		hold(touchKey, 0);
		touchKey = -1;
	}
}
