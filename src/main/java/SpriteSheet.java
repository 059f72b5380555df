/*
 * Frames and actions of an animated sheet, read from a plain-text .anu file:
 *   image /man/XD1.png      the image 0 of the sheet, loaded unless one is set already
 *   frame x y w h ox oy     a rectangle of image 0 and its offset from the sprite's position
 *   action 0 1 2 1          the frames of one action, in play order
 * Frames and actions are numbered from 0 in file order; '#' starts a comment line.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

final class SpriteSheet {
	public Image[] images = new Image[4];
	public int[][] frames = new int[0][];
	public int[][] actions = new int[0][];

	public final void setImage(int index, Image image) {
		images[index] = image;
	}

	public final void load(String path) {
		String[] lines = GraphicsUtil.splitEntries(GraphicsUtil.readTextFile(path));
		Vector frameRows = new Vector();
		Vector actionRows = new Vector();
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i].trim();
			int space = line.indexOf(' ');
			if (space < 0 || line.startsWith("#"))
				continue;
			String kind = line.substring(0, space);
			String rest = line.substring(space + 1).trim();
			if (kind.equals("image")) {
				if (images[0] == null)
					images[0] = GraphicsUtil.loadImage(rest);
				continue;
			}
			String[] values = GraphicsUtil.splitConfig(rest.replace(' ', ','));
			Vector numbers = new Vector();
			for (int j = 0; j < values.length; j++) {
				if (values[j].length() > 0)
					numbers.addElement(Integer.valueOf(values[j]));
			}
			int[] row = new int[numbers.size()];
			for (int j = 0; j < row.length; j++) {
				row[j] = ((Integer) numbers.elementAt(j)).intValue();
			}
			if (kind.equals("frame"))
				frameRows.addElement(row);
			else if (kind.equals("action"))
				actionRows.addElement(row);
		}
		frames = new int[frameRows.size()][];
		frameRows.copyInto(frames);
		actions = new int[actionRows.size()][];
		actionRows.copyInto(actions);
	}
}
