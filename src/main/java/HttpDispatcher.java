/*
 * Queues outgoing HTTP requests and runs each one through performRequest, which opens the
 * connection, follows redirects, reads the body and reports to the request's listener. enqueue
 * adds to a bounded Vector while holding the lock array and wakes any waiters. start creates one
 * HttpWorker thread, while stop and cancel empty the queue and wake waiters. The static accessors
 * expose the running flag, lock and queue outside the instance. A static flag shared by every
 * dispatcher remembers whether the last successful request went through the gateway, and cancel
 * expects start to have created the worker first.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.HttpConnection;

import compat.Connector;

/**
 * HTTP 请求类型的分发器
 */
public final class HttpDispatcher {
    /**
     * Shared by all instances. It is read at the start of each request and written only after a
     * success, so a host mode that worked carries over to later requests.
     */
    private static boolean useAltHost;
    private GameEngine deviceInfo;
    /**
     * volatile so another thread sees stop() without taking the lock; it is also checked while a
     * response body is being read.
     */
    private volatile boolean running = false;
    private Vector pending;
    private final int capacity;
    private HttpWorker worker;
    /**
     * Zero-length array used only as the monitor for the queue and for wait/notify.
     */
    private int[] lock = new int[0];

    public HttpDispatcher(GameEngine deviceInfo) {
        this.capacity = 20;
        this.pending = new Vector(this.capacity);
        this.deviceInfo = deviceInfo;
    }

    /**
     * Requests beyond the capacity of 20 are dropped silently, and their listener gets no
     * callback. notifyAll wakes any thread waiting on the lock for work.
     */
    public final void enqueue(HttpMessage req) {
        synchronized (this.lock) {
            if (this.pending.size() < this.capacity) {
                this.pending.addElement(req);
                this.lock.notifyAll();
            }
        }
    }

    /**
     * A second call while running does nothing, so one worker exists per running period; a call
     * after stop creates a fresh worker.
     */
    public final void start() {
        if (!this.running) {
            this.running = true;
            this.worker = new HttpWorker(this);
            this.worker.setPriority(Thread.NORM_PRIORITY);
            this.worker.start();
        }
    }

    /**
     * Clears running before emptying the queue, so a woken waiter sees both the stop and the empty
     * queue. Requests still queued get no callback.
     */
    public final void stop() {
        this.running = false;
        synchronized (this.lock) {
            this.pending.removeAllElements();
            this.lock.notifyAll();
        }
    }

    /**
     * Unlike stop, this keeps running true and only marks the current worker canceled. A
     * NullPointerException follows if start was never called.
     */
    public final void cancel() {
        synchronized (this.lock) {
            this.pending.removeAllElements();
            this.lock.notifyAll();
        }
        this.worker.canceled = true;
    }

    static boolean isRunning(HttpDispatcher http) {
        return http.running;
    }

    static int[] getLock(HttpDispatcher http) {
        return http.lock;
    }

    static Vector getPending(HttpDispatcher http) {
        return http.pending;
    }

