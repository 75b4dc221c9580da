// Stand-in for the app's own device sync server ("OpenSource sync"), which cannot be had: the nine
// endpoints under <base>/mobile_service/apiv1/ that app.fetch.SyncManager, SettingsActivity,
// RemoveDevicesTask and ShareToDevicesTask call, with the request and reply shapes they send and read.
// Accounts, devices, invites, links and events are kept in memory for as long as it runs.
// Plain JDK, one file: java stubs/syncserver/SyncServer.java [port]   (port 0 = any free port; the first
// line printed names the URL to type as the server in the app's settings).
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
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

public final class SyncServer {
    static final String API = "mobile_service/apiv1/";
    /** get_tasks.py replies are read up to 850 KB by the app; keep below that. */
    static final int MAX_DB_BYTES = 800 * 1024;
    /** send_tasks.py replies are read up to 150 KB: the id lists of the diff stop below that. */
    static final int MAX_DIFF_BYTES = 140 * 1024;

    static final class Account { String login, password; final List<Device> devices = new ArrayList<>(); }
    static final class Device { int id; String name, token; Account account; }
    static final class Ev { Map<String, Object> data; Account owner; final Set<Integer> sharedTo = new HashSet<>(); }
    static final class Invite { Device from; String login, device; }

    final Map<String, Account> accounts = new HashMap<>();
    final Map<String, Device> byToken = new HashMap<>();
    final Map<Integer, Device> devices = new HashMap<>();
    final Map<String, Ev> events = new LinkedHashMap<>();
    final Map<String, Invite> invites = new HashMap<>();
    /** Links as "from>to" device ids: from shares with to (from's "out", to's "in"). */
    final Set<String> links = new HashSet<>();
    final SecureRandom random = new SecureRandom();
    int lastDeviceId = 0;

