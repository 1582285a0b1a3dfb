// Stand-in for the comic page host, which can't be had here. It serves the page files of a folder
// on this machine: GET /DIR/NAME answers FOLDER/DIR/NAME as it is, and GET /DIR/latest answers
// "Latest page N", N being the highest page number among the file names in FOLDER/DIR.
// Run: java stubs/page-host/PageHost.java FOLDER [PORT]   (port 8090 by default)
package pagehost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PageHost {

    private static final Pattern PAGE_NUMBER = Pattern.compile("(\\d+)\\.[^.]+$");

    public static void main(String[] args) throws IOException {
        File folder = new File(args[0]);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8090;
        start(folder, port);
        System.out.println("Serving " + folder.getAbsolutePath() + " on http://localhost:" + port + "/");
    }

    public static HttpServer start(File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            try {
                answer(exchange, folder);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, File folder) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        if (parts.length != 3 || parts[1].startsWith(".") || parts[2].startsWith(".")) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        File dir = new File(folder, parts[1]);
        if (parts[2].equals("latest")) {
            int latest = 0;
            String[] names = dir.list();
            for (String name : names == null ? new String[0] : names) {
                Matcher m = PAGE_NUMBER.matcher(name);
                if (m.find()) {
                    latest = Math.max(latest, Integer.parseInt(m.group(1)));
                }
            }
            if (latest == 0) {
                send(exchange, 404, "text/plain", "No page".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "text/plain", ("Latest page " + latest).getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        File page = new File(dir, parts[2]);
        if (!page.isFile()) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // Octet-stream, so that URL.getContent() gives the old readers an InputStream.
        send(exchange, 200, "application/octet-stream", Files.readAllBytes(page.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
