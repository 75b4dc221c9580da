// Stand-in for the Google servers that app.sync.GoogleCalendarSync and its tasks talk to, which cannot be
// had here: the OAuth token endpoint (exchange of the sign-in's server auth code, token refresh), the
// Calendar v3 calls (calendarList.list, calendars.insert, events.list with syncToken/timeMin/paging,
// events.insert/update/delete) and the Tasks v1 calls (tasklists.list/insert, tasks.list with
// updatedMin/show*, tasks.insert/update/delete/clear). One Google account, kept in memory while it runs:
// its calendars, events, task lists and tasks are real; a request needs an access token it issued.
// Plain JDK, one file: java stubs/googleapi/GoogleApiServer.java [port]   (port 0 = any free port).
// The app reaches it when the preference Calendar_auth/api_root holds the URL it prints.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * One root on the loopback address serves the token endpoint and the Calendar and Tasks paths
 * alike, where Google spreads them over separate hosts. Saved events and tasks carry no etag,
 * htmlLink, selfLink or position, which Google's resources have.
 */
public final class GoogleApiServer {
    static final long TOKEN_SECONDS = 3600;

    static final class Calendar { Map<String, Object> data; final Map<String, Map<String, Object>> events = new LinkedHashMap<>(); }
    static final class TaskList { Map<String, Object> data; final Map<String, Map<String, Object>> tasks = new LinkedHashMap<>(); }

    final Map<String, Calendar> calendars = new LinkedHashMap<>();
    final Map<String, TaskList> taskLists = new LinkedHashMap<>();
    final Map<String, Long> accessTokens = new HashMap<>();
    final List<String> refreshTokens = new ArrayList<>();
    final List<String> usedCodes = new ArrayList<>();
    final SecureRandom random = new SecureRandom();
    /** Change counter: every event change takes the next value; sync tokens name one. */
    long sequence = 0;

