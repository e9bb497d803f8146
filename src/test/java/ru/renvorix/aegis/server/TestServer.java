package ru.renvorix.aegis.server;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;


/**
 * The web server started once per test run as its main starts it, on the core stand-in, with
 * requests over HTTPS, the stand-in's inbox and journal.
 */
public final class TestServer {
    public static final String BASE = "https://localhost:10080";
    private static HttpClient client;
    private static SSLContext ssl;
    private static AegisWebServer server;
    private static standin.cabinet.Cabinet cabinet;

    private TestServer() {
    }

    public static synchronized void start() throws Exception {
        if (client != null) {
            return;
        }
        try (java.net.ServerSocket free = new java.net.ServerSocket(10080)) {
            // the port of the sample site is free: no other server answers in place of this one
        } catch (IOException exc) {
            throw new IllegalStateException("port 10080 is in use: stop the server that runs there first", exc);
        }
        ssl = SSLContext.getInstance("TLS");
        ssl.init(null, new TrustManager[] { new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        } }, null);
        client = HttpClient.newBuilder().sslContext(ssl).connectTimeout(Duration.ofSeconds(5)).build();
        // the personal cabinet's stand-in of the sample site, waiting for the server's broker
        cabinet = new standin.cabinet.Cabinet(10443, Paths.get(System.getProperty("aegis.standin.data")).getParent()
                .resolveSibling("selfcare-cabinet").resolve("cabinet_key").toString());
        cabinet.start();
        Thread connect = new Thread(() -> {
            try {
                cabinet.connect("tcp://localhost:61617");
            } catch (javax.jms.JMSException exc) {
                throw new IllegalStateException(exc);
            }
        }, "cabinet connect");
        connect.setDaemon(true);
        connect.start();
        // what main does, keeping the server for the tests that look at its servlets
        server = new AegisWebServer(new String[0]);
        Thread thread = new Thread(server::execute, "web server");
        thread.setDaemon(true);
        thread.start();
        // started once the servlets are initialised and the server waits for its shutdown
        waitFor(() -> java.util.Arrays.stream(thread.getStackTrace())
                .anyMatch(frame -> frame.getMethodName().equals("await") && frame.getClassName().endsWith("StandardServer")), 60);
    }

    public static standin.cabinet.Cabinet cabinet() {
        return cabinet;
    }

    public static ru.renvorix.aegis.web.selfcare.SelfcareServlet selfcare() {
        return server.selfcareServlet;
    }

    public static HttpResponse<String> get(String path) throws IOException, InterruptedException {
        return client.send(HttpRequest.newBuilder(URI.create(BASE + path)).build(), HttpResponse.BodyHandlers.ofString());
    }

    public static HttpResponse<byte[]> getBytes(String path) throws IOException, InterruptedException {
        return client.send(HttpRequest.newBuilder(URI.create(BASE + path)).build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    /** POST of a form field "params" holding JSON, as the mobile app sends it. */
    public static HttpResponse<String> postParams(String path, String json) throws IOException, InterruptedException {
        return post(path, "params=" + URLEncoder.encode(json, StandardCharsets.UTF_8), "application/x-www-form-urlencoded");
    }

    public static HttpResponse<String> post(String path, String body, String contentType) throws IOException, InterruptedException {
        return client.send(HttpRequest.newBuilder(URI.create(BASE + path)).header("Content-Type", contentType)
                .POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8)).build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * A POST of JSON sent from another loopback address (127.0.0.2 ...), as a second client:
     * the whole HTTP answer, status line and headers included.
     */
    public static String postFrom(String localAddress, String path, String json) throws IOException {
        try (java.net.Socket socket = ssl.getSocketFactory().createSocket("localhost", 10080,
                java.net.InetAddress.getByName(localAddress), 0)) {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            String head = "POST " + path + " HTTP/1.1\r\nHost: localhost\r\nContent-Type: application/json; charset=utf-8\r\n"
                    + "Content-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
            socket.getOutputStream().write(head.getBytes(StandardCharsets.US_ASCII));
            socket.getOutputStream().write(body);
            socket.getOutputStream().flush();
            return new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A message of another workstation, through the stand-in's inbox. */
    public static void inbox(String line) throws IOException {
        Files.write(Paths.get(System.getProperty("aegis.standin.inbox")), (line + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static Path journal() {
        return Paths.get(System.getProperty("aegis.standin.journal"));
    }

    /** How many lines the journal holds now; journalSince reads the ones after. */
    public static int journalMark() throws IOException {
        return Files.exists(journal()) ? Files.readAllLines(journal()).size() : 0;
    }

    public static List<String> journalSince(int mark) throws IOException {
        List<String> lines = Files.readAllLines(journal());
        return lines.subList(mark, lines.size());
    }

    /** waitFor up to 10 s, a failing check counting as not yet. */
    public static boolean until(java.util.concurrent.Callable<Boolean> condition) throws InterruptedException {
        return waitFor(() -> {
            try {
                return condition.call();
            } catch (Exception exc) {
                return false;
            }
        }, 10);
    }

    public static boolean waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }
}
