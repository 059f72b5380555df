package compat;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Opens connections through javax.microedition.io.Connector. When the system property
 * http.gateway names a host:port, it takes the place of the operator gateway 10.0.0.172:80.
 */
public final class Connector {
	private static final String GATEWAY = "http://10.0.0.172:80";

	public static Connection open(String url) throws IOException {
		String gateway = System.getProperty("http.gateway");
		if (gateway != null && url.startsWith(GATEWAY)) {
			url = "http://" + gateway + url.substring(GATEWAY.length());
		}
		return javax.microedition.io.Connector.open(url);
	}
}
