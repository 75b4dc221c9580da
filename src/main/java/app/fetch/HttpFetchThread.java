/*
 * Runs one HTTP GET or POST per thread and hands the decoded body and a status code to an
 * HttpCallback. The constructor normalizes the URL, and schedule admits the thread through static
 * queues that all instances share under queueLock. A thread starts only while no running thread's
 * listener has the same groupId and adjustActive grants a slot; otherwise it waits in
 * pendingQueue. run builds the request, follows up to six 301/302/303/307 redirects itself, reads
 * at most maxSizeKb kilobytes, decodes them with the response charset and passes the outcome to
 * onResult. releaseSlot then frees the slot and schedules the next pending thread.
 */
package app.fetch;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import app.text.ScheduleText;
import ru.talrolor.schedule.MyApplication;

public final class HttpFetchThread extends Thread {
    /**
     * Slot counter for started requests; adjustActive grants a new slot only while it is 0 or 1,
     * so two starts are admitted before one must be released.
     */
    public static int activeCount = 0;
    /**
     * Language code sent as Accept-Language on the first request and on every redirect hop;
     * updateLanguage replaces it, e.g. a de_DE locale gives "de".
     */
    public static String acceptLanguage = "en";
    /**
     * Monitor for both queues; Java monitors are reentrant, so the synchronized blocks nested
     * inside scheduleLocked and removeFromRunning do not block a thread that already holds it.
     */
    public static final Object queueLock = new Object();
    /**
     * Threads waiting for a slot or for their group to go idle, in arrival order; the head is
     * rescheduled after each successful start and on each release.
     */
    public static final ArrayList<HttpFetchThread> pendingQueue = new ArrayList<>();
    /**
     * Threads started and not yet finished; read and updated under queueLock in schedule.
     */
    public static ArrayList<HttpFetchThread> runningQueue = new ArrayList<>();
    /**
     * Milliseconds run sleeps before any network work; scheduleLocked sets it back to 0 every time
     * the thread is scheduled.
     */
    public int delayMillis = 0;
    /**
     * Its groupId keeps requests of one group from running together, its requestId picks the
     * runningQueue entries to remove, and onResult receives the outcome; must be non-null.
     */
    public HttpCallback listener;
    /**
     * Cap on body bytes kept, in KiB; the read buffer is allocated at maxSizeKb * 1024 bytes and
     * longer bodies are cut off.
     */
    public final int maxSizeKb;
    /**
     * -3 reports a URL instead of a body, -2 decodes an image, any other value reads text; the
     * value is passed back to onResult unchanged.
     */
    public final int mode;
    /**
     * Null selects GET; the constructor turns an empty string into null.
     */
    public final String postBody;
    /**
     * result is the decoded body and stays "" when none is read; url is the normalized target,
     * which run strips of its scheme; currentUrl is the latest redirect target after
     * normalization.
     */
    public String result, url, currentUrl;
    /**
     * 0 before the URL is parsed, 1 while connecting and sending, 2 while waiting for the
     * response, then the HTTP code, so a listener can tell how far a failed request got.
     */
    public int statusCode;

    public HttpFetchThread(String urlString, HttpCallback httpCallback, int maxSizeKb, int mode, String postBody) {
        this.mode = mode;
        this.listener = httpCallback;
        if (postBody != null && postBody.length() == 0) {
            postBody = null;
        }
        Objects.requireNonNull(this.listener);
        this.postBody = postBody;
        Objects.requireNonNull(this.listener);
        this.maxSizeKb = maxSizeKb;
        String replace = urlString.replace(" ", "");
        if (replace.indexOf("//") == 0) {
            replace = "http:" + replace;
        }
        this.url = replace.trim();
        this.result = "";
    }

    /**
     * Public entry for starting a request; holding queueLock makes the group check, the slot grant
     * and the queue updates one step relative to other threads.
     */
    public final void schedule() {
        synchronized (queueLock) {
            scheduleLocked();
        }
    }

