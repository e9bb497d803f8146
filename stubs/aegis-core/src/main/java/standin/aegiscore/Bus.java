/*
 * Stand-in for the security system's native core (JNIWrap.dll), see stubs/aegis-core/README.md.
 * The message bus: callbacks and their subscriptions, one dispatcher thread, the journal of what
 * the program sends, and the inbox of messages from other workstations.
 */
package standin.aegiscore;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ru.renvorix.aegis.JNICoreWrap.AegisConstants;
import ru.renvorix.aegis.JNICoreWrap.CallbackObjectExt;

final class Bus {
    static final String JOURNAL_PROPERTY = "aegis.standin.journal";
    static final String INBOX_PROPERTY = "aegis.standin.inbox";

    private static final ObjectMapper json = new ObjectMapper();
    private static final Map<Long, CallbackObjectExt> callbacks = new ConcurrentHashMap<>();
    private static final Map<Long, Set<String>> types = new ConcurrentHashMap<>();
    private static final Map<Long, Set<Integer>> actions = new ConcurrentHashMap<>();
    private static final ExecutorService dispatcher = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "core-stand-in-dispatcher");
        t.setDaemon(true);
        return t;
    });
    private static final Path journal = Paths.get(System.getProperty(JOURNAL_PROPERTY, "journal.jsonl")).toAbsolutePath();
    private static final Path inbox = Paths.get(System.getProperty(INBOX_PROPERTY, "inbox.jsonl")).toAbsolutePath();
    private static Thread inboxReader;

    static long register(CallbackObjectExt callback) {
        long handle = Handles.add(callback);
        callbacks.put(handle, callback);
        types.put(handle, ConcurrentHashMap.newKeySet());
        actions.put(handle, ConcurrentHashMap.newKeySet());
        startInbox();
        return handle;
    }

    static void unregister(long handle) {
        callbacks.remove(handle);
        types.remove(handle);
        actions.remove(handle);
        Handles.release(handle);
    }

    static void subscribe(long handle, String type, boolean on) {
        Set<String> set = types.get(handle);
        if (set != null) {
            if (on) set.add(type); else set.remove(type);
        }
    }

    static void subscribe(long handle, int action, boolean on) {
        Set<Integer> set = actions.get(handle);
        if (set != null) {
            if (on) set.add(action); else set.remove(action);
        }
    }

    /** A message the program sent goes out to the rest of the system: here, to the journal. */
    static void send(Handles.Msg msg) {
        write("program", msg);
    }

    /** The core's own notice of a change: -1/-2/-3 for an object, -13/-14 for a link. */
    static void notice(Store.Obj obj, int action) {
        Handles.Msg msg = new Handles.Msg();
        msg.type = obj.type;
        msg.guid = obj.guid;
        msg.action = action;
        write("core", msg);
        post(msg, false);
    }

    static void linkNotice(Store.Obj linking, Store.Obj linked, int action) {
        Handles.Msg msg = new Handles.Msg();
        msg.action = action;
        msg.params.put(AegisConstants.MSG_CHANGE_LINKS_LINKING_TYPE_ID, Value.ofString(linking.type));
        msg.params.put(AegisConstants.MSG_CHANGE_LINKS_LINKING_GUID_ID, Value.ofString(linking.guid));
        msg.params.put(AegisConstants.MSG_CHANGE_LINKS_LINKED_TYPE_ID, Value.ofString(linked.type));
        msg.params.put(AegisConstants.MSG_CHANGE_LINKS_LINKED_GUID_ID, Value.ofString(linked.guid));
        write("core", msg);
        post(msg, false);
    }

    private static void post(Handles.Msg msg, boolean remote) {
        dispatcher.execute(() -> deliver(msg, remote));
    }

    private static void deliver(Handles.Msg msg, boolean remote) {
        boolean isLink = msg.type.isEmpty()
                && (msg.action == AegisConstants.MSG_CHANGE_LINKS || msg.action == AegisConstants.MSG_CHANGE_LINKS - 1);
        for (Map.Entry<Long, CallbackObjectExt> e : callbacks.entrySet()) {
            CallbackObjectExt callback = e.getValue();
            long handle = Handles.add(msg);
            try {
                String own = callback.GetType();
                Set<String> subscribed = types.getOrDefault(e.getKey(), Set.of());
                boolean byType = isLink
                        ? matches(msg, own, subscribed, AegisConstants.MSG_CHANGE_LINKS_LINKING_TYPE_ID)
                                || matches(msg, own, subscribed, AegisConstants.MSG_CHANGE_LINKS_LINKED_TYPE_ID)
                        : subscribed.contains(msg.type) || msg.type.equalsIgnoreCase(own);
                if (!byType && !actions.getOrDefault(e.getKey(), Set.of()).contains(msg.action)) {
                    continue;
                }
                if (remote) {
                    callback.OnRemoteMessage(handle);
                } else if (!isLink && msg.type.equalsIgnoreCase(own) && msg.action == AegisConstants.MSG_ACTION_UPDATE) {
                    callback.OnUpdate(handle);
                } else if (!isLink && msg.type.equalsIgnoreCase(own) && msg.action == AegisConstants.MSG_ACTION_CREATE) {
                    callback.OnCreate(handle);
                } else if (!isLink && msg.type.equalsIgnoreCase(own) && msg.action == AegisConstants.MSG_ACTION_DELETE) {
                    callback.OnDelete(handle);
                } else {
                    callback.OnMessage(handle);
                }
            } catch (Throwable exc) {
                System.err.println("core stand-in: callback failed on " + describe(msg) + ": " + exc);
                exc.printStackTrace();
            } finally {
                Handles.release(handle);
            }
        }
    }

    private static boolean matches(Handles.Msg msg, String own, Set<String> subscribed, int index) {
        Value type = msg.params.get(index);
        return type != null && (subscribed.contains(type.asString()) || type.asString().equalsIgnoreCase(own));
    }

    private static String describe(Handles.Msg msg) {
        return msg.type + " " + msg.guid + " action " + msg.action;
    }

    private static synchronized void write(String from, Handles.Msg msg) {
        ObjectNode line = json.createObjectNode();
        line.put("time", LocalDateTime.now().toString());
        line.put("from", from);
        line.put("type", msg.type);
        line.put("guid", msg.guid);
        line.put("action", msg.action);
        ObjectNode params = line.putObject("params");
        for (Map.Entry<Integer, Value> p : msg.params.entrySet()) {
            params.putPOJO(p.getKey().toString(), p.getValue().toJson());
        }
        try {
            Files.write(journal, (json.writeValueAsString(line) + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException exc) {
            System.err.println("core stand-in: cannot write the journal " + journal + ": " + exc);
        }
    }

    /** Follows the inbox from its current end: each new line is one message. */
    private static synchronized void startInbox() {
        if (inboxReader != null) {
            return;
        }
        inboxReader = new Thread(() -> {
            long position = inbox.toFile().length();
            StringBuilder pending = new StringBuilder();
            while (true) {
                try {
                    Thread.sleep(200);
                    if (inbox.toFile().length() < position) {
                        position = 0;
                    }
                    if (inbox.toFile().length() == position) {
                        continue;
                    }
                    try (RandomAccessFile file = new RandomAccessFile(inbox.toFile(), "r")) {
                        file.seek(position);
                        byte[] bytes = new byte[(int) (file.length() - position)];
                        file.readFully(bytes);
                        position += bytes.length;
                        pending.append(new String(bytes, StandardCharsets.UTF_8));
                    }
                    int end;
                    while ((end = pending.indexOf("\n")) >= 0) {
                        String line = pending.substring(0, end).trim();
                        pending.delete(0, end + 1);
                        if (!line.isEmpty()) {
                            dispatcher.execute(() -> receive(line));
                        }
                    }
                } catch (InterruptedException exc) {
                    return;
                } catch (IOException exc) {
                    System.err.println("core stand-in: cannot read the inbox " + inbox + ": " + exc);
                }
            }
        }, "core-stand-in-inbox");
        inboxReader.setDaemon(true);
        inboxReader.start();
    }

    /**
     * One inbox line: {"type","guid","action","params":{"2":..}} plus, applied before delivery,
     * "set" (parameters), "rows" (parameter rows by name), "states" (group -> value), for -2 "name"/"parent" of the new object,
     * for -13 "data" of the link, and "remote":true for OnRemoteMessage.
     */
    private static void receive(String text) {
        try {
            JsonNode line = json.readTree(text);
            Store store = Store.get();
            Handles.Msg msg = new Handles.Msg();
            msg.type = line.path("type").asText("");
            msg.guid = line.path("guid").asText("").toUpperCase();
            msg.action = line.path("action").asInt();
            for (Iterator<Map.Entry<String, JsonNode>> it = line.path("params").fields(); it.hasNext();) {
                Map.Entry<String, JsonNode> p = it.next();
                msg.params.put(Integer.parseInt(p.getKey()), Value.fromJson(p.getValue(), inbox.getParent()));
            }
            synchronized (store) {
                if (msg.action == AegisConstants.MSG_CHANGE_LINKS || msg.action == AegisConstants.MSG_CHANGE_LINKS - 1) {
                    Store.Obj linking = store.objects.get(msg.value(1).asString().toUpperCase());
                    Store.Obj linked = store.objects.get(msg.value(3).asString().toUpperCase());
                    store.links.remove(store.link(linking, linked));
                    if (msg.action == AegisConstants.MSG_CHANGE_LINKS) {
                        Store.Link link = new Store.Link();
                        link.linking = linking;
                        link.linked = linked;
                        link.data = line.path("data").isTextual() ? line.path("data").asText() : line.path("data").toString();
                        store.links.add(link);
                    }
                } else if (msg.action == AegisConstants.MSG_ACTION_CREATE && !store.objects.containsKey(msg.guid)) {
                    Store.Obj parent = store.objects.get(line.path("parent").asText().toUpperCase());
                    Store.Obj obj = store.create(parent, msg.type, line.path("name").asText(), msg.guid);
                    obj.compName = line.path("comp").asText(obj.compName);
                }
                Store.Obj obj = store.objects.get(msg.guid);
                if (obj != null) {
                    obj.params.putAll(Store.params(line.path("set"), inbox.getParent()));
                    for (Iterator<Map.Entry<String, JsonNode>> it = line.path("rows").fields(); it.hasNext();) {
                        Map.Entry<String, JsonNode> rows = it.next();
                        obj.rows.put(rows.getKey(), new java.util.ArrayList<>());
                        rows.getValue().forEach(row -> obj.rows.get(rows.getKey()).add(Store.params(row, inbox.getParent())));
                    }
                    for (Iterator<Map.Entry<String, JsonNode>> it = line.path("states").fields(); it.hasNext();) {
                        Map.Entry<String, JsonNode> s = it.next();
                        obj.states[Integer.parseInt(s.getKey())] = (char) s.getValue().asInt();
                    }
                    if (msg.action == AegisConstants.MSG_ACTION_DELETE) {
                        store.delete(obj);
                    }
                }
            }
            deliver(msg, line.path("remote").asBoolean(false));
        } catch (Exception exc) {
            System.err.println("core stand-in: bad inbox line " + text + ": " + exc);
        }
    }
}