    /**
     * Runs one request to completion on the calling thread and calls at most one of onError or
     * onSuccess. A cancellation usually ends it with no callback at all.
     */
    static void performRequest(HttpDispatcher http, HttpMessage msg, HttpWorker worker) {
        // Fresh result object that carries either the body bytes or an error text; the request
        // message itself is not reported back.
        HttpMessage result = new HttpMessage(null, null, null);
        HttpListener listener = msg.getListener();
        HttpConnection httpConn = null;
        DataInputStream dis = null;
        OutputStream output = null;
        ByteArrayOutputStream baos = null;
        boolean isError = false;
        // host mode for this request; stored back into useAltHost after a successful request
        boolean altHost = useAltHost;
        boolean retried = false;
        // Each pass of the loop is one connection attempt. A pass ends with break on a final
        // response, with continue for the single retry, or with a new pass after a redirect.
        try {
            int redirectCount = 0;
            while (true) {
                String url = msg.getUrl();
                HttpConnection connection;
                if (altHost) {
                    // route through the gateway and pass the real host in X-Online-Host
                    int prefixLength = "http://".length();
                    int i = url.indexOf('/', prefixLength);
                    String path;
                    String host;
                    if (i < 0) {
                        host = url.substring(prefixLength);
                        path = "";
                    } else {
                        host = url.substring(prefixLength, i);
                        path = url.substring(i);
                    }
                    // Opens the fixed gateway address followed by the original path, so the
                    // request line carries only the path.
                    connection = (HttpConnection) Connector.open(new StringBuffer("http://10.0.0.172:80").append(path).toString());
                    connection.setRequestProperty("X-Online-Host", host);
                } else {
                    connection = (HttpConnection) Connector.open(url);
                }
                connection.setRequestMethod(msg.getMethod());
                // Device details from the engine go out as custom headers on every attempt,
                // including retries and redirects.
                connection.setRequestProperty("Q-UA", http.deviceInfo.getUserAgent());
                connection.setRequestProperty("screen", http.deviceInfo.getScreen());
                connection.setRequestProperty("bigchar", http.deviceInfo.getBigChar());
                connection.setRequestProperty("midchar", http.deviceInfo.getMidChar());
                connection.setRequestProperty("smlchar", http.deviceInfo.getSmallChar());
                httpConn = connection;
                // Only a POST sends a body, and its Content-Length comes from the body length and
                // is set before the bytes are written.
                if (msg.getMethod().equals("POST")) {
                    byte[] postBody = msg.getBody();
                    httpConn.setRequestProperty("Content-Length", String.valueOf(postBody.length));
                    output = httpConn.openOutputStream();
                    output.write(postBody);
                }
                int responseCode;
                try {
                    if (http.deviceInfo.getUserAgent().indexOf("wtk") > 0) {
                        Thread.sleep(3000);
                    }
                    // The request is actually exchanged here. If a cancel is noticed right after,
                    // the method returns with no listener callback, though the finally block still
                    // closes the streams.
                    responseCode = httpConn.getResponseCode();
                    if (worker.canceled) {
                        return;
                    }
                } catch (Throwable e) {
                    // Any failure up to the response code flips the host mode once, closes the
                    // half-open connection and tries again. A second failure is rethrown to the
                    // outer handlers. retried is also set after a redirect, so no switch happens
                    // after one.
                    if (!retried) {
                        // retry once with the other host mode
                        altHost = !altHost;
                        retried = true;
                        try {
                            if (output != null) {
                                output.close();
                            }
                            httpConn.close();
                            Thread.sleep(80);
                        } catch (Throwable e2) {
                        }
                        continue;
                    }
                    throw e;
                }
                // Follows 301 and 302 up to 16 times. After that a further redirect is handled as
                // a final response and, being neither 200 nor 206, becomes an error.
                if ((responseCode != HttpConnection.HTTP_MOVED_TEMP && responseCode != HttpConnection.HTTP_MOVED_PERM) || redirectCount >= 16) {
                    if (responseCode != HttpConnection.HTTP_OK && responseCode != HttpConnection.HTTP_PARTIAL) {
                        isError = true;
                        new StringBuffer(String.valueOf(responseCode)).append(" ").append(httpConn.getResponseMessage()).toString();
                        result.setErrorMessage("网络连接遇到未知错误, 请稍后再试!");
                        break;
                    }
                    dis = httpConn.openDataInputStream();
                    // Reads in 1 KB chunks and adds each chunk to the request's receivedBytes,
                    // which is not reset across redirects.
                    boolean limited = false;
                    baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    while ((bytesRead = dis.read(buffer)) > 0) {
                        msg.receivedBytes += bytesRead;
                        long len = msg.receivedBytes;
                        // The cap is checked after adding: with 409000 bytes counted, a full
                        // 1024-byte chunk gives 410024, which is not below 409600. Reading then
                        // stops, that chunk is dropped, and the request fails with no error text.
                        long limit = 409600;
                        if (len < limit) {
                            // A stop or cancel during the download aborts through an IOException.
                            // The handler below then stays silent if the worker was canceled.
                            if (!http.running || worker.canceled) {
                                throw new IOException("HttpCommunicator closed or msg caceled!");
                            }
                            baos.write(buffer, 0, bytesRead);
                        } else {
                            limited = true;
                            break;
                        }
                    }
                    baos.flush();
                    byte[] response = baos.toByteArray();
                    if (limited) {
                        isError = true;
                    } else {
                        result.setData(response);
                    }
                    break;
                }
                // A redirect without a Location header aborts through the IOException handler and
                // is reported with the timeout message.
                String location = httpConn.getHeaderField("Location");
                if (location == null) {
                    throw new IOException("Redirect failed!");
                }
                try {
                    if (output != null) {
                        output.close();
                    }
                    httpConn.close();
                    Thread.sleep(80);
                } catch (Throwable e) {
                }
                // The request is rewritten to the new location as a GET, so a redirected POST is
                // re-sent without its body.
                msg.setUrl(location);
                msg.setMethod("GET");
                retried = true;
                redirectCount++;
            }
        } catch (IllegalArgumentException e4) {
            // Each exception type maps to its own user-facing message and sets isError, so onError
            // is called.
            isError = true;
            result.setErrorMessage("网络连接遇到非法错误, 请检查您的网络设置再试!");
        } catch (ConnectionNotFoundException e5) {
            isError = true;
            result.setErrorMessage("无法找到指定网络连接, 请稍后再试!");
        } catch (IOException e6) {
            // An IO failure after cancel sets no error, and the success callback below is skipped
            // as well.
            if (!worker.canceled) {
                isError = true;
                result.setErrorMessage("连接超时,请重试.");
            }
        } catch (SecurityException e7) {
            isError = true;
            result.setErrorMessage("连接错误,请重试.");
        } catch (Throwable e8) {
            isError = true;
            result.setErrorMessage("网关连接遇到未知错误, 请确认后再试!");
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e9) {
                }
            }
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e10) {
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e11) {
                }
            }
            if (httpConn != null) {
                try {
                    httpConn.close();
                } catch (IOException e12) {
                }
            }
        }
        if (isError) {
            try {
                // Listener exceptions are printed and swallowed so they cannot escape the caller
                // of performRequest.
                listener.onError(result);
            } catch (Throwable e13) {
                e13.printStackTrace();
            }
        } else {
            // Only a success saves the host mode, so a switch made by the retry sticks for later
            // requests.
            if (useAltHost != altHost) {
                useAltHost = altHost;
            }
            try {
                if (!worker.canceled) {
                    listener.onSuccess(result);
                }
            } catch (Throwable e14) {
                e14.printStackTrace();
            }
        }
    }
}