    /**
     * Starts this thread only when its group is idle and a slot is free, otherwise parks it; e.g.
     * with a group 4 request running, a new group 4 request is queued and the scan below may start
     * some other idle-group request instead.
     */
    private void scheduleLocked() {
        boolean shouldStartImmediate = false;
        this.delayMillis = 0;
        int runningIndex = 0;
        while (true) {
            // Reaching the end of runningQueue without a groupId match means the group is idle.
            if (runningIndex >= runningQueue.size()) {
                shouldStartImmediate = true;
                break;
            } else if (this.listener.groupId == ((HttpFetchThread) runningQueue.get(runningIndex)).listener.groupId) {
                break;
            } else {
                runningIndex++;
            }
        }
        if (shouldStartImmediate) {
            // No slot is free: the thread is retried once it reaches the head of pendingQueue and
            // a slot is released.
            if (!adjustActive(1, this)) {
                pendingQueue.add(this);
                return;
            }
            try {
                // Priorities at or below Thread.NORM_PRIORITY (5) are raised to 7 before the
                // start.
                if (getPriority() <= 5) {
                    setPriority(7);
                }
                // Thread.start throws IllegalThreadStateException for an object started before;
                // the catch ends scheduling without queueing the thread again.
                start();
                synchronized (queueLock) {
                    runningQueue.add(this);
                }
            } catch (Exception e) {
                return;
            }
            // After a successful start the head of pendingQueue gets its own chance, which can
            // cascade through several pending threads in one call.
            if (pendingQueue.size() > 0) {
                HttpFetchThread next = (HttpFetchThread) pendingQueue.get(0);
                pendingQueue.remove(0);
                next.schedule();
            }
        } else {
            // A request of the same group is already running: queue this one and start
            // the first pending request whose group is idle.
            pendingQueue.add(this);
            // Scans in queue order, so the oldest request whose group is idle wins; that can be
            // this thread itself, added just above.
            for (int pendingIndex = 0; pendingIndex < pendingQueue.size(); pendingIndex++) {
                int groupId = ((HttpFetchThread) pendingQueue.get(pendingIndex)).listener.groupId;
                int index = 0;
                while (true) {
                    if (index >= runningQueue.size()) {
                        shouldStartImmediate = true;
                        break;
                    } else if (groupId == ((HttpFetchThread) runningQueue.get(index)).listener.groupId) {
                        break;
                    } else {
                        index++;
                    }
                }
                if (shouldStartImmediate) {
                    // Without a free slot the scan stops and every candidate, this thread
                    // included, stays in pendingQueue.
                    if (!adjustActive(1, this)) {
                        return;
                    }
                    // The candidate leaves pendingQueue before its start, so a failed start drops
                    // it from both queues.
                    HttpFetchThread idleThread = (HttpFetchThread) pendingQueue.get(pendingIndex);
                    pendingQueue.remove(pendingIndex);
                    try {
                        if (idleThread.getPriority() <= 5) {
                            idleThread.setPriority(7);
                        }
                        idleThread.start();
                        synchronized (queueLock) {
                            runningQueue.add(idleThread);
                        }
                    } catch (Exception e) {
                        return;
                    }
                    if (pendingQueue.size() > 0) {
                        HttpFetchThread next = (HttpFetchThread) pendingQueue.get(0);
                        pendingQueue.remove(0);
                        next.schedule();
                        return;
                    }
                    return;
                }
            }
        }
    }

