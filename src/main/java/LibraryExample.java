import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * How a game uses the platform library: it builds a GameFacade with a GameListener of its own,
 * sends an event, shows a dialog, and fetches http://127.0.0.1:8000/ through an HttpDispatcher
 * whose listener prints the answer.
 */
public final class LibraryExample extends MIDlet implements GameListener, HttpListener {

	protected void startApp() {
		Display display = Display.getDisplay(this);
		Form form = new Form("LibraryExample");
		display.setCurrent(form);
		GameFacade facade = new GameFacade(this, display, form, this, 0, 0, 640, 360, 0, 0, "example");
		facade.sendEvent(1, 100);
		facade.showDialog(0, "GameFacade", 0, 0, "The engine shows this dialog.", "OK", "Cancel");
		HttpDispatcher http = new HttpDispatcher(new GameEngine(this, display, form, this, 0, 0, 640, 360, 0, 0, 0,
				"example"));
		http.start();
		http.enqueue(new HttpMessage("http://127.0.0.1:8000/", null, this));
	}

	public void onSuccess(HttpMessage result) {
		System.out.println("answer: " + new String(result.getData()));
	}

	public void onError(HttpMessage result) {
		System.out.println("error: " + result.getErrorMessage());
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
