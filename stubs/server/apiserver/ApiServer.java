package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A small stand-in for the KEI app's JSON server, on the JDK's own HTTP server.
 *
 * GET /<page> answers the JSON array of data/<page>.json (key=... filters it), other GET paths
 * serve files of the data folder. POST /auth/login, /enquetes and /challenges keep what was sent
 * in the public lists below, so tests in the same JVM can check them. Every request handled
 * prints one line.
 *
 * Run: java -cp <classes>:<org.json> apiserver.ApiServer [dataFolder [port]]
 */
public class ApiServer
{
    public static final int DEFAULT_PORT = 8089;
    public static final String DEFAULT_DATA = "stubs/server/data";
    public static final List<String> PAGES = Arrays.asList("nieuws", "ads", "faq", "videos", "media",
            "crew", "programma", "whatsnext", "kaart", "challenges", "enquetes");
    static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** Each device registered at /auth/login: rol, logincode, teltype, appid. */
    public final List<Map<String, String>> logins = new CopyOnWriteArrayList<>();
    /** Each form POSTed to /enquetes, as field -> value. */
    public final List<Map<String, String>> enqueteAnswers = new CopyOnWriteArrayList<>();
    /** Each picture POSTed to /challenges: challenge_id, name, text, date, pic_url, bytes. */
    public final List<Map<String, String>> submissions = new CopyOnWriteArrayList<>();
    /** Every line printed, one for each request handled. */
    public final List<String> log = new CopyOnWriteArrayList<>();

    final File dataDir;
    final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    final AtomicInteger uploadCount = new AtomicInteger();
    JSONArray challenges;
    HttpServer server;
    ExecutorService executor;
    int port;

    ApiServer(File dataDir)
    {
        this.dataDir = dataDir;
    }

    /** Starts a server on 127.0.0.1 at the port (0 picks a free one) with the data folder. */
    public static ApiServer start(int port, File dataDir) throws IOException
    {
        if (!dataDir.isDirectory())
        {
            throw new IOException("no data folder: " + dataDir.getAbsolutePath());
        }
        ApiServer api = new ApiServer(dataDir);
        try
        {
            api.challenges = new JSONArray(readText(new File(dataDir, "challenges.json")));
        }
        catch (JSONException e)
        {
            throw new IOException("challenges.json: " + e.getMessage());
        }
        api.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        api.port = api.server.getAddress().getPort();
        api.executor = Executors.newCachedThreadPool();
        api.server.setExecutor(api.executor);
        api.server.createContext("/", api::handle);
        api.server.start();
        return api;
    }

