package app.fetch;

/**
 * Receives the reply of one HttpFetchThread request. Requests whose callbacks share a groupId
 * never run at the same time; requestId tells the running requests apart.
 */
public abstract class HttpCallback {
    public static int lastRequestId = 0;

    public int groupId = 0;
    public int requestId = ++lastRequestId;
    public int requestType = 0;

    /** body is the reply text (or a URL in map mode), code the HTTP status, mode the request mode. */
    public abstract void onResult(String body, int code, int mode);
}
