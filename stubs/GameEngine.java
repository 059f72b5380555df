import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the game platform's engine, which GameFacade drives and HttpDispatcher asks for the
 * device strings. It keeps what it was built with, records the events it is sent and shows a
 * dialog as an Alert on the display it was given.
 */
public final class GameEngine {
	private Display display;
	private int width;
	private int height;
	private int gameId;
	private int channel;
	private int version;
	private String title;
	public int lastEventType;
	public int lastEventValue;

	public GameEngine(MIDlet midlet, Display display, Displayable displayable, GameListener listener, int x, int y,
			int width, int height, int gameId, int channel, int version, String title) {
		this.display = display;
		this.width = width;
		this.height = height;
		this.gameId = gameId;
		this.channel = channel;
		this.version = version;
		this.title = title;
	}

	public final void sendEvent(int type, int value) {
		lastEventType = type;
		lastEventValue = value;
	}

	public final Alert showDialog(int type, String title, int x, int y, String text, String confirm, String cancel) {
		Alert alert = new Alert(title, text, null, null);
		alert.setTimeout(Alert.FOREVER);
		if (display != null)
			display.setCurrent(alert);
		return alert;
	}

	public final String getUserAgent() {
		return title + "/" + gameId + "/" + channel + "/" + version;
	}

	public final String getScreen() {
		return width + "x" + height;
	}

	public final String getBigChar() {
		return String.valueOf(height / 15);
	}

	public final String getMidChar() {
		return String.valueOf(height / 20);
	}

	public final String getSmallChar() {
		return String.valueOf(height / 25);
	}
}