    @Override
    public final void run() {
        if (this.delayMillis > 0) {
            try {
                Thread.sleep((long) this.delayMillis);
            } catch (InterruptedException ignored) {
            }
        }
        String userAgent = "PlanMe mobile reminder APP " + MyApplication.versionName;
        String scheme;
        // Splits off the scheme, defaulting to http, so the host can be normalized alone; e.g.
        // "Example.COM/a" gives host "example.com" and path "a".
        if (this.url.indexOf("https://") == 0) {
            scheme = "https://";
            this.url = this.url.substring(8);
        } else {
            if (this.url.indexOf("http://") == 0) {
                this.url = this.url.substring(7);
            }
            scheme = "http://";
        }
        String[] split = this.url.split("/", 2);
        try {
            // IDN.toASCII converts a non-ASCII host to its ASCII-compatible form; when it throws,
            // the host is kept exactly as it was, not lowercased.
            split[0] = java.net.IDN.toASCII(split[0].toLowerCase());
        } catch (Exception ignored) {
        }
        String requestUrl;
        if (split.length > 1) {
            requestUrl = scheme + split[0] + "/" + split[1];
        } else {
            requestUrl = scheme + split[0];
        }
        this.statusCode = 0;
        URL requestTarget = null;
        // A malformed URL leaves requestTarget null; openConnection then throws into the catch
        // below, and the listener sees statusCode 1.
        try {
            requestTarget = new URL(requestUrl);
        } catch (MalformedURLException ignored) {
        }
        this.statusCode = 1;
        HttpURLConnection httpURLConnection = null;
        try {
            if (requestUrl.toLowerCase().trim().startsWith("https://")) {
                httpURLConnection = (HttpsURLConnection) requestTarget.openConnection();
            } else {
                httpURLConnection = (HttpURLConnection) requestTarget.openConnection();
            }
            // Gzip is requested explicitly, and the body is inflated below according to
            // Content-Encoding.
            httpURLConnection.setRequestProperty("User-Agent", userAgent);
            httpURLConnection.setRequestProperty("Accept-Language", acceptLanguage);
            httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
            httpURLConnection.setRequestProperty("App-Version", "6.69");
            httpURLConnection.setRequestProperty("Accept", "text/html, application/xhtml+xml;q=0.9, application/xml;q=0.8, application/json;q=0.7, text/javascript;q=0.6, */*;q=0.5");
            httpURLConnection.setRequestProperty("Host", httpURLConnection.getURL().getHost());
            httpURLConnection.setRequestProperty("Connection", "keep-alive");
            byte[] body = null;
            // A body starting with { or [ is posted as JSON, anything else as form data;
            // Content-Length counts UTF-8 bytes, not characters, e.g. "é" counts 2.
            if (this.postBody == null) {
                httpURLConnection.setDoOutput(false);
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            } else {
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                if (this.postBody.indexOf("{") == 0 || this.postBody.indexOf("[") == 0) {
                    httpURLConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    httpURLConnection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
                } else {
                    httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    httpURLConnection.setRequestProperty("charset", "utf-8");
                }
                byte[] bytes = this.postBody.getBytes(ScheduleText.utf8Charset);
                httpURLConnection.setRequestProperty("Content-Length", "" + bytes.length);
                httpURLConnection.setUseCaches(false);
                body = bytes;
            }
            httpURLConnection.setReadTimeout(7000);
            httpURLConnection.setConnectTimeout(10000);
            // Automatic redirects are off; the loop below follows them itself, which lets mode -3
            // inspect each target.
            httpURLConnection.setInstanceFollowRedirects(false);
            httpURLConnection.connect();
            if (this.postBody != null) {
                OutputStream outputStream = httpURLConnection.getOutputStream();
                outputStream.write(body);
                outputStream.flush();
            }
            this.statusCode = 2;
            int responseCode = httpURLConnection.getResponseCode();
            this.statusCode = responseCode;
            int redirects = 0;
            // Runs while redirects is 0 through 5, so at most six hops; a seventh redirect code
            // ends the loop with that code in statusCode and no body read.
            while ((responseCode == 307 || responseCode == 302 || responseCode == 301 || responseCode == 303) && redirects <= 5) {
                String location = httpURLConnection.getHeaderField("Location").replace(" ", "");
                httpURLConnection.disconnect();
                String locationScheme = "http://";
                if (location.indexOf("http://") == 0) {
                    location = location.substring(7);
                } else if (location.indexOf("https://") == 0) {
                    locationScheme = "https://";
                    location = location.substring(8);
                } else if (location.indexOf("//") == 0) {
                    location = location.substring(2);
                    locationScheme = httpURLConnection.getURL().getProtocol().toLowerCase() + "://";
                } else if (location.indexOf("/") == 0) {
                    location = httpURLConnection.getURL().getHost() + location;
                    locationScheme = httpURLConnection.getURL().getProtocol().toLowerCase() + "://";
                }
                // The redirect host is lowercased and converted with IDN the same way as the first
                // request's host.
                String[] locationParts = location.split("/", 2);
                try {
                    locationParts[0] = java.net.IDN.toASCII(locationParts[0].toLowerCase());
                } catch (Exception ignored) {
                }
                if (locationParts.length > 1) {
                    this.currentUrl = locationScheme + locationParts[0] + "/" + locationParts[1];
                } else {
                    this.currentUrl = locationScheme + locationParts[0];
                }
                // In map mode a resolved map link with a query is reported directly
                if (this.mode == -3 && this.currentUrl.contains("maps.google.com")
                        && (this.currentUrl.contains("?q=") || this.currentUrl.contains("&q="))) {
                    this.listener.onResult(this.currentUrl, this.statusCode, this.mode);
                    releaseSlot();
                    return;
                }
                if (this.currentUrl.toLowerCase().trim().startsWith("https://")) {
                    httpURLConnection = (HttpsURLConnection) new URL(this.currentUrl).openConnection();
                } else {
                    httpURLConnection = (HttpURLConnection) new URL(this.currentUrl).openConnection();
                }
                // Every redirect hop is sent as GET when there is no body; with a body the POST
                // method, headers and body are sent again.
                httpURLConnection.setDoOutput(false);
                httpURLConnection.setUseCaches(true);
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.setRequestProperty("User-Agent", userAgent);
                httpURLConnection.setRequestProperty("Accept-Language", acceptLanguage);
                httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
                httpURLConnection.setRequestProperty("App-Version", "6.69");
                httpURLConnection.setRequestProperty("Accept", "text/html, application/xhtml+xml;q=0.9, application/xml;q=0.8, application/json;q=0.7, text/javascript;q=0.6, */*;q=0.5");
                httpURLConnection.setRequestProperty("Host", httpURLConnection.getURL().getHost());
                httpURLConnection.setRequestProperty("Connection", "keep-alive");
                if (this.postBody == null) {
                    httpURLConnection.setDoOutput(false);
                    httpURLConnection.setRequestMethod("GET");
                    httpURLConnection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
                } else {
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setDoOutput(true);
                    if (this.postBody.indexOf("{") == 0 || this.postBody.indexOf("[") == 0) {
                        httpURLConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                        httpURLConnection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
                    } else {
                        httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        httpURLConnection.setRequestProperty("charset", "utf-8");
                    }
                    // Content-Length is recomputed from postBody, matching the body array built
                    // for the first request, which is written again.
                    httpURLConnection.setRequestProperty("Content-Length", "" + this.postBody.getBytes(ScheduleText.utf8Charset).length);
                    httpURLConnection.setUseCaches(false);
                }
                httpURLConnection.setInstanceFollowRedirects(false);
                httpURLConnection.setReadTimeout(7000);
                httpURLConnection.setConnectTimeout(10000);
                httpURLConnection.connect();
                if (this.postBody != null) {
                    OutputStream redirectStream = httpURLConnection.getOutputStream();
                    redirectStream.write(body);
                    redirectStream.flush();
                }
                responseCode = httpURLConnection.getResponseCode();
                this.statusCode = responseCode;
                redirects++;
            }
            // Only these codes have a body read, the error codes through getErrorStream; any other
            // code, e.g. 204 or 400, leaves result as it was while statusCode carries the code.
            if (responseCode == 200 || responseCode == 201 || responseCode == 403 || responseCode == 404
                    || responseCode == 500 || responseCode == 503) {
                // Mode -3 reports requestUrl, the first URL, not the final redirect target, and
                // returns without reading a body.
                if (this.mode == -3) {
                    this.listener.onResult(requestUrl, this.statusCode, this.mode);
                    releaseSlot();
                    return;
                }
                String headerField = httpURLConnection.getHeaderField("Content-Type");
                if (headerField == null) {
                    headerField = "";
                }
                String lowerCase = headerField.replace(" ", "").toLowerCase().trim();
                String headerField2 = httpURLConnection.getHeaderField("Content-Encoding");
                boolean equals = (headerField2 == null ? "" : headerField2).toLowerCase().replace(" ", "").trim().equals("gzip");
                int indexOf = lowerCase.indexOf("charset=");
                InputStream inputStream = (responseCode == 503 || responseCode == 500 || responseCode == 404 || responseCode == 403)
                        ? httpURLConnection.getErrorStream() : httpURLConnection.getInputStream();
                // Wrapping here means the bytes stored below, and the maxSizeKb cap, refer to
                // inflated data.
                if (equals) {
                    inputStream = new GZIPInputStream(inputStream);
                }
                // The parameter is cut from the space-stripped, lowercased Content-Type; e.g.
                // "text/html; charset=\"ISO-8859-1\"" yields "iso-8859-1" after the split on ; and
                // quote removal.
                String charsetName = indexOf != -1 ? lowerCase.split("charset=", 2)[1].split(";", 2)[0].replace(" ", "").replace("\"", "") : null;
                // Image mode decodes and discards the bitmap, then reports to the listener and
                // releases the active slot.
                if (this.mode == -2) {
                    BitmapFactory.decodeStream(new BufferedInputStream(inputStream));
                    Objects.requireNonNull(this.listener);
                    inputStream.close();
                    httpURLConnection.disconnect();
                    this.listener.onResult(this.result, this.statusCode, this.mode);
                    releaseSlot();
                    return;
                }
                // Fills the buffer in chunks of at most 1024 bytes. With maxSizeKb 2, reads of 600
                // and 1024 leave 424 remaining, so the chunk shrinks to 424, and the loop ends
                // once fewer than 2 bytes remain or read returns 0 or -1.
                byte[] buffer = new byte[(this.maxSizeKb * 1024)];
                int length = 0;
                int chunkSize = 1024;
                while (true) {
                    int read = inputStream.read(buffer, length, chunkSize);
                    if (read <= 0) {
                        break;
                    }
                    length += read;
                    int remaining = (this.maxSizeKb * 1024) - length;
                    if (remaining < 1024) {
                        chunkSize = remaining;
                    }
                    if (chunkSize < 2) {
                        break;
                    }
                }
                // A missing or unsupported charset falls back to UTF-8, and malformed bytes become
                // replacement characters instead of failing the decode.
                if (charsetName == null) {
                    charsetName = "UTF-8";
                }
                String upperCase = charsetName.toUpperCase();
                CharsetDecoder newDecoder = ((upperCase == null || upperCase.equalsIgnoreCase("utf-8")) ? ScheduleText.utf8Charset : !Charset.isSupported(upperCase) ? ScheduleText.utf8Charset : Charset.forName(upperCase)).newDecoder();
                newDecoder.onMalformedInput(CodingErrorAction.REPLACE);
                // Only the first length bytes are decoded; the rest of the buffer is still
                // zero-filled.
                ByteBuffer byteBuffer = ByteBuffer.wrap(buffer, 0, length);
                byteBuffer.limit(length);
                byteBuffer.position(0);
                CharBuffer decode = newDecoder.decode(byteBuffer);
                byteBuffer.clear();
                this.result = decode.toString();
                inputStream.close();
                decode.clear();
                newDecoder.reset();
            }
            httpURLConnection.disconnect();
        } catch (Exception ignored) {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        if (activeCount != 0) {
            this.listener.onResult(this.result, this.statusCode, this.mode);
        }
        // Every request reaching this point releases its slot here and advances the pending
        // queue; early returns do both themselves.
        releaseSlot();
    }

    /** Releases this thread's slot and starts the head of pendingQueue, if any. */
    private void releaseSlot() {
        synchronized (queueLock) {
            // adjustActive with -1 also removes this thread from runningQueue by requestId and
            // resets activeCount to the queue's length.
            adjustActive(-1, this);
            if (pendingQueue.size() > 0) {
                HttpFetchThread next = pendingQueue.get(0);
                pendingQueue.remove(0);
                next.schedule();
            }
        }
    }

    /**
     * For delta > 0 a slot is granted only from activeCount 0 or 1; from 2 or more it returns
     * false and nothing changes. For delta < 0 it subtracts, removes the thread from runningQueue
     * and syncs the count to runningQueue.size(), e.g. 2 with one entry left becomes 1. Callers in
     * this class hold queueLock.
     */
    public static boolean adjustActive(int delta, HttpFetchThread httpFetchThread) {
        if (activeCount <= 1) {
            activeCount += delta;
            if (delta < 0) {
                removeFromRunning(httpFetchThread);
                if (activeCount != runningQueue.size()) {
                    activeCount = runningQueue.size();
                }
            }
            if (activeCount > 2 && activeCount < 5) {
                activeCount = 0;
            }
            if (activeCount < 0) {
                activeCount = 0;
            }
            return true;
        }
        if (delta < 0) {
            activeCount += delta;
            if (activeCount < 0) {
                activeCount = 0;
            }
            removeFromRunning(httpFetchThread);
            if (activeCount != runningQueue.size()) {
                activeCount = runningQueue.size();
            }
        }
        return false;
    }

    /**
     * Removes every entry whose listener has the given thread's requestId, or every entry when the
     * argument is null; after a removal index steps back so the element shifted into that position
     * is checked too.
     */
    public static void removeFromRunning(HttpFetchThread httpFetchThread) {
        synchronized (queueLock) {
            for (int index = 0; index < runningQueue.size() && index < runningQueue.size(); index++) {
                if (httpFetchThread == null) {
                    runningQueue.remove(index);
                    if (index >= runningQueue.size()) {
                        break;
                    }
                    index--;
                } else if (((HttpFetchThread) runningQueue.get(index)).listener.requestId == httpFetchThread.listener.requestId) {
                    runningQueue.remove(index);
                    if (index >= runningQueue.size()) {
                        break;
                    }
                    index--;
                }
            }
        }
    }

    public static boolean isOnline() {
        return hasNetwork(MyApplication.appContext);
    }

    /**
     * On API 23 and later, online means the active network has a cellular, Wi-Fi or Ethernet
     * transport, so e.g. a Bluetooth-only network counts as offline; older versions accept a
     * connected Wi-Fi, then mobile, then any active network.
     */
    public static boolean hasNetwork(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT >= 23) {
                Network activeNetwork = connectivityManager.getActiveNetwork();
                if (activeNetwork == null) {
                    return false;
                }
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
            }
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo == null || !networkInfo.isConnected()) {
                NetworkInfo networkInfo2 = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (networkInfo2 == null || !networkInfo2.isConnected()) {
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
                }
                return true;
            }
            return true;
        } catch (Exception ignored) {
            // Connectivity could not be determined; assume online
            return true;
        }
    }

    /**
     * Resets acceptLanguage to "en", then takes the language of the first configured locale (the
     * locale list on API 24+, the single locale before), falling back to Locale.getDefault() and
     * finally keeping "en".
     */
    public static void updateLanguage(Context context) {
        Locale locale;
        acceptLanguage = "en";
        try {
            if (Build.VERSION.SDK_INT >= 24) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }
            acceptLanguage = locale.getLanguage();
        } catch (Exception ignored) {
            try {
                acceptLanguage = Locale.getDefault().getLanguage();
            } catch (Exception ignoredAgain) {
            }
        }
    }
}
