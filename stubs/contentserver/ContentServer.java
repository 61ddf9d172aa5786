/*
 * Stand-in for the publisher's content server, which cannot be had here: a small HTTP server on
 * 127.0.0.1 that serves the sample publication kept beside it (stubs/contentserver/sample) as plain
 * files, the path of a request naming the file. A request for "<folder>.zip" where only the folder
 * exists is answered with that folder zipped, as the app downloads its config. Query strings are
 * ignored. The app's string resources (urls_root, root_url, dns_root, urls_*) point at it.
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
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ContentServer {

    public static final int PORT = 8765;

    private final File mRoot;
    private HttpServer mServer;

    public ContentServer(File root) {
        mRoot = root;
    }

    public void start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        mServer.createContext("/", this::handle);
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
        File file = new File(mRoot, path);
        byte[] body = null;
        if (file.isFile()) {
            body = read(file);
        } else if (path.endsWith(".zip")) {
            File folder = new File(mRoot, path.substring(0, path.length() - 4));
            if (folder.isDirectory()) {
                body = zip(folder);
            }
        }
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

    private static byte[] read(File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = new FileInputStream(file);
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

    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        addToZip(zip, folder, "");
        zip.close();
        return out.toByteArray();
    }

    private static void addToZip(ZipOutputStream zip, File folder, String prefix) throws IOException {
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
                zip.write(read(child));
                zip.closeEntry();
            }
        }
    }
}
