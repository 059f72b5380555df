/**
 * Runs a quantity picker with three focus items: mode 0 is the number box, 1 the max button and 2
 * the OK button. Key codes 12 and 13 move focus within 0 to 2. Codes 14 and 15 step value within 0
 * to limit, but only on the box. Code 5 or 16 sets value to limit on the max button and returns 1
 * on OK, and every other case returns 0. autoRepeat, called per tick while up or down is held on
 * the box, steps once every fifth tick. setup clamps a negative limit to 0 and resets value and
 * focus. draw offsets each layout x by 150 and puts the cursor on layout[mode].
 */
final class NumberInput {
	private int limit;
	public int value;
	private int mode;
	private int repeatTicks;
	private String title;
	private int[][] layout = { { 20, 150, 100, 20 }, { 130, 150, 40, 20 }, { 180, 150, 40, 20 } };

	public final void setup(int limit, String title) {
		this.title = title;
		if (limit < 0)
			limit = 0;
		this.limit = limit;
		this.mode = 0;
		this.value = 0;
		this.repeatTicks = 0;
	}

	public final int handleKey(int key) {
		switch (key) {
		case 12:
			if (mode > 0) {
				mode--;
			}
			break;
		case 13:
			if (mode < 2) {
				mode++;
			}
			break;
		case 14:
			if (mode == 0 && value < limit) {
				value++;
			}
			break;
		case 15:
			if (mode == 0 && value > 0) {
				value--;
			}
			break;
		case 5:
		case 16:
			if (mode == 1)
				value = limit;
			if (mode == 2) {
				return 1;
			}
			break;
		}
		return 0;
	}

	public final void autoRepeat() {
		if (mode > 0)
			return;
		if (ScreenConfig.upPressed == 1) {
			repeatTicks++;
			if (repeatTicks > 4) {
				repeatTicks = 0;
				if (value < limit)
					value++;
			}
		} else if (ScreenConfig.downPressed == 1) {
			repeatTicks++;
			if (repeatTicks > 4) {
				repeatTicks = 0;
				if (value > 0)
					value--;
			}
		}
	}

	public final void draw() {
		GraphicsUtil.clearScreen(-12234169);
		GraphicsUtil.drawText(title, 155, 5, -14160128, 1);
		GraphicsUtil.drawText("请输入数量：", 155, 35, -1, 1);
		GraphicsUtil.drawInputBox(150 + layout[0][0], layout[0][1], layout[0][2], layout[0][3], 0, 0);
		GraphicsUtil.drawNumber(ScreenConfig.numImage0, 150 + layout[0][0] + 5, layout[0][1] + 3, value, 0);
		GraphicsUtil.drawUpArrow(150 + layout[0][0] + 45, layout[0][1] - 10);
		GraphicsUtil.drawDownArrow(150 + layout[0][0] + 45, layout[0][1] + 22);
		GraphicsUtil.g.drawImage(GraphicsUtil.maxButton, 150 + layout[1][0], layout[1][1], 0);
		GraphicsUtil.g.drawImage(GraphicsUtil.okButton, 150 + layout[2][0], layout[2][1], 0);
		GraphicsUtil.drawCursor(150 + layout[mode][0], layout[mode][1], layout[mode][2], layout[mode][3]);
	}
}
