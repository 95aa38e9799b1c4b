/*
 * Stand-in for the java-book web service that "Создать java-книгу" posts to: the real service
 * cannot be had. It is not part of the phone program.
 *
 *   java stubs/BookService.java <port> <folder>
 *
 * POST (any path) takes the form jbook, tit, delim, uslst, r and either urlt (fetched by HTTP GET)
 * or text; values are %-encoded Cp1251 bytes. The text is cut at each delimiter, the parts are
 * named from uslst (one name a line, numbers where names run out) and <jbook>.jar is written
 * into the folder: a manifest naming the title, the parts as 1.txt, 2.txt, ... and list.txt.
 * The answer is one line: the jar's address and the number of parts, or an error line.
 * GET /<file> serves the folder's files, so a .txt put there can be given as urlt.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

public class BookService {
    static final Charset CP = Charset.forName("Cp1251");
    static File folder;

    public static void main(String[] args) throws Exception {
        folder = new File(args[1]);
        folder.mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/", BookService::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("book service on port " + args[0] + ", folder " + folder);
    }

    static void handle(HttpExchange ex) {
        try {
            if (ex.getRequestMethod().equals("GET")) {
                File f = new File(folder, ex.getRequestURI().getPath());
                byte[] b = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
                ex.sendResponseHeaders(f.isFile() ? 200 : 404, b.length == 0 ? -1 : b.length);
                ex.getResponseBody().write(b);
            } else {
                String line;
                try {
                    line = book(form(ex.getRequestBody().readAllBytes()), ex.getRequestHeaders().getFirst("Host"));
                } catch (Exception e) {
                    line = "error: " + e;
                }
                byte[] b = (line + "\n").getBytes(CP);
                ex.sendResponseHeaders(200, b.length);
                ex.getResponseBody().write(b);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ex.close();
    }

    static Map<String, String> form(byte[] body) {
        Map<String, String> m = new HashMap<>();
        for (String pair : new String(body, CP).split("&")) {
            int e = pair.indexOf('=');
            ByteArrayOutputStream v = new ByteArrayOutputStream();
            for (int k = e + 1; k < pair.length(); k++) {
                char c = pair.charAt(k);
                if (c == '%') {
                    v.write(Integer.parseInt(pair.substring(k + 1, k + 3), 16));
                    k += 2;
                } else {
                    v.write(c == '+' ? ' ' : c);
                }
            }
            m.put(pair.substring(0, Math.max(e, 0)), new String(v.toByteArray(), CP));
        }
        return m;
    }

    static String book(Map<String, String> f, String host) throws Exception {
        String text = f.get("text");
        if (text == null) {
            String url = f.getOrDefault("urlt", "");
            try (InputStream in = new URL(url).openStream()) {
                text = new String(in.readAllBytes(), CP);
            } catch (Exception e) {
                return "error: cannot get " + url;
            }
        }
        if (text.trim().isEmpty()) {
            return "error: the text is empty";
        }
        String delim = f.getOrDefault("delim", "");
        List<String> parts = new ArrayList<>();
        int from = 0;
        for (int k = delim.isEmpty() ? -1 : text.indexOf(delim, 1); k > 0; k = text.indexOf(delim, k + delim.length())) {
            parts.add(text.substring(from, k));
            from = k;
        }
        parts.add(text.substring(from));
        parts.removeIf(p -> p.trim().isEmpty());

        String[] names = f.getOrDefault("uslst", "").split("\n");
        String jbook = f.getOrDefault("jbook", "jbook");
        Manifest mf = new Manifest();
        mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        mf.getMainAttributes().putValue("Book-Title", f.getOrDefault("tit", ""));
        StringBuilder list = new StringBuilder();
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(folder, jbook + ".jar")), mf)) {
            for (int k = 0; k < parts.size(); k++) {
                jar.putNextEntry(new ZipEntry((k + 1) + ".txt"));
                jar.write(parts.get(k).getBytes(CP));
                String name = k < names.length ? names[k].trim() : "";
                list.append(name.isEmpty() ? String.valueOf(k + 1) : name).append('\n');
            }
            jar.putNextEntry(new ZipEntry("list.txt"));
            jar.write(list.toString().getBytes(CP));
        }
        return "http://" + host + "/" + jbook + ".jar " + parts.size();
    }
}
