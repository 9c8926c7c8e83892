/*
 * Stand-in for the app's REST backend (not available): a small HTTP server on loopback
 * (JDK com.sun.net.httpserver + Gson), state in memory. It does each endpoint the app's
 * Connection/network/Service calls: login and token refresh, profile update, subjects, trials,
 * data upload/list/download/remove and firmware check/download. Registration goes through the
 * licence check, which always refuses. Accounts and firmware files are made by calling
 * addAccount / addFirmware (or the start options below), never through the app.
 *
 * Start: mvn -o -q compile exec:java   (exec-maven-plugin runs backend.StubServer)
 * Options: --port N (default 8765, the app's default base URL), --account email:password (repeatable),
 *          --firmware model_version:path (repeatable).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class StubServer {

    public static final int DEFAULT_PORT = 8765;

    private static class Account {
        String email, password, firstName, lastName, institute = "", bio = "", mobile = "";
    }

    private static class Subject {
        Account owner;
        String id, firstName, lastName, note;
        long birthday;
        int type, gender, weight, height;
    }

    private static class Trial {
        Subject subject;
        String id, name, description;
        long date;
    }

    private static class Data {
        Trial trial;
        String id, fileName, description;
        long date;
        byte[] bytes;
    }

    private final Gson gson = new Gson();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, Subject> subjects = new LinkedHashMap<>();
    private final Map<String, Trial> trials = new LinkedHashMap<>();
    private final Map<String, Data> data = new LinkedHashMap<>();
    private final Map<String, byte[]> firmware = new LinkedHashMap<>();
    private long nextId = 1;
    private HttpServer server;

    public synchronized void addAccount(String email, String password, String firstName, String lastName) {
        Account a = new Account();
        a.email = email;
        a.password = password;
        a.firstName = firstName;
        a.lastName = lastName;
        accounts.put(email, a);
    }

    /** version is model_version, as the module reports it; the last one added for a model is its newest. */
    public synchronized void addFirmware(String version, byte[] bytes) {
        firmware.remove(version);
        firmware.put(version, bytes);
    }

    /** The bytes of an uploaded data file, by its server id (null when absent). */
    public synchronized byte[] getData(String dataId) {
        Data d = data.get(dataId);
        return d == null ? null : d.bytes;
    }

    /** Starts on 127.0.0.1; port 0 picks a free port. Returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer();
        int port = DEFAULT_PORT;
        for (int i = 0; i + 1 < args.length; i += 2) {
            String v = args[i + 1];
            int c = v.indexOf(':');
            switch (args[i]) {
                case "--port": port = Integer.parseInt(v); break;
                case "--account": s.addAccount(v.substring(0, c), v.substring(c + 1), "", ""); break;
                case "--firmware": s.addFirmware(v.substring(0, c), Files.readAllBytes(Paths.get(v.substring(c + 1)))); break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        System.out.println("backend stand-in on http://localhost:" + s.start(port) + "/");
    }

    // ---- HTTP plumbing

    private static class Reply {
        JsonObject json = new JsonObject();
        byte[] file;
        String fileName;

        Reply error(String msg) {
            json.addProperty("error_msg", msg);
            return this;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> f = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            if (ex.getRequestURI().getRawQuery() != null)
                parseForm(ex.getRequestURI().getRawQuery(), f);
            if (type != null && type.startsWith("application/x-www-form-urlencoded"))
                parseForm(new String(body, StandardCharsets.UTF_8), f);
            else if (type != null && type.startsWith("multipart/form-data"))
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), f, files);
            String path = ex.getRequestURI().getPath().substring(1);
            Reply r;
            synchronized (this) {
                r = route(path, ex.getRequestHeaders().getFirst("Authorization"), f, files);
            }
            if (r == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] out;
            if (r.file != null) {
                ex.getResponseHeaders().add("Content-Type", "application/octet-stream");
                ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + r.fileName + "\"");
                out = r.file;
            } else {
                ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
                out = gson.toJson(r.json).getBytes(StandardCharsets.UTF_8);
            }
            ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /** Retrofit sends these fields with encoded = true, so a value may also hold characters that don't decode. */
    private static void parseForm(String s, Map<String, String> f) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            f.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> f, Map<String, byte[]> files) {
        if (boundary.startsWith("\"")) boundary = boundary.substring(1, boundary.length() - 1);
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headersEnd);
            if (headersEnd < 0 || next < 0) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = headerParam(headers, "name");
            String fileName = headerParam(headers, "filename");
            if (fileName != null) {
                files.put(name, content);
                f.put(name + ".filename", fileName);
            } else if (name != null) {
                f.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerParam(String headers, String key) {
        int i = headers.indexOf("; " + key + "=\"");
        if (i < 0) return null;
        i += key.length() + 4;
        return headers.substring(i, headers.indexOf('"', i));
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++)
                if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- endpoints

    /** Where the app takes any token as acceptance, a refusal carries none. */
    private static final List<String> REFUSE_WITHOUT_TOKEN =
            List.of("VertexAddUser", "GaitlabUserUpdate", "add_STgait_trial", "users/add_STgait_trial");

    private Reply route(String path, String auth, Map<String, String> f, Map<String, byte[]> files) {
        Reply r = new Reply();
        switch (path) {
            case "Applogin": return login(r, f);
            case "AppRegister": return r.error("The license key is not valid.");
            case "update_token": {
                Account a = auth == null ? null : tokens.get(auth);
                if (a == null) return r.error("Your session has expired, please log in again.");
                tokens.put(issueToken(r), a);
                return r;
            }
        }
        Account a = auth == null ? null : tokens.get(auth);
        if (a == null)
            r.error("Your session has expired, please log in again.");
        else if (answer(path, r, a, f, files) == null)
            return null;
        if (a != null && !(REFUSE_WITHOUT_TOKEN.contains(path) && r.json.has("error_msg")))
            r.json.addProperty("token", auth);
        // The lists are read without a null check.
        if (path.equals("STGAITGETUsers") && !r.json.has("list_user"))
            r.json.add("list_user", new JsonArray());
        if (path.equals("Get_user_trials_gaitpro") && !r.json.has("list_trial"))
            r.json.add("list_trial", new JsonArray());
        return r;
    }

    private Reply answer(String path, Reply r, Account a, Map<String, String> f, Map<String, byte[]> files) {
        switch (path) {
            case "APPRegister_Update": return updateProfile(r, a, f);
            case "VertexAddUser": return saveSubject(r, a, new Subject(), f);
            case "GaitlabUserUpdate": {
                Subject s = subject(a, f.get("user_ID"));
                return s == null ? r.error("Subject not found.") : saveSubject(r, a, s, f);
            }
            case "STGAITGETUsers": return listSubjects(r, a);
            case "remove_user": return removeSubjects(r, a, f);
            case "add_STgait_trial":
            case "users/add_STgait_trial": return saveTrial(r, a, f);
            case "remove_data": return removeData(r, a, f);
            case "Get_user_trials_gaitpro": return listTrials(r, a, f);
            case "upload_bin_apex": return upload(r, a, f, files);
            case "Get_file_gaitpro": {
                Data d = data.get(f.get("data_ID"));
                if (d == null || d.trial.subject != subject(a, f.get("user_ID"))) return r.error("File not found.");
                r.file = d.bytes;
                r.fileName = d.fileName;
                return r;
            }
            case "GaitProLastVersion": return checkFirmware(r, f.get("version"));
            case "gaitPro_download_firmware": {
                byte[] fw = firmware.get(f.get("version"));
                if (fw == null) return r.error("Firmware not found.");
                r.file = fw;
                r.fileName = f.get("version") + ".bin";
                return r;
            }
        }
        return null;
    }

    private String issueToken(Reply r) {
        String token = UUID.randomUUID().toString().replace("-", "");
        r.json.addProperty("token", token);
        return token;
    }

    private Reply login(Reply r, Map<String, String> f) {
        Account a = accounts.get(f.get("email"));
        if (a == null || !a.password.equals(f.get("password")))
            return r.error("Email or password is wrong.");
        tokens.put(issueToken(r), a);
        r.json.addProperty("first_name", a.firstName);
        r.json.addProperty("last_name", a.lastName);
        r.json.addProperty("institute", a.institute);
        r.json.addProperty("bio", a.bio);
        r.json.addProperty("mobile_number", a.mobile);
        r.json.addProperty("email", a.email);
        return r;
    }

    private Reply updateProfile(Reply r, Account a, Map<String, String> f) {
        String oldPassword = f.getOrDefault("password_old", "");
        String newPassword = f.getOrDefault("password1", "");
        if (!oldPassword.isEmpty() || !newPassword.isEmpty()) {
            if (!a.password.equals(oldPassword)) return r.error("Current password is wrong.");
            if (newPassword.isEmpty()) return r.error("New password is required.");
            a.password = newPassword;
        }
        a.firstName = f.getOrDefault("first_name", a.firstName);
        a.lastName = f.getOrDefault("last_name", a.lastName);
        a.institute = f.getOrDefault("institute", a.institute);
        a.bio = f.getOrDefault("bio", a.bio);
        a.mobile = f.getOrDefault("mobile_number", a.mobile);
        r.json.addProperty("success_msg", "Profile updated.");
        return r;
    }

    private Subject subject(Account a, String id) {
        Subject s = id == null ? null : subjects.get(id);
        return s != null && s.owner == a ? s : null;
    }

    private Reply saveSubject(Reply r, Account a, Subject s, Map<String, String> f) {
        try {
            s.birthday = Long.parseLong(f.get("birthday"));
            s.type = Integer.parseInt(f.get("type"));
            s.gender = Integer.parseInt(f.get("gender"));
            s.weight = Integer.parseInt(f.get("weight"));
            s.height = Integer.parseInt(f.get("height"));
        } catch (NumberFormatException e) {
            return r.error("Subject fields are not valid.");
        }
        s.firstName = f.get("first_name");
        s.lastName = f.get("last_name");
        s.note = f.get("note");
        if (s.id == null) {
            s.owner = a;
            s.id = String.valueOf(nextId++);
            subjects.put(s.id, s);
        }
        r.json.addProperty("sync_id", s.id);
        r.json.addProperty("success_msg", "Subject saved.");
        return r;
    }

    private Reply listSubjects(Reply r, Account a) {
        JsonArray list = new JsonArray();
        for (Subject s : subjects.values()) {
            if (s.owner != a) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", s.id);
            o.addProperty("type", s.type);
            o.addProperty("gender", s.gender);
            o.addProperty("first_name", s.firstName);
            o.addProperty("last_name", s.lastName);
            o.addProperty("birthday", s.birthday);
            o.addProperty("weight", s.weight);
            o.addProperty("height", s.height);
            o.addProperty("note", s.note);
            list.add(o);
        }
        r.json.add("list_user", list);
        return r;
    }

    private Reply removeSubjects(Reply r, Account a, Map<String, String> f) {
        if (isSet(f.get("remove_all"))) {
            subjects.values().removeIf(s -> s.owner == a);
        } else {
            Subject s = subject(a, f.get("user_ID"));
            if (s == null) return r.error("Subject not found.");
            subjects.remove(s.id);
        }
        trials.values().removeIf(t -> !subjects.containsKey(t.subject.id));
        data.values().removeIf(d -> !trials.containsKey(d.trial.id));
        r.json.addProperty("success_msg", "Removed.");
        return r;
    }

    private static boolean isSet(String flag) {
        return flag != null && !flag.isEmpty() && !flag.equals("0") && !flag.equals("false");
    }

    private Reply saveTrial(Reply r, Account a, Map<String, String> f) {
        Subject s = subject(a, f.get("user_ID"));
        if (s == null) return r.error("Subject not found.");
        Trial t;
        if (f.containsKey("trial_ID")) {
            t = trials.get(f.get("trial_ID"));
            if (t == null || t.subject != s) return r.error("Trial not found.");
            t.description = f.getOrDefault("desc", t.description);
        } else {
            t = new Trial();
            try {
                t.date = Long.parseLong(f.get("date"));
            } catch (NumberFormatException e) {
                return r.error("Trial date is not valid.");
            }
            t.subject = s;
            t.id = String.valueOf(nextId++);
            t.description = f.get("des");
            trials.put(t.id, t);
        }
        t.name = f.getOrDefault("trial_name", t.name);
        r.json.addProperty("sync_id", t.id);
        r.json.addProperty("success_msg", "Trial saved.");
        return r;
    }

    private Reply removeData(Reply r, Account a, Map<String, String> f) {
        Subject s = subject(a, f.get("user_ID"));
        if (s == null) return r.error("Subject not found.");
        if (f.containsKey("data_ID")) {
            Data d = data.get(f.get("data_ID"));
            if (d == null || d.trial.subject != s) return r.error("File not found.");
            data.remove(d.id);
        } else if (f.containsKey("trial_ID")) {
            Trial t = trials.get(f.get("trial_ID"));
            if (t == null || t.subject != s) return r.error("Trial not found.");
            trials.remove(t.id);
        } else if (isSet(f.get("remove_all"))) {
            trials.values().removeIf(t -> t.subject == s);
        } else {
            return r.error("Nothing to remove.");
        }
        data.values().removeIf(d -> !trials.containsKey(d.trial.id));
        r.json.addProperty("success_msg", "Removed.");
        return r;
    }

    /** One entry per trial, carrying its newest data file when it has one. */
    private Reply listTrials(Reply r, Account a, Map<String, String> f) {
        Subject s = subject(a, f.get("user_ID"));
        if (s == null) return r.error("Subject not found.");
        JsonArray list = new JsonArray();
        for (Trial t : trials.values()) {
            if (t.subject != s) continue;
            JsonObject o = new JsonObject();
            o.addProperty("trial_id", t.id);
            o.addProperty("trial_name", t.name);
            o.addProperty("description", t.description);
            o.addProperty("date", t.date);
            double size = 0;
            Data newest = null;
            for (Data d : data.values()) {
                if (d.trial != t) continue;
                size += d.bytes.length;
                newest = d;
            }
            o.addProperty("folder_size", size);
            if (newest != null) {
                JsonObject file = new JsonObject();
                file.addProperty("file_name", newest.fileName);
                file.addProperty("description", newest.description);
                file.addProperty("file_date", newest.date);
                o.add("file_name", file);
                o.addProperty("data_id", newest.id);
            }
            list.add(o);
        }
        r.json.addProperty("last", true);
        r.json.add("list_trial", list);
        return r;
    }

    private Reply upload(Reply r, Account a, Map<String, String> f, Map<String, byte[]> files) {
        Subject s = subject(a, f.get("user_ID"));
        if (s == null) return r.error("Subject not found.");
        Trial t = trials.get(f.get("trial_ID"));
        if (t == null || t.subject != s) return r.error("Trial not found.");
        byte[] bytes = files.get("file");
        if (bytes == null) return r.error("No file sent.");
        long date;
        String description;
        try {
            date = Long.parseLong(f.get("date"));
            JsonArray desc = JsonParser.parseString(f.get("files_description[]")).getAsJsonArray();
            description = desc.size() > 0 ? desc.get(0).getAsString() : "";
        } catch (RuntimeException e) {
            return r.error("Upload fields are not valid.");
        }
        Data d = data.get(f.getOrDefault("synch_id", ""));
        if (d == null || d.trial != t) {
            d = new Data();
            d.id = String.valueOf(nextId++);
            d.trial = t;
            data.put(d.id, d);
        }
        d.bytes = bytes;
        d.fileName = f.get("file.filename");
        // The app uploads a zip of the one record: the record itself is kept and served on download.
        try (ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(bytes))) {
            ZipEntry entry = zin.getNextEntry();
            if (entry != null) {
                d.bytes = zin.readAllBytes();
                d.fileName = entry.getName();
            }
        } catch (IOException e) {
            return r.error("The file is not a valid zip.");
        }
        d.date = date;
        d.description = description;
        r.json.addProperty("sync_id", d.id);
        r.json.addProperty("success_msg", "File uploaded.");
        return r;
    }

    private Reply checkFirmware(Reply r, String version) {
        if (version == null || version.indexOf('_') < 0) return r.error("Module version is not valid.");
        String model = version.substring(0, version.indexOf('_') + 1);
        String newest = null;
        for (String v : firmware.keySet())
            if (v.startsWith(model)) newest = v;
        if (newest == null) return r.error("No firmware for this module.");
        r.json.addProperty("newer_version", newest);
        return r;
    }
}
