/*
 * A thin wrapper that owns one GameEngine. The constructor builds it from the display objects and
 * screen rectangle with fixed extra arguments, and both methods forward to it, with showDialog
 * passing 0, 0 as position.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class GameFacade {
	private GameEngine engine;

	public GameFacade(MIDlet midlet, Display display, Displayable displayable, GameListener listener, int x, int y, int width, int height, int reserved1, int reserved2, String title) {
		this.engine = new GameEngine(midlet, display, displayable, listener, x, y, width, height, 105, 216, 888888, title);
	}

	public final void sendEvent(int type, int value) {
		this.engine.sendEvent(1, value);
	}

	public final void showDialog(int type, String title, int x, int y, String text, String confirm, String cancel) {
		this.engine.showDialog(type, title, 0, 0, text, confirm, cancel);
	}
}
