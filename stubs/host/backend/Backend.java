// The replacement of the app's REST backend: an in-memory server, for the tests and the start command.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fi.iki.elonen.NanoHTTPD;

/**
 * In-memory stand-in for the app's backend, serving the routes of net.mivanor.network.ApiService under /api/
 * (users and tokens, children with connections and invites, events with media and replies, memos, devices)
 * and the uploaded files under /media/ without auth. State lives in this object until {@link #reset()}.
 */
public class Backend extends NanoHTTPD {

    /** The port of the app's setting R.string.api_base_url = http://127.0.0.1:8089/api/ (res/values/config.xml). */
    public static final int PORT = 8089;
    public static final String BASE_URL = "http://127.0.0.1:" + PORT;

    private static final String[][] ROLES = {{"mother", "Mother"}, {"father", "Father"},
            {"grandparent", "Grandparent"}, {"nanny", "Nanny"}, {"carer", "Carer"}};
    private static final String[][] CATEGORIES = {{"Diaper", "Wet", "Dirty", "Mixed"},
            {"Food", "Breakfast", "Lunch", "Dinner", "Snack", "Bottle"}, {"Play", "Indoor", "Outdoor", "Reading"},
            {"Sleep", "Nap", "Night"}, {"Other", "Medicine", "Note"}};
    private static final String[] NOTIFICATIONS = {"diaper", "food", "other", "play", "sleep"};
    private static final String DAY = "EEEE, MMMM d, yyyy";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static Backend shared;

    /** Credentials of a user made by {@link #createUser}. */
    public static class Login {
        public final String userId, token, email;

        Login(String userId, String token, String email) {
            this.userId = userId;
            this.token = token;
            this.email = email;
        }
    }

    private static class User {
        String id, email, password, first, last, role, image;
        long created, updated;
        final Map<String, String> devices = new LinkedHashMap<>(); // push token -> platform
    }

    private static class Child {
        String id, first, last, sex, image, primary, dailyTime = "1800";
        boolean enabled = true, dailyEnabled;
        long created;
        final Map<String, Boolean> notifications = new LinkedHashMap<>();
    }

    private static class Conn {
        String childId, userId, relationship;
        long created;
    }

    private static class Invite {
        String id, childId, email, phone, code;
        long created;
    }

    private static class Media {
        String id, image, video;
    }

    private static class Reply {
        String id, userId, reply;
        long time;
    }

    private static class Event {
        String id, childId, userId, type, subtype, comments = "";
        long start, end;
        final List<Media> images = new ArrayList<>();
        final List<Reply> replies = new ArrayList<>();
    }

    private static class Memo {
        String id, authorId, comments;
        long start, end;
        List<String> users = new ArrayList<>();
    }

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final File mediaDir;
    private volatile boolean maintenance;
    private int requests;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>(); // bearer -> user id
    private final Map<String, Child> children = new LinkedHashMap<>();
    private final List<Conn> conns = new ArrayList<>();
    private final Map<String, Invite> invites = new LinkedHashMap<>();
    private final Map<String, Event> events = new LinkedHashMap<>();
    private final Map<String, Memo> memos = new LinkedHashMap<>();

