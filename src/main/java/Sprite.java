/*
 * One animated figure over a SpriteSheet: the action it plays, the frame it shows and its map
 * position. playMode 0 loops the action; 1 plays it once and then clears active.
 */
import javax.microedition.lcdui.Graphics;

final class Sprite {
	private SpriteSheet sheet;
	private int action;
	private int frame;
	public int x;
	public int y;
	// 1 draws the frame flipped left to right
	public int mirror;
	public byte playMode = 1;
	public boolean active;

	Sprite(SpriteSheet sheet) {
		this.sheet = sheet;
	}

	public final void setAnimation(int action) {
		if (action < 0 || action >= sheet.actions.length)
			action = 0;
		this.action = action;
		this.frame = 0;
		this.active = true;
	}

	public final void setFrame(int frame) {
		if (frame >= 0 && frame < length())
			this.frame = frame;
	}

	private int length() {
		return sheet.actions.length == 0 ? 0 : sheet.actions[action].length;
	}

	public final void nextFrame() {
		if (!active || length() == 0)
			return;
		if (++frame >= length()) {
			if (playMode == 0) {
				frame = 0;
			} else {
				frame = length() - 1;
				active = false;
			}
		}
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	// rectangle of frame index of the current action: its offset x, y, width and height
	private int[] rect(int index) {
		if (index < 0 || index >= length())
			return new int[6];
		return sheet.frames[sheet.actions[action][index]];
	}

	public final int frameX(int index) {
		return rect(index)[4];
	}

	public final int frameY(int index) {
		return rect(index)[5];
	}

	public final int frameWidth(int index) {
		return rect(index)[2];
	}

	public final int frameHeight(int index) {
		return rect(index)[3];
	}

	// draws the current frame at the position plus dx, dy
	public final void draw(Graphics g, int dx, int dy) {
		if (length() == 0 || sheet.images[0] == null)
			return;
		int[] r = rect(frame);
		int left = mirror == 1 ? -r[4] - r[2] : r[4];
		int sx = r[0];
		int sy = r[1];
		int w = Math.min(r[2], sheet.images[0].getWidth() - sx);
		int h = Math.min(r[3], sheet.images[0].getHeight() - sy);
		if (w > 0 && h > 0)
			g.drawRegion(sheet.images[0], sx, sy, w, h, mirror == 1 ? 2 : 0, x + left + dx, y + r[5] + dy,
					Graphics.TOP | Graphics.LEFT);
	}
}
