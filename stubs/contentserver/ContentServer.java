/*
 * Stand-in for the publisher's content server, which cannot be had here: a small HTTP server on
 * 127.0.0.1 that serves a sample publication kept beside it as plain files, the path of a request
 * naming the file: stubs/contentserver/sample, or another publication (login, features, regional)
 * whose own files stand over the sample's. A request for "<folder>.zip" where only the folder
 * exists is answered with that folder zipped (with the files of the same folder in the publications
 * it stands over), as the app downloads its config. Query strings are ignored but where said below.
 * A SollaRio login posted to /sollario/login is checked against the sample users kept beside
 * it (stubs/contentserver/users.json: username -> password and what the login grants) and answered as
 * that service does: access with the user's publications, editions, userID and ttl, or no access
 * (the logins posted are kept in mLogins).
 * A data-capture form posted to /datacapture as JSON with its "formFields" is accepted (200) and kept
 * (mDataCaptures), anything else refused (400). The AccuWeather geoposition search answers the place
 * of the sample's accuweather/places.json nearest to the coordinates asked (q=LATITUDE,LONGITUDE).
 * A PushSuite device registration put to /pushsuite/token (key, secret, applicationid, token) is kept
 * (mPushTokens) and answered as PushSuite does: a JSON array holding Success, or Error when a value is missing.
 * The app's own push registration (/push/register?token=&bundle=&device=&udid=) is kept the same way
 * (mPushRegistrations, its query) and answered alike.
 * An article by key (/get_article_by_key.aspx?key=) is the article of the feed (feed/sections.json) whose
 * UniqueID is the key, with its section's name and colour (MainSection, Color); an unknown key 404.
 * The editions list answers the publication asked (editions/GUID.xml, else editions.xml), and the
 * archive for a date (archive.xml?date=dd/MM/yy) the editions of that list dated on or before it.
 * An edition's contents (editioncontents.json?eguid=EDITION) are the sample's editioncontents/EDITION.json.
 * The reader's search (/searchjson) answers the edition pages whose words (kept beside each page's PDF)
 * hold the query; the cover and page images (/img/page.png) are the sample's img/page/EDITION/PAGE.png.
 * {TEMPLATE} in a zipped app.json is written as mTemplate (the editions sample's cover template).
 * The other login providers' endpoints check the same users and answer in each provider's shape: ACS
 * (/acs/login, its session), MG2's web login (/mg2/: the login form, its callback with a token, the token
 * handshake), IFJ (/ifj/login), WebCirix (/webcirix/login and the comments token) and Payway (/payway/: the
 * access token, the account's active products, the "products" of users.json); what they refuse, they
 * answer as the provider does.
 * The app's string resources (urls_root, root_url, dns_root, urls_*) point at it.
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentServer {

    public static final int PORT = 8765;

    private final File[] mRoots;
    private HttpServer mServer;
    /** The SollaRio logins posted, in order. */
    public final List<JSONObject> mLogins = new CopyOnWriteArrayList<>();
    /** The data-capture forms accepted, in order. */
    public final List<JSONObject> mDataCaptures = new CopyOnWriteArrayList<>();
    /** The PushSuite device registrations accepted, in order. */
    public final List<JSONObject> mPushTokens = new CopyOnWriteArrayList<>();
    /** The app's own push registrations accepted (their query), in order. */
    public final List<Map<String, String>> mPushRegistrations = new CopyOnWriteArrayList<>();
    /** The dates the archive was asked for (dd/MM/yy), in order. */
    public final List<String> mArchiveDates = new CopyOnWriteArrayList<>();
    /** The cover template written for {TEMPLATE} into a zipped config's app.json (the editions sample's). */
    public String mTemplate = "Luna";
    /** The tokens and sessions the login providers' endpoints gave, each to the user it names. */
    private final Map<String, String> mTokens = new ConcurrentHashMap<>();

    /** Serves the given folders, a file of an earlier one standing over the same path in a later one. */
    public ContentServer(File... roots) {
        mRoots = roots;
    }

    public void start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        mServer.createContext("/", this::handle);
        mServer.createContext("/sollario/login", this::login);
        mServer.createContext("/datacapture", this::dataCapture);
        mServer.createContext("/accuweather/geoposition.json", this::geoposition);
        mServer.createContext("/pushsuite/token", this::pushSuiteToken);
        mServer.createContext("/push/register", this::pushRegister);
        mServer.createContext("/get_article_by_key.aspx", this::articleByKey);
        mServer.createContext("/editions.xml", this::editions);
        mServer.createContext("/archive.xml", this::archive);
        mServer.createContext("/editioncontents.json", e -> {
            File contents = file("editioncontents/" + query(e).get("eguid") + ".json");
            answer(e, contents == null ? null : read(contents));
        });
        mServer.createContext("/searchjson", this::search);
        mServer.createContext("/img/page.png", this::pageImage);
        mServer.createContext("/acs/login", this::acsLogin);
        mServer.createContext("/acs/session/", this::acsSession);
        mServer.createContext("/mg2/", this::mg2);
        mServer.createContext("/ifj/login", this::ifjLogin);
        mServer.createContext("/webcirix/login", this::webCirixLogin);
        mServer.createContext("/webcirix/comments/verify", this::webCirixCommentsToken);
        mServer.createContext("/payway/api/authorization/access_token", this::paywayToken);
        mServer.createContext("/payway/api/accounts/me/active_products", this::paywayProducts);
        mServer.start();
    }

    public void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        for (int i = 0; body == null && i < mRoots.length; i++) {
            File file = new File(mRoots[i], path);
            File folder = new File(mRoots[i], path.replaceAll("\\.zip$", ""));
            if (file.isFile()) {
                body = read(file);
            } else if (path.endsWith(".zip") && folder.isDirectory()) {
                body = zip(path.replaceAll("\\.zip$", ""));
            }
        }
        answer(exchange, body);
    }

    /** Answers the body, or 404 where there is none. */
    private static void answer(HttpExchange exchange, byte[] body) throws IOException {
        System.out.println("ContentServer: " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
                + " -> " + (body == null ? 404 : 200));
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, "HEAD".equals(exchange.getRequestMethod()) ? -1 : body.length);
            if (!"HEAD".equals(exchange.getRequestMethod())) {
                OutputStream out = exchange.getResponseBody();
                out.write(body);
            }
        }
        exchange.close();
    }

    private void login(HttpExchange exchange) throws IOException {
        String answer;
        try {
            JSONObject posted = new JSONObject(new String(read(exchange.getRequestBody()), "UTF-8"));
            mLogins.add(posted);
            JSONObject users = new JSONObject(new String(read(new File(mRoots[mRoots.length - 1].getParentFile(), "users.json")), "UTF-8"));
            JSONObject user = users.optJSONObject(posted.optString("username"));
            boolean access = user != null && user.optString("password").equals(posted.optString("password"));
            answer = access ? new JSONObject(user.toString()).put("access", true).put("password", null).toString() : "{\"access\":false}";
        } catch (JSONException e) {
            answer = "{\"access\":false}";
        }
        System.out.println("ContentServer: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + answer);
        byte[] body = answer.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private void dataCapture(HttpExchange exchange) throws IOException {
        int status;
        try {
            JSONObject posted = new JSONObject(new String(read(exchange.getRequestBody()), "UTF-8"));
            status = "POST".equals(exchange.getRequestMethod()) && posted.optJSONArray("formFields") != null ? 200 : 400;
            if (status == 200) {
                mDataCaptures.add(posted);
            }
        } catch (JSONException e) {
            status = 400;
        }
        System.out.println("ContentServer: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        byte[] body = "{}".getBytes("UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** The place of accuweather/places.json nearest to the coordinates asked, as AccuWeather's location. */
    private void geoposition(HttpExchange exchange) throws IOException {
        byte[] body = null;
        try {
            String query = exchange.getRequestURI().getQuery();
            String[] at = query.replaceAll(".*(^|&)q=([^&]*).*", "$2").split(",");
            double latitude = Double.parseDouble(at[0]);
            double longitude = Double.parseDouble(at[1]);
            JSONArray places = null;
            for (int i = 0; places == null && i < mRoots.length; i++) {
                File file = new File(mRoots[i], "accuweather/places.json");
                places = file.isFile() ? new JSONArray(new String(read(file), "UTF-8")) : null;
            }
            JSONObject nearest = null;
            double least = Double.MAX_VALUE;
            for (int i = 0; places != null && i < places.length(); i++) {
                JSONObject position = places.getJSONObject(i).getJSONObject("GeoPosition");
                double distance = Math.hypot(position.getDouble("Latitude") - latitude, position.getDouble("Longitude") - longitude);
                if (distance < least) {
                    least = distance;
                    nearest = places.getJSONObject(i);
                }
            }
            body = nearest == null ? null : nearest.toString().getBytes("UTF-8");
        } catch (JSONException | RuntimeException e) {
            body = null;
        }
        answer(exchange, body);
    }

    private void pushSuiteToken(HttpExchange exchange) throws IOException {
        String answer = "[{\"Error\":\"Missing key, secret, application or token\"}]";
        try {
            JSONObject put = new JSONObject(new String(read(exchange.getRequestBody()), "UTF-8"));
            if ("PUT".equals(exchange.getRequestMethod()) && !put.optString("key").isEmpty() && !put.optString("secret").isEmpty()
                    && !put.optString("applicationid").isEmpty() && !put.optString("token").isEmpty()) {
                mPushTokens.add(put);
                answer = "[{\"Success\":\"Device registered\"}]";
            }
        } catch (JSONException e) {
            answer = "[{\"Error\":\"Not JSON\"}]";
        }
        answer(exchange, answer.getBytes("UTF-8"));
    }

    private void pushRegister(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String answer = "[{\"Error\":\"Missing token, bundle, device or udid\"}]";
        if (!query.getOrDefault("token", "").isEmpty() && !query.getOrDefault("bundle", "").isEmpty()
                && !query.getOrDefault("device", "").isEmpty() && !query.getOrDefault("udid", "").isEmpty()) {
            mPushRegistrations.add(query);
            answer = "[{\"Success\":\"Device registered\"}]";
        }
        answer(exchange, answer.getBytes("UTF-8"));
    }

    private void articleByKey(HttpExchange exchange) throws IOException {
        String key = query(exchange).get("key");
        byte[] body = null;
        try {
            JSONObject sections = new JSONObject(text("feed/sections.json")).getJSONObject("Data");
            for (Iterator<String> names = sections.keys(); body == null && names.hasNext(); ) {
                String name = names.next();
                JSONObject section = sections.getJSONObject(name);
                JSONArray articles = section.getJSONArray("Articles");
                for (int i = 0; body == null && i < articles.length(); i++) {
                    if (articles.getJSONObject(i).optString("UniqueID").equals(key)) {
                        body = articles.getJSONObject(i).put("MainSection", name).put("Color", section.optString("Color")).toString().getBytes("UTF-8");
                    }
                }
            }
        } catch (JSONException e) {
            body = null;
        }
        answer(exchange, body);
    }

    /** The editions list of the publication asked (publicationguid=): editions/GUID.xml, else editions.xml. */
    private void editions(HttpExchange exchange) throws IOException {
        answer(exchange, editionsOf(query(exchange).getOrDefault("publicationguid", "")));
    }

    /**
     * The archive of a publication up to a date (date=dd/MM/yy, publicationguid=): the editions of its
     * list dated on or before that day.
     */
    private void archive(HttpExchange exchange) throws IOException {
        byte[] body = null;
        mArchiveDates.add(query(exchange).getOrDefault("date", ""));
        try {
            String until = new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                    .format(new java.text.SimpleDateFormat("dd/MM/yy", Locale.ENGLISH).parse(query(exchange).getOrDefault("date", "")));
            byte[] list = editionsOf(query(exchange).getOrDefault("publicationguid", ""));
            if (list != null) {
                Matcher edition = Pattern.compile("<edition\\s[^>]*?date=\"([^\"]*)\"[^>]*>").matcher(new String(list, "UTF-8"));
                StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<editions>\n");
                while (edition.find()) {
                    if (edition.group(1).compareTo(until) <= 0) {
                        out.append("  ").append(edition.group()).append('\n');
                    }
                }
                body = out.append("</editions>\n").toString().getBytes("UTF-8");
            }
        } catch (java.text.ParseException | RuntimeException e) {
            body = null;
        }
        answer(exchange, body);
    }

    /**
     * The reader's search: the pages of the edition asked (eid), or of every edition listed (t=p), whose
     * words (pdf/EDITION/PAGE.txt, beside the page's PDF) hold the query (q), in the JSON the reader reads:
     * search.results.result, one per page, with its number, edition, edition name and words.
     */
    private void search(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String term = query.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
        byte[] body = null;
        try {
            JSONArray results = new JSONArray();
            Matcher editions = Pattern.compile("<edition [^>]*>").matcher(text("editions.xml"));
            while (!term.isEmpty() && editions.find()) {
                String edition = attribute(editions.group(), "editionguid");
                if (!"p".equals(query.get("t")) && !edition.equals(query.get("eid"))) {
                    continue;
                }
                Matcher pages = Pattern.compile("<page [^>]*>").matcher(text("pages/" + edition + ".xml"));
                for (int number = 1; pages.find(); number++) {
                    String words = text("pdf/" + edition + "/" + attribute(pages.group(), "androidPageGuid") + ".txt").trim();
                    int at = words.toLowerCase(Locale.ROOT).indexOf(term);
                    if (at >= 0) {
                        results.put(new JSONObject().put("@pnum", number).put("@eid", edition).put("@name", attribute(editions.group(), "name"))
                                .put("#text", words.substring(0, at) + "<b>" + words.substring(at, at + term.length()) + "</b>" + words.substring(at + term.length())));
                    }
                }
            }
            body = new JSONObject().put("search", new JSONObject().put("results", new JSONObject().put("result", results))).toString().getBytes("UTF-8");
        } catch (JSONException e) {
            body = null;
        }
        answer(exchange, body);
    }

    private byte[] editionsOf(String publicationGuid) throws IOException {
        for (String name : new String[]{"editions/" + publicationGuid + ".xml", "editions.xml"}) {
            for (File root : mRoots) {
                File file = new File(root, name);
                if (file.isFile()) {
                    return read(file);
                }
            }
        }
        return null;
    }

    /**
     * A cover or page image: img/page/EDITION/PAGE.png of the edition asked (eid), or of the latest edition
     * in the list of the publication asked (pbid), the page given (pnum) or the first, the cover.
     */
    private void pageImage(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String edition = query.getOrDefault("eid", "");
        Matcher editions = Pattern.compile("<edition [^>]*>").matcher(new String(editionsOf(query.getOrDefault("pbid", "")), "UTF-8"));
        while (edition.isEmpty() && query.containsKey("pbid") && editions.find()) {
            edition = query.get("pbid").equals(attribute(editions.group(), "pubGUID")) ? attribute(editions.group(), "editionguid") : "";
        }
        File file = file("img/page/" + edition + "/" + query.getOrDefault("pnum", "1") + ".png");
        answer(exchange, file == null ? null : read(file));
    }

    /** The query's parameters, decoded. */
    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        return fields(exchange.getRequestURI().getRawQuery());
    }

    /** The value of an attribute in an XML tag, or "". */
    private static String attribute(String tag, String name) {
        Matcher value = Pattern.compile("\\s" + name + "=\"([^\"]*)\"").matcher(tag);
        return value.find() ? value.group(1) : "";
    }

    /** The file at the path in the first folder served that holds it, or null. */
    private File file(String path) {
        for (File root : mRoots) {
            if (new File(root, path).isFile()) {
                return new File(root, path);
            }
        }
        return null;
    }

    /** The text of the file at the path in the folders served, or "" where none holds it. */
    private String text(String path) throws IOException {
        File file = file(path);
        return file == null ? "" : new String(read(file), "UTF-8");
    }

    /** The file's bytes, with the template written into an app.json. */
    private byte[] fill(File file) throws IOException {
        byte[] body = read(file);
        return file.getName().equals("app.json") ? new String(body, "UTF-8").replace("{TEMPLATE}", mTemplate).getBytes("UTF-8") : body;
    }

    /** The sample users (users.json beside the publications): username -> password and what the login grants. */
    private JSONObject users() throws IOException, JSONException {
        return new JSONObject(new String(read(new File(mRoots[mRoots.length - 1].getParentFile(), "users.json")), "UTF-8"));
    }

    /** The sample user of that name if the password is theirs, else null. */
    private JSONObject user(String username, String password) throws IOException, JSONException {
        JSONObject user = username == null ? null : users().optJSONObject(username);
        return user != null && user.optString("password").equals(password) ? user : null;
    }

    /** A new token (or session) for the user. */
    private String token(String username) {
        String token = UUID.randomUUID().toString();
        mTokens.put(token, username);
        return token;
    }

    /** The JSON object posted, or an empty one. */
    private static JSONObject posted(HttpExchange exchange) throws IOException {
        try {
            return new JSONObject(new String(read(exchange.getRequestBody()), "UTF-8"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** The fields of a query or of a posted form (NAME=VALUE&...), decoded. */
    private static Map<String, String> fields(String encoded) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : (encoded == null ? "" : encoded).split("&")) {
            int at = pair.indexOf('=');
            if (at > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, at), "UTF-8"), URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
            }
        }
        return fields;
    }

    /** Answers the status with the body (a page if it starts with "<", else JSON) and further headers, each name then value. */
    private static void reply(HttpExchange exchange, int status, String body, String... headers) throws IOException {
        System.out.println("ContentServer: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status + " " + body);
        for (int i = 0; i + 1 < headers.length; i += 2) {
            exchange.getResponseHeaders().add(headers[i], headers[i + 1]);
        }
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("<") ? "text/html; charset=UTF-8" : "application/json");
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** ACS login: credentials posted as {"authCredentials": {"username", "password"}} get 201 with their session's location; a refused login, or a GET without a session, 401. */
    private void acsLogin(HttpExchange exchange) throws IOException {
        try {
            JSONObject credentials = posted(exchange).optJSONObject("authCredentials");
            if ("POST".equals(exchange.getRequestMethod()) && credentials != null
                    && user(credentials.optString("username"), credentials.optString("password")) != null) {
                String session = token(credentials.optString("username"));
                reply(exchange, 201, new JSONObject().put("location", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/acs/session/" + session).toString());
                return;
            }
        } catch (JSONException e) {
            // refused below
        }
        reply(exchange, 401, "{}");
    }

    /** ACS session: a session a login made answers 200 with its user, any other 401. */
    private void acsSession(HttpExchange exchange) throws IOException {
        String username = mTokens.get(exchange.getRequestURI().getPath().substring("/acs/session/".length()));
        reply(exchange, username == null ? 401 : 200, username == null ? "{}" : "{\"username\":" + JSONObject.quote(username) + "}");
    }

    /**
     * MG2's web login. Its pages are a login form posting to /mg2/authorize, which sends a sample user on to
     * the app's callback (urls_mg2_intercept_token_root) with a token and shows the form again with the
     * refusal to anyone else; /mg2/token?token=TOKEN is the handshake: 200 for a token it gave, else 401.
     */
    private void mg2(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = fields("POST".equals(exchange.getRequestMethod()) ? new String(read(exchange.getRequestBody()), "UTF-8") : null);
        try {
            if (path.equals("/mg2/token")) {
                boolean known = mTokens.containsKey(String.valueOf(query(exchange).get("token")));
                reply(exchange, known ? 200 : 401, "{}");
            } else if (path.equals("/mg2/callback")) {
                reply(exchange, 200, "<html><body><p>Logged in.</p></body></html>");
            } else if (path.equals("/mg2/authorize") && user(form.get("username"), form.get("password")) != null) {
                reply(exchange, 302, "", "Location", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/mg2/callback?token=" + token(form.get("username")));
            } else {
                reply(exchange, 200, "<html><body><h1>MG2 login</h1>"
                        + (form.isEmpty() ? "" : "<p>MG2 does not know this username and password.</p>")
                        + "<form action=\"authorize\" method=\"post\"><input name=\"username\"><input name=\"password\" type=\"password\">"
                        + "<button type=\"submit\">Log in</button></form></body></html>");
            }
        } catch (JSONException e) {
            reply(exchange, 500, "{}");
        }
    }

    /** IFJ login: /ifj/login?user=NAME&password=PASSWORD answers access NORMAL for a sample user, NONE for anything else. */
    private void ifjLogin(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        try {
            String access = user(query.get("user"), query.get("password")) != null ? "NORMAL" : "NONE";
            reply(exchange, 200, "{\"fjapp\":{\"api\":[{\"access\":\"" + access + "\"}]}}");
        } catch (JSONException e) {
            reply(exchange, 500, "{}");
        }
    }

    /** WebCirix login: {"Email", "Password"} posted get "success" with a token and whether paid content is allowed (the user has publications), anything else "failure". */
    private void webCirixLogin(HttpExchange exchange) throws IOException {
        JSONObject posted = posted(exchange);
        try {
            JSONObject user = user(posted.optString("Email"), posted.optString("Password"));
            JSONObject answer = new JSONObject().put("result", user == null ? "failure" : "success");
            if (user != null) {
                JSONArray publications = user.optJSONArray("publications");
                answer.put("token", token(posted.optString("Email"))).put("userId", user.optString("userID"))
                        .put("paidContentAllowed", publications != null && publications.length() > 0);
            }
            reply(exchange, 200, answer.toString());
        } catch (JSONException e) {
            reply(exchange, 500, "{}");
        }
    }

    /** WebCirix comments token: for a login's token, 200 with the user's cookies; any other 400 (expired). */
    private void webCirixCommentsToken(HttpExchange exchange) throws IOException {
        String token = String.valueOf(query(exchange).get("token"));
        String username = mTokens.get(token);
        if (username == null) {
            reply(exchange, 400, "{}");
        } else {
            reply(exchange, 200, "{}", "Set-Cookie", "user=" + username + "; sessionId=" + token);
        }
    }

    /**
     * Payway token: a form with grant_type "password" (username "OID^NAME", password) or "refresh_token" (a
     * refresh token it gave) gets 200 with new access and refresh tokens; anything else 400 invalid_grant.
     */
    private void paywayToken(HttpExchange exchange) throws IOException {
        Map<String, String> form = fields(new String(read(exchange.getRequestBody()), "UTF-8"));
        try {
            String username = null;
            if ("password".equals(form.get("grant_type"))) {
                username = String.valueOf(form.get("username")).replaceFirst("^[^^]*\\^", "");
                username = user(username, form.get("password")) != null ? username : null;
            } else if ("refresh_token".equals(form.get("grant_type")) && form.get("refresh_token") != null) {
                username = mTokens.remove(form.get("refresh_token"));
            }
            if (username == null) {
                reply(exchange, 400, "{\"error\":\"invalid_grant\"}");
            } else {
                reply(exchange, 200, new JSONObject().put("access_token", token(username)).put("refresh_token", token(username))
                        .put("expires_in", 3600).put("token_type", "bearer").toString());
            }
        } catch (JSONException e) {
            reply(exchange, 500, "{}");
        }
    }

    /** Payway account: for a Bearer access token it gave, the user with the "products" users.json grants; any other 401. */
    private void paywayProducts(HttpExchange exchange) throws IOException {
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        String username = mTokens.get(authorization.replaceFirst("^Bearer ", ""));
        try {
            JSONObject user = username == null ? null : users().optJSONObject(username);
            if (user == null) {
                reply(exchange, 401, "{}");
            } else {
                JSONObject account = new JSONObject().put("id", user.optString("userID")).put("email", username)
                        .put("active_products", user.optJSONArray("products") == null ? new JSONArray() : user.optJSONArray("products"));
                reply(exchange, 200, new JSONObject().put("status", "ok").put("result", account).toString());
            }
        } catch (JSONException e) {
            reply(exchange, 500, "{}");
        }
    }

    private static byte[] read(File file) throws IOException {
        return read(new FileInputStream(file));
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    /** The folder of every root zipped, a file of an earlier root standing over the same one in a later root. */
    private byte[] zip(String path) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        Set<String> added = new HashSet<>();
        for (File root : mRoots) {
            addToZip(zip, new File(root, path), "", added);
        }
        zip.close();
        return out.toByteArray();
    }

    private void addToZip(ZipOutputStream zip, File folder, String prefix, Set<String> added) throws IOException {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        java.util.Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                if (added.add(prefix + child.getName() + "/")) {
                    zip.putNextEntry(new ZipEntry(prefix + child.getName() + "/"));
                    zip.closeEntry();
                }
                addToZip(zip, child, prefix + child.getName() + "/", added);
            } else if (added.add(prefix + child.getName())) {
                zip.putNextEntry(new ZipEntry(prefix + child.getName()));
                zip.write(fill(child));
                zip.closeEntry();
            }
        }
    }
}
