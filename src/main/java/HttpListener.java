/**
 * Receives the outcome of one request; HttpDispatcher calls at most one of the two.
 */
public interface HttpListener {
	void onSuccess(HttpMessage result);

	void onError(HttpMessage result);
}
