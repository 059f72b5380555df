import java.util.Vector;

/**
 * The thread of one HttpDispatcher: while it runs, takes the oldest queued request under the
 * dispatcher's lock and performs it.
 */
final class HttpWorker extends Thread {
	private HttpDispatcher dispatcher;
	public volatile boolean canceled;

	HttpWorker(HttpDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	public final void run() {
		while (HttpDispatcher.isRunning(dispatcher)) {
			HttpMessage msg = null;
			int[] lock = HttpDispatcher.getLock(dispatcher);
			synchronized (lock) {
				Vector pending = HttpDispatcher.getPending(dispatcher);
				if (pending.isEmpty()) {
					try {
						lock.wait();
					} catch (InterruptedException e) {
					}
					continue;
				}
				msg = (HttpMessage) pending.elementAt(0);
				pending.removeElementAt(0);
				canceled = false;
			}
			HttpDispatcher.performRequest(dispatcher, msg, this);
		}
	}
}
