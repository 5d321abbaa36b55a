// Local replacement server for the cloud services the app calls (Gmail, Google Drive v3, Dropbox
// API v2, Google Classroom v1), which can't be reached here. One small HTTP server on 127.0.0.1
// that does the real work for exactly the calls the app's code makes, keeping its data in a
// folder (Drive and Dropbox files) and in memory (mail sent, courses, students, coursework,
// grades). The app's clients are the real ones; CloudHosts (app package) sends their calls here
// when the system property CloudHosts.SERVER_PROPERTY holds this server's url().
// Started by the tests (LocalCloudServer.start(folder)), or by hand:
//   java -cp <classpath> localcloud.LocalCloudServer PORT FOLDER
// Calls served:
//   Gmail      POST /gmail/v1/users/{user}/messages/send (raw MIME kept and decoded)
//   Drive      GET/POST /drive/v3/files (list: q, spaces, fields, pageToken; create: metadata),
//              POST+PUT /upload/drive/v3/files (resumable upload, as the client sends), GET
//              /drive/v3/files/{id}?alt=media, DELETE /drive/v3/files/{id}
//   Dropbox    /2/files/list_folder, get_metadata, create_folder_v2, upload, download,
//              /2/users/get_current_account, /2/auth/token/revoke, /oauth2/token (refresh)
//   Classroom  GET /v1/courses, /v1/courses/{c}/students, /v1/courses/{c}/courseWork[/{w}],
//              POST /v1/courses/{c}/courseWork, GET /v1/courses/{c}/courseWork/{w}/studentSubmissions,
//              PATCH /v1/courses/{c}/courseWork/{w}/studentSubmissions/{s} (updateMask)
package localcloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class LocalCloudServer {
    /** A message received by Gmail users.messages.send, decoded from its raw MIME. */
    public static class SentMail {
        public String id, from, to, subject, body;
        /** The To addresses joined by ", "; the file names of the attached parts. */
        public List<String> attachments = new ArrayList<>();
    }

    private static final String FOLDER_MIME = "application/vnd.google-apps.folder";
    private static final int DRIVE_PAGE_SIZE = 100;
    private static final int CLASSROOM_PAGE_SIZE = 30;

    private final HttpServer server;
    private final File driveFolder;
    private final File dropboxFolder;
    private int nextId = 1;

    private final List<SentMail> sentMail = new ArrayList<>();
    private final Map<String, JsonObject> driveFiles = new LinkedHashMap<>();
    private final Map<String, JsonObject> pendingUploads = new HashMap<>();
    private final Map<String, ByteArrayOutputStream> pendingBytes = new HashMap<>();
    private final List<String> revokedTokens = new ArrayList<>();
    public String dropboxEmail = "teacher@school.test";
    public final String dropboxAccountId = "dbid:AAAAlocalcloudaccount00000000000000";
    private final Map<String, JsonObject> courses = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> students = new HashMap<>();
    private final Map<String, List<JsonObject>> courseWork = new HashMap<>();
    private final Map<String, List<JsonObject>> submissions = new HashMap<>();

    private LocalCloudServer(int port, File folder) throws IOException {
        driveFolder = new File(folder, "drive");
        dropboxFolder = new File(folder, "dropbox");
        driveFolder.mkdirs();
        dropboxFolder.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free port of 127.0.0.1 keeping its files in folder. */
    public static LocalCloudServer start(File folder) throws IOException {
        return new LocalCloudServer(0, folder);
    }

    public static void main(String[] args) throws IOException {
        LocalCloudServer s = new LocalCloudServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Local cloud server at " + s.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    // ---- what tests read or seed ----------------------------------------------------------------

    public synchronized List<SentMail> sentMail() {
        return new ArrayList<>(sentMail);
    }

    /** Drive files (and folders) as Drive lists them: id, name, mimeType, parents, size. */
    public synchronized List<JsonObject> driveFiles() {
        return new ArrayList<>(driveFiles.values());
    }

    public synchronized byte[] driveContent(String id) throws IOException {
        return Files.readAllBytes(new File(driveFolder, id).toPath());
    }

    /** The folder that stands for the Dropbox account's root. */
    public File dropboxRoot() {
        return dropboxFolder;
    }

    public synchronized List<String> revokedTokens() {
        return new ArrayList<>(revokedTokens);
    }

    public synchronized String addCourse(String name) {
        JsonObject c = new JsonObject();
        c.addProperty("id", newId());
        c.addProperty("name", name);
        c.addProperty("courseState", "ACTIVE");
        c.addProperty("ownerId", "me");
        courses.put(c.get("id").getAsString(), c);
        return c.get("id").getAsString();
    }

    public synchronized String addStudent(String courseId, String givenName, String familyName, String email) {
        JsonObject name = new JsonObject();
        name.addProperty("givenName", givenName);
        name.addProperty("familyName", familyName);
        name.addProperty("fullName", givenName + " " + familyName);
        JsonObject profile = new JsonObject();
        String userId = newId();
        profile.addProperty("id", userId);
        profile.add("name", name);
        profile.addProperty("emailAddress", email);
        JsonObject s = new JsonObject();
        s.addProperty("courseId", courseId);
        s.addProperty("userId", userId);
        s.add("profile", profile);
        students.computeIfAbsent(courseId, k -> new ArrayList<>()).add(s);
        for (JsonObject w : courseWork.getOrDefault(courseId, new ArrayList<>())) {
            addSubmission(courseId, w.get("id").getAsString(), userId);
        }
        return userId;
    }

    /** Coursework made by the teacher in Classroom itself (not associated with the app). */
    public synchronized String addCourseWork(String courseId, String title, double maxPoints) {
        JsonObject w = new JsonObject();
        w.addProperty("title", title);
        w.addProperty("maxPoints", maxPoints);
        w.addProperty("workType", "ASSIGNMENT");
        w.addProperty("state", "PUBLISHED");
        return createCourseWork(courseId, w, false).get("id").getAsString();
    }

    public synchronized List<JsonObject> courseWork(String courseId) {
        return new ArrayList<>(courseWork.getOrDefault(courseId, new ArrayList<>()));
    }

    /** The submission of a student (user id or e-mail) for a coursework. */
    public synchronized JsonObject submission(String courseId, String courseWorkId, String user) {
        String userId = userIdOf(courseId, user);
        for (JsonObject s : submissions.getOrDefault(courseWorkId, new ArrayList<>())) {
            if (s.get("userId").getAsString().equals(userId)) return s;
        }
        return null;
    }

    /** Grades a student's submission as the teacher would in Classroom (null clears). */
    public synchronized void setGrade(String courseId, String courseWorkId, String user, Double assignedGrade, Double draftGrade) {
        JsonObject s = submission(courseId, courseWorkId, user);
        s.remove("assignedGrade");
        s.remove("draftGrade");
        if (assignedGrade != null) s.addProperty("assignedGrade", assignedGrade);
        if (draftGrade != null) s.addProperty("draftGrade", draftGrade);
    }

    // ---- dispatch -------------------------------------------------------------------------------

    private static class Reply {
        int status = 200;
        byte[] body = new byte[0];
        String type = "application/json; charset=UTF-8";
        Map<String, String> headers = new HashMap<>();

        static Reply json(int status, JsonElement json) {
            Reply r = new Reply();
            r.status = status;
            r.body = json.toString().getBytes(StandardCharsets.UTF_8);
            return r;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String method = exchange.getRequestMethod();
            String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if (override != null) method = override;
            String path = exchange.getRequestURI().getRawPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = readBody(exchange);
            synchronized (this) {
                reply = route(exchange, method, path, query, body);
            }
        } catch (Exception e) {
            JsonObject error = new JsonObject();
            error.addProperty("error", e.toString());
            reply = Reply.json(500, error);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        if (reply.status == 204) {
            exchange.sendResponseHeaders(204, -1);
        } else {
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        }
        exchange.close();
    }

    private Reply route(HttpExchange ex, String method, String path, Map<String, String> query, byte[] body) throws Exception {
        String[] p = path.replaceAll("^/+", "").split("/");
        for (int i = 0; i < p.length; i++) p[i] = URLDecoder.decode(p[i], "UTF-8");
        // Gmail
        if (path.matches("/gmail/v1/users/[^/]+/messages/send") && method.equals("POST")) {
            return gmailSend(json(body));
        }
        // Drive
        if (path.equals("/drive/v3/files") && method.equals("GET")) return driveList(query);
        if (path.equals("/drive/v3/files") && method.equals("POST")) return Reply.json(200, driveCreate(json(body), null));
        if (path.equals("/upload/drive/v3/files")) return driveUpload(ex, method, query, body);
        if (p.length == 4 && path.startsWith("/drive/v3/files/")) {
            if (method.equals("DELETE")) return driveDelete(p[3]);
            if (method.equals("GET")) return driveGet(ex, p[3], query);
        }
        // Dropbox
        if (path.startsWith("/2/")) return dropbox(ex, path.substring(3), body);
        if (path.equals("/oauth2/token")) return dropboxToken(new String(body, StandardCharsets.UTF_8));
        // Classroom
        if (p.length >= 2 && p[0].equals("v1") && p[1].equals("courses")) return classroom(method, p, query, body);
        return Reply.json(404, error404(path));
    }

    private static JsonObject error404(String what) {
        JsonObject e = new JsonObject();
        JsonObject inner = new JsonObject();
        inner.addProperty("code", 404);
        inner.addProperty("message", "Not found: " + what);
        inner.addProperty("status", "NOT_FOUND");
        e.add("error", inner);
        return e;
    }

    // ---- Gmail ----------------------------------------------------------------------------------

    private Reply gmailSend(JsonObject message) throws Exception {
        byte[] raw = Base64.getUrlDecoder().decode(message.get("raw").getAsString().replace("=", ""));
        MimeMessage mime = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(raw));
        SentMail mail = new SentMail();
        mail.id = newId();
        mail.from = mime.getFrom() == null ? null : ((InternetAddress) mime.getFrom()[0]).getAddress();
        javax.mail.Address[] to = mime.getRecipients(javax.mail.Message.RecipientType.TO);
        List<String> addresses = new ArrayList<>();
        for (int i = 0; to != null && i < to.length; i++) addresses.add(((InternetAddress) to[i]).getAddress());
        mail.to = String.join(", ", addresses);
        mail.subject = mime.getSubject();
        mail.body = textOf(mime.getContent(), mail.attachments);
        sentMail.add(mail);
        JsonObject sent = new JsonObject();
        sent.addProperty("id", mail.id);
        sent.addProperty("threadId", mail.id);
        JsonArray labels = new JsonArray();
        labels.add("SENT");
        sent.add("labelIds", labels);
        return Reply.json(200, sent);
    }

    /** The text of a message body: a plain text, or the text parts of a multipart joined; attached files are listed. */
    private static String textOf(Object content, List<String> attachments) throws Exception {
        if (content instanceof javax.mail.Multipart) {
            javax.mail.Multipart mp = (javax.mail.Multipart) content;
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < mp.getCount(); i++) {
                if (mp.getBodyPart(i).getFileName() != null) {
                    attachments.add(mp.getBodyPart(i).getFileName());
                    continue;
                }
                Object part = mp.getBodyPart(i).getContent();
                if (part instanceof String || part instanceof javax.mail.Multipart) text.append(textOf(part, attachments));
            }
            return text.toString();
        }
        return content instanceof String ? (String) content : "";
    }

    // ---- Drive ----------------------------------------------------------------------------------

    private static final Pattern QUERY_TERM = Pattern.compile(
            "(name|mimeType)\\s*=\\s*'((?:[^'\\\\]|\\\\.)*)'|'((?:[^'\\\\]|\\\\.)*)'\\s+in\\s+parents|trashed\\s*=\\s*(true|false)");

    private Reply driveList(Map<String, String> query) {
        List<JsonObject> found = new ArrayList<>();
        String q = query.getOrDefault("q", "");
        for (JsonObject f : driveFiles.values()) {
            boolean match = true;
            Matcher m = QUERY_TERM.matcher(q);
            while (m.find()) {
                if (m.group(1) != null) {
                    match &= f.get(m.group(1)).getAsString().equals(unescape(m.group(2)));
                } else if (m.group(3) != null) {
                    match &= hasParent(f, unescape(m.group(3)));
                } else {
                    match &= !Boolean.parseBoolean(m.group(4)); // nothing here is ever trashed
                }
            }
            if (match) found.add(f);
        }
        int start = query.containsKey("pageToken") ? Integer.parseInt(query.get("pageToken")) : 0;
        int end = Math.min(found.size(), start + DRIVE_PAGE_SIZE);
        JsonObject result = new JsonObject();
        JsonArray files = new JsonArray();
        for (JsonObject f : found.subList(start, end)) files.add(f);
        result.add("files", files);
        if (end < found.size()) result.addProperty("nextPageToken", String.valueOf(end));
        return Reply.json(200, result);
    }

    private static boolean hasParent(JsonObject f, String parent) {
        if (!f.has("parents")) return false;
        for (JsonElement e : f.getAsJsonArray("parents")) if (e.getAsString().equals(parent)) return true;
        return false;
    }

    private static String unescape(String quoted) {
        return quoted.replaceAll("\\\\(.)", "$1");
    }

    private JsonObject driveCreate(JsonObject metadata, byte[] content) throws IOException {
        JsonObject f = new JsonObject();
        f.addProperty("kind", "drive#file");
        f.addProperty("id", "drive" + newId());
        f.addProperty("name", metadata.has("name") ? metadata.get("name").getAsString() : "Untitled");
        f.addProperty("mimeType", metadata.has("mimeType") ? metadata.get("mimeType").getAsString()
                : "application/octet-stream");
        JsonArray parents = new JsonArray();
        if (metadata.has("parents")) parents = metadata.getAsJsonArray("parents");
        else parents.add("root");
        f.add("parents", parents);
        if (!f.get("mimeType").getAsString().equals(FOLDER_MIME)) {
            byte[] bytes = content == null ? new byte[0] : content;
            Files.write(new File(driveFolder, f.get("id").getAsString()).toPath(), bytes);
            f.addProperty("size", String.valueOf(bytes.length));
        }
        driveFiles.put(f.get("id").getAsString(), f);
        return f;
    }

    private Reply driveUpload(HttpExchange ex, String method, Map<String, String> query, byte[] body) throws Exception {
        String type = query.get("uploadType");
        if ("resumable".equals(type) && method.equals("POST")) {
            String uploadId = newId();
            pendingUploads.put(uploadId, body.length == 0 ? new JsonObject() : json(body));
            pendingBytes.put(uploadId, new ByteArrayOutputStream());
            Reply r = new Reply();
            r.headers.put("Location", url() + "upload/drive/v3/files?uploadType=resumable&upload_id=" + uploadId);
            return r;
        }
        if ("resumable".equals(type) && method.equals("PUT")) {
            String uploadId = query.get("upload_id");
            ByteArrayOutputStream bytes = pendingBytes.get(uploadId);
            bytes.write(body);
            // Content-Range: bytes first-last/total, or bytes */total for an empty last chunk
            String range = ex.getRequestHeaders().getFirst("Content-Range");
            Matcher m = range == null ? null : Pattern.compile("/(\\d+|\\*)$").matcher(range);
            String total = m != null && m.find() ? m.group(1) : String.valueOf(bytes.size());
            if (!total.equals("*") && Long.parseLong(total) == bytes.size()) {
                pendingBytes.remove(uploadId);
                return Reply.json(200, driveCreate(pendingUploads.remove(uploadId), bytes.toByteArray()));
            }
            Reply r = new Reply();
            r.status = 308;
            if (bytes.size() > 0) r.headers.put("Range", "bytes=0-" + (bytes.size() - 1));
            return r;
        }
        return Reply.json(400, error404("upload " + type));
    }

    private Reply driveGet(HttpExchange ex, String id, Map<String, String> query) throws IOException {
        JsonObject f = driveFiles.get(id);
        if (f == null) return Reply.json(404, error404(id));
        if (!"media".equals(query.get("alt"))) return Reply.json(200, f);
        byte[] bytes = driveContent(id);
        Reply r = new Reply();
        r.type = "application/octet-stream";
        r.body = bytes;
        if (ex.getRequestHeaders().getFirst("Range") != null && bytes.length > 0) {
            r.status = 206;
            r.headers.put("Content-Range", "bytes 0-" + (bytes.length - 1) + "/" + bytes.length);
        }
        return r;
    }

    private Reply driveDelete(String id) {
        if (driveFiles.remove(id) == null) return Reply.json(404, error404(id));
        new File(driveFolder, id).delete();
        Reply r = new Reply();
        r.status = 204;
        return r;
    }

    // ---- Dropbox --------------------------------------------------------------------------------

    /** Dropbox matches paths without regard to case (the app downloads by path_lower). */
    private File dropboxFile(String path) {
        File file = dropboxFolder;
        for (String part : path.split("/")) {
            if (part.isEmpty()) continue;
            File next = new File(file, part);
            String[] names = file.list();
            for (int i = 0; !next.exists() && names != null && i < names.length; i++) {
                if (names[i].equalsIgnoreCase(part)) next = new File(file, names[i]);
            }
            file = next;
        }
        return file;
    }

    private Reply dropbox(HttpExchange ex, String route, byte[] body) throws IOException {
        String argHeader = ex.getRequestHeaders().getFirst("Dropbox-API-Arg");
        JsonElement arg = JsonParser.parseString(argHeader != null ? argHeader
                : body.length == 0 ? "null" : new String(body, StandardCharsets.UTF_8));
        String path = arg.isJsonObject() && arg.getAsJsonObject().has("path")
                ? arg.getAsJsonObject().get("path").getAsString() : "";
        File file = dropboxFile(path);
        switch (route) {
            case "users/get_current_account":
                return Reply.json(200, dropboxAccount());
            case "auth/token/revoke":
                revokedTokens.add(ex.getRequestHeaders().getFirst("Authorization").replaceFirst("^Bearer ", ""));
                return Reply.json(200, JsonNull.INSTANCE);
            case "files/get_metadata":
                if (!file.exists()) return dropboxError("path/not_found/", pathError("not_found", null));
                return Reply.json(200, dropboxMetadata(path, file));
            case "files/create_folder_v2":
                if (file.exists()) return dropboxError("path/conflict/folder/", pathError("conflict", "folder"));
                file.mkdirs();
                JsonObject created = new JsonObject();
                created.add("metadata", dropboxMetadata(path, file));
                return Reply.json(200, created);
            case "files/list_folder":
                if (!file.isDirectory()) return dropboxError("path/not_found/", pathError("not_found", null));
                JsonArray entries = new JsonArray();
                String[] names = file.list();
                Arrays.sort(names);
                for (String name : names) entries.add(dropboxMetadata(path + "/" + name, new File(file, name)));
                JsonObject listing = new JsonObject();
                listing.add("entries", entries);
                listing.addProperty("cursor", "cursor-" + newId());
                listing.addProperty("has_more", false);
                return Reply.json(200, listing);
            case "files/upload":
                JsonElement mode = arg.getAsJsonObject().get("mode");
                String modeTag = mode == null ? "add" : mode.isJsonPrimitive() ? mode.getAsString()
                        : mode.getAsJsonObject().get(".tag").getAsString();
                if (file.exists() && modeTag.equals("add")) {
                    JsonObject reason = new JsonObject();
                    reason.addProperty(".tag", "conflict");
                    reason.addProperty("conflict", "file");
                    JsonObject error = new JsonObject();
                    error.addProperty(".tag", "path");
                    error.add("reason", reason);
                    error.addProperty("upload_session_id", "session-" + newId());
                    return dropboxError("path/conflict/file/", error);
                }
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), body);
                return Reply.json(200, dropboxMetadata(path, file));
            case "files/download":
                if (!file.isFile()) return dropboxError("path/not_found/", pathError("not_found", null));
                Reply r = new Reply();
                r.type = "application/octet-stream";
                r.body = Files.readAllBytes(file.toPath());
                r.headers.put("Dropbox-API-Result", dropboxMetadata(path, file).toString());
                return r;
            default:
                Reply missing = new Reply();
                missing.status = 404;
                missing.type = "text/plain";
                missing.body = ("Unknown API function: " + route).getBytes(StandardCharsets.UTF_8);
                return missing;
        }
    }

    private Reply dropboxToken(String form) {
        JsonObject token = new JsonObject();
        token.addProperty("access_token", "local-access-token-" + newId());
        token.addProperty("expires_in", 14400);
        token.addProperty("token_type", "bearer");
        return Reply.json(200, token);
    }

    private JsonObject dropboxAccount() {
        JsonObject name = new JsonObject();
        name.addProperty("given_name", "Local");
        name.addProperty("surname", "Teacher");
        name.addProperty("familiar_name", "Local");
        name.addProperty("display_name", "Local Teacher");
        name.addProperty("abbreviated_name", "LT");
        JsonObject type = new JsonObject();
        type.addProperty(".tag", "basic");
        JsonObject root = new JsonObject();
        root.addProperty(".tag", "user");
        root.addProperty("root_namespace_id", "1");
        root.addProperty("home_namespace_id", "1");
        JsonObject a = new JsonObject();
        a.addProperty("account_id", dropboxAccountId);
        a.add("name", name);
        a.addProperty("email", dropboxEmail);
        a.addProperty("email_verified", true);
        a.addProperty("disabled", false);
        a.addProperty("locale", "en");
        a.addProperty("referral_link", "http://127.0.0.1/referral");
        a.addProperty("is_paired", false);
        a.add("account_type", type);
        a.add("root_info", root);
        return a;
    }

    private JsonObject dropboxMetadata(String path, File file) {
        JsonObject m = new JsonObject();
        m.addProperty(".tag", file.isDirectory() ? "folder" : "file");
        m.addProperty("name", file.getName());
        m.addProperty("id", "id:" + Integer.toHexString(path.toLowerCase().hashCode()));
        m.addProperty("path_lower", path.toLowerCase());
        m.addProperty("path_display", path);
        if (file.isFile()) {
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            String modified = iso.format(new Date(file.lastModified()));
            m.addProperty("client_modified", modified);
            m.addProperty("server_modified", modified);
            m.addProperty("rev", String.format("%016x", file.lastModified()));
            m.addProperty("size", file.length());
        }
        return m;
    }

    private static JsonObject pathError(String tag, String conflict) {
        JsonObject inner = new JsonObject();
        inner.addProperty(".tag", tag);
        if (conflict != null) inner.addProperty("conflict", conflict);
        JsonObject error = new JsonObject();
        error.addProperty(".tag", "path");
        error.add("path", inner);
        return error;
    }

    private static Reply dropboxError(String summary, JsonObject error) {
        JsonObject e = new JsonObject();
        e.addProperty("error_summary", summary);
        e.add("error", error);
        return Reply.json(409, e);
    }

    // ---- Classroom ------------------------------------------------------------------------------

    private Reply classroom(String method, String[] p, Map<String, String> query, byte[] body) {
        // p: v1 courses [c] [students|courseWork] [w] [studentSubmissions] [s]
        if (p.length == 2 && method.equals("GET")) {
            return Reply.json(200, page("courses", new ArrayList<>(courses.values()), query));
        }
        String courseId = p[2];
        if (!courses.containsKey(courseId)) return Reply.json(404, error404(courseId));
        if (p.length == 4 && p[3].equals("students") && method.equals("GET")) {
            return Reply.json(200, page("students", students.getOrDefault(courseId, new ArrayList<>()), query));
        }
        if (p.length == 4 && p[3].equals("courseWork")) {
            if (method.equals("POST")) return Reply.json(200, createCourseWork(courseId, json(body), true));
            return Reply.json(200, page("courseWork", courseWork.getOrDefault(courseId, new ArrayList<>()), query));
        }
        if (p.length >= 5 && p[3].equals("courseWork")) {
            String workId = p[4];
            JsonObject work = null;
            for (JsonObject w : courseWork.getOrDefault(courseId, new ArrayList<>())) {
                if (w.get("id").getAsString().equals(workId)) work = w;
            }
            if (work == null) return Reply.json(404, error404(workId));
            if (p.length == 5 && method.equals("GET")) return Reply.json(200, work);
            if (p.length == 6 && p[5].equals("studentSubmissions") && method.equals("GET")) {
                List<JsonObject> found = new ArrayList<>();
                String userId = query.containsKey("userId") ? userIdOf(courseId, query.get("userId")) : null;
                for (JsonObject s : submissions.getOrDefault(workId, new ArrayList<>())) {
                    if (userId == null || s.get("userId").getAsString().equals(userId)) found.add(s);
                }
                return Reply.json(200, page("studentSubmissions", found, query));
            }
            if (p.length == 7 && p[5].equals("studentSubmissions") && method.equals("PATCH")) {
                for (JsonObject s : submissions.getOrDefault(workId, new ArrayList<>())) {
                    if (!s.get("id").getAsString().equals(p[6])) continue;
                    JsonObject changes = json(body);
                    for (String field : query.getOrDefault("updateMask", "").split(",")) {
                        if (field.isEmpty()) continue;
                        if (changes.has(field) && !changes.get(field).isJsonNull()) s.add(field, changes.get(field));
                        else s.remove(field);
                    }
                    return Reply.json(200, s);
                }
            }
        }
        return Reply.json(404, error404(String.join("/", p)));
    }

    private JsonObject createCourseWork(String courseId, JsonObject w, boolean byApp) {
        w.addProperty("courseId", courseId);
        w.addProperty("id", newId());
        if (!w.has("state")) w.addProperty("state", "DRAFT");
        if (byApp) w.addProperty("associatedWithDeveloper", true);
        courseWork.computeIfAbsent(courseId, k -> new ArrayList<>()).add(w);
        for (JsonObject s : students.getOrDefault(courseId, new ArrayList<>())) {
            addSubmission(courseId, w.get("id").getAsString(), s.get("userId").getAsString());
        }
        return w;
    }

    private void addSubmission(String courseId, String workId, String userId) {
        JsonObject s = new JsonObject();
        s.addProperty("courseId", courseId);
        s.addProperty("courseWorkId", workId);
        s.addProperty("id", "sub" + newId());
        s.addProperty("userId", userId);
        s.addProperty("state", "CREATED");
        submissions.computeIfAbsent(workId, k -> new ArrayList<>()).add(s);
    }

    /** Classroom takes a student's numeric id, e-mail address, or "me" where a userId is asked. */
    private String userIdOf(String courseId, String user) {
        for (JsonObject s : students.getOrDefault(courseId, new ArrayList<>())) {
            JsonObject profile = s.getAsJsonObject("profile");
            if (s.get("userId").getAsString().equals(user) || profile.get("emailAddress").getAsString().equalsIgnoreCase(user)) {
                return s.get("userId").getAsString();
            }
        }
        return user;
    }

    private static JsonObject page(String key, List<JsonObject> items, Map<String, String> query) {
        int size = query.containsKey("pageSize") && Integer.parseInt(query.get("pageSize")) > 0
                ? Integer.parseInt(query.get("pageSize")) : key.equals("students") ? CLASSROOM_PAGE_SIZE : items.size();
        int start = query.containsKey("pageToken") ? Integer.parseInt(query.get("pageToken")) : 0;
        int end = Math.min(items.size(), start + Math.max(size, 1));
        JsonObject result = new JsonObject();
        JsonArray array = new JsonArray();
        for (JsonObject o : items.subList(Math.min(start, end), end)) array.add(o);
        if (array.size() > 0) result.add(key, array);
        if (end < items.size()) result.addProperty("nextPageToken", String.valueOf(end));
        return result;
    }

    // ---- helpers --------------------------------------------------------------------------------

    private String newId() {
        return String.valueOf(1000 + nextId++);
    }

    private static JsonObject json(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }
}
