/*
 * Drawing, text and resource helpers shared by every screen. g is the Graphics of the frame being
 * painted; MainCanvas sets it before GameData.render runs. Texts break lines at '&' and wrap at
 * the given width one character at a time, since most of them are Chinese.
 */
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps shared fonts, images and small pieces of UI state in static fields, and draws into the
 * static Graphics g, so every draw helper needs g set for the current frame first. readTextFile
 * loads UTF-8 text from the jar, which splitEntries and splitConfig break into lines and comma
 * fields, while the load and release methods fill or null the image groups a screen needs. Text
 * drawing goes through wrap, which drawWrappedText, textHeight and the boxes share; scrollText
 * moves the window that mode 1 keeps in scrollLine and scrollMax. The name editor changes
 * inputText over the keyboard pages, and each instance keeps the typing state of drawDialog and
 * pollKey.
 */
final class GraphicsUtil {
	public static Graphics g;
	public static Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	/**
	 * Width of one CJK character in the large font; drawConfirmBox moves the cancel label left by
	 * two of these (charWidth << 1).
	 */
	public static int charWidth = largeFont.charWidth('\u4e2d');
	public static int fontHeight = largeFont.getHeight();
	/**
	 * Row step of the large font: its height plus a 4 px gap, the same step drawWrappedText uses
	 * for style 1.
	 */
	public static int lineHeight = fontHeight + 4;
	/**
	 * Colours of list rows by their distance from the selected one.
	 */
	public static int[] listColors = { -1063680, -1, -4473925, -8355712 };
	/**
	 * Holds the text returned by the last readTextFile call, or an empty string if that read
	 * failed.
	 */
	public static String textBuffer = "";
	public static String[] configValues;
	public static String tipText = "";
	public static Image logoImage;
	public static Image splashImage;
	public static Image titleImage;
	public static Image menuBackground;
	public static Image menuFrame;
	public static Image progressCursor;
	public static Image touchPad;
	public static Image tipBar;
	public static Image sideTile;
	public static Image maxButton;
	public static Image okButton;
	public static Image battleKeyImage;
	public static Image commandKeyImage;
	public static Image menuKeyImage;
	public static Image[] keyboardImages;
	// name editor: rows 1..5 of a page hold 20 characters each; row 0 is delete, switch, space, OK
	private static final String[] KEYBOARD_PAGES = {
			"赵钱孙李周吴郑王冯陈褚卫蒋沈韩杨朱秦尤许何吕施张孔曹严华金魏陶姜戚谢邹喻柏水窦章云苏潘葛奚范彭郎鲁韦昌马苗凤花方俞任袁柳酆鲍史唐费廉岑薛雷贺倪汤滕殷罗毕郝邬安常乐于时傅皮卞齐康伍余元卜顾孟平",
			"子云文武德明华国建志英杰伟龙飞翔天宇星辰月阳光辉玉兰芳美丽秀雪梅竹松柏山川海江河湖波涛风雨雷电霜雾青红白紫金银铁石林森木火土水心思远仁义礼智信忠孝勇毅刚强坚胜利安宁平静和泰康寿福禄喜庆吉祥瑞祺豪杰英雄",
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789" };
	/**
	 * type refuses any character once inputText holds this many, so a name is at most six
	 * characters, spaces included.
	 */
	private static final int NAME_LIMIT = 6;
	public static String inputText = "";
	public static int keyboardRow;
	public static int keyboardCol;
	public static int keyboardPage;
	private static Random random = new Random();
	// first wrapped line shown by scrolling text, and the last line it may start at
	private static int scrollLine;
	private static int scrollMax;
	/**
	 * Text shown by drawMessages while messageTicks stays above zero; showAlert and showNotice
	 * differ only in messageColor.
	 */
	static String message;
	private static int messageColor;
	private static int messageTicks;
	/**
	 * The only effect player kept, so playSound can close the previous one before starting the
	 * next.
	 */
	private static SoundPlayer effect;

	/**
	 * Loads the startup images into the static fields; loadImage returns null on failure, so each
	 * of these may be null.
	 */
	GraphicsUtil() {
		logoImage = loadImage("/pic/logo.png");
		splashImage = loadImage("/pic/splash.png");
		titleImage = loadImage("/pic/title.png");
		progressCursor = loadImage("/pic/progress.png");
		touchPad = loadImage("/pic/pad.png");
	}

	public static String readTextFile(String path) {
		StringBuffer text = new StringBuffer();
		try {
			InputStream in = GraphicsUtil.class.getResourceAsStream(path);
			// Starts one byte larger than available() reports, so reading all the bytes leaves
			// room and the next read can report the end without growing the buffer; with
			// available() at 0 the buffer starts at 1 and doubles to 2, 4, 8 as it fills.
			byte[] data = new byte[in.available() + 1];
			int length = 0;
			int n;
			// The requested count is never zero, because the buffer doubles as soon as length
			// reaches its size, so the loop ends only when read returns 0 or -1.
			while ((n = in.read(data, length, data.length - length)) > 0) {
				length += n;
				if (length == data.length) {
					byte[] larger = new byte[length * 2];
					System.arraycopy(data, 0, larger, 0, length);
					data = larger;
				}
			}
			in.close();
			text.append(new String(data, 0, length, "UTF-8"));
		} catch (Exception e) {
			// Any exception, including a resource that cannot be opened, is logged and leaves text
			// empty, so the caller and textBuffer get an empty string.
			System.out.println("readTextFile " + path + ": " + e);
		}
		textBuffer = text.toString();
		return textBuffer;
	}

	// one entry per line; a last empty line is dropped
	public static String[] splitEntries(String text) {
		Vector lines = new Vector();
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0)
				end = text.length();
			String line = text.substring(start, end);
			// Strips the carriage return of a CRLF line, so CRLF and LF files give the same
			// entries.
			if (line.endsWith("\r"))
				line = line.substring(0, line.length() - 1);
			lines.addElement(line);
			start = end + 1;
		}
		String[] entries = new String[lines.size()];
		lines.copyInto(entries);
		return entries;
	}

	/**
	 * Every comma starts a new field and each field is trimmed, so "a, b,," gives {"a", "b", "",
	 * ""}, and empty text gives one empty field.
	 */
	public static String[] splitConfig(String text) {
		Vector fields = new Vector();
		int start = 0;
		while (true) {
			int end = text.indexOf(',', start);
			fields.addElement(text.substring(start, end < 0 ? text.length() : end).trim());
			if (end < 0)
				break;
			start = end + 1;
		}
		String[] values = new String[fields.size()];
		fields.copyInto(values);
		return values;
	}

	/**
	 * Returns null instead of throwing; drawRegion and drawFullImage skip a null image.
	 */
	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			System.out.println("loadImage " + path + ": " + e);
			return null;
		}
	}

	public static void loadMenuImages() {
		menuBackground = loadImage("/pic/menubg.png");
		menuFrame = loadImage("/pic/menuframe.png");
	}

	/**
	 * Drops the references so the images can be collected; loadMenuImages has to run again before
	 * they are drawn.
	 */
	public static void releaseMenuImages() {
		menuBackground = null;
		menuFrame = null;
	}

	public static void loadGameImages() {
		tipBar = loadImage("/pic/tipbar.png");
		sideTile = loadImage("/pic/side.png");
		maxButton = loadImage("/pic/max.png");
		okButton = loadImage("/pic/ok.png");
		// each page's characters are drawn over its keyboard image, 12 px a column, 18 px a row
		keyboardImages = new Image[KEYBOARD_PAGES.length];
		for (int i = 0; i < keyboardImages.length; i++) {
			Image blank = loadImage("/pic/kb" + i + ".png");
			keyboardImages[i] = Image.createImage(blank.getWidth(), blank.getHeight());
			Graphics page = keyboardImages[i].getGraphics();
			page.drawImage(blank, 0, 0, Graphics.TOP | Graphics.LEFT);
			page.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			page.setColor(-1);
			for (int c = 0; c < KEYBOARD_PAGES[i].length(); c++) {
				// Character c goes to column c % 20 and row c / 20, centred in its 12 px column: c
				// = 25 lands at x = 5 * 12 + 6 = 66, y = 18. Image row 0 holds what the editor
				// calls row 1.
				page.drawChar(KEYBOARD_PAGES[i].charAt(c), c % 20 * 12 + 6, c / 20 * 18, Graphics.TOP | Graphics.HCENTER);
			}
		}
	}

	public static void loadHudImages() {
		battleKeyImage = loadImage("/pic/keybattle.png");
		commandKeyImage = loadImage("/pic/keycmd.png");
		menuKeyImage = loadImage("/pic/keymenu.png");
	}

	/**
	 * The unsigned shift clears the sign bit so the remainder is never negative: random(6) gives 0
	 * to 5, and any n of zero or less gives 0.
	 */
	public static int random(int n) {
		if (n <= 0)
			return 0;
		return (random.nextInt() >>> 1) % n;
	}

	// a value from low to high, both included
	public static int randomRange(int low, int high) {
		if (high < low)
			return low;
		return low + random(high - low + 1);
	}

	/**
	 * Fixed point scaled by 256 and cut toward zero by the cast: sin(90) is 256, and cos(180) is
	 * -256.
	 */
	public static int sin(int degrees) {
		return (int) (Math.sin(Math.toRadians(degrees)) * 256);
	}

	public static int cos(int degrees) {
		return (int) (Math.cos(Math.toRadians(degrees)) * 256);
	}

	/**
	 * Style 1 picks the large font; every other value picks the small one.
	 */
	private static Font font(int style) {
		return style == 1 ? largeFont : smallFont;
	}

	/**
	 * Always measures in the large font, whatever style the text is drawn in.
	 */
	public static int textWidth(String text) {
		return largeFont.stringWidth(text);
	}

	/**
	 * Wraps at a fixed 360 px in the large font, so three wrapped lines give 3 * lineHeight; text
	 * drawn at another width or style can wrap differently.
	 */
	public static int textHeight(String text) {
		return wrap(text, 360, largeFont).size() * lineHeight;
	}

	// breaks at '&' and wherever the next character would pass width
	private static Vector wrap(String text, int width, Font font) {
		Vector lines = new Vector();
		if (text == null)
			return lines;
		StringBuffer line = new StringBuffer();
		int lineWidth = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '&' || c == '\n') {
				lines.addElement(line.toString());
				line.setLength(0);
				lineWidth = 0;
				continue;
			}
			int w = font.charWidth(c);
			// The non-empty test keeps a character wider than width on a line of its own instead
			// of emitting empty lines in front of it.
			if (lineWidth + w > width && line.length() > 0) {
				lines.addElement(line.toString());
				line.setLength(0);
				lineWidth = 0;
			}
			line.append(c);
			lineWidth += w;
		}
		lines.addElement(line.toString());
		return lines;
	}

	public static void clearScreen(int color) {
		fillRect(0, 0, ScreenConfig.screenWidth, ScreenConfig.screenHeight, color);
	}

	public static void fillRect(int x, int y, int w, int h, int color) {
		g.setColor(color);
		g.fillRect(x, y, w, h);
	}

	public static void drawText(String text, int x, int y, int color, int style) {
		if (text == null)
			return;
		g.setFont(font(style));
		g.setColor(color);
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Mode 0 draws from the top, 1 scrolls by scrollText, 2 centres each line in width. Lines
	 * that would pass y + height are left out.
	 */
	public static void drawWrappedText(String text, int x, int y, int width, int height, int mode, int color,
			int style) {
		Font f = font(style);
		// Matches lineHeight only for the large font; style 0 steps by the small font's height
		// plus 4.
		int step = f.getHeight() + 4;
		Vector lines = wrap(text, width, f);
		int first = 0;
		if (mode == 1) {
			// Lines beyond one screenful: with 10 lines, height 100 and step 24, four lines fit
			// and scrollMax is 6. The clamp pulls scrollLine back when the text is now shorter
			// than before.
			scrollMax = lines.size() - height / step;
			if (scrollMax < 0)
				scrollMax = 0;
			if (scrollLine > scrollMax)
				scrollLine = scrollMax;
			first = scrollLine;
		}
		g.setFont(f);
		g.setColor(color);
		// A line is drawn only if it fits completely, since line k of the window needs (k + 1) *
		// step within height.
		for (int i = first; i < lines.size() && (i - first + 1) * step <= height; i++) {
			String line = (String) lines.elementAt(i);
			int lineX = mode == 2 ? x + (width - f.stringWidth(line)) / 2 : x;
			g.drawString(line, lineX, y + (i - first) * step, Graphics.TOP | Graphics.LEFT);
		}
	}

	// -1 scrolls up a line, -2 down a line
	public static void scrollText(int direction) {
		if (direction == -1 && scrollLine > 0)
			scrollLine--;
		if (direction == -2 && scrollLine < scrollMax)
			scrollLine++;
	}

	/**
	 * Call this before new text is shown in mode 1, or the text opens at the old scroll position.
	 */
	public static void resetScroll() {
		scrollLine = 0;
		scrollMax = 0;
	}

	/**
	 * Draws value with the font; a nonzero total above 1 is drawn after a slash, as in 2/3.
	 */
	public static void drawNumber(Image digits, int x, int y, long value, long total) {
		// drawNumber(..., 2, 3) draws "2/3", while a total of 1 or less draws "2"; the text is
		// drawn with colour -1 in the small font.
		String text = String.valueOf(value);
		if (total > 1)
			text += "/" + total;
		drawText(text, x, y, -1, 0);
	}

	// the part of image that lies inside it is drawn at x, y
	public static void drawRegion(Image image, int sx, int sy, int w, int h, int x, int y) {
		// Width and height are cut to the image's edges: on an image 160 px wide, sx 150 with w 16
		// draws 10 px. Nothing is drawn for a negative source position or an empty region.
		if (image == null)
			return;
		if (sx + w > image.getWidth())
			w = image.getWidth() - sx;
		if (sy + h > image.getHeight())
			h = image.getHeight() - sy;
		if (w > 0 && h > 0 && sx >= 0 && sy >= 0)
			g.drawRegion(image, sx, sy, w, h, 0, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Centred on the screen; a null image draws nothing.
	 */
	public static void drawFullImage(Image image) {
		if (image != null)
			g.drawImage(image, ScreenConfig.screenWidth / 2, ScreenConfig.screenHeight / 2,
					Graphics.HCENTER | Graphics.VCENTER);
	}

	/**
	 * The second, inner rectangle makes the outline 2 px thick.
	 */
	public static void drawCursor(int x, int y, int w, int h) {
		g.setColor(-1084672);
		g.drawRect(x, y, w, h);
		g.drawRect(x + 1, y + 1, w - 2, h - 2);
	}

	public static void drawPanel(int x, int y, int w, int h) {
		fillRect(x, y, w, h, -14079700);
		g.setColor(-4473925);
		// drawRect covers w + 1 pixels, so w - 1 keeps the border inside the filled area.
		g.drawRect(x, y, w - 1, h - 1);
	}

	public static void drawButton(int x, int y, String label) {
		// The label gets 2 px of padding on each side of its large-font width.
		int w = textWidth(label) + 4;
		fillRect(x, y, w, fontHeight + 4, -12234169);
		g.setColor(-4473925);
		g.drawRect(x, y, w, fontHeight + 4);
		drawText(label, x + 2, y + 2, -1, 1);
	}

	public static void drawInputBox(int x, int y, int w, int h, int fill, int border) {
		fillRect(x, y, w, h, fill);
		g.setColor(-4473925);
		g.drawRect(x, y, w, h);
	}

	public static void drawLeftArrow(int x, int y) {
		g.setColor(-1084672);
		g.fillTriangle(x, y + 6, x + 10, y, x + 10, y + 12);
	}

	public static void drawRightArrow(int x, int y) {
		g.setColor(-1084672);
		g.fillTriangle(x + 10, y + 6, x, y, x, y + 12);
	}

	public static void drawUpArrow(int x, int y) {
		g.setColor(-1084672);
		g.fillTriangle(x + 6, y, x, y + 8, x + 12, y + 8);
	}

	public static void drawDownArrow(int x, int y) {
		g.setColor(-1084672);
		g.fillTriangle(x + 6, y + 8, x, y, x + 12, y);
	}

	// icons are 16 px cells, ten to a row of itemIcons, in item id order; mode 1 adds the slot
	public static void drawItemIcon(int id, int x, int y, int mode) {
		if (mode == 1 && ScreenConfig.itemSlot != null)
			g.drawImage(ScreenConfig.itemSlot, x - 2, y - 2, Graphics.TOP | Graphics.LEFT);
		// Id 0 draws only the slot; id 23 is taken from source x 48, y 32.
		if (id > 0)
			drawRegion(ScreenConfig.itemIcons, id % 10 * 16, id / 10 * 16, 16, 16, x, y);
	}

	private static void drawSoftKey(String label, int x, int y) {
		drawText(label, x, y, -14160128, 1);
	}

	public static void drawConfirmKey(int x, int y) {
		drawSoftKey(ScreenConfig.okLabel, x, y);
	}

	public static void drawExitKey(int x, int y) {
		drawSoftKey(ScreenConfig.exitLabel, x, y);
	}

	public static void drawBackKey(int x, int y) {
		drawSoftKey(ScreenConfig.backLabel, x, y);
	}

	public static void drawMenuKey(int x, int y) {
		drawSoftKey(ScreenConfig.menuLabel, x, y);
	}

	public static void drawMapKey(int x, int y) {
		drawSoftKey(ScreenConfig.mapLabel, x, y);
	}

	public static void drawOptionKey(int x, int y) {
		drawSoftKey(ScreenConfig.shopLabel, x, y);
	}

	/**
	 * A 120 px panel 40 px in from each side and centred vertically; the returned y places key
	 * labels on the bottom row of the panel.
	 */
	private static int drawBox(String text) {
		int w = ScreenConfig.screenWidth - 80;
		int h = 120;
		int x = 40;
		int y = (ScreenConfig.screenHeight - h) / 2;
		drawPanel(x, y, w, h);
		drawWrappedText(text, x + 10, y + 10, w - 20, h - 20, 0, -1, 1);
		return y + h - fontHeight - 4;
	}

	public static void drawMessageBox(String text) {
		drawText(ScreenConfig.okLabel, 50, drawBox(text), -14160128, 1);
	}

	public static void drawConfirmBox(String text) {
		int keyY = drawBox(text);
		drawText(ScreenConfig.okLabel, 50, keyY, -14160128, 1);
		// Cancel sits 50 px from the right edge, less two character widths, mirroring OK at x 50.
		drawText(ScreenConfig.cancelLabel, ScreenConfig.screenWidth - 50 - (charWidth << 1), keyY, -14160128, 1);
	}

	/**
	 * Has no key labels, so nothing on it suggests the user can confirm.
	 */
	public static void drawWaitBox(String text) {
		drawBox(text);
	}

	public static void drawSideBackground(int x, int y) {
		fillRect(x, y, 160, ScreenConfig.screenHeight, -14079700);
	}

	public static void drawTopBar(int x, int y) {
		fillRect(x, y, ScreenConfig.screenWidth, 30, -16777216);
	}

	public static void drawLabeledValue(int x, int y, String label, int value, int color) {
		drawText(label, x, y, color, 1);
		// The value is drawn right after the label, at the label's large-font width.
		drawText(String.valueOf(value), x + textWidth(label), y, color, 1);
	}

	// a dialog of the billing stand-in, drawn over every screen while it is open
	public static void drawOverlay() {
		// Billing.dialogState above zero means a dialog is open; its text then draws on top of
		// whatever the screen drew before.
		if (Billing.dialogState > 0)
			drawMessageBox(Billing.dialogText);
	}

	public static void showAlert(String text) {
		message = text;
		// Replaces any message still showing and restarts the 30-frame count.
		messageColor = -64765;
		messageTicks = 30;
	}

	public static void showNotice(String text) {
		message = text;
		messageColor = -1;
		messageTicks = 30;
	}

	// the last alert or notice, shown for 30 frames
	public static void drawMessages() {
		// Each call uses up one tick, so the time is counted in calls and drawMessages has to run
		// once per frame.
		if (messageTicks <= 0)
			return;
		messageTicks--;
		int w = textWidth(message) + 20;
		int x = (ScreenConfig.screenWidth - w) / 2;
		fillRect(x, 40, w, fontHeight + 10, -16777216);
		drawText(message, x + 10, 45, messageColor, 1);
	}

	public static void clearText() {
		// Hides the message at once; the message string itself is kept.
		messageTicks = 0;
	}

	public static void clearAll() {
		clearText();
		resetScroll();
	}

	// one sound effect at a time; the one before is closed
	public static void playSound(int id) {
		if (effect != null)
			effect.close();
		// The id picks the file, so id 3 plays /sound/s3.wav.
		effect = new SoundPlayer("/sound/s" + id + ".wav", false);
		effect.play();
	}

	/**
	 * Moves the name editor's cursor (0 up, 1 down, 2 left, 3 right) or presses its key (4).
	 * Returns 1 when OK accepts the name, 2 when a character would pass the limit, 3 when OK finds
	 * no name, else 0.
	 */
	public static int editText(int action) {
		// Row 0 has four keys (delete, switch, space, OK); each character row has 20.
		int lastCol = keyboardRow == 0 ? 3 : 19;
		switch (action) {
		case 0:
			// The column is clamped only when the move reaches row 0, so a cursor further right
			// lands on OK.
			if (keyboardRow > 0 && --keyboardRow == 0 && keyboardCol > 3)
				keyboardCol = 3;
			break;
		case 1:
			// Rows 1 to 5 all have 20 columns, so moving down keeps the column.
			if (keyboardRow < 5)
				keyboardRow++;
			break;
		case 2:
			if (keyboardCol > 0)
				keyboardCol--;
			break;
		case 3:
			if (keyboardCol < lastCol)
				keyboardCol++;
			break;
		case 4:
			if (keyboardRow == 0) {
				switch (keyboardCol) {
				case 0:
					if (inputText.length() > 0)
						inputText = inputText.substring(0, inputText.length() - 1);
					break;
				case 1:
					// Cycles the pages in order: 0, 1, 2, then back to 0.
					keyboardPage = (keyboardPage + 1) % KEYBOARD_PAGES.length;
					break;
				case 2:
					// Space goes through type, so it counts toward NAME_LIMIT and can get result
					// 2.
					return type(' ');
				default:
					// A name of only spaces trims to empty, so OK returns 3 for it.
					return inputText.trim().length() > 0 ? 1 : 3;
				}
				break;
			}
			// Row 2, column 5 gives index 25. A key past the page's length does nothing: on the
			// 62-character page, index 62 is row 4, column 2.
			int index = (keyboardRow - 1) * 20 + keyboardCol;
			if (index < KEYBOARD_PAGES[keyboardPage].length())
				return type(KEYBOARD_PAGES[keyboardPage].charAt(index));
			break;
		default:
			break;
		}
		return 0;
	}

	private static int type(char c) {
		// At the limit the text is left unchanged and 2 tells the caller it was refused.
		if (inputText.length() >= NAME_LIMIT)
			return 2;
		inputText += c;
		return 0;
	}

	/**
	 * Clears the name and sends the cursor back to the first page and key for the next use.
	 */
	public static void closeTextEditor() {
		inputText = "";
		keyboardRow = 0;
		keyboardCol = 0;
		keyboardPage = 0;
	}

	// the dialog box colour, which ScriptRunner's choice box shares
	static final int DIALOG_COLOR = -14079700;
	// characters of the dialog line shown so far; the line appears a few at a time
	private int shownChars;
	/**
	 * Compared by reference in drawDialog, so only a different String object restarts the reveal.
	 */
	private String shownText;

	// 1 once the whole dialog line shows; the first confirm only reveals the rest
	public final int pollKey() {
		// While the line is still appearing, the confirm shows all of it and returns 0, so a
		// second confirm is needed to get 1.
		if (shownText != null && shownChars < shownText.length()) {
			shownChars = shownText.length();
			return 0;
		}
		return 1;
	}

	public final void drawDialog(String name, String text, int height) {
		// A new String object restarts the reveal even if its content is the same; passing the
		// same object keeps the progress.
		if (text != shownText) {
			shownText = text;
			shownChars = 0;
		}
		if (shownChars < text.length())
			shownChars += 2;
		// The box sits on the bottom edge of the screen and is height pixels tall.
		int top = ScreenConfig.screenHeight - height;
		fillRect(0, top, ScreenConfig.screenWidth, height, DIALOG_COLOR);
		g.setColor(-4473925);
		g.drawRect(0, top, ScreenConfig.screenWidth - 1, height - 1);
		int textTop = top + 6;
		// The speaker's name takes a line of its own and pushes the text down by lineHeight.
		if (name != null) {
			drawText(name, 10, textTop, -1084672, 1);
			textTop += lineHeight;
		}
		// Only the height left below textTop is passed on, so wrapped lines that would pass the
		// bottom of the box are dropped.
		drawWrappedText(text.substring(0, Math.min(shownChars, text.length())), 10, textTop,
				ScreenConfig.screenWidth - 20, top + height - textTop, 0, -1, 1);
	}
}
