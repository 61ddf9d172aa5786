/*
 * Stand-in for the publisher's content server, which cannot be had here: a small HTTP server on
 * 127.0.0.1 that serves a sample publication kept beside it as plain files, the path of a request
 * naming the file: stubs/contentserver/sample, or another publication (login, features, regional)
 * whose own files stand over the sample's. A request for "<folder>.zip" where only the folder
 * exists is answered with that folder zipped, as the app downloads its config. Query strings are
 * ignored. A SollaRio login posted to /sollario/login is checked against the sample users kept beside
 * it (stubs/contentserver/users.json: username -> password and what the login grants) and answered as
 * that service does: access with the user's publications, editions, userID and ttl, or no access.
 * A data-capture form posted to /datacapture as JSON with its "formFields" is accepted (200) and kept
 * (mDataCaptures), anything else refused (400). The AccuWeather geoposition search answers the place
 * of the sample's accuweather/places.json nearest to the coordinates asked (q=LATITUDE,LONGITUDE).
 * The editions list asked for a publication (publicationguid=) is its editions/<guid>.xml where a
 * root holds one, and {TEMPLATE} in a zipped app.json is written as mTemplate (the editions sample's).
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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentServer {

    public static final int PORT = 8765;

    private final File[] mRoots;
    private HttpServer mServer;
    /** The data-capture forms accepted, in order. */
    public final List<JSONObject> mDataCaptures = new CopyOnWriteArrayList<>();
    /** The cover template written for {TEMPLATE} into a zipped config's app.json (the editions sample's). */
    public String mTemplate = "Luna";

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
        mServer.createContext("/editions.xml", this::editions);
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
                body = zip(folder);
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

    /** The editions list of the publication asked for (editions/<publicationguid>.xml) where a root holds one, else editions.xml. */
    private void editions(HttpExchange exchange) throws IOException {
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        String guid = query.replaceAll(".*(^|&)publicationguid=([^&]*).*", "$2");
        for (int i = 0; guid.matches("[A-Za-z0-9-]+") && i < mRoots.length; i++) {
            File file = new File(mRoots[i], "editions/" + guid + ".xml");
            if (file.isFile()) {
                answer(exchange, read(file));
                return;
            }
        }
        handle(exchange);
    }

    /** The file's bytes, with the template written into an app.json. */
    private byte[] fill(File file) throws IOException {
        byte[] body = read(file);
        return file.getName().equals("app.json") ? new String(body, "UTF-8").replace("{TEMPLATE}", mTemplate).getBytes("UTF-8") : body;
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

    private byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        addToZip(zip, folder, "");
        zip.close();
        return out.toByteArray();
    }

    private void addToZip(ZipOutputStream zip, File folder, String prefix) throws IOException {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        java.util.Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                zip.putNextEntry(new ZipEntry(prefix + child.getName() + "/"));
                zip.closeEntry();
                addToZip(zip, child, prefix + child.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + child.getName()));
                zip.write(fill(child));
                zip.closeEntry();
            }
        }
    }
}