    public static void main(String[] args) throws Exception {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("SyncServer: http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    public static HttpServer start(int port) throws Exception {
        SyncServer state = new SyncServer();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", state::handle);
        server.start();
        return server;
    }

    void handle(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath();
        int at = path.indexOf(API);
        Map<String, Object> reply;
        int code = 200;
        if (at < 0) {
            code = 404;
            reply = error("Not found", path);
        } else {
            Map<String, String> query = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null)
                for (String pair : raw.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
            Map<String, Object> in = new HashMap<>();
            try {
                if (body.startsWith("{")) in = asMap(parse(body));
            } catch (RuntimeException e) {
                in = null;
            }
            synchronized (this) {
                reply = in == null ? error("Bad request", "The request body is not JSON.")
                        : dispatch(path.substring(at + API.length()), query, in);
            }
            if (reply == null) {
                code = 404;
                reply = error("Not found", path);
            }
        }
        byte[] out = json(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    Map<String, Object> dispatch(String name, Map<String, String> query, Map<String, Object> in) {
        if (name.equals("register.py")) return register(in);
        Device me = byToken.get(query.getOrDefault("credentials", ""));
        switch (name) {
            case "send_tasks.py": case "get_tasks.py": case "remove_myself.py": case "create_invite.py":
            case "confirm_invite.py": case "get_linked_devices.py": case "remove_linked_devices.py": case "share_to_devices.py":
                if (me == null) return error("Authorization", "Unknown device. Log in again.");
                break;
            default:
                return null;
        }
        switch (name) {
            case "send_tasks.py": return sendTasks(me, in, "1".equals(query.get("manually")));
            case "get_tasks.py": return getTasks(me, in);
            case "remove_myself.py": return removeMyself(me);
            case "create_invite.py": return createInvite(me, in);
            case "confirm_invite.py": return confirmInvite(me, in);
            case "get_linked_devices.py": return linkedDevices(me, "1".equals(query.get("share")));
            case "remove_linked_devices.py": return removeLinked(me, in);
            default: return share(me, in, "1".equals(query.get("duplicate")));
        }
    }

    Map<String, Object> register(Map<String, Object> in) {
        String login = str(in.get("login")), password = str(in.get("password")), name = str(in.get("device"));
        CRC32 crc = new CRC32();
        crc.update(str(in.get("crc32_str")).getBytes(StandardCharsets.UTF_8));
        if (!(in.get("crc32_control") instanceof Number) || ((Number) in.get("crc32_control")).longValue() != crc.getValue())
            return error("Client error", "Check sum does not match: update the application.");
        if (login.length() < 3 || password.length() < 3 || name.length() < 1)
            return error("Registration", "Login and password need 3 characters or more, and the device a name.");
        Account account = accounts.get(login);
        if (account == null) {
            account = new Account();
            account.login = login;
            account.password = password;
            accounts.put(login, account);
        } else if (!account.password.equals(password))
            return error("Registration", "Wrong password for " + login + ".");
        Device device = null;
        for (Device d : account.devices)
            if (d.name.equals(name)) device = d;
        if (device == null) {
            device = new Device();
            device.id = ++lastDeviceId;
            device.name = name;
            device.account = account;
            account.devices.add(device);
            devices.put(device.id, device);
        } else
            byToken.remove(device.token);
        device.token = newCode(24);
        byToken.put(device.token, device);
        return reply(obj("token", device.token), "Device \"" + name + "\" of " + login + " is connected.");
    }

    boolean visible(Ev ev, Device d) {
        return ev.owner == d.account || ev.sharedTo.contains(d.id);
    }

    Map<String, Object> sendTasks(Device me, Map<String, Object> in, boolean manually) {
        List<String> savedIds = new ArrayList<>(), remove = new ArrayList<>();
        for (Object o : list(in.get("tasks"))) {
            Map<String, Object> task = asMap(o);
            String guid = str(task.get("globalid"));
            if (guid.isEmpty()) continue;
            Ev ev = events.get(guid);
            if (ev == null) {
                ev = new Ev();
                ev.owner = me.account;
                events.put(guid, ev);
            } else if (!visible(ev, me)) {
                remove.add(guid);
                continue;
            }
            if (ev.data == null || num(task.get("update_time")) > num(ev.data.get("update_time")))
                ev.data = task;
            savedIds.add(guid);
        }
        List<Ev> mine = new ArrayList<>();
        for (Ev ev : events.values())
            if (visible(ev, me)) mine.add(ev);
        // The app's sync_info describes its active events ordered by update time and serial; when the
        // server's active events give the same figures there is nothing to compare.
        List<Ev> active = new ArrayList<>();
        for (Ev ev : mine)
            if (num(ev.data.get("state")) == 20) active.add(ev);
        active.sort(Comparator.<Ev>comparingLong(e -> num(e.data.get("update_time"))).thenComparingLong(e -> num(e.data.get("serial"))));
        StringBuilder guids = new StringBuilder();
        long time = 0, serial = 0;
        for (Ev ev : active) {
            guids.append(guids.length() > 0 ? "," : "").append(str(ev.data.get("globalid")));
            time = Math.max(time, num(ev.data.get("update_time")));
            serial += num(ev.data.get("serial"));
        }
        CRC32 crc = new CRC32();
        crc.update(guids.toString().getBytes(StandardCharsets.UTF_8));
        Map<String, Object> info = asMap(in.getOrDefault("sync_info", new HashMap<>()));
        boolean same = num(info.get("crc32")) == crc.getValue() && num(info.get("time")) == time
                && num(info.get("serial")) == serial && num(info.get("count")) == active.size();
        List<String> ids = new ArrayList<>(), serials = new ArrayList<>(), updates = new ArrayList<>();
        mine.sort(Comparator.<Ev>comparingLong(e -> num(e.data.get("update_time"))).reversed()); // latest first
        int size = 0;
        for (Ev ev : mine) {
            size += str(ev.data.get("globalid")).length() + 36;
            if (size > MAX_DIFF_BYTES) break; // the app uploads what it misses; the rest comes later
            ids.add(str(ev.data.get("globalid")));
            serials.add(Long.toString(num(ev.data.get("serial"))));
            updates.add(Long.toString(num(ev.data.get("update_time"))));
        }
        Map<String, Object> diff = obj("state", !same);
        if (!same)
            diff.put("info", obj("ids", String.join(",", ids), "serials", String.join(",", serials), "updates", String.join(",", updates)));
        Map<String, Object> saved = obj("state", true, "ids", String.join(",", savedIds));
        if (!remove.isEmpty()) saved.put("remove", String.join(",", remove));
        return reply(obj("diff", diff, "saved", saved), manually ? "Sent " + savedIds.size() + ", on the server " + mine.size() + "." : null);
    }

    Map<String, Object> getTasks(Device me, Map<String, Object> in) {
        List<Object> db = new ArrayList<>();
        int size = 0;
        for (String guid : str(in.get("need_tasks")).split(",")) {
            Ev ev = events.get(guid.trim());
            if (ev == null || !visible(ev, me)) continue;
            size += json(ev.data).getBytes(StandardCharsets.UTF_8).length + 1;
            if (size > MAX_DB_BYTES) break; // the rest comes with the next sync
            db.add(ev.data);
        }
        return reply(obj("db", db), null);
    }

    Map<String, Object> removeMyself(Device me) {
        Account account = me.account;
        for (Device d : account.devices) {
            byToken.remove(d.token);
            devices.remove(d.id);
            links.removeIf(l -> l.startsWith(d.id + ">") || l.endsWith(">" + d.id));
            for (Ev ev : events.values()) ev.sharedTo.remove(d.id);
        }
        events.values().removeIf(ev -> ev.owner == account);
        accounts.remove(account.login);
        return reply(obj("status", true), "The account " + account.login + " was removed.");
    }

    Map<String, Object> createInvite(Device me, Map<String, Object> in) {
        Invite invite = new Invite();
        invite.from = me;
        invite.login = str(in.get("login"));
        invite.device = str(in.get("device"));
        if (find(invite.login, invite.device) == null)
            return error("Invite", "No device \"" + invite.device + "\" of " + invite.login + ".");
        String code = newCode(10);
        invites.put(code, invite);
        return reply(obj("invite", code), null);
    }

    Map<String, Object> confirmInvite(Device me, Map<String, Object> in) {
        String code = str(in.get("invite")).trim();
        Invite invite = invites.get(code);
        if (invite == null || !devices.containsKey(invite.from.id) || find(invite.login, invite.device) != me)
            return error("Invite", "This code is not valid for this device.");
        invites.remove(code);
        links.add(invite.from.id + ">" + me.id);
        return reply(new HashMap<>(), "Events from " + invite.from.account.login + " - " + invite.from.name + " can be received.");
    }

    Map<String, Object> linkedDevices(Device me, boolean share) {
        List<Object> out = new ArrayList<>(), in = new ArrayList<>(), own = new ArrayList<>();
        for (String link : links) {
            String[] ft = link.split(">");
            int from = Integer.parseInt(ft[0]), to = Integer.parseInt(ft[1]);
            if (from == me.id) out.add(deviceJson(devices.get(to), true));
            // devices that share with this one are no share targets
            if (to == me.id && !share) in.add(deviceJson(devices.get(from), true));
        }
        for (Device d : me.account.devices)
            if (d != me) own.add(deviceJson(d, false));
        return reply(obj("out", out, "in", in, "own", own), null);
    }

    Map<String, Object> removeLinked(Device me, Map<String, Object> in) {
        int count = 0;
        for (int id : ids(in.get("out"))) if (links.remove(me.id + ">" + id)) count++;
        for (int id : ids(in.get("in"))) if (links.remove(id + ">" + me.id)) count++;
        for (int id : ids(in.get("your"))) {
            Device d = devices.get(id);
            if (d == null || d == me || d.account != me.account) continue;
            d.account.devices.remove(d);
            devices.remove(id);
            byToken.remove(d.token);
            links.removeIf(l -> l.startsWith(id + ">") || l.endsWith(">" + id));
            count++;
        }
        return reply(new HashMap<>(), "Removed: " + count + ".");
    }

    Map<String, Object> share(Device me, Map<String, Object> in, boolean duplicate) {
        List<Device> targets = new ArrayList<>();
        for (int id : ids(in.get("out")))
            if (links.contains(me.id + ">" + id)) targets.add(devices.get(id));
        for (int id : ids(in.get("your")))
            if (devices.containsKey(id) && devices.get(id).account == me.account) targets.add(devices.get(id));
        if (targets.isEmpty()) return error("Share", "No device was chosen.");
        int count = 0;
        for (String guid : str(in.get("tasks")).split(",")) {
            Ev ev = events.get(guid.trim());
            if (ev == null || !visible(ev, me)) continue;
            for (Device target : targets) {
                if (!duplicate) {
                    if (ev.owner != target.account) ev.sharedTo.add(target.id);
                    continue;
                }
                Ev copy = new Ev();
                copy.owner = target.account;
                copy.data = new LinkedHashMap<>(ev.data);
                String newGuid = guid.trim() + "d" + newCode(6);
                copy.data.put("globalid", newGuid);
                copy.data.put("update_time", System.currentTimeMillis());
                events.put(newGuid, copy);
            }
            count++;
        }
        return reply(new HashMap<>(), "Shared events: " + count + ".");
    }

    Device find(String login, String name) {
        Account account = accounts.get(login);
        if (account != null)
            for (Device d : account.devices)
                if (d.name.equals(name)) return d;
        return null;
    }

    static Map<String, Object> deviceJson(Device d, boolean withUser) {
        Map<String, Object> m = obj("id", d.id, "device", d.name);
        if (withUser) m.put("user", d.account.login);
        return m;
    }

    String newCode(int length) {
        String alphabet = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return sb.toString();
    }

    static List<Integer> ids(Object value) {
        List<Integer> result = new ArrayList<>();
        for (String s : str(value).split(","))
            if (s.trim().matches("\\d+")) result.add(Integer.parseInt(s.trim()));
        return result;
    }

    /** The reply envelope SyncManager.checkErrors reads: "data", an optional "toast", or "error". */
    static Map<String, Object> reply(Map<String, Object> data, String toast) {
        Map<String, Object> m = obj("data", data);
        if (toast != null) m.put("toast", obj("state", true, "message", toast));
        return m;
    }

    static Map<String, Object> error(String title, String message) {
        return obj("error", obj("state", true, "title", title, "message", message));
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String str(Object o) { return o == null ? "" : o.toString(); }

    static long num(Object o) {
        if (o instanceof Number) return ((Number) o).longValue();
        try { return Long.parseLong(str(o).trim()); } catch (NumberFormatException e) { return 0; }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object o) {
        if (!(o instanceof Map)) throw new IllegalArgumentException("object expected");
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) { return o instanceof List ? (List<Object>) o : new ArrayList<>(); }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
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