    public Backend() {
        super("127.0.0.1", PORT);
        try {
            mediaDir = Files.createTempDirectory("backend-media").toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The one instance tests and the launcher share, started on first use (daemon threads). */
    public static synchronized Backend shared() {
        if (shared == null) {
            shared = new Backend();
        }
        if (!shared.isAlive()) {
            try {
                shared.start(SOCKET_READ_TIMEOUT, true);
            } catch (IOException e) {
                throw new IllegalStateException("backend: cannot listen on port " + PORT, e);
            }
        }
        return shared;
    }

    // ---- test-facing API ---------------------------------------------------------------------------

    /** Forgets every user, token, child, event, memo and file; maintenance off. */
    public synchronized void reset() {
        users.clear();
        tokens.clear();
        children.clear();
        conns.clear();
        invites.clear();
        events.clear();
        memos.clear();
        requests = 0;
        maintenance = false;
        File[] files = mediaDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /** While on, every request is answered 503. */
    public void setMaintenance(boolean on) {
        maintenance = on;
    }

    /** Creates a user as account creation does and logs it in. */
    public synchronized Login createUser(String email, String password, String firstName, String lastName,
                                         String role) {
        User u = newUser(email, password, firstName, lastName, role, null);
        return new Login(u.id, issueToken(u), u.email);
    }

    /** Creates a child with the given primary carer (defaults as in createChild); returns its id. */
    public synchronized String createChild(String userId, String firstName, String lastName) {
        return newChild(userId, firstName, lastName).id;
    }

    /** Adds an event (start in ms, no media) to a child by a user; returns its id. */
    public synchronized String addEvent(String childId, String userId, String type, String subtype, long startMs,
                                        String comments) {
        Event e = newEvent(childId, userId);
        e.type = type;
        e.subtype = subtype;
        e.start = e.end = startMs / 1000;
        e.comments = comments == null ? "" : comments;
        return e.id;
    }

    /** Connects a user to a child as accepting an invite does. */
    public synchronized void connect(String childId, String userId, String relationship) {
        Conn k = new Conn();
        k.childId = childId;
        k.userId = userId;
        k.relationship = relationship;
        k.created = System.currentTimeMillis();
        conns.add(k);
    }

    /** The e-mails of the users connected to a child (not its primary carer). */
    public synchronized List<String> connectedEmails(String childId) {
        List<String> out = new ArrayList<>();
        for (Conn k : conns) {
            if (k.childId.equals(childId)) out.add(users.get(k.userId).email);
        }
        return out;
    }

    /** Invites an e-mail address to a child as the app's invite does; returns the invite's code. */
    public synchronized String addInvite(String childId, String email) {
        return addInvite(childId, email, null).code;
    }

    /** A pending invite of a child, to an e-mail address or a phone number, with a new code. */
    private Invite addInvite(String childId, String email, String phone) {
        Invite i = new Invite();
        i.id = id();
        i.childId = childId;
        i.email = email;
        i.phone = phone;
        i.code = code();
        i.created = System.currentTimeMillis();
        invites.put(i.id, i);
        return i;
    }

    /** The e-mail or phone of each pending invite of a child. */
    public synchronized List<String> inviteAddresses(String childId) {
        List<String> out = new ArrayList<>();
        for (Invite i : invites.values()) {
            if (i.childId.equals(childId)) out.add(i.email != null ? i.email : i.phone);
        }
        return out;
    }

    /** The codes of the pending invites of a child. */
    public synchronized List<String> inviteCodes(String childId) {
        List<String> out = new ArrayList<>();
        for (Invite i : invites.values()) {
            if (i.childId.equals(childId)) {
                out.add(i.code);
            }
        }
        return out;
    }

    /** The push tokens registered by the user with this e-mail. */
    public synchronized List<String> deviceTokens(String email) {
        User u = byEmail(email);
        return u == null ? new ArrayList<String>() : new ArrayList<>(u.devices.keySet());
    }

    public synchronized boolean isTokenValid(String token) {
        return tokens.containsKey(token);
    }

    public synchronized int userCount() {
        return users.size();
    }

    public synchronized int eventCount() {
        return events.size();
    }

    public synchronized int memoCount() {
        return memos.size();
    }

    /** How many requests arrived since the start or the last reset (to wait for the app's calls). */
    public synchronized int requestCount() {
        return requests;
    }

    // ---- HTTP ----------------------------------------------------------------------------------------

    @Override
    protected boolean useGzipWhenAccepted(Response r) {
        return false;
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            Map<String, String> params = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            String type = session.getHeaders().get("content-type");
            if (type != null && type.startsWith("multipart/")) {
                // Read here: NanoHTTPD 2.3.1 renames the second and later file parts (image1 -> image11).
                String length = session.getHeaders().get("content-length");
                byte[] body = new byte[length == null ? 0 : Integer.parseInt(length)];
                new DataInputStream(session.getInputStream()).readFully(body);
                multipart(body, type, params, files);
            } else if (session.getMethod() == Method.POST || session.getMethod() == Method.PUT) {
                Map<String, String> raw = new HashMap<>();
                session.parseBody(raw);
                params.put("postData", raw.get("postData"));
            }
            for (Map.Entry<String, List<String>> p : session.getParameters().entrySet()) {
                params.put(p.getKey(), p.getValue().isEmpty() ? null : p.getValue().get(0));
            }
            synchronized (this) {
                requests++;
                return handle(session.getMethod().name(), session.getUri(), params, files,
                        session.getHeaders().get("authorization"));
            }
        } catch (NumberFormatException | JsonParseException | IllegalStateException e) {
            return err(Response.Status.BAD_REQUEST, "Bad request", String.valueOf(e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            return err(Response.Status.INTERNAL_ERROR, "Server error", String.valueOf(e));
        }
    }

    /** Splits a multipart/form-data body: text parts (UTF-8) into params, file parts into files. */
    private static void multipart(byte[] body, String type, Map<String, String> params, Map<String, byte[]> files) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!b.find()) return;
        byte[] delimiter = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // a leading CRLF lets the first delimiter match like the others
        byte[] all = new byte[body.length + 2];
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        int at = indexOf(all, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2, next = indexOf(all, delimiter, start);
            int headersEnd = next < 0 ? -1 : indexOf(all, blank, start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) break;
            String headers = new String(all, start, headersEnd - start, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
            byte[] data = Arrays.copyOfRange(all, headersEnd + 4, next);
            if (name.find()) {
                if (headers.contains("filename=")) files.put(name.group(1), data);
                else params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private Response handle(String method, String uri, Map<String, String> p, Map<String, byte[]> files,
                            String auth) throws IOException {
        if (maintenance) {
            return err(Response.Status.SERVICE_UNAVAILABLE, "Maintenance",
                    "The service is down for maintenance. Please try again later.");
        }
        if (uri.startsWith("/media/")) {
            return media(uri.substring(7));
        }
        if (!uri.startsWith("/api/")) {
            return err(Response.Status.NOT_FOUND, "Not found", "Unknown address " + uri);
        }
        String path = uri.substring(5);
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        String req = method + " " + path;
        String[] w;

        // without auth
        if (req.equals("GET roles")) {
            List<Object> roles = new ArrayList<>();
            for (String[] r : ROLES) {
                roles.add(map("key", r[0], "display", r[1]));
            }
            return json(Response.Status.OK, roles);
        }
        if (req.equals("POST auth/login")) {
            User u = byEmail(p.get("email"));
            if (u == null || !u.password.equals(p.get("password"))) {
                return err(Response.Status.UNAUTHORIZED, "Login failed", "Wrong e-mail or password.");
            }
            return ok(map("token", map("_id", issueToken(u), "user_id", u.id), "user", profile(u)));
        }
        if (req.equals("POST users")) {
            String email = p.get("email"), password = p.get("password");
            if (empty(email) || empty(password) || empty(p.get("first_name"))) {
                return err(Response.Status.BAD_REQUEST, "Missing fields", "Name, e-mail and password are required.");
            }
            if (byEmail(email) != null) {
                return err(Response.Status.CONFLICT, "E-mail in use", "An account with this e-mail already exists.");
            }
            User u = newUser(email, password, p.get("first_name"), p.get("last_name"), p.get("role"),
                    save(files.get("image"), ".jpg"));
            Map<String, Object> data = profile(u);
            data.put("token", issueToken(u));
            return ok(data);
        }
        if (req.equals("POST auth/reset-password")) {
            return byEmail(p.get("email")) != null ? ok(null)
                    : err(Response.Status.NOT_FOUND, "Unknown e-mail", "No account uses this e-mail address.");
        }

        String bearer = auth == null ? null : auth.startsWith("Bearer ") ? auth.substring(7).trim() : auth.trim();
        User me = bearer == null || !tokens.containsKey(bearer) ? null : users.get(tokens.get(bearer));
        if (me == null) {
            return err(Response.Status.UNAUTHORIZED, "Not logged in", "Please log in again.");
        }

        // account
        if (req.equals("POST auth/logout")) {
            tokens.remove(bearer);
            return ok(null);
        }
        if (req.equals("GET users/me")) {
            return ok(profile(me));
        }
        if ((w = at(req, "POST users/*")) != null) {
            if (!w[0].equals(me.id)) {
                return err(Response.Status.FORBIDDEN, "Not allowed", "You can only change your own profile.");
            }
            String email = p.get("email");
            if (!empty(email)) {
                User other = byEmail(email);
                if (other != null && other != me) {
                    return err(Response.Status.CONFLICT, "E-mail in use", "An account with this e-mail already exists.");
                }
                me.email = email.trim();
            }
            if (!empty(p.get("password"))) me.password = p.get("password");
            if (p.containsKey("first_name")) me.first = p.get("first_name");
            if (p.containsKey("last_name")) me.last = p.get("last_name");
            String image = save(files.get("image"), ".jpg");
            if (image != null) me.image = image;
            me.updated = System.currentTimeMillis();
            return ok(profile(me));
        }
        if (req.equals("POST devices")) {
            if (empty(p.get("token"))) {
                return err(Response.Status.BAD_REQUEST, "Missing token", "No device token was sent.");
            }
            me.devices.remove(p.get("token"));
            me.devices.put(p.get("token"), p.get("platform"));
            return ok(null);
        }

        // children, connections, invites
        if (req.equals("GET children")) {
            return ok(childList(me, false));
        }
        if (req.equals("POST children")) {
            if (empty(p.get("first_name"))) {
                return err(Response.Status.BAD_REQUEST, "Missing name", "The child needs a first name.");
            }
            Child c = newChild(me.id, null, null);
            applyChild(c, p, files);
            return ok(childJson(c, true));
        }
        if ((w = at(req, "* children/*")) != null || (w = at(req, "* children/*/*")) != null) {
            Child c = visible(me, w[0]);
            if (c == null) {
                return err(Response.Status.NOT_FOUND, "Unknown child", "This child does not exist or is not shared with you.");
            }
            return child(req, me, c, p, files);
        }
        if (req.equals("POST invites")) {
            return invite(me, p.get("postData"));
        }
        if (req.equals("POST invites/accept")) {
            Invite inv = null;
            for (Invite i : invites.values()) {
                if (i.code.equalsIgnoreCase(String.valueOf(p.get("code")).trim())) inv = i;
            }
            if (inv == null) {
                return err(Response.Status.NOT_FOUND, "Unknown code", "This invite code is not valid.");
            }
            Child c = children.get(inv.childId);
            if (c.primary.equals(me.id) || conn(c.id, me.id) != null) {
                return err(Response.Status.CONFLICT, "Already connected", "You are already connected to " + c.first + ".");
            }
            Conn k = new Conn();
            k.childId = c.id;
            k.userId = me.id;
            k.relationship = me.role;
            k.created = System.currentTimeMillis();
            conns.add(k);
            invites.remove(inv.id);
            return ok(null);
        }
        if ((w = at(req, "DELETE invites/*")) != null) {
            Invite inv = invites.get(w[0]);
            if (inv == null || visible(me, inv.childId) == null) {
                return err(Response.Status.NOT_FOUND, "Unknown invite", "This invite does not exist.");
            }
            invites.remove(inv.id);
            return ok(null);
        }
        if (req.equals("GET dashboard")) {
            long today = dayStart(System.currentTimeMillis() / 1000);
            int count = 0;
            for (Memo m : memos.values()) {
                if (m.authorId.equals(me.id) || m.users.contains(me.id)) count++;
            }
            return ok(map("children", childList(me, true), "timestamps", map("start", today, "end", dayEnd(today)),
                    "memos", count));
        }

        // events
        if (req.equals("GET events/data")) {
            List<Object> categories = new ArrayList<>();
            for (String[] c : CATEGORIES) {
                categories.add(map("type", c[0], "subtypes", new ArrayList<>(Arrays.asList(c).subList(1, c.length))));
            }
            return ok(map("categories", categories, "children", childList(me, false)));
        }
        if (req.equals("POST events")) {
            List<Child> targets = new ArrayList<>();
            for (String id : String.valueOf(p.get("children")).split(",")) {
                if (id.trim().isEmpty() || id.equals("null")) continue;
                Child c = visible(me, id.trim());
                if (c == null) {
                    return err(Response.Status.NOT_FOUND, "Unknown child", "This child does not exist or is not shared with you.");
                }
                targets.add(c);
            }
            if (targets.isEmpty()) {
                return err(Response.Status.BAD_REQUEST, "No child", "Choose at least one child.");
            }
            List<Media> media = upload(files);
            List<String> ids = new ArrayList<>();
            for (Child c : targets) {
                Event e = newEvent(c.id, me.id);
                applyEvent(e, p);
                for (Media m : media) {
                    e.images.add(media(m.image, m.video));
                }
                ids.add(e.id);
            }
            return ok(map("events", ids));
        }
        if ((w = at(req, "* events/*")) != null || (w = at(req, "* events/*/*")) != null
                || (w = at(req, "* events/*/*/*")) != null) {
            Event e = events.get(w[0]);
            if (e == null || visible(me, e.childId) == null) {
                return err(Response.Status.NOT_FOUND, "Unknown note", "This note does not exist.");
            }
            return event(req, me, e, p, files);
        }

        // memos
        if (req.equals("GET memos")) {
            List<Memo> list = new ArrayList<>();
            for (Memo m : memos.values()) {
                if (m.authorId.equals(me.id) || m.users.contains(me.id)) list.add(m);
            }
            list.sort(Comparator.comparingLong((Memo m) -> m.start).reversed());
            List<Object> out = new ArrayList<>();
            for (Memo m : list) {
                out.add(memoJson(m, me));
            }
            return ok(out);
        }
        if (req.equals("GET memos/users")) {
            Set<String> ids = new LinkedHashSet<>();
            ids.add(me.id);
            for (Child c : visibleChildren(me)) {
                ids.add(c.primary);
                for (Conn k : conns) {
                    if (k.childId.equals(c.id)) ids.add(k.userId);
                }
            }
            List<Object> out = new ArrayList<>();
            for (String id : ids) {
                out.add(userJson(users.get(id)));
            }
            return ok(out);
        }
        if (req.equals("POST memos")) {
            Memo m = new Memo();
            m.id = id();
            m.authorId = me.id;
            applyMemo(m, p);
            memos.put(m.id, m);
            return ok(memoJson(m, me));
        }
        if ((w = at(req, "* memos/*")) != null) {
            Memo m = memos.get(w[0]);
            if (m == null || !(m.authorId.equals(me.id) || m.users.contains(me.id))) {
                return err(Response.Status.NOT_FOUND, "Unknown memo", "This memo does not exist.");
            }
            if (!m.authorId.equals(me.id)) {
                return err(Response.Status.FORBIDDEN, "Not allowed", "Only the author can change this memo.");
            }
            if (method.equals("DELETE")) {
                memos.remove(m.id);
                return ok(null);
            }
            if (method.equals("POST")) {
                applyMemo(m, p);
                return ok(memoJson(m, me));
            }
        }
        return err(Response.Status.NOT_FOUND, "Not found", "Unknown request " + req);
    }

    /** The routes under children/{id}, for a child the user sees. */
    private Response child(String req, User me, Child c, Map<String, String> p, Map<String, byte[]> files)
            throws IOException {
        String[] w;
        if (at(req, "GET children/*") != null) {
            return ok(childJson(c, false));
        }
        if (at(req, "POST children/*") != null) {
            applyChild(c, p, files);
            return ok(childJson(c, true));
        }
        if (at(req, "DELETE children/*") != null) {
            if (!c.primary.equals(me.id)) {
                return err(Response.Status.FORBIDDEN, "Not allowed", "Only the primary carer can delete this child.");
            }
            children.remove(c.id);
            events.values().removeIf(e -> e.childId.equals(c.id));
            conns.removeIf(k -> k.childId.equals(c.id));
            invites.values().removeIf(i -> i.childId.equals(c.id));
            return ok(null);
        }
        if (at(req, "GET children/*/connections") != null) {
            List<Object> list = new ArrayList<>(), pending = new ArrayList<>();
            list.add(connectionJson(users.get(c.primary), "primary", c.created));
            for (Conn k : conns) {
                if (k.childId.equals(c.id)) list.add(connectionJson(users.get(k.userId), k.relationship, k.created));
            }
            for (Invite i : invites.values()) {
                if (i.childId.equals(c.id)) pending.add(map("_id", i.id, "email", i.email, "phone", i.phone,
                        "created", iso(i.created), "invite_id", i.id));
            }
            return ok(map("connections", list, "pending_connections", pending));
        }
        if (at(req, "DELETE children/*/connections") != null) {
            User u = byEmail(p.get("email"));
            if (u != null && u.id.equals(c.primary)) {
                return err(Response.Status.FORBIDDEN, "Not allowed", "The primary carer cannot be removed.");
            }
            Conn k = u == null ? null : conn(c.id, u.id);
            if (k == null) {
                return err(Response.Status.NOT_FOUND, "Unknown connection", "This person is not connected to " + c.first + ".");
            }
            if (!me.id.equals(c.primary) && !me.id.equals(u.id)) {
                return err(Response.Status.FORBIDDEN, "Not allowed", "Only the primary carer can remove other people.");
            }
            conns.remove(k);
            return ok(null);
        }
        if (at(req, "GET children/*/history") != null) {
            TreeMap<Long, List<String>> days = new TreeMap<>(Comparator.reverseOrder());
            for (Event e : eventsOf(c.id)) {
                List<String> images = days.computeIfAbsent(dayStart(e.start), d -> new ArrayList<>());
                for (Media m : e.images) {
                    if (m.image != null) images.add(url(m.image));
                }
            }
            List<Object> out = new ArrayList<>();
            for (Map.Entry<Long, List<String>> d : days.entrySet()) {
                out.add(map("day", format(DAY, d.getKey()), "start", d.getKey(), "end", dayEnd(d.getKey()),
                        "images", d.getValue()));
            }
            return ok(out);
        }
        if ((w = at(req, "GET children/*/events")) != null) {
            Long start = p.get("start") == null ? null : Long.parseLong(p.get("start"));
            Long end = p.get("end") == null ? null : Long.parseLong(p.get("end"));
            List<Object> out = new ArrayList<>();
            for (Event e : eventsOf(w[0])) {
                if ((start == null || e.start * 1000 >= start) && (end == null || e.start * 1000 <= end)) {
                    out.add(eventJson(e));
                }
            }
            return ok(map("child", childJson(c, false), "events", out));
        }
        return err(Response.Status.NOT_FOUND, "Not found", "Unknown request " + req);
    }

    /** The routes under events/{id}, for an event of a child the user sees. */
    private Response event(String req, User me, Event e, Map<String, String> p, Map<String, byte[]> files)
            throws IOException {
        String[] w;
        if ((w = at(req, "POST events/*/replies")) != null) {
            if (empty(p.get("reply"))) {
                return err(Response.Status.BAD_REQUEST, "Empty comment", "Write a comment first.");
            }
            Reply r = new Reply();
            r.id = id();
            r.userId = me.id;
            r.reply = p.get("reply");
            r.time = System.currentTimeMillis() / 1000;
            e.replies.add(r);
            return ok(eventJson(e));
        }
        if (at(req, "POST events/*/share") != null) {
            Child c = children.get(e.childId);
            long day = dayStart(e.start);
            List<Event> list = eventsOf(c.id);
            list.sort(Comparator.comparingLong((Event x) -> x.start));
            StringBuilder text = new StringBuilder(c.first + "'s day, " + format(DAY, day) + ":");
            for (Event x : list) {
                if (dayStart(x.start) != day) continue;
                text.append('\n').append(format("h:mm a", x.start)).append(' ').append(x.type);
                if (!empty(x.subtype)) text.append(", ").append(x.subtype);
                if (!empty(x.comments)) text.append(": ").append(x.comments);
            }
            return ok(map("message", text.toString()));
        }
        if (!e.userId.equals(me.id) && !children.get(e.childId).primary.equals(me.id)) {
            return err(Response.Status.FORBIDDEN, "Not allowed", "Only the author can change this note.");
        }
        if (at(req, "POST events/*") != null) {
            applyEvent(e, p);
            e.images.addAll(upload(files));
            return ok(map("events", new ArrayList<>(Arrays.asList(e.id))));
        }
        if (at(req, "DELETE events/*") != null) {
            events.remove(e.id);
            return ok(null);
        }
        if ((w = at(req, "DELETE events/*/images/*")) != null) {
            final String imageId = w[1];
            if (!e.images.removeIf(m -> m.id.equals(imageId))) {
                return err(Response.Status.NOT_FOUND, "Unknown media", "This photo or video does not exist.");
            }
            return ok(null);
        }
        return err(Response.Status.NOT_FOUND, "Not found", "Unknown request " + req);
    }

    private Response invite(User me, String body) {
        JsonObject b = body == null ? null : gson.fromJson(body, JsonObject.class);
        Child c = b == null || !b.has("child_id") ? null : visible(me, b.get("child_id").getAsString());
        if (c == null) {
            return err(Response.Status.NOT_FOUND, "Unknown child", "This child does not exist or is not shared with you.");
        }
        int count = 0;
        JsonArray people = b.has("invites") ? b.getAsJsonArray("invites") : new JsonArray();
        for (JsonElement person : people) {
            for (String kind : new String[]{"emails", "phones"}) {
                JsonArray addresses = person.getAsJsonObject().getAsJsonArray(kind);
                for (JsonElement a : addresses == null ? new JsonArray() : addresses) {
                    String address = a.getAsString().trim();
                    if (address.isEmpty()) continue;
                    Invite i = kind.equals("emails") ? addInvite(c.id, address, null) : addInvite(c.id, null, address);
                    System.out.println("backend: invite code " + i.code + " for " + address + " to " + c.first);
                    count++;
                }
            }
        }
        return count > 0 ? ok(null) : err(Response.Status.BAD_REQUEST, "No address", "Give an e-mail address or a phone number.");
    }

    private Response media(String name) throws IOException {
        File f = new File(mediaDir, name);
        if (name.contains("/") || name.contains("..") || !f.isFile()) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
        }
        return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(name), new FileInputStream(f), f.length());
    }

    // ---- store -----------------------------------------------------------------------------------------

    private User newUser(String email, String password, String first, String last, String role, String image) {
        User u = new User();
        u.id = id();
        u.email = email.trim();
        u.password = password;
        u.first = first;
        u.last = last;
        u.role = role;
        u.image = image;
        u.created = u.updated = System.currentTimeMillis();
        users.put(u.id, u);
        return u;
    }

    private String issueToken(User u) {
        String token = id() + id();
        tokens.put(token, u.id);
        return token;
    }

    private Child newChild(String primary, String first, String last) {
        Child c = new Child();
        c.id = id();
        c.primary = primary;
        c.first = first;
        c.last = last;
        c.created = System.currentTimeMillis();
        for (String n : NOTIFICATIONS) {
            c.notifications.put(n, true);
        }
        children.put(c.id, c);
        return c;
    }

    private void applyChild(Child c, Map<String, String> p, Map<String, byte[]> files) throws IOException {
        if (p.containsKey("first_name")) c.first = p.get("first_name");
        if (p.containsKey("last_name")) c.last = p.get("last_name");
        if (p.containsKey("sex")) c.sex = p.get("sex");
        if (p.containsKey("enabled")) c.enabled = bool(p.get("enabled"));
        for (String n : NOTIFICATIONS) {
            if (p.containsKey("notifications[" + n + "]")) c.notifications.put(n, bool(p.get("notifications[" + n + "]")));
        }
        if (p.containsKey("dailyEmail[enabled]")) c.dailyEnabled = bool(p.get("dailyEmail[enabled]"));
        if (p.containsKey("dailyEmail[time]")) c.dailyTime = p.get("dailyEmail[time]");
        String image = save(files.get("image"), ".jpg");
        if (image != null) c.image = image;
    }

    private Event newEvent(String childId, String userId) {
        Event e = new Event();
        e.id = id();
        e.childId = childId;
        e.userId = userId;
        events.put(e.id, e);
        return e;
    }

    /** Fields of createEvent/updateEvent: times arrive in ms, absent comments clear them. */
    private static void applyEvent(Event e, Map<String, String> p) {
        if (p.containsKey("type")) e.type = p.get("type");
        if (p.containsKey("subtype")) e.subtype = p.get("subtype");
        if (p.containsKey("start")) e.start = Long.parseLong(p.get("start")) / 1000;
        e.end = p.containsKey("end") ? Long.parseLong(p.get("end")) / 1000 : e.start;
        e.comments = p.get("comments") == null ? "" : p.get("comments");
    }

    /** The uploaded media of slots 0-2: a video item keeps its thumbnail (image{i}) as image. */
    private List<Media> upload(Map<String, byte[]> files) throws IOException {
        List<Media> out = new ArrayList<>();
        for (String slot : new String[]{"", "1", "2"}) {
            String image = save(files.get("image" + slot), ".jpg"), video = save(files.get("video" + slot), ".mp4");
            if (image != null || video != null) out.add(media(image, video));
        }
        return out;
    }

    private static Media media(String image, String video) {
        Media m = new Media();
        m.id = id();
        m.image = image;
        m.video = video;
        return m;
    }

    private void applyMemo(Memo m, Map<String, String> p) {
        m.users = new ArrayList<>();
        for (String id : String.valueOf(p.get("users")).split(",")) {
            if (users.containsKey(id.trim()) && !m.users.contains(id.trim())) m.users.add(id.trim());
        }
        m.start = Long.parseLong(p.get("start")) / 1000;
        m.end = p.containsKey("end") ? Long.parseLong(p.get("end")) / 1000 : m.start;
        m.comments = p.get("comments") == null ? "" : p.get("comments");
    }

    /** Keeps an uploaded file in the media folder; returns its name, or null without a file. */
    private String save(byte[] data, String ext) throws IOException {
        if (data == null) return null;
        String name = id() + ext;
        Files.write(new File(mediaDir, name).toPath(), data);
        return name;
    }

    private User byEmail(String email) {
        for (User u : users.values()) {
            if (email != null && u.email.equalsIgnoreCase(email.trim())) return u;
        }
        return null;
    }

    private Conn conn(String childId, String userId) {
        for (Conn k : conns) {
            if (k.childId.equals(childId) && k.userId.equals(userId)) return k;
        }
        return null;
    }

    private Child visible(User u, String childId) {
        Child c = children.get(childId);
        return c != null && (c.primary.equals(u.id) || conn(c.id, u.id) != null) ? c : null;
    }

    private List<Child> visibleChildren(User u) {
        List<Child> out = new ArrayList<>();
        for (Child c : children.values()) {
            if (visible(u, c.id) != null) out.add(c);
        }
        return out;
    }

    /** The events of a child, newest first. */
    private List<Event> eventsOf(String childId) {
        List<Event> out = new ArrayList<>();
        for (Event e : events.values()) {
            if (e.childId.equals(childId)) out.add(e);
        }
        out.sort(Comparator.comparingLong((Event e) -> e.start).reversed());
        return out;
    }

    // ---- JSON --------------------------------------------------------------------------------------

    private Map<String, Object> profile(User u) {
        int notes = 0, photos = 0, videos = 0, memoCount = 0;
        for (Event e : events.values()) {
            if (!e.userId.equals(u.id)) continue;
            notes++;
            for (Media m : e.images) {
                if (m.video != null) videos++;
                else photos++;
            }
        }
        for (Memo m : memos.values()) {
            if (m.authorId.equals(u.id)) memoCount++;
        }
        return map("_id", u.id, "first_name", u.first, "last_name", u.last, "email", u.email, "role", u.role,
                "image", url(u.image), "thumb", url(u.image), "created", iso(u.created), "updated", iso(u.updated),
                "__v", 0, "children", childList(u, true),
                "stats", map("notes", notes, "memos", memoCount, "videos", videos, "photos", photos,
                        "since", format("MMMM yyyy", u.created / 1000)));
    }

    private Map<String, Object> userJson(User u) {
        return map("_id", u.id, "first_name", u.first, "last_name", u.last, "thumb", url(u.image));
    }

    private List<Object> childList(User u, boolean dashboard) {
        List<Object> out = new ArrayList<>();
        for (Child c : visibleChildren(u)) {
            out.add(childJson(c, dashboard));
        }
        return out;
    }

    /** A Child, or with dashboard set a DashboardChild (notecount, connections as ConnectionsItem). */
    private Map<String, Object> childJson(Child c, boolean dashboard) {
        User p = users.get(c.primary);
        List<Event> list = eventsOf(c.id);
        Map<String, Object> j = map("_id", c.id, "first_name", c.first, "last_name", c.last, "sex", c.sex,
                "image", url(c.image), "thumb", url(c.image), "created", iso(c.created), "__v", 0,
                "latestNote", list.isEmpty() ? null : eventJson(list.get(0)),
                "notifications", new LinkedHashMap<>(c.notifications),
                "primary", map("_id", p.id, "first_name", p.first, "last_name", p.last, "email", p.email,
                        "thumb", url(p.image)));
        List<Object> connections = new ArrayList<>(), pending = new ArrayList<>();
        for (Conn k : conns) {
            if (!k.childId.equals(c.id)) continue;
            User u = users.get(k.userId);
            connections.add(dashboard ? map("connection_id", u.id, "first_name", u.first, "last_name", u.last,
                    "relationship", k.relationship, "created", iso(k.created), "updated", iso(k.created))
                    : map("connection_id", map("_id", u.id, "email", u.email, "first_name", u.first,
                    "last_name", u.last, "thumb", url(u.image), "image", url(u.image))));
        }
        for (Invite i : invites.values()) {
            if (!i.childId.equals(c.id)) continue;
            String address = i.email != null ? i.email : i.phone;
            pending.add(dashboard ? map("connection_id", i.id, "first_name", address, "last_name", null,
                    "relationship", "pending", "created", iso(i.created), "updated", iso(i.created))
                    : map("connection_id", map("_id", i.id, "email", address)));
        }
        j.put("connections", connections);
        j.put("pending_connections", pending);
        if (dashboard) {
            j.put("notecount", list.size());
        } else {
            j.put("noteCount", list.size());
            j.put("enabled", c.enabled);
            j.put("dailyEmail", map("enabled", c.dailyEnabled, "time", c.dailyTime));
        }
        return j;
    }

    private Map<String, Object> connectionJson(User u, String relationship, long created) {
        return map("_id", u.id, "first_name", u.first, "last_name", u.last, "thumb", url(u.image),
                "relationship", relationship, "email", u.email, "phone", null, "created", iso(created));
    }

    private Map<String, Object> eventJson(Event e) {
        List<Object> images = new ArrayList<>(), replies = new ArrayList<>();
        for (Media m : e.images) {
            images.add(map("_id", m.id, "image", url(m.image), "video", url(m.video), "thumb", url(m.image)));
        }
        for (Reply r : e.replies) {
            User u = users.get(r.userId);
            replies.add(map("_id", r.id, "reply", r.reply, "author", name(u), "thumb", url(u.image),
                    "time", format("MMM d, h:mm a", r.time)));
        }
        return map("_id", e.id, "type", e.type, "subtype", e.subtype, "comments", e.comments,
                "user_id", userJson(users.get(e.userId)), "start", e.start, "end", e.end,
                "fromNow", fromNow(e.start), "startDisplay", format("h:mm a", e.start),
                "endDisplay", format("h:mm a", e.end), "images", images, "replies", replies);
    }

    private Map<String, Object> memoJson(Memo m, User me) {
        List<String> names = new ArrayList<>();
        for (String id : m.users) {
            names.add(name(users.get(id)));
        }
        return map("_id", m.id, "users", new ArrayList<>(m.users), "start", m.start, "end", m.end,
                "comments", m.comments, "displayDay", format(DAY, m.start),
                "sentTo", names.isEmpty() ? null : String.join(", ", names),
                "author", name(users.get(m.authorId)), "editable", m.authorId.equals(me.id));
    }

    private Response ok(Object data) {
        return json(Response.Status.OK, map("data", data, "message", null));
    }

    private Response err(Response.Status status, String title, String message) {
        return json(status, map("data", null, "message", map("title", title, "message", message, "success", false)));
    }

    private Response json(Response.Status status, Object body) {
        return newFixedLengthResponse(status, "application/json; charset=utf-8", gson.toJson(body));
    }

    // ---- small helpers -------------------------------------------------------------------------------

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** The path wildcard values if the request matches a pattern like "GET children/*" (a "*" method: any). */
    private static String[] at(String req, String pattern) {
        String[] a = req.split("[ /]"), b = pattern.split("[ /]");
        if (a.length != b.length) return null;
        List<String> w = new ArrayList<>();
        for (int i = 0; i < a.length; i++) {
            if (b[i].equals("*")) {
                if (i > 0) w.add(a[i]);
            } else if (!b[i].equals(a[i])) {
                return null;
            }
        }
        return w.toArray(new String[0]);
    }

    private static String url(String file) {
        return file == null ? null : BASE_URL + "/media/" + file;
    }

    private static String name(User u) {
        return u == null ? null : ((u.first == null ? "" : u.first) + " " + (u.last == null ? "" : u.last)).trim();
    }

    private static boolean bool(String v) {
        return "1".equals(v) || "true".equalsIgnoreCase(v);
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String id() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 24; i++) {
            b.append(Character.forDigit(RANDOM.nextInt(16), 16));
        }
        return b.toString();
    }

    private static String code() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            b.append(letters.charAt(RANDOM.nextInt(letters.length())));
        }
        return b.toString();
    }

    private static long dayStart(long seconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    /** The last second of the day that starts at dayStart. */
    private static long dayEnd(long dayStart) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dayStart * 1000);
        c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis() / 1000 - 1;
    }

    private static String format(String pattern, long seconds) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(seconds * 1000));
    }

    private static String iso(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    private static String fromNow(long seconds) {
        long d = System.currentTimeMillis() / 1000 - seconds, a = Math.abs(d);
        long n = a < 3600 ? a / 60 : a < 86400 ? a / 3600 : a / 86400;
        String unit = a < 3600 ? " minute" : a < 86400 ? " hour" : " day";
        String t = a < 60 ? "a few seconds" : n + unit + (n == 1 ? "" : "s");
        return d >= 0 ? t + " ago" : "in " + t;
    }
}
