import static org.junit.Assert.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.sun.net.httpserver.HttpServer;

/*
 * The platform library against a small HTTP server on 127.0.0.1, which is also the gateway.
 */
public class HttpDispatcherTest {
	private static HttpServer server;
	private static String base;
	// the X-Online-Host of each request the server saw
	private static Vector hosts = new Vector();

	@BeforeClass
	public static void serve() throws Exception {
		// boot() comes first so the headless device is running before any engine or display is
		// built.
		Emulator.boot();
		// Port 0 lets the system pick a free port, which base and the gateway property then read
		// back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Each request records its X-Online-Host header, or an empty string, and reads its body
		// fully; the path picks the answer: /moved a 302 to /echo, /missing a 404, /big 409600 +
		// 1024 bytes, /slow a reply after 500 ms, anything else the method and body echoed.
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String host = exchange.getRequestHeaders().getFirst("X-Online-Host");
			hosts.addElement(host == null ? "" : host);
			InputStream in = exchange.getRequestBody();
			java.io.ByteArrayOutputStream read = new java.io.ByteArrayOutputStream();
			for (int b; (b = in.read()) >= 0;)
				read.write(b);
			byte[] body = read.toByteArray();
			byte[] answer;
			int code = 200;
			if (path.equals("/moved")) {
				exchange.getResponseHeaders().set("Location", base + "/echo");
				code = 302;
				answer = new byte[0];
			} else if (path.equals("/missing")) {
				code = 404;
				answer = "no".getBytes();
			} else if (path.equals("/big")) {
				answer = new byte[409600 + 1024];
			} else if (path.equals("/slow")) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				answer = "late".getBytes();
			} else {
				answer = (exchange.getRequestMethod() + " " + new String(body)).getBytes();
			}
			// HttpServer takes -1 for no body; 0 would mean a chunked body of unknown length.
			exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
			OutputStream out = exchange.getResponseBody();
			out.write(answer);
			out.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// Set once the port is known, so the gateway prefix maps to this server.
		System.setProperty("http.gateway", "127.0.0.1:" + server.getAddress().getPort());
	}

	@AfterClass
	public static void close() {
		server.stop(0);
	}

	// keeps what its request ended with: "ok " and the body, or "error " and the message
	static final class Result implements HttpListener {
		String text;

		/**
		 * Both callbacks fill text and notifyAll, so await wakes as soon as either one runs.
		 */
		public synchronized void onSuccess(HttpMessage result) {
			text = "ok " + new String(result.getData());
			notifyAll();
		}

		public synchronized void onError(HttpMessage result) {
			text = "error " + result.getErrorMessage();
			notifyAll();
		}

		/**
		 * Waits at most once, only if no callback has come yet, and returns null on timeout, which
		 * tests use to show no listener ran.
		 */
		synchronized String await(long millis) throws InterruptedException {
			if (text == null)
				wait(millis);
			return text;
		}
	}

	private static String fetch(String url, byte[] body) throws InterruptedException {
		HttpDispatcher http = new HttpDispatcher(new GameEngine(null, null, null, null, 0, 0, 640, 360, 1, 2, 3, "t"));
		Result result = new Result();
		http.start();
		http.enqueue(new HttpMessage(url, body, result));
		String text = result.await(5000);
		// stop runs whether the wait ended with a result or with null after 5 seconds.
		http.stop();
		return text;
	}

	@Test
	public void getAndPostAnswerTheirBody() throws Exception {
		// A null body goes as GET and a body as POST; /echo answers with the method and body.
		assertEquals("ok GET ", fetch(base + "/echo", null));
		assertEquals("ok POST hello", fetch(base + "/echo", "hello".getBytes()));
	}

	@Test
	public void aRedirectIsFollowedWithGet() throws Exception {
		// The 302 is followed to /echo as a GET, with the body dropped.
		assertEquals("ok GET ", fetch(base + "/moved", "dropped".getBytes()));
	}

	@Test
	public void notFoundIsAnError() throws Exception {
		// The 404 reaches onError with the dispatcher's own message, not the server's body.
		assertEquals("error \u7f51\u7edc\u8fde\u63a5\u9047\u5230\u672a\u77e5\u9519\u8bef, \u8bf7\u7a0d\u540e\u518d\u8bd5!",
				fetch(base + "/missing", null));
	}

	@Test
	public void tooLargeABodyIsAnError() throws Exception {
		// The /big body, over 409600 bytes, ends in onError.
		assertTrue(fetch(base + "/big", null).startsWith("error"));
	}

	@Test
	public void aFailedConnectionRetriesThroughTheGatewayAndKeepsThatMode() throws Exception {
		hosts.removeAllElements();
		// Port 1 refuses the connection, so the request is retried through the gateway, this
		// server, with X-Online-Host naming the first target.
		assertEquals("ok GET ", fetch("http://127.0.0.1:1/echo", null));
		assertEquals("127.0.0.1:1", hosts.lastElement());
		assertEquals("ok GET ", fetch(base + "/echo", null));
		// The next fetch, from a new dispatcher, also arrives through the gateway, its header
		// naming the server's own address, so the fallback mode carries over.
		assertEquals("the gateway stays in use", "127.0.0.1:" + server.getAddress().getPort(), hosts.lastElement());
	}

	@Test
	public void cancelCallsNoListenerAndStopEndsTheWorker() throws Exception {
		HttpDispatcher http = new HttpDispatcher(new GameEngine(null, null, null, null, 0, 0, 640, 360, 1, 2, 3, "t"));
		Result result = new Result();
		http.start();
		http.enqueue(new HttpMessage(base + "/slow", null, result));
		// 100 ms lets the worker start the 500 ms /slow request before cancel; the 1.5 second wait
		// outlasts that reply, so null shows no listener was called.
		Thread.sleep(100);
		http.cancel();
		assertNull(result.await(1500));
		// The private worker field is read by reflection to check that stop ends its thread within
		// 2 seconds.
		java.lang.reflect.Field field = HttpDispatcher.class.getDeclaredField("worker");
		field.setAccessible(true);
		Thread worker = (Thread) field.get(http);
		http.stop();
		worker.join(2000);
		assertFalse(worker.isAlive());
	}

	@Test
	public void aTwentyFirstQueuedRequestIsDropped() throws Exception {
		HttpDispatcher http = new HttpDispatcher(new GameEngine(null, null, null, null, 0, 0, 640, 360, 1, 2, 3, "t"));
		Result[] results = new Result[21];
		// Twenty-one requests are queued before start; the first 20 answer and the 21st never
		// calls back within 500 ms.
		for (int i = 0; i < results.length; i++) {
			results[i] = new Result();
			http.enqueue(new HttpMessage(base + "/echo", null, results[i]));
		}
		http.start();
		for (int i = 0; i < 20; i++)
			assertEquals("ok GET ", results[i].await(5000));
		assertNull(results[20].await(500));
		http.stop();
	}

	@Test
	public void facadeHandsEventsAndDialogsToTheEngine() throws Exception {
		Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
		Form form = new Form("game");
		GameFacade facade = new GameFacade(MIDletBridge.getCurrentMIDlet(), display, form, null, 1, 2, 640, 360, 7, 8,
				"title");
		// sendEvent(5, 42) reaches the engine as event type 1 with value 42, and the user agent
		// joins the title and three numbers with slashes.
		facade.sendEvent(5, 42);
		java.lang.reflect.Field field = GameFacade.class.getDeclaredField("engine");
		field.setAccessible(true);
		GameEngine engine = (GameEngine) field.get(facade);
		assertEquals(1, engine.lastEventType);
		assertEquals(42, engine.lastEventValue);
		assertEquals("title/105/216/888888", engine.getUserAgent());
		// showDialog puts an Alert on the display; 300 ms are given before its title and text are
		// read.
		facade.showDialog(2, "hello", 30, 40, "text", "ok", "cancel");
		Thread.sleep(300);
		Alert alert = (Alert) display.getCurrent();
		assertEquals("hello", alert.getTitle());
		assertEquals("text", alert.getString());
	}
}
