package backend;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * In-memory stand-in for the app's own backend: POST /api (form or multipart), uploaded files
 * under GET /files/NAME, and the mail links GET /verify and GET /reset.
 */
public class BackendServer {

    /** A multipart file part. */
    static class Upload {
        final String fileName;
        final byte[] bytes;

        Upload(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    private final int port;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final AtomicInteger fileSeq = new AtomicInteger(1);
    private final ObjectMapper mapper = new ObjectMapper();
    private final Api api;
    private HttpServer server;
    private ExecutorService pool;
    private volatile CountDownLatch held = new CountDownLatch(0);

    public BackendServer(int port) {
        this.port = port;
        this.api = new Api(this);
    }

    public void start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        pool = Executors.newFixedThreadPool(4);
        server.setExecutor(pool);
        server.start();
        System.out.println("[backend] listening on " + getBaseUrl());
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The last SMS code, mail-link code or reset code issued to that mobile or e-mail, or null. */
    public String lastCode(String mobileOrMail) {
        return api.lastCode(mobileOrMail);
    }

    /** For tests only: the information fee of orders created from now on (seed settings.info_fee). */
    public void setInfoFee(String fee) {
        api.setInfoFee(fee);
    }

    /** For tests only: requests wait unanswered from now until release(), as on a slow network. */
    public void hold() {
        held = new CountDownLatch(1);
    }

    public void release() {
        held.countDown();
    }

    public static void main(String[] args) {
        new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
    }

    String saveFile(String fileName, byte[] bytes) {
        String ext = fileName != null && fileName.lastIndexOf('.') > 0
                ? fileName.substring(fileName.lastIndexOf('.')).toLowerCase() : ".jpg";
        String name = "f" + fileSeq.getAndIncrement() + ext;
        files.put(name, bytes);
        return getBaseUrl() + "/files/" + name;
    }

    /** Stores a plain PNG of one colour under a fixed name and returns its URL. */
    String saveImage(String name, String color, int w, int h) {
        if (!files.containsKey(name)) {
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.decode(color));
            g.fillRect(0, 0, w, h);
            g.setColor(Color.WHITE);
            g.fillOval(w / 2 - h / 4, h / 4, h / 2, h / 2);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            files.put(name, out.toByteArray());
        }
        return getBaseUrl() + "/files/" + name;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            held.await();
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            if (path.equals("/api") && ex.getRequestMethod().equals("POST")) {
                byte[] body = ex.getRequestBody().readAllBytes();
                Map<String, String> fields = new LinkedHashMap<>();
                Map<String, Upload> uploads = new LinkedHashMap<>();
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.toLowerCase().startsWith("multipart/")) {
                    parseMultipart(body, boundary(type), fields, uploads);
                } else {
                    fields.putAll(parseForm(new String(body, StandardCharsets.ISO_8859_1)));
                }
                System.out.println("[backend] <- " + fields + (uploads.isEmpty() ? "" : " files " + uploads.keySet()));
                String json = mapper.writeValueAsString(api.handle(fields, uploads));
                System.out.println("[backend] -> " + json);
                send(ex, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                String name = path.substring(7);
                send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", files.get(name));
            } else if (path.equals("/verify")) {
                sendText(ex, api.verifyMail(query.get("email"), query.get("code")));
            } else if (path.equals("/reset")) {
                sendText(ex, api.resetPassword(query.get("email"), query.get("code"), query.get("passwd")));
            } else if (path.startsWith("/banner/")) {
                sendText(ex, api.bannerPage(path.substring(8)));
            } else {
                send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            ex.close();
        }
    }

    private static void sendText(HttpExchange ex, String text) throws IOException {
        String html = "<html><head><meta charset=\"utf-8\"></head><body><p>" + text + "</p></body></html>";
        send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Decodes a=b&c=d (percent-encoded UTF-8) into a map. */
    static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String boundary(String contentType) {
        for (String param : contentType.split(";")) {
            param = param.trim();
            if (param.startsWith("boundary=")) {
                return param.substring(9).replace("\"", "");
            }
        }
        throw new IllegalArgumentException("no boundary in " + contentType);
    }

    static void parseMultipart(byte[] body, String boundary, Map<String, String> fields, Map<String, Upload> uploads) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int end = next - 2;
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(end, headEnd + 4));
            String name = headerParam(head, "name");
            String fileName = headerParam(head, "filename");
            if (name != null) {
                if (fileName != null) {
                    uploads.put(name, new Upload(fileName, content));
                } else {
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String head, String param) {
        for (String line : head.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) {
                continue;
            }
            for (String part : line.split(";")) {
                part = part.trim();
                if (part.startsWith(param + "=")) {
                    return part.substring(param.length() + 1).replace("\"", "");
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
