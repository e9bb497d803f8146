/*
 * Stand-in for the personal cabinet ("selfcare") server that the web server's selfcare
 * integration feeds; see stubs/selfcare-cabinet/README.md. Not the cabinet: a small working
 * replacement that keeps what it receives and answers from that alone.
 *
 * HTTPS (its own self-signed key): POST /restful/events-storage-duration/ keeps the days and
 * answers "ok"; GET /restful/availability/info gives the GUIDs it holds per type and the newest
 * event's date; GET /restful/availability/status answers "ok". A JMS client of the web server's
 * broker keeps securedObjectsQueue (by type and GUID), eventsQueue (by event GUID) and
 * statesQueue (latest per GUID), and sends password changes to selfcareToAegisIntegrationQueue.
 */
package standin.cabinet;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.activemq.ActiveMQConnectionFactory;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class Cabinet {
    private static final ObjectMapper json = new ObjectMapper();
    private static final String PASSWORD_QUEUE = "selfcareToAegisIntegrationQueue";

    /** Integration objects by their objectType ("SecuredObject", "Abonent" ...), then by GUID. */
    public final Map<String, Map<String, JsonNode>> objects = new ConcurrentHashMap<>();
    public final Map<String, JsonNode> events = new ConcurrentHashMap<>();
    public final Map<String, JsonNode> states = new ConcurrentHashMap<>();
    public volatile String storageDays;

    private final int port;
    private final String keystore;
    private HttpsServer server;
    private Connection connection;
    private Session producerSession;

    public Cabinet(int port, String keystore) {
        this.port = port;
        this.keystore = keystore;
    }

    /** Starts the HTTPS side; stop() and start() again keep what was received. */
    public synchronized void start() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            keys.load(in, "cabinet-stand-in".toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, "cabinet-stand-in".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(factory.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/restful/events-storage-duration/", exchange -> {
            storageDays = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            log("events storage duration: " + storageDays + " days");
            answer(exchange, "text/plain", "ok");
        });
        server.createContext("/restful/availability/info", exchange -> answer(exchange, "application/json", info().toString()));
        server.createContext("/restful/availability/status", exchange -> answer(exchange, "text/plain", "ok"));
        server.start();
        log("HTTPS on port " + port);
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            log("HTTPS stopped");
        }
    }

    private static void answer(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** What AvailabilityInformation reads: "<objectType>Guids" lists and lastEventDate. */
    public ObjectNode info() {
        ObjectNode info = json.createObjectNode();
        objects.forEach((type, guids) -> guids.keySet().forEach(info.withArray(Character.toLowerCase(type.charAt(0)) + type.substring(1) + "Guids")::add));
        events.values().stream().mapToLong(e -> e.path("dtime").asLong()).max()
                .ifPresentOrElse(newest -> info.put("lastEventDate", newest), () -> info.putNull("lastEventDate"));
        return info;
    }

    /** Connects to the web server's broker, waiting for it (failover), and consumes the queues. */
    public void connect(String brokerUrl) throws JMSException {
        connection = new ActiveMQConnectionFactory("failover:(" + brokerUrl + ")").createConnection();
        Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        session.createConsumer(session.createQueue("securedObjectsQueue")).setMessageListener(message -> receive(message, body -> {
            String type = body.path("objectType").asText();
            String guid = body.path("object").path("guid").asText();
            String action = body.path("integrationAction").asText();
            if ("DELETE".equals(action)) {
                objects.computeIfAbsent(type, t -> new ConcurrentHashMap<>()).remove(guid);
            } else {
                objects.computeIfAbsent(type, t -> new ConcurrentHashMap<>()).put(guid, body);
            }
            return "securedObjectsQueue " + action + " " + type + " " + guid;
        }));
        session.createConsumer(session.createQueue("eventsQueue")).setMessageListener(message -> receive(message, body -> {
            events.put(body.path("eventGuid").asText(), body);
            return "eventsQueue " + body.path("objectType").asText() + " " + body.path("objectGuid").asText() + " action "
                    + body.path("action").asText() + " " + body.path("description").asText();
        }));
        session.createConsumer(session.createQueue("statesQueue")).setMessageListener(message -> receive(message, body -> {
            states.put(body.path("guid").asText(), body);
            return "statesQueue " + body.path("type").asText() + " " + body.path("guid").asText();
        }));
        producerSession = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        connection.start();
    }

    private interface Keeper {
        String keep(JsonNode body);
    }

    private void receive(javax.jms.Message message, Keeper keeper) {
        try {
            String text = ((TextMessage) message).getText();
            log(keeper.keep(json.readTree(text)) + ": " + text);
        } catch (JMSException | IOException exc) {
            log("cannot read a message: " + exc);
        }
    }

    /** The cabinet's user changed the password of an abonent. */
    public synchronized void changePassword(String type, String guid, String password) throws JMSException {
        ObjectNode change = json.createObjectNode().put("type", type).put("guid", guid).put("password", password);
        MessageProducer producer = producerSession.createProducer(producerSession.createQueue(PASSWORD_QUEUE));
        producer.send(producerSession.createTextMessage(change.toString()));
        producer.close();
        log("password change sent: " + type + " " + guid);
    }

    public void close() throws JMSException {
        stop();
        if (connection != null) {
            connection.close();
        }
    }

    static void log(String line) {
        System.out.println("cabinet: " + line);
    }

    /**
     * Arguments: HTTPS port, broker URL, key store. Standard input takes "password TYPE GUID NEW"
     * (a password change), "info" (what the cabinet holds), "down" and "up" (its HTTPS side).
     */
    public static void main(String[] args) throws Exception {
        Cabinet cabinet = new Cabinet(Integer.parseInt(args[0]), args[2]);
        cabinet.start();
        cabinet.connect(args[1]);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("password") && words.length == 4) {
                cabinet.changePassword(words[1], words[2], words[3]);
            } else if (words[0].equals("info")) {
                log(json.writerWithDefaultPrettyPrinter().writeValueAsString(cabinet.info()));
            } else if (words[0].equals("down")) {
                cabinet.stop();
            } else if (words[0].equals("up")) {
                cabinet.start();
            } else if (!line.isBlank()) {
                log("commands: password TYPE GUID NEW | info | down | up");
            }
        }
        Thread.currentThread().join();
    }
}