    GoogleApiServer() {
        Calendar primary = new Calendar();
        // The primary calendar is listed with the id "primary", whereas Google lists it under the
        // account's email address and takes "primary" only as an alias in paths.
        primary.data = obj("kind", "calendar#calendarListEntry", "id", "primary", "summary", "Calendar", "accessRole", "owner", "primary", true);
        calendars.put("primary", primary);
        TaskList list = new TaskList();
        String id = newId();
        list.data = obj("kind", "tasks#taskList", "id", id, "title", "My Tasks", "updated", now());
        taskLists.put(id, list);
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("GoogleApiServer: http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    public static HttpServer start(int port) throws Exception {
        GoogleApiServer state = new GoogleApiServer();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", state::handle);
        server.start();
        return server;
    }

    /** An error reply in Google's JSON error shape. */
    static final class Failure extends RuntimeException {
        final int code;
        final String reason;
        Failure(int code, String reason, String message) { super(message); this.code = code; this.reason = reason; }
    }

    void handle(HttpExchange ex) throws java.io.IOException {
        int code = 200;
        Object reply;
        try {
            InputStream in = ex.getRequestBody();
            if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            String method = ex.getRequestMethod();
            String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if (override != null) method = override;
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            synchronized (this) {
                if (path.equals("token")) {
                    reply = token(form(body));
                } else {
                    String auth = ex.getRequestHeaders().getFirst("Authorization");
                    Long expires = auth == null ? null : accessTokens.get(auth.replaceFirst("(?i)^Bearer\\s+", ""));
                    if (expires == null || expires < System.currentTimeMillis())
                        throw new Failure(401, "authError", "Invalid Credentials");
                    reply = api(method, path, query, body.startsWith("{") ? asMap(parse(body)) : new LinkedHashMap<>());
                }
            }
        } catch (Failure f) {
            code = f.code;
            reply = f.reason.startsWith("invalid_grant") ? obj("error", "invalid_grant", "error_description", f.getMessage())
                    : obj("error", obj("code", f.code, "message", f.getMessage(),
                    "errors", List.of(obj("domain", "global", "reason", f.reason, "message", f.getMessage()))));
        } catch (RuntimeException e) {
            code = 400;
            reply = obj("error", obj("code", 400, "message", "Bad request: " + e.getMessage(),
                    "errors", List.of(obj("domain", "global", "reason", "badRequest", "message", String.valueOf(e.getMessage())))));
        }
        byte[] out = reply == null ? new byte[0] : json(reply).getBytes(StandardCharsets.UTF_8);
        if (reply == null) code = 204;
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, code == 204 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** OAuth token endpoint: a server auth code is good once; refresh tokens give new access tokens. */
    Map<String, Object> token(Map<String, String> form) {
        Map<String, Object> reply = obj("token_type", "Bearer", "expires_in", TOKEN_SECONDS - 1,
                "scope", "https://www.googleapis.com/auth/calendar https://www.googleapis.com/auth/tasks");
        String grant = form.getOrDefault("grant_type", "");
        if (grant.equals("authorization_code")) {
            String code = form.getOrDefault("code", "");
            // Any non-empty code not used before is accepted, and client_id, client_secret and
            // redirect_uri are not read; Google accepts only a code that a sign-in issued for the
            // same client.
            if (code.isEmpty() || usedCodes.contains(code)) throw new Failure(400, "invalid_grant", "Bad Request");
            usedCodes.add(code);
            String refresh = "1//" + newId() + newId();
            refreshTokens.add(refresh);
            reply.put("refresh_token", refresh);
        } else if (!grant.equals("refresh_token") || !refreshTokens.contains(form.getOrDefault("refresh_token", "")))
            throw new Failure(400, "invalid_grant", "Token has been expired or revoked.");
        String access = "ya29." + newId() + newId();
        accessTokens.put(access, System.currentTimeMillis() + TOKEN_SECONDS * 1000);
        reply.put("access_token", access);
        return reply;
    }

    Object api(String method, String path, Map<String, String> query, Map<String, Object> body) {
        String[] p = path.split("/");
        for (int i = 0; i < p.length; i++) p[i] = URLDecoder.decode(p[i], StandardCharsets.UTF_8);
        String route = method + " " + path.replaceAll("calendars/[^/]+", "calendars/*").replaceAll("events/[^/]+", "events/*")
                .replaceAll("lists/(?!@me)[^/]+", "lists/*").replaceAll("tasks/[^/]+$", "tasks/*");
        switch (route) {
            case "GET calendar/v3/users/me/calendarList": {
                List<Object> items = new ArrayList<>();
                for (Calendar c : calendars.values()) items.add(c.data);
                return obj("kind", "calendar#calendarList", "items", items);
            }
            case "POST calendar/v3/calendars": {
                Calendar c = new Calendar();
                // New calendar ids end in "@group.calendar.stub" here, where the ids of Google's
                // secondary calendars end in "@group.calendar.google.com".
                String id = newId() + "@group.calendar.stub";
                c.data = obj("kind", "calendar#calendarListEntry", "id", id, "summary", body.getOrDefault("summary", ""),
                        "description", body.getOrDefault("description", ""), "accessRole", "owner");
                calendars.put(id, c);
                return obj("kind", "calendar#calendar", "id", id, "summary", c.data.get("summary"), "description", c.data.get("description"));
            }
            case "GET calendar/v3/calendars/*/events": return listEvents(calendar(p[3]), query);
            case "POST calendar/v3/calendars/*/events": {
                Map<String, Object> event = new LinkedHashMap<>(body);
                String id = newId();
                event.put("kind", "calendar#event");
                event.put("id", id);
                event.put("status", "confirmed");
                event.put("created", now());
                return saveEvent(calendar(p[3]), event);
            }
            case "PUT calendar/v3/calendars/*/events/*": {
                Map<String, Object> old = event(calendar(p[3]), p[5]);
                Map<String, Object> event = new LinkedHashMap<>(body);
                event.put("kind", "calendar#event");
                event.put("id", p[5]);
                event.put("status", body.getOrDefault("status", "confirmed"));
                event.put("created", old.get("created"));
                return saveEvent(calendar(p[3]), event);
            }
            case "DELETE calendar/v3/calendars/*/events/*": {
                Map<String, Object> event = event(calendar(p[3]), p[5]);
                if ("cancelled".equals(event.get("status"))) throw new Failure(410, "deleted", "Resource has been deleted");
                event.put("status", "cancelled");
                saveEvent(calendar(p[3]), event);
                return null;
            }
            case "GET tasks/v1/users/@me/lists": {
                List<Object> items = new ArrayList<>();
                for (TaskList l : taskLists.values()) items.add(l.data);
                return obj("kind", "tasks#taskLists", "items", items);
            }
            case "POST tasks/v1/users/@me/lists": {
                TaskList l = new TaskList();
                String id = newId();
                l.data = obj("kind", "tasks#taskList", "id", id, "title", body.getOrDefault("title", ""), "updated", now());
                taskLists.put(id, l);
                return l.data;
            }
            case "GET tasks/v1/lists/*/tasks": return listTasks(taskList(p[3]), query);
            case "POST tasks/v1/lists/*/tasks": {
                Map<String, Object> task = new LinkedHashMap<>(body);
                // The parent and previous query parameters of tasks.insert are ignored, so tasks
                // stay flat, without the subtask nesting Google keeps, and are listed in the order
                // they were last saved.
                task.put("id", newId());
                task.putIfAbsent("status", "needsAction");
                return saveTask(taskList(p[3]), task);
            }
            case "PUT tasks/v1/lists/*/tasks/*": {
                task(taskList(p[3]), p[5]);
                Map<String, Object> task = new LinkedHashMap<>(body);
                task.put("id", p[5]);
                task.putIfAbsent("status", "needsAction");
                return saveTask(taskList(p[3]), task);
            }
            case "DELETE tasks/v1/lists/*/tasks/*": {
                Map<String, Object> task = task(taskList(p[3]), p[5]);
                task.put("deleted", true);
                saveTask(taskList(p[3]), task);
                return null;
            }
            case "POST tasks/v1/lists/*/clear": {
                TaskList list = taskList(p[3]);
                for (Map<String, Object> task : new ArrayList<>(list.tasks.values()))
                    if ("completed".equals(task.get("status")) && !Boolean.TRUE.equals(task.get("hidden"))) {
                        task.put("hidden", true);
                        saveTask(list, task);
                    }
                return null;
            }
            default:
                throw new Failure(404, "notFound", "Not Found: " + method + " " + path);
        }
    }

    Calendar calendar(String id) {
        Calendar c = calendars.get(id);
        if (c == null) throw new Failure(404, "notFound", "Not Found");
        return c;
    }

    Map<String, Object> event(Calendar c, String id) {
        Map<String, Object> e = c.events.get(id);
        if (e == null) throw new Failure(404, "notFound", "Not Found");
        return e;
    }

    TaskList taskList(String id) {
        TaskList l = taskLists.get(id);
        if (l == null) throw new Failure(404, "notFound", "Task list not found.");
        return l;
    }

    Map<String, Object> task(TaskList l, String id) {
        Map<String, Object> t = l.tasks.get(id);
        if (t == null || Boolean.TRUE.equals(t.get("deleted"))) throw new Failure(404, "notFound", "Task not found.");
        return t;
    }

    Map<String, Object> saveEvent(Calendar c, Map<String, Object> event) {
        event.put("updated", now());
        event.put("sequenceNumber", ++sequence); // the change counter; cut from replies
        c.events.remove(str(event.get("id")));
        c.events.put(str(event.get("id")), event);
        return reply(event);
    }

    Map<String, Object> saveTask(TaskList l, Map<String, Object> task) {
        task.put("kind", "tasks#task");
        task.put("updated", now());
        if ("completed".equals(task.get("status"))) task.putIfAbsent("completed", now());
        else task.remove("completed");
        l.tasks.remove(str(task.get("id")));
        l.tasks.put(str(task.get("id")), task);
        return task;
    }

    static Map<String, Object> reply(Map<String, Object> event) {
        Map<String, Object> copy = new LinkedHashMap<>(event);
        copy.remove("sequenceNumber");
        return copy;
    }

    /**
     * events.list: with syncToken, every event changed since that token (cancelled ones too); without,
     * the events not cancelled whose end is after timeMin. Pages of maxResults (default 250); the last
     * page carries nextSyncToken.
     */
    Map<String, Object> listEvents(Calendar c, Map<String, String> query) {
        String syncToken = query.get("syncToken");
        long since = -1, timeMin = query.containsKey("timeMin") ? millis(query.get("timeMin")) : Long.MIN_VALUE;
        if (syncToken != null) {
            if (query.containsKey("timeMin")) throw new Failure(400, "invalid", "syncToken cannot be used with timeMin");
            // A sync token stays valid for as long as the server runs and gives 410 only when it
            // is malformed or ahead of the counter, whereas Google also expires old tokens and
            // then asks for a full sync.
            if (!syncToken.matches("st\\d+") || Long.parseLong(syncToken.substring(2)) > sequence)
                throw new Failure(410, "fullSyncRequired", "Sync token is no longer valid, a full sync is required.");
            since = Long.parseLong(syncToken.substring(2));
        }
        // Of the events.list parameters only syncToken, timeMin, maxResults and pageToken are
        // read; timeMax, singleEvents, showDeleted, orderBy and q are ignored, though Google
        // applies them. Without a sync token a recurring event is listed whatever timeMin says,
        // and any other event by its end, or by its start when it has no end.
        List<Object> matching = new ArrayList<>();
        for (Map<String, Object> e : c.events.values()) {
            if (syncToken != null) {
                if (((Number) e.get("sequenceNumber")).longValue() > since) matching.add(reply(e));
            } else if (!"cancelled".equals(e.get("status")) && (e.get("recurrence") != null || end(e) > timeMin))
                matching.add(reply(e));
        }
        return page(matching, query, 250, obj("kind", "calendar#events", "nextSyncToken", "st" + sequence));
    }

    static long end(Map<String, Object> event) {
        Object end = event.get("end") instanceof Map ? event.get("end") : event.get("start");
        if (!(end instanceof Map)) return Long.MAX_VALUE;
        Map<?, ?> when = (Map<?, ?>) end;
        return millis(str(when.get("dateTime") != null ? when.get("dateTime") : when.get("date")));
    }

    /** tasks.list: updatedMin, and deleted, hidden and completed tasks only when asked for (completed by default). */
    Map<String, Object> listTasks(TaskList l, Map<String, String> query) {
        // Only updatedMin and the show flags are read; dueMin, dueMax, completedMin and
        // completedMax are ignored, though Google filters on them.
        long updatedMin = query.containsKey("updatedMin") ? millis(query.get("updatedMin")) : Long.MIN_VALUE;
        List<Object> matching = new ArrayList<>();
        for (Map<String, Object> t : l.tasks.values()) {
            if (Boolean.TRUE.equals(t.get("deleted")) && !"true".equals(query.get("showDeleted"))) continue;
            if (Boolean.TRUE.equals(t.get("hidden")) && !"true".equals(query.get("showHidden"))) continue;
            if ("completed".equals(t.get("status")) && "false".equals(query.get("showCompleted"))) continue;
            if (millis(str(t.get("updated"))) < updatedMin) continue;
            matching.add(t);
        }
        return page(matching, query, 20, obj("kind", "tasks#tasks"));
    }

    static Map<String, Object> page(List<Object> items, Map<String, String> query, int defaultSize, Map<String, Object> last) {
        // maxResults has no upper bound here, while Google caps it at 2500 for events.list and at
        // 100 for tasks.list.
        int size = query.containsKey("maxResults") ? Math.max(1, Integer.parseInt(query.get("maxResults"))) : defaultSize;
        int from = query.containsKey("pageToken") ? Integer.parseInt(query.get("pageToken").replace("p", "")) : 0;
        int to = Math.min(items.size(), from + size);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("kind", last.get("kind"));
        reply.put("items", new ArrayList<>(items.subList(Math.min(from, to), to)));
        if (to < items.size()) reply.put("nextPageToken", "p" + to);
        else reply.putAll(last);
        return reply;
    }

    static long millis(String rfc3339) {
        if (rfc3339.length() == 10) return LocalDate.parse(rfc3339).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli();
        return OffsetDateTime.parse(rfc3339).toInstant().toEpochMilli();
    }

    static String now() { return Instant.now().truncatedTo(ChronoUnit.MILLIS).toString(); }

    String newId() {
        String alphabet = "abcdefghijklmnopqrstuv0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 20; i++) sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return sb.toString();
    }

    static Map<String, String> form(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null && !raw.isEmpty())
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                m.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        return m;
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String str(Object o) { return o == null ? "" : o.toString(); }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object o) {
        if (!(o instanceof Map)) throw new IllegalArgumentException("object expected");
        return (Map<String, Object>) o;
    }

    // ---- minimal JSON: objects, arrays, strings, integers (as Long), other numbers, true/false/null ----
    static Object parse(String s) {
        int[] at = {0};
        Object value = value(s, at);
        skip(s, at);
        if (at[0] != s.length()) throw new IllegalArgumentException("trailing text");
        return value;
    }

    static void skip(String s, int[] at) {
        while (at[0] < s.length() && Character.isWhitespace(s.charAt(at[0]))) at[0]++;
    }

    static Object value(String s, int[] at) {
        skip(s, at);
        if (at[0] >= s.length()) throw new IllegalArgumentException("unexpected end");
        char c = s.charAt(at[0]);
        if (c == '{') {
            Map<String, Object> m = new LinkedHashMap<>();
            at[0]++;
            skip(s, at);
            if (s.charAt(at[0]) == '}') { at[0]++; return m; }
            while (true) {
                skip(s, at);
                String key = (String) value(s, at);
                skip(s, at);
                if (s.charAt(at[0]++) != ':') throw new IllegalArgumentException(": expected");
                m.put(key, value(s, at));
                skip(s, at);
                char next = s.charAt(at[0]++);
                if (next == '}') return m;
                if (next != ',') throw new IllegalArgumentException(", expected");
            }
        }
        if (c == '[') {
            List<Object> l = new ArrayList<>();
            at[0]++;
            skip(s, at);
            if (s.charAt(at[0]) == ']') { at[0]++; return l; }
            while (true) {
                l.add(value(s, at));
                skip(s, at);
                char next = s.charAt(at[0]++);
                if (next == ']') return l;
                if (next != ',') throw new IllegalArgumentException(", expected");
            }
        }
        if (c == '"') {
            StringBuilder sb = new StringBuilder();
            at[0]++;
            while (true) {
                char ch = s.charAt(at[0]++);
                if (ch == '"') return sb.toString();
                if (ch != '\\') { sb.append(ch); continue; }
                char e = s.charAt(at[0]++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u': sb.append((char) Integer.parseInt(s.substring(at[0], at[0] + 4), 16)); at[0] += 4; break;
                    default: sb.append(e);
                }
            }
        }
        for (String word : new String[]{"true", "false", "null"})
            if (s.startsWith(word, at[0])) {
                at[0] += word.length();
                return word.equals("null") ? null : Boolean.valueOf(word.equals("true"));
            }
        int start = at[0];
        while (at[0] < s.length() && "+-0123456789.eE".indexOf(s.charAt(at[0])) >= 0) at[0]++;
        String number = s.substring(start, at[0]);
        if (number.isEmpty()) throw new IllegalArgumentException("unexpected " + c);
        return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
    }

    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    static void write(StringBuilder sb, Object o) {
        if (o instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                write(sb, e.getKey().toString());
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof List) {
            sb.append('[');
            for (int i = 0; i < ((List<?>) o).size(); i++) {
                if (i > 0) sb.append(',');
                write(sb, ((List<?>) o).get(i));
            }
            sb.append(']');
        } else if (o instanceof String) {
            sb.append('"');
            for (char c : ((String) o).toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        } else
            sb.append(o);
    }
}
