/**
 * One request for HttpDispatcher, and the result handed to its listener. A request with a body is
 * a POST, one without a GET.
 */
public final class HttpMessage {
	private String url;
	private String method;
	private byte[] body;
	private HttpListener listener;
	private byte[] data;
	private String errorMessage;
	public long receivedBytes;

	public HttpMessage(String url, byte[] body, HttpListener listener) {
		this.url = url;
		this.body = body;
		this.listener = listener;
		this.method = body == null ? "GET" : "POST";
	}

	public final String getUrl() {
		return url;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final String getMethod() {
		return method;
	}

	public final void setMethod(String method) {
		this.method = method;
	}

	public final byte[] getBody() {
		return body;
	}

	public final HttpListener getListener() {
		return listener;
	}

	public final byte[] getData() {
		return data;
	}

	public final void setData(byte[] data) {
		this.data = data;
	}

	public final String getErrorMessage() {
		return errorMessage;
	}

	public final void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