    public void stop()
    {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The port it listens on. */
    public int port()
    {
        return port;
    }

    /** The address the app should use as server_url, without a slash at the end. */
    public String url()
    {
        return "http://localhost:" + port;
    }

    public static void main(String[] args) throws IOException
    {
        File data = new File(args.length > 0 ? args[0] : DEFAULT_DATA);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        final ApiServer api = start(port, data);
        Runtime.getRuntime().addShutdownHook(new Thread(api::stop));
        System.out.println("ApiServer on " + api.url() + " with data " + data.getAbsolutePath());
    }

    // ---- requests ----

    void handle(HttpExchange ex) throws IOException
    {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        String what = method + " " + path + (query == null ? "" : "?" + query);
        try
        {
            if (method.equals("GET"))
            {
                String page = path.length() > 1 ? path.substring(1) : "";
                if (PAGES.contains(page))
                {
                    getPage(ex, what, page, parseForm(query));
                }
                else if (path.startsWith("/uploads/"))
                {
                    byte[] pic = uploads.get(path.substring("/uploads/".length()));
                    if (pic == null)
                    {
                        send(ex, what, 404, "text/plain; charset=utf-8", bytes("not found"), "-> 404 no such upload");
                    }
                    else
                    {
                        send(ex, what, 200, "image/jpeg", pic, "-> " + pic.length + " bytes");
                    }
                }
                else
                {
                    getFile(ex, what, path);
                }
            }
            else if (method.equals("POST") && path.equals("/auth/login"))
            {
                postLogin(ex, what);
            }
            else if (method.equals("POST") && path.equals("/enquetes"))
            {
                postEnquete(ex, what);
            }
            else if (method.equals("POST") && path.equals("/challenges"))
            {
                postChallenge(ex, what);
            }
            else
            {
                sendJson(ex, what, 405, error("no " + method + " for " + path), "-> 405");
            }
        }
        catch (Exception e)
        {
            try
            {
                sendJson(ex, what, 500, error(e.toString()), "-> 500 " + e);
            }
            catch (IOException late)
            {
                // the answer had already begun
                ex.close();
            }
        }
    }

    void getPage(HttpExchange ex, String what, String page, Map<String, String> params) throws IOException, JSONException
    {
        JSONArray all;
        if (page.equals("challenges"))
        {
            synchronized (this)
            {
                all = new JSONArray(challenges.toString());
            }
        }
        else
        {
            File file = new File(dataDir, page + ".json");
            if (!file.isFile())
            {
                sendJson(ex, what, 404, error("no data for " + page), "-> 404 no " + file.getName());
                return;
            }
            all = new JSONArray(readText(file));
        }
        String key = params.get("key");
        JSONArray out = all;
        if (key != null && key.length() > 0)
        {
            out = new JSONArray();
            String k = key.toLowerCase(Locale.ROOT);
            for (int i = 0; i < all.length(); i++)
            {
                JSONObject entry = all.optJSONObject(i);
                if (entry != null && contains(entry, k))
                {
                    out.put(entry);
                }
            }
        }
        send(ex, what, 200, "application/json; charset=utf-8", bytes(out.toString()),
                "-> " + out.length() + " of " + all.length());
    }

    /** Whether one of the entry's top-level string values contains k (lower case), ignoring case. */
    static boolean contains(JSONObject entry, String k)
    {
        for (Iterator<String> it = entry.keys(); it.hasNext(); )
        {
            Object value = entry.opt(it.next());
            if (value instanceof String && ((String) value).toLowerCase(Locale.ROOT).contains(k))
            {
                return true;
            }
        }
        return false;
    }

    void getFile(HttpExchange ex, String what, String rawPath) throws IOException
    {
        String path = decode(rawPath);
        File file = new File(dataDir, path);
        String base = dataDir.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(base) || !file.isFile())
        {
            send(ex, what, 404, "text/plain; charset=utf-8", bytes("not found"), "-> 404");
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        send(ex, what, 200, contentType(file.getName()), body, "-> " + body.length + " bytes");
    }

    void postLogin(HttpExchange ex, String what) throws IOException
    {
        JSONObject in;
        try
        {
            in = new JSONObject(new String(readBody(ex), StandardCharsets.UTF_8));
        }
        catch (JSONException e)
        {
            sendJson(ex, what, 400, error("body is not a JSON object"), "-> 400 no JSON");
            return;
        }
        String rol = str(in, "rol");
        String code = str(in, "logincode");
        String appid = str(in, "appid");
        Map<String, List<String>> codes = loginCodes();

        if (rol.isEmpty())
        {
            // A token refresh sends only the stored code: its role is the one listing that code,
            // and no code at all is a participant.
            if (code.isEmpty())
            {
                rol = "loper";
            }
            for (Map.Entry<String, List<String>> e : codes.entrySet())
            {
                if (e.getValue().contains(code))
                {
                    rol = e.getKey();
                }
            }
            if (rol.isEmpty())
            {
                sendJson(ex, what, 401, error("unknown login code"), "-> 401 unknown code");
                return;
            }
        }
        else if (!rol.equals("loper") && !rol.equals("leider") && !rol.equals("crew"))
        {
            sendJson(ex, what, 400, error("unknown rol " + rol), "-> 400 unknown rol " + rol);
            return;
        }
        else if (!rol.equals("loper"))
        {
            List<String> allowed = codes.get(rol);
            boolean good = allowed != null && allowed.contains(code);
            if (!good && code.isEmpty() && knownDevice(rol, appid))
            {
                // The settings screen registers again without the code, after this device
                // logged in with it.
                good = true;
                code = codeOf(rol, appid);
            }
            if (!good)
            {
                String why = code.isEmpty() ? "missing" : "wrong";
                sendJson(ex, what, 401, error(why + " login code for " + rol), "-> 401 " + why + " code for " + rol);
                return;
            }
        }

        Map<String, String> device = new LinkedHashMap<>();
        device.put("rol", rol);
        device.put("logincode", code);
        device.put("teltype", str(in, "teltype"));
        device.put("appid", appid);
        logins.add(device);

        JSONObject out = new JSONObject();
        try
        {
            out.put("status", "ok");
            out.put("rol", rol);
            out.put("logincode", code);
        }
        catch (JSONException e)
        {
            throw new IOException(e);
        }
        sendJson(ex, what, 200, out, "kept device " + device);
    }

    boolean knownDevice(String rol, String appid)
    {
        return codeOf(rol, appid) != null;
    }

    String codeOf(String rol, String appid)
    {
        for (Map<String, String> d : logins)
        {
            if (d.get("rol").equals(rol) && d.get("appid").equals(appid) && !d.get("logincode").isEmpty())
            {
                return d.get("logincode");
            }
        }
        return null;
    }

    Map<String, List<String>> loginCodes() throws IOException
    {
        Map<String, List<String>> codes = new LinkedHashMap<>();
        File file = new File(dataDir, "logins.json");
        if (!file.isFile())
        {
            return codes;
        }
        try
        {
            JSONObject all = new JSONObject(readText(file));
            for (Iterator<String> it = all.keys(); it.hasNext(); )
            {
                String role = it.next();
                JSONArray list = all.getJSONArray(role);
                List<String> l = new CopyOnWriteArrayList<>();
                for (int i = 0; i < list.length(); i++)
                {
                    l.add(list.getString(i));
                }
                codes.put(role, l);
            }
        }
        catch (JSONException e)
        {
            throw new IOException("logins.json: " + e.getMessage());
        }
        return codes;
    }

    void postEnquete(HttpExchange ex, String what) throws IOException
    {
        Map<String, String> fields = parseForm(new String(readBody(ex), StandardCharsets.UTF_8));
        if (fields.isEmpty())
        {
            sendJson(ex, what, 400, error("no answers"), "-> 400 no fields");
            return;
        }
        enqueteAnswers.add(fields);
        JSONObject out = new JSONObject();
        try
        {
            out.put("status", "ok");
            out.put("fields", fields.size());
        }
        catch (JSONException e)
        {
            throw new IOException(e);
        }
        sendJson(ex, what, 200, out, "kept " + fields.size() + " fields " + fields);
    }

    void postChallenge(HttpExchange ex, String what) throws IOException, JSONException
    {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = param(type, "boundary");
        if (type == null || !type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data") || boundary == null)
        {
            sendJson(ex, what, 400, error("multipart/form-data expected"), "-> 400 not multipart");
            return;
        }
        Map<String, Part> parts = parseMultipart(readBody(ex), boundary);
        Part picture = parts.get("picture");
        String id = parts.containsKey("challenge_id") ? parts.get("challenge_id").text() : "";
        if (picture == null || picture.data.length == 0)
        {
            sendJson(ex, what, 400, error("no picture"), "-> 400 no picture");
            return;
        }
        String name = parts.containsKey("name") ? parts.get("name").text() : "";
        String text = parts.containsKey("text") ? parts.get("text").text() : "";

        synchronized (this)
        {
            JSONObject challenge = null;
            for (int i = 0; i < challenges.length(); i++)
            {
                JSONObject c = challenges.optJSONObject(i);
                if (c != null && String.valueOf(c.opt("id")).equals(id))
                {
                    challenge = c;
                }
            }
            if (challenge == null)
            {
                sendJson(ex, what, 404, error("no challenge " + id), "-> 404 no challenge '" + id + "'");
                return;
            }
            String file = uploadCount.incrementAndGet() + ".jpg";
            uploads.put(file, picture.data);
            String picUrl = url() + "/uploads/" + file;

            JSONObject submission = new JSONObject();
            submission.put("text", text);
            submission.put("name", name);
            submission.put("date", new SimpleDateFormat(DATE_FORMAT, Locale.ROOT).format(new Date()));
            submission.put("pic_url", picUrl);
            JSONArray list = challenge.optJSONArray("submissions");
            if (list == null)
            {
                list = new JSONArray();
                challenge.put("submissions", list);
            }
            list.put(submission);

            Map<String, String> kept = new LinkedHashMap<>();
            kept.put("challenge_id", id);
            kept.put("name", name);
            kept.put("text", text);
            kept.put("date", submission.getString("date"));
            kept.put("pic_url", picUrl);
            kept.put("bytes", String.valueOf(picture.data.length));
            submissions.add(kept);

            JSONObject out = new JSONObject();
            out.put("status", "ok");
            out.put("pic_url", picUrl);
            sendJson(ex, what, 200, out, "kept picture of " + picture.data.length + " bytes as /uploads/" + file
                    + " for challenge " + id + " (name=" + name + ", text=" + text + ")");
        }
    }

    // ---- multipart ----

    static class Part
    {
        String name, filename, contentType;
        byte[] data;

        String text()
        {
            Charset cs = StandardCharsets.UTF_8;
            String charset = param(contentType, "charset");
            try
            {
                if (charset != null)
                {
                    cs = Charset.forName(charset);
                }
            }
            catch (Exception e)
            {
                // keep UTF-8
            }
            return new String(data, cs);
        }
    }

    /** Splits a multipart/form-data body at its boundary into named parts. */
    static Map<String, Part> parseMultipart(byte[] body, String boundary)
    {
        Map<String, Part> parts = new LinkedHashMap<>();
        byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, first, 0);
        if (pos < 0)
        {
            return parts;
        }
        pos += first.length;
        while (pos + 2 <= body.length && !(body[pos] == '-' && body[pos + 1] == '-'))
        {
            pos += 2; // the CRLF after the boundary
            int h = indexOf(body, headEnd, pos);
            if (h < 0)
            {
                break;
            }
            String headers = new String(body, pos, h - pos, StandardCharsets.UTF_8);
            int start = h + headEnd.length;
            int end = indexOf(body, next, start);
            if (end < 0)
            {
                break;
            }
            Part part = new Part();
            for (String line : headers.split("\r\n"))
            {
                int colon = line.indexOf(':');
                if (colon < 0)
                {
                    continue;
                }
                String hname = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
                String hvalue = line.substring(colon + 1).trim();
                if (hname.equals("content-disposition"))
                {
                    part.name = param(hvalue, "name");
                    part.filename = param(hvalue, "filename");
                }
                else if (hname.equals("content-type"))
                {
                    part.contentType = hvalue;
                }
            }
            part.data = Arrays.copyOfRange(body, start, end);
            if (part.name != null)
            {
                parts.put(part.name, part);
            }
            pos = end + next.length;
        }
        return parts;
    }

    static int indexOf(byte[] data, byte[] find, int from)
    {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - find.length; i++)
        {
            for (int j = 0; j < find.length; j++)
            {
                if (data[i + j] != find[j])
                {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The value of name=... (maybe quoted) in a header value like "a; name=b", or null. */
    static String param(String header, String name)
    {
        if (header == null)
        {
            return null;
        }
        for (String piece : header.split(";"))
        {
            String p = piece.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(name))
            {
                String v = p.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\""))
                {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    // ---- helpers ----

    /** Parses a=b&c=d (a query or a urlencoded form body), URL-decoding names and values. */
    static Map<String, String> parseForm(String s)
    {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null)
        {
            return map;
        }
        for (String pair : s.split("&"))
        {
            if (pair.isEmpty())
            {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(k), decode(v));
        }
        return map;
    }

    static String decode(String s)
    {
        try
        {
            return URLDecoder.decode(s, "UTF-8");
        }
        catch (IllegalArgumentException | UnsupportedEncodingException e)
        {
            return s;
        }
    }

    static String str(JSONObject o, String key)
    {
        Object v = o.opt(key);
        return v == null || v == JSONObject.NULL ? "" : String.valueOf(v);
    }

    static JSONObject error(String message)
    {
        JSONObject o = new JSONObject();
        try
        {
            o.put("error", message);
        }
        catch (JSONException e)
        {
            // cannot happen with a string value
        }
        return o;
    }

    static String contentType(String name)
    {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".html") || n.endsWith(".htm")) return "text/html; charset=utf-8";
        if (n.endsWith(".json")) return "application/json; charset=utf-8";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".txt")) return "text/plain; charset=utf-8";
        return "application/octet-stream";
    }

    static byte[] bytes(String s)
    {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    static String readText(File file) throws IOException
    {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static byte[] readBody(HttpExchange ex) throws IOException
    {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
        {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    void sendJson(HttpExchange ex, String what, int status, JSONObject body, String note) throws IOException
    {
        send(ex, what, status, "application/json; charset=utf-8", bytes(body.toString()), note);
    }

    void send(HttpExchange ex, String what, int status, String type, byte[] body, String note) throws IOException
    {
        String line = what + " " + note;
        log.add(line);
        System.out.println(line);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody())
        {
            out.write(body);
        }
        ex.close();
    }
}
